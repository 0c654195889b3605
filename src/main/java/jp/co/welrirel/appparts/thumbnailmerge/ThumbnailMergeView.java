/*
 * Composites a cover image and up to ten positioned thumbnails into one bitmap that this ImageView
 * displays. Settings from XML attributes or a ThumbnailSettings object are copied into the int
 * array settings, which every drawing method reads for size, padding, colours and mode. Callers
 * register thumbnails with the set methods, which only transform and store bitmaps by position.
 * refreshMerged then has composeImage rebuild the base bitmap, the shared canvas and the paint,
 * and has drawAligned paint each stored thumbnail onto that canvas. When no cover image is set,
 * the label text is rendered and used as the cover.
 */
package jp.co.welrirel.appparts.thumbnailmerge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.CodeTables;

/**
 * <p>複数のサムネイルイメージをカバーとなるイメージにマージして表示する {@link ImageView} を継承したクラスです。<br/>
 * このクラスを使用することで、カバーとなるイメージに指定した位置にテキストまたはイメージを描画する事ができます。<br/>
 * layout.xmlからのこのクラスのInflateも可能です。
 * </p>
 */
public class ThumbnailMergeView extends ImageView {
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 幅.
     */
    private final static int IDX_WIDTH = 0;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 高さ.
     */
    private final static int IDX_HEIGHT = 1;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 余白
     */
    private final static int IDX_PADDING = 2;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * Canvasの背景色
     */
    private final static int IDX_CANVAS_COLOR = 3;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * {@link ThumbnailMergeView} の背景色
     */
    private final static int IDX_VIEW_COLOR = 4;
    /**
     * 内部演算用設定の格納位置
     */
    private final static int IDX_ALPHA = 5;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * テキスト色
     */
    private final static int IDX_TEXT_COLOR = 6;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * テキストサイズ
     */
    private final static int IDX_TEXT_SIZE = 7;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 予備領域
     */
    private final static int IDX_RESERVED = 8;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 配置する余白
     */
    private final static int IDX_MARGIN = 9;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * 配置する画像のモード
     */
    private final static int IDX_MODE = 10;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * オフセットモード時の幅
     */
    private final static int IDX_MODE_X = 11;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * オフセットモード時の高さ
     */
    private final static int IDX_MODE_Y = 12;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * X軸のオフセットを指定します.
     */
    private final static int IDX_OFFSET_X = 13;
    /**
     * 内部演算用設定の格納位置指定.<br>
     * Y軸のオフセットを指定します.
     */
    private final static int IDX_OFFSET_Y = 14;
    /**
     * 内部演算用設定の配列サイズを指定します.
     */
    private final static int IDX_COUNT = 15;

    /**
     * 最大の管理サムネイル数を指定します.
     */
    private static final int MAX_THUMBNAILS = 10;
    /**
     * 不透明を指定します.
     */
    private static final int OPAQUE_ALPHA = 255;
    /**
     * テキストの位置調整の定数を指定します.
     */
    private static final float TEXT_BASELINE_RATIO = 0.35f;

    /**
     * 画像上中央に配置を指定します.
     */
    public static final int ALIGN_TOP_CENTER = 1;

    /**
     * 画像下中央に配置を指定します.
     */
    public static final int ALIGN_BOTTOM_CENTER = 2;
    /**
     * 画像中央左に配置を指定します.
     */
    public static final int ALIGN_MIDDLE_LEFT = 3;
    /**
     * 画像中央右に配置を指定します.
     */
    public static final int ALIGN_MIDDLE_RIGHT = 4;
    /**
     * 画像中央に配置を指定します.
     */
    public static final int ALIGN_CENTER = 5;
    /**
     * 画像左上に配置を指定します.
     */
    public static final int ALIGN_TOP_LEFT = 6;
    /**
     * 画像右上に配置を指定します.
     */
    public static final int ALIGN_TOP_RIGHT = 7;
    /**
     * 画像左下に配置を指定します.
     */
    public static final int ALIGN_BOTTOM_LEFT = 8;
    /**
     * 画像右下に配置を指定します.
     */
    public static final int ALIGN_BOTTOM_RIGHT = 9;
    /**
     * 画像全体に配置を指定します.
     */
    public static final int ALIGN_CENTER_ALL = 10;

    /**
     * オフセットでサムネイルを動かすモードを指定します.
     */
    public static final int MODE_OFFSET = 2;
    /**
     * 通常モードを指定します.
     */
    public static final int MODE_NORMAL = 1;


    /**
     * Paint描画に使用するデフォルトのサイズを指定します.
     */
    private static final int DEFAULT_TEXT_SIZE = 10;
    private static final int DEFAULT_PADDING_MODE = 10;
    /**
     * 幅を指定しなかった場合のデフォルトの幅(ピクセル)を指定します.
     */
    private static final int DEFAULT_WIDTH = 100;
    /**
     * 高さを指定しなかった場合のデフォルトの高さ(ピクセル)を指定します.
     */
    private static final int DEFAULT_HEIGHT = 100;

    /**
     * Read only by drawColorBackground, where it shrinks the colour panel. It is separate from
     * settings[IDX_MARGIN], which scaleToFit and overlayCover use.
     */
    public int margin = 0;

    public int flags;

    /**
     * 内部演算用設定及び初期化用設定を保持する配列です.
     * IDX_で始まる定数で定義されている位置に対応しています.
     */
    protected int[] settings = new int[IDX_COUNT];
    /**
     * サムネイルとするイメージの位置を配列の位置(order-1)に格納します.
     */
    protected int[] positions = new int[MAX_THUMBNAILS];
    /**
     * サムネイルとするイメージを配列の位置(order-1)に格納します.
     */
    protected Bitmap[] thumbnails = new Bitmap[MAX_THUMBNAILS];

    /**
     * カバーとなるイメージを格納します.
     */
    protected Bitmap coverImage;
    /**
     * カバーとなるイメージの背景イメージを格納します.
     */
    protected Bitmap coverBackgroundImage;
    /**
     * サムネイルをマージした状態のイメージを格納します.
     */
    protected Bitmap mergedBitmap;

    /**
     * このViewのデフォルトのタイトルを格納します.
     */
    protected String labelText;
    /**
     * coverImage がラベルテキストから生成されたイメージかどうかを格納します.
     */
    private boolean labelCover;
    /**
     * Canvasを格納します.
     */
    private Canvas canvas;
    /**
     * Paintを格納します.
     */
    private Paint paint;
    /**
     * Typefaceを格納します.
     */
    protected Typeface typeface;

    /**
     * コンストラクタを定義します.
     *
     * @param context Activity等のコンテキストを指定します.
     */
    public ThumbnailMergeView(final Context context) {
        // Passes a null AttributeSet, so every attribute lookup in the three-argument constructor
        // falls back to its default value.
        this(context, null);
    }

    /**
     * コンストラクタを定義します.
     *
     * @param context Activity等のコンテキストを指定します.
     * @param attrs   ThumbnailMergeViewの初期化パラメータを指定します.
     *                指定しなかった場合はデフォルト値が使用されます.
     */
    public ThumbnailMergeView(final Context context,
                              final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタを定義します.
     *
     * @param context      Activity等のコンテキストを指定します.
     * @param attrs        ThumbnailMergeViewの初期化パラメータを指定します.
     *                     指定しなかった場合はデフォルト値が使用されます.
     * @param defStyleAttr スタイルの指定を行います.
     */
    public ThumbnailMergeView(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        // Style attributes are resolved with defStyleAttr and no default style resource.
        super(context, attrs, defStyleAttr);

        // The cover is null here, so composeImage will use the label text as the cover until
        // setCoverImage is called. Fields not read from XML below, such as alpha, keep the
        // ThumbnailSettings constructor defaults.
        ThumbnailSettings tmps = new ThumbnailSettings(null,
                DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // The TypedArray must be recycled once every value has been read, which happens at the end
        // of this constructor.
        TypedArray arry = context.obtainStyledAttributes(attrs,
                CodeTables.ThumbnailMergeView, 0, defStyleAttr);

        tmps.width = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_width,
                DEFAULT_WIDTH);
        tmps.height = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_height,
                DEFAULT_HEIGHT);
        // The XML default canvas colour is black, whereas applySettings(null) and the
        // ThumbnailSettings constructor default to white.
        tmps.canvasColor = arry.getColor(CodeTables.ThumbnailMergeView_canvasColor,
                Color.BLACK);
        tmps.viewColor = arry.getColor(CodeTables.ThumbnailMergeView_viewColor,
                Color.WHITE);
        tmps.padding = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_padding,
                0);
        tmps.textColor = arry.getColor(CodeTables.ThumbnailMergeView_textColor,
                Color.BLACK);
        // The byte casts on textSize, margin and mode keep only the low 8 bits, so values outside
        // -128..127 change; for example, 200 becomes -56.
        tmps.textSize = (byte) arry.getInt(CodeTables.ThumbnailMergeView_textSize,
                DEFAULT_TEXT_SIZE);
        tmps.margin = (byte) arry.getInt(CodeTables.ThumbnailMergeView_margin,
                0);
        tmps.mode = (byte) arry.getInt(CodeTables.ThumbnailMergeView_mode,
                MODE_NORMAL);
        tmps.modeX = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_modeX,
                0);
        tmps.modeY = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_modeY,
                0);
        tmps.offsetX = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_offsetX,
                0);
        tmps.offsetY = arry.getDimensionPixelSize(CodeTables.ThumbnailMergeView_offsetY,
                0);

        // A missing attribute yields null, and applySettings then replaces a null or empty label
        // with the default string resource.
        CharSequence str = arry.getText(CodeTables.ThumbnailMergeView_labelText);
        if (str != null) {
            tmps.labelText = String.valueOf(str);
        } else {
            tmps.labelText = null;
        }
        applySettings(tmps);
        // Layout parameters and the view colour are applied only for a positive size. With the
        // defaults, this is a 100x100 pixel view.
        if (settings[IDX_WIDTH] > 0 && settings[IDX_HEIGHT] > 0) {
            this.setLayoutParams(new ViewGroup.LayoutParams(settings[IDX_WIDTH], settings[IDX_HEIGHT]));
            setBackgroundColor(settings[IDX_VIEW_COLOR]);
        }
        arry.recycle();
    }

    /**
     * ThumbnailMergeViewを初期化します.<br>
     * サムネイルとするイメージ或いはテキストは遅延させて追加します.<br>
     * テキストを指定した場合、指定したテキストからテキストを描画したイメージを生成し、
     * それをサムネイルへ変換します.<br>
     *
     * @param context           Activity等のコンテキストを指定します.
     * @param settings          ThumbnailMergeViewの初期化パラメータを指定します.
     *                          指定しなかった場合はデフォルト値が使用されます.
     * @param thumbnail ThumbnailMergeView に追加するサムネイルを指定します.
     */
    public ThumbnailMergeView(final Context context,
                              final ThumbnailSettings settings,
                              final ThumbnailItem thumbnail) {
        super(context);
        // A null settings argument makes applySettings load the built-in defaults and the default
        // label.
        applySettings(settings);
        if (this.settings[IDX_WIDTH] > 0 && this.settings[IDX_HEIGHT] > 0) {
            this.setLayoutParams(new ViewGroup.LayoutParams(this.settings[IDX_WIDTH],
                    this.settings[IDX_HEIGHT]));
            setBackgroundColor(this.settings[IDX_VIEW_COLOR]);
            // The item is only kept here. onSizeChanged registers it once the real view size is
            // known, and it stays set, so later size changes register it again.
            pendingItem = thumbnail;
        }
    }

    /**
     * 指定したイメージのサイズをthumbnailMergeViewのサイズに応じて拡大縮小します.
     *
     * @param bitmap 拡大縮小の対象とするイメージを渡します.
     * @return 拡大縮小を行ったイメージを返却します.
     */
    private Bitmap scaleToFit(final Bitmap bitmap) {
        // Scales uniformly so that the bitmap fits inside the target box minus padding on each
        // side. The cover-background margin counts toward the padding only when a background image
        // is present.
        Matrix matrix = new Matrix();
        int margin = 0;
        if (coverBackgroundImage != null) {
            margin = settings[IDX_MARGIN];
        }

        int w = settings[IDX_WIDTH];
        int h = settings[IDX_HEIGHT];

        int tw = bitmap.getWidth();
        int th = bitmap.getHeight();

        float scaleW = 0.0f;
        float scaleH = 0.0f;
        // In normal mode, both margin and configured padding are removed twice from each
        // dimension.
        int padding = margin + settings[IDX_PADDING];

        // Offset mode fits into the modeX by modeY box with no padding. If either of those is 0,
        // the target becomes the bitmap's own size, so the scale works out to 1.
        if (settings[IDX_MODE] == MODE_OFFSET) {
            w = settings[IDX_MODE_X];
            h = settings[IDX_MODE_Y];
            if (w == 0 || h == 0) {
                padding = 0;
                w = tw;
                h = th;
            } else {
                padding = 0;
            }
        }

        // This simplifies to (w - 2*padding) / tw. For example, w=100, padding=10 and tw=160 give
        // 80/160 = 0.5.
        scaleW = 1.0f - ((tw - (w - padding * 2)) / (float) tw);
        scaleH = 1.0f - ((th - (h - padding * 2)) / (float) th);

        // Taking the smaller factor for both axes keeps the aspect ratio and makes both sides fit.
        if (scaleW < scaleH) {
            matrix.postScale(scaleW, scaleW);
        } else {
            matrix.postScale(scaleH, scaleH);
        }

        // Creates a new bitmap through the scale matrix with filtering. The source bitmap is left
        // untouched.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, tw,
                th, matrix, true);
        return rotateBitmap;
    }

    /**
     * 指定したイメージを回転させます.
     *
     * @param bitmap 回転させるイメージを渡します.
     * @param rotate 回転角度を指定します.
     * @return 回転させたイメージを返却します.
     */
    private static Bitmap rotateBitmap(final Bitmap bitmap, final int rotate) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // For angles that are not multiples of 90, the output bounds grow to hold the rotated
        // corners. A 90 degree turn of a 40x20 bitmap gives 20x40.
        matrix.setRotate(rotate);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h,
                matrix, true);
        return rotateBitmap;
    }

    /**
     * 背景イメージをカバーイメージに余白を加えたサイズへ拡大縮小し、その上にカバーイメージを描画します.<br>
     *
     * @param cover       カバーイメージを指定します.
     * @param background  カバーの背景イメージを指定します.
     * @return マージ後に生成したイメージを返却します.
     */
    private Bitmap overlayCover(final Bitmap cover, final Bitmap background) {
        // Stretches the background, non-uniformly, to the cover size plus the margin on each side,
        // then draws the cover inset by the margin.
        Matrix matrix = new Matrix();

        int margin = settings[IDX_MARGIN];
        int anotherBitmapWidth = cover.getWidth();
        int anotherBitmapHeight = cover.getHeight();
        // Example: an 80x60 cover with margin 5 gives a 90x70 background, and the cover is drawn
        // at (5, 5).
        int alignmentWidth = anotherBitmapWidth + margin * 2;
        int alignmentHeight = anotherBitmapHeight + margin * 2;
        int backgroundWidth = background.getWidth();
        int backgroundHeight = background.getHeight();

        matrix.postScale((float) alignmentWidth / backgroundWidth,
                (float) alignmentHeight / backgroundHeight);

        Bitmap alignmentImage = Bitmap.createBitmap(background, 0, 0, backgroundWidth, backgroundHeight,
                matrix, true);
        // The canvas draws directly into the scaled background bitmap, so that bitmap is returned
        // as the composite.
        Canvas canvas = new Canvas(alignmentImage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(cover, margin, margin, paint);

        return alignmentImage;
    }

    /**
     * 配置用のカラー背景を作成し、その上に配置予定のイメージを配置します.<br>
     *
     * @param bitmap 背景色の上に配置するbitmap
     * @param item     背景色を指定する {@link ThumbnailItem}
     * @return item で指定された色を背景色に有するサムネイル
     */
    private Bitmap drawColorBackground(final Bitmap bitmap, final ThumbnailItem item) {
        // カラー背景作成
        int canvasColor = item.canvasColor;

        // Uses the public margin field, not settings[IDX_MARGIN].
        int canvasWidth = settings[IDX_WIDTH] - margin;
        int canvasHeight = settings[IDX_HEIGHT] - margin;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The panel is 4 pixels smaller than the canvas size on each axis. With width 100 and
        // margin 0, it is 96x96. A size of 4 or less makes createBitmap throw.
        Bitmap colorBitmap = Bitmap.createBitmap(canvasWidth - 4, canvasHeight - 4, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(colorBitmap);
        // The item's canvasColor fills the panel, and the text bitmap is then centred on it.
        canvas.drawColor(canvasColor);

        // Centring is computed from canvasWidth and canvasHeight rather than from the panel's own
        // size.
        float x = ((float) canvasWidth / 2) - ((float) bitmapWidth / 2);
        float y = ((float) canvasHeight / 2) - ((float) bitmapHeight / 2);
        canvas.drawBitmap(bitmap, x, y, paint);

        return colorBitmap;
    }

    /**
     * Canvas上にイメージ(サムネイル)を配置します.
     *
     * @param position Canvas上に配置する位置
     * @param thumb    配置するイメージ(サムネイル)
     */
    private void drawAligned(final int position, final Bitmap thumb) {
        // Must run after composeImage, because it draws onto the shared canvas and paint fields
        // that composeImage creates.
        float x = 0.0f;
        float y = 0.0f;

        // Positions are computed against the configured view size. A thumbnail larger than the
        // view gets negative coordinates and is clipped.
        int w = settings[IDX_WIDTH];
        int h = settings[IDX_HEIGHT];
        int tw = thumb.getWidth();
        int th = thumb.getHeight();
        switch (position) {
            case ALIGN_TOP_LEFT:
                x = 0f;
                y = 0f;
                break;
            case ALIGN_TOP_RIGHT:
                // Right alignment puts the thumbnail's right edge on the view edge. For example,
                // w=100 and tw=30 give x=70.
                x = w - tw;
                y = 0f;
                break;
            case ALIGN_BOTTOM_LEFT:
                x = 0f;
                y = h - th;
                break;
            case ALIGN_BOTTOM_RIGHT:
                x = w - tw;
                y = h - th;
                break;
            case ALIGN_CENTER:
                x = (w / 2.0f) - (tw / 2.0f);
                y = (h / 2.0f) - (th / 2.0f);
                break;
            case ALIGN_TOP_CENTER:
                x = (w / 2.0f) - (tw / 2.0f);
                y = 0f;
                break;
            case ALIGN_BOTTOM_CENTER:
                x = (w / 2.0f) - (tw / 2.0f);
                y = h - th;
                break;
            case ALIGN_MIDDLE_LEFT:
                x = 0f;
                y = (h / 2.0f) - (th / 2.0f);
                break;
            case ALIGN_MIDDLE_RIGHT:
                x = w - tw;
                y = (h / 2.0f) - (th / 2.0f);
                break;
            // Places the thumbnail exactly like ALIGN_CENTER. The difference is the scaling or
            // colour panel the set methods apply beforehand.
            case ALIGN_CENTER_ALL:
                x = (w / 2.0f) - (tw / 2.0f);
                y = (h / 2.0f) - (th / 2.0f);
                break;
            default:
                break;
        }

        // Only values 1..10 are drawn. A slot whose position was never recorded holds 0 and is
        // skipped, which can happen when it was filled by setThumbnailNoPosition alone.
        if (position >= ALIGN_TOP_CENTER && position <= ALIGN_CENTER_ALL) {
            canvas.drawBitmap(thumb, x, y, paint);
        }
    }

    /**
     * このクラスの設定を適用します.<br>
     * 指定した設定用オブジェクトがnullだった場合は内部演算用設定をデフォルトで初期化します.
     * (幅=100,高さ=100)<br>
     * 設定が正常だった場合は内部演算用設定に設定内容をコピー後、コード上でのみ指定可能な設定を
     * 行います.代表的なものとして、このクラスで取り扱うテキストを保持するTypefaceの生成等です.<br>
     *
     * @param settings 設定用オブジェクトを指定します.
     */
    private void applySettings(final ThumbnailSettings settings) {
        // A null argument resets every slot to built-in defaults. Cover images are not touched in
        // this branch.
        if (settings == null) {
            this.settings[IDX_WIDTH] = DEFAULT_WIDTH;
            this.settings[IDX_HEIGHT] = DEFAULT_HEIGHT;
            this.settings[IDX_PADDING] = 0;
            this.settings[IDX_CANVAS_COLOR] = Color.WHITE;
            this.settings[IDX_VIEW_COLOR] = Color.WHITE;
            this.settings[IDX_ALPHA] = OPAQUE_ALPHA;
            this.settings[IDX_TEXT_COLOR] = Color.BLACK;
            this.settings[IDX_TEXT_SIZE] = DEFAULT_TEXT_SIZE;
            this.settings[IDX_RESERVED] = 0;

            this.settings[IDX_MARGIN] = 0;
            this.settings[IDX_MODE] = MODE_NORMAL;
            this.settings[IDX_MODE_X] = 0;
            this.settings[IDX_MODE_Y] = 0;
            this.settings[IDX_OFFSET_X] = 0;
            this.settings[IDX_OFFSET_Y] = 0;

            // Resolving the string needs the view's context, so this must run after the super
            // constructor.
            this.labelText = getContext().getResources().getString(ResourceIds.thumbnail_default_text);
            typeface = Typeface.create(Typeface.SERIF,
                    Typeface.NORMAL);
        } else {
            this.settings[IDX_WIDTH] = settings.width;
            this.settings[IDX_HEIGHT] = settings.height;
            this.settings[IDX_PADDING] = settings.padding;
            this.settings[IDX_CANVAS_COLOR] = settings.canvasColor;
            this.settings[IDX_VIEW_COLOR] = settings.viewColor;
            this.settings[IDX_ALPHA] = settings.alpha;
            this.settings[IDX_TEXT_COLOR] = settings.textColor;
            this.settings[IDX_TEXT_SIZE] = settings.textSize;
            // The reserved slot is always 0. composeImage uses it as the label background, and 0
            // is a fully transparent ARGB colour.
            this.settings[IDX_RESERVED] = 0;
            this.settings[IDX_MARGIN] = settings.margin;
            this.settings[IDX_MODE] = settings.mode;
            this.settings[IDX_MODE_X] = settings.modeX;
            this.settings[IDX_MODE_Y] = settings.modeY;
            this.settings[IDX_OFFSET_X] = settings.offsetX;
            this.settings[IDX_OFFSET_Y] = settings.offsetY;

            // Offset mode ignores padding, matching scaleToFit, which also uses no padding in that
            // mode.
            if (this.settings[IDX_MODE] == MODE_OFFSET) {
                this.settings[IDX_PADDING] = 0;
            }

            coverImage = settings.coverImage;
            coverBackgroundImage = settings.coverBackgroundImage;

            typeface = Typeface.create(Typeface.SERIF,
                    Typeface.NORMAL);
            // A null or empty label falls back to the default string, so composeImage always has
            // label text to render.
            if (settings.labelText == null
                    || "".equals(settings.labelText)) {
                labelText = getContext().getResources().getString(ResourceIds.thumbnail_default_text);
            } else {
                labelText = settings.labelText;
            }

            // Padding that would consume the whole width or height is dropped. For example,
            // padding 60 on a 100x50 view resets to 0.
            if (this.settings[IDX_PADDING] >= this.settings[IDX_WIDTH]
                    || this.settings[IDX_PADDING] >= this.settings[IDX_HEIGHT]) {
                this.settings[IDX_PADDING] = 0;
            }
        }
    }

    /**
     * マージ用のイメージを生成し、各種設定値から、カバーイメージをレイアウトします.
     */
    private void composeImage() {
        // Rebuilds mergedBitmap from scratch each time. Thumbnails are drawn over it afterwards by
        // refreshMerged.
        if (settings[IDX_WIDTH] > 0 && settings[IDX_HEIGHT] > 0) {
            // True when the cover is the rendered label. The label is then scaled only when it
            // does not fit, and it never gets the background overlay.
            boolean cancelFlag = false;
            // With no cover, the label is rendered as text and stored as coverImage. Later
            // refreshes render the label again instead of treating it as an image cover.
            if (coverImage == null || labelCover) {
                ThumbnailItem item = new ThumbnailItem();
                item.position = ALIGN_CENTER;
                item.text = labelText;
                item.typeface = typeface;
                item.textColor = settings[IDX_TEXT_COLOR];
                item.textSize = settings[IDX_TEXT_SIZE];
                // settings[IDX_RESERVED] is always 0, so the label is drawn on a transparent
                // background.
                item.canvasColor = settings[IDX_RESERVED];
                coverImage = renderText(item);
                labelCover = true;
                cancelFlag = true;
            }
            // 現在のViewの幅と高さを取得します.
            int currentWidth = settings[IDX_WIDTH];
            int currentHeight = settings[IDX_HEIGHT];

            int padding = settings[IDX_PADDING];

            // A new ARGB bitmap at the configured size. It receives the canvas colour first and
            // then the cover.
            mergedBitmap = Bitmap.createBitmap(currentWidth, currentHeight,
                    Bitmap.Config.ARGB_8888);

            // Stored in fields so that drawAligned can draw the thumbnails on the same canvas.
            canvas = new Canvas(mergedBitmap);
            canvas.drawColor(settings[IDX_CANVAS_COLOR]);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            int coverWidth = coverImage.getWidth();
            int coverHeight = coverImage.getHeight();

            // An image cover is always fitted, and the result replaces coverImage. A label cover
            // is shrunk only when larger than the area inside the padding; for example, a 150
            // pixel label in a 100 pixel view with padding 10 exceeds 80 and gets scaled.
            if (cancelFlag == false) {
                coverImage = scaleToFit(coverImage);
            } else {
                if (coverWidth > (currentWidth - padding * 2)
                        || coverHeight > (currentHeight - padding * 2)) {
                    coverImage = scaleToFit(coverImage);
                }
            }

            if (cancelFlag == false && coverBackgroundImage != null) {
                // The composite of background and cover is stored back into coverBackgroundImage
                // and centred as one bitmap.
                coverBackgroundImage = overlayCover(coverImage, coverBackgroundImage);
                int bgCoverWidth = coverBackgroundImage.getWidth();
                int bgCoverHeight = coverBackgroundImage.getHeight();

                float x = ((float) currentWidth / 2) - ((float) bgCoverWidth / 2);
                float y = ((float) currentHeight / 2) - ((float) bgCoverHeight / 2);
                // Offset mode places the top-left corner at offsetX and offsetY instead of
                // centring.
                if (settings[IDX_MODE] == MODE_OFFSET) {
                    x = settings[IDX_OFFSET_X];
                    y = settings[IDX_OFFSET_Y];
                }
                canvas.drawBitmap(coverBackgroundImage, Math.round(x),
                        Math.round(y), paint);
            } else {
                // Sizes are read again because scaleToFit may have replaced coverImage since they
                // were first taken.
                coverWidth = coverImage.getWidth();
                coverHeight = coverImage.getHeight();

                float x = ((float) currentWidth / 2) - ((float) coverWidth / 2);
                float y = ((float) currentHeight / 2) - ((float) coverHeight / 2);

                if (settings[IDX_MODE] == MODE_OFFSET) {
                    x = settings[IDX_OFFSET_X];
                    y = settings[IDX_OFFSET_Y];
                }
                canvas.drawBitmap(coverImage, Math.round(x), Math.round(y),
                        paint);
            }
        }
    }

    /**
     * このViewを再描画します.
     */
    private void redraw() {
        // invalidate only schedules a redraw; the view is drawn on a later frame.
        this.invalidate();
    }

    /**
     * テキスト(文字列)からBitmapを生成します.<br>
     * 指定されたテキスト、テキスト色、背景色、フォントを用いてBitmapを生成します.<br>
     *
     * @param item テキスト、テキストサイズ、テキスト色、背景色、フォントを保持する {@link ThumbnailItem} を指定します.
     * @return テキスト(文字列)から生成したBitmapを返却します.
     */
    private Bitmap renderText(final ThumbnailItem item) {
        // Renders one line of text into a bitmap sized to fit it. The text must be non-null and
        // non-empty, because a zero measured width makes createBitmap throw.
        String text = item.text;
        float textSize = item.textSize;
        int textColor = item.textColor;
        int canvasColor = item.canvasColor;
        Typeface typeface = item.typeface;
        // textSize is treated as sp and converted to pixels with the display metrics, so the
        // output grows with the user's font scale.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, getContext().getResources().getDisplayMetrics());

        Paint textRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textRenderPaint.setTextSize(size);
        textRenderPaint.setTypeface(typeface);
        // The height is the pixel size times 1.35. For a size of 20 pixels, the bitmap is 27 high,
        // with the baseline at 20, which leaves 7 pixels for descenders.
        Bitmap textBitmap = Bitmap.createBitmap(Math.round(textRenderPaint.measureText(text)),
                Math.round(size + (size * TEXT_BASELINE_RATIO)), Bitmap.Config.ARGB_8888);
        Canvas textRenderCanvas = new Canvas(textBitmap);
        textRenderCanvas.drawColor(canvasColor);
        textRenderPaint.setColor(textColor);
        textRenderCanvas.drawText(text, 0.0f, size, textRenderPaint);

        return textBitmap;
    }

    /**
     * ThumbnailMergeView が保持する全てのサムネイルを管理対象から除外します.<br>
     * 配置済のthumbnailMergeView内容が消えるわけではありません.<br>
     */
    public void clearThumbnails() {
        // Empties every slot without redrawing. The positions array keeps its values, and the
        // current image stays until refreshMerged.
        for (int i = 0; i < thumbnails.length; i++) {
            thumbnails[i] = null;
        }
    }

    /**
     * 指定した位置のサムネイルを管理対象から除外します.<br>
     * 配置済のthumbnailMergeView内容は維持されます.<br>
     *
     * @param position 管理対象から除外するサムネイルの位置を指定します.
     */
    public void clearThumbnail(final int position) {
        // Does nothing until a cover exists and the size is positive. Otherwise, position must be
        // 1..10 or an IllegalArgumentException is thrown.
        if (coverImage != null && settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0) {
            int index = position - 1;
            if (index < 0 || index >= thumbnails.length) {
                throw new IllegalArgumentException("position is wrong.");
            }
            if (thumbnails[index] != null) {
                thumbnails[index] = null;
            }
        }
    }

    /**
     * ThumbnailItem のイメージを回転・拡大縮小し、位置とともに管理配列へ追加します.<br>
     * 表示は更新されません.<br>
     * 表示を更新するには、この後の処理で {@link #refreshMerged()} を呼び出してください.<br>
     *
     * @param item 管理配列へ登録する ThumbnailItem を指定します.
     */
    public void setThumbnailImage(final ThumbnailItem item) {
        // Silently ignored when the size is not positive or there is no image. The bounds check
        // comes after the transforms, so a bad position throws only after the bitmap work is done.
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0
                && item != null
                && item.image != null) {
            Bitmap image = item.image;

            if (item.rotation != 0) {
                image = rotateBitmap(image, item.rotation);
            }
            // Full-area thumbnails are fitted to the view like the cover. All other positions keep
            // their size after rotation.
            if (item.position == ThumbnailMergeView.ALIGN_CENTER_ALL) {
                image = scaleToFit(image);
            }
            int index = item.position - 1;
            if (index < 0 || index >= positions.length || index >= thumbnails.length) {
                throw new IllegalArgumentException("position is wrong.");
            }
            // The slot index is position minus 1, so each position owns one slot, and a later call
            // for the same position replaces the earlier thumbnail.
            positions[index] = item.position;
            thumbnails[index] = image;
        }
    }

    /**
     * 管理中のサムネイルイメージからカバーイメージに対するマージ表示を更新します.
     */
    public void refreshMerged() {
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0) {
            // The cover must be composed first, because composeImage creates the canvas that
            // drawAligned uses.
            composeImage();
            // Slots are drawn in ascending index, so a higher position value paints over lower
            // ones where they overlap.
            for (int i = 0; i < MAX_THUMBNAILS; i++) {
                if (thumbnails[i] != null) {
                    drawAligned(positions[i], thumbnails[i]);
                }
            }
        }
        // Runs even when the size check fails. mergedBitmap is then still null, or still the
        // result of an earlier refresh.
        setImageBitmap(mergedBitmap);
        redraw();
    }

    /**
     * ThumbnailItem のテキストからサムネイルを生成し、回転・カラー背景の設定を行った上で、
     * 位置とともに管理配列へ追加します.<br>
     * 表示は更新されません.<br>
     * 表示を更新するには、この後の処理で {@link #refreshMerged()} を呼び出してください.<br>
     *
     * @param item     {@link ThumbnailItem}
     */
    public void setTextThumbnail(final ThumbnailItem item) {
        // Empty or null text is ignored, which keeps renderText away from a zero-width bitmap.
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0
                && item != null
                && item.text != null
                && !"".equals(item.text)) {

            Bitmap image = renderText(item);

            if (item.rotation != 0) {
                image = rotateBitmap(image, item.rotation);
            }

            if (item.position == ThumbnailMergeView.ALIGN_CENTER_ALL) {
                // Full-area text gets a coloured panel in the item's canvasColor instead of the
                // scaling used for images.
                image = drawColorBackground(image, item);
            }
            int index = item.position - 1;
            if (index < 0 || index >= positions.length || index >= thumbnails.length) {
                throw new IllegalArgumentException("position is wrong.");
            }
            positions[index] = item.position;
            thumbnails[index] = image;
        }
    }

    /**
     * ThumbnailItem のイメージを回転・拡大縮小し、管理配列のイメージを置き換えます.<br>
     * 表示は更新されません.<br>
     * 表示を更新するには、この後の処理で {@link #refreshMerged()} を呼び出してください.<br>
     * このメソッドは管理中の配置位置を更新しません.<br>
     *
     * @param item     {@link ThumbnailItem}
     */
    public void setThumbnailNoPosition(final ThumbnailItem item) {
        // Like setThumbnailImage, but only the bitmap slot is written. A slot with no recorded
        // position is skipped by drawAligned.
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0
                && item != null
                && item.image != null) {

            Bitmap image = item.image;

            if (item.rotation != 0) {
                image = rotateBitmap(image, item.rotation);
            }
            if (item.position == ThumbnailMergeView.ALIGN_CENTER_ALL) {
                image = scaleToFit(image);
            }
            int index = item.position - 1;
            if (index < 0 || index >= thumbnails.length) {
                throw new IllegalArgumentException("position is wrong.");
            }
            thumbnails[index] = image;
        }
    }

    /**
     * ThumbnailItem のテキストからサムネイルを生成し、管理中の配置位置を更新せずに
     * 管理配列のイメージを置き換えます.<br>
     * 表示を更新するには、この後の処理で {@link #refreshMerged()} を呼び出してください.
     *
     * @param pendingThumb 置き換えるサムネイルの情報を指定します。
     */
    public void setTextThumbnailSafe(final ThumbnailItem pendingThumb) {
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0
                && pendingThumb != null
                && pendingThumb.text != null
                && !"".equals(pendingThumb.text)) {
            // The bounds check on index comes only after rendering, rotating and panelling.
            int index = pendingThumb.position;
            Bitmap image = renderText(pendingThumb);

            if (pendingThumb.rotation != 0) {
                image = rotateBitmap(image, pendingThumb.rotation);
            }

            if (pendingThumb.position == ThumbnailMergeView.ALIGN_CENTER_ALL) {
                image = drawColorBackground(image, pendingThumb);
            }
            index = index - 1;
            if (index < 0 || index >= this.thumbnails.length) {
                throw new IllegalArgumentException("position is wrong.");
            }
            // Only the bitmap slot changes, so drawing uses whatever position was last recorded
            // for this slot.
            this.thumbnails[index] = image;
        }
    }

    /**
     * サイズ変更時に内部設定の幅と高さを更新し、保留中のサムネイルを登録してから表示を更新します.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured size replaces the configured size, so scaling and alignment follow the
        // actual view bounds.
        this.settings[IDX_WIDTH] = w;
        this.settings[IDX_HEIGHT] = h;
        // Text takes precedence when the pending item has both text and an image.
        if (pendingItem != null) {
            if (pendingItem.text != null
                    && !"".equals(pendingItem.text)) {
                setTextThumbnail(pendingItem);
            } else if (pendingItem.image != null) {
                setThumbnailImage(pendingItem);
            }
        }
        refreshMerged();
    }

    /**
     * カバーの背景イメージを設定します.
     *
     * @param background 背景に設定するイメージを指定します.
     */
    public void setCoverBackgroundImage(final Bitmap background) {
        // The background is stored only when a cover already exists and the size is positive;
        // otherwise the call has no effect.
        if (coverImage != null && settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0) {
            coverBackgroundImage = background;
        }
    }

    /**
     * カバーのイメージを設定します.<br>
     *
     * @param cover 設定するカバーのイメージを指定します.<br>
     *              nullを指定した場合は IllegalArgumentException をスローします.
     */
    public void setCoverImage(final Bitmap cover) {
        // A null cover is rejected before the size check, so it throws even while the size is 0.
        if (cover == null) {
            throw new IllegalArgumentException("Bitmap is null.");
        }
        if (settings[ThumbnailMergeView.IDX_WIDTH] > 0
                && settings[ThumbnailMergeView.IDX_HEIGHT] > 0) {
            coverImage = cover;
            // Clearing the flag makes composeImage treat the new bitmap as an image cover instead
            // of re-rendering the label.
            labelCover = false;
        }
    }

    /** 初期化に使用するオブジェクトを保持するフィールド。 */
    private ThumbnailItem pendingItem;
}
