/*
 * Draws a wallpaper image as a texture, choosing one of three drawable resources from a stored
 * preference. update decodes the bitmap and limits its size, then pads it to power-of-two
 * dimensions through prepareTexture and makePowerOfTwo and wraps it in a texture. draw then
 * uploads it through createTexture until the upload succeeds, and renders it with
 * premultiplied-alpha blending. The decoded bitmap, its unpadded size and the last chosen resource
 * ID are static and so shared by every instance, while each instance keeps its own texture and GL
 * handle. createTexture relies on the GL handle that draw or bindGl stores first, and
 * checkWallpaperChanged drops both texture and bitmap so the next draw reloads them.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.image.ImageUtil;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.render.texture.BitmapTexture;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 壁紙背景を表示するウィジェットクラス。
 *
 */
public class BackgroundWidget extends AbstractWidget {

    private static final String TAG = "BackgroundView";
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 2;
    private static final float DEPTH = 0.9999f;

    /** テクスチャ幅です。*/
    private static int TEXTURE_WIDTH;
    /** テクスチャ高さです。*/
    private static int TEXTURE_HEIGHT;

    /**
     * Shared across instances; after makePowerOfTwo it refers to the padded bitmap, and update
     * decodes again whenever it is null.
     */
    private static Bitmap bitmap = null;
    /**
     * Last texture built by update; instances share it, but draw works only with the per-instance
     * texture field.
     */
    private static Texture bitmapTexture = null;
    /**
     * Null means update must build a texture before draw can bind one; clearTexture and
     * checkWallpaperChanged reset it.
     */
    private Texture texture = null;
    /**
     * Captured from the first draw or bindGl call and used by createTexture, which takes no GL
     * parameter of its own.
     */
    private GL11 gl = null;
    /**
     * Stores the resource ID last decoded by update, which update and checkWallpaperChanged
     * compare with getWallpaperResource; the first update decodes anyway because the shared bitmap
     * starts null.
     */
    private static int currentIndex = -1;
    /** 初期化されたか否かのチェック用変数。*/
    public static boolean initialized = false;

    /**
     * {@link BackgroundWidget} のインスタンスを生成します。
     * @param context コンテキスト
     * @param renderer Renderer のインスタンス
     * @param settings 親ウィジェット
     */
    public BackgroundWidget(Context context, Renderer renderer, SpriteSettings settings) {
        super(context, renderer, settings);
    }

    /**
     * 壁紙リソースを取得します。
     * @param context アプリコンテキスト
     * @return 壁紙リソースID
     */
    public static int getWallpaperResource(Context context) {
        int resId;
        // Mode 0 opens the app-private preferences; a missing wallpaper_index key yields -1.
        SharedPreferences prefs = context.getSharedPreferences("desk_wallpaper", 0);
        int index = prefs.getInt("wallpaper_index", -1);
        // Indices 0 to 2 pick their own wallpaper; any other value, including the -1 default,
        // falls back to wallpaper0, so every call returns one of the three resources.
        switch (index) {
            case INDEX_FIRST:
                resId = DrawableIds.wallpaper0;
                break;
            case INDEX_SECOND:
                resId = DrawableIds.wallpaper1;
                break;
            case INDEX_THIRD:
                resId = DrawableIds.wallpaper2;
                break;
            default:
                resId = DrawableIds.wallpaper0;
                break;
        }
        return resId;
    }

    private void prepareTexture(Texture texture) {
        if (texture != null) {
            // Marks the texture with state 2 before padding; draw skips the upload only once
            // createTexture has set state 3.
            texture.setState(2);
            makePowerOfTwo(texture);
        }
    }

    private void createTexture(Texture texture, int[] textureIDs) {
        Bitmap image = texture.bitmap;
        GL11 gl = this.gl;
        if (image != null) {
            // The crop uses the unpadded size recorded by update, so only the image area of a
            // padded texture is drawn; the negative height starts at the top row of texels and
            // runs down, flipping the image vertically.
            int width = TEXTURE_WIDTH;
            int height = TEXTURE_HEIGHT;
            int[] crop = new int[]{
                    0, height, width, -height
            };
            gl.glGenTextures(1, textureIDs, 0);
            /** テクスチャユニットをこのテクスチャにバインドします。*/
            gl.glBindTexture(GLES11.GL_TEXTURE_2D, textureIDs[0]);
            gl.glTexParameteriv(GLES11.GL_TEXTURE_2D, GLES11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
            gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
            // A non-mipmap minification filter is needed because only level 0 is uploaded; the
            // default mipmap filter would leave the texture incomplete.
            gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            /** バインドされたテクスチャユニットにテクスチャデータをロードします。*/
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, image, 0);
            // On a GL error the texture keeps no ID and drops to state 0, so the next draw, seeing
            // a state other than 3, tries the upload again.
            int error = gl.glGetError();
            if (error != 0) {
                LogUtil.error(TAG, "Texture creation fail, glError ", error);
                texture.hasError = true;
                texture.setState(0);
                return;
            }
            // Success stores the generated name and sets state 3, which draw checks to stop
            // re-uploading.
            texture.textureId = textureIDs[0];
            texture.hasError = false;
            texture.setState(3);
            texture.onUploaded(gl);
            texture.notifyState();
        } else {
            // A null bitmap, as left by a failed makePowerOfTwo, moves the texture to state 4
            // unless it was already uploaded.
            if (texture.getState() != 3) {
                texture.setState(4);
            }
        }
    }

    private void makePowerOfTwo(Texture texture) {
        Bitmap image;
        try {
            image = texture.renderBitmap();
            if (image != null) {
                int stdWidth = image.getWidth();
                int stdHeight = image.getHeight();
                // The texture reports the unpadded size, while scaleX and scaleY give the share of
                // the padded bitmap that holds the image.
                texture.width = TEXTURE_WIDTH;
                texture.height = TEXTURE_HEIGHT;
                // Example: if a 720x1280 image pads to 1024x2048, scaleX is 720/1024 = 0.703 and
                // scaleY is 1280/2048 = 0.625, with the image at the top-left corner of the padded
                // bitmap.
                if (!ImageUtil.isPowerOfTwo(stdWidth) || !ImageUtil.isPowerOfTwo(stdHeight)) {
                    int newW = ImageUtil.nextPowerOfTwo(stdWidth);
                    int newH = ImageUtil.nextPowerOfTwo(stdHeight);
                    // A bitmap whose config is unknown gets ARGB_4444 for the padded copy.
                    Config nullablecfgSrc = image.getConfig();
                    Config cfgSrc;
                    if (nullablecfgSrc == null) {
                        cfgSrc = Config.ARGB_4444;
                    } else {
                        cfgSrc = nullablecfgSrc;
                    }
                    Bitmap padded = Bitmap.createBitmap(newW, newH, cfgSrc);
                    Canvas canvas = new Canvas(padded);
                    canvas.drawBitmap(image, 0f, 0f, null);
                    // The source is recycled after copying, so only the padded bitmap stays valid
                    // and becomes the shared bitmap.
                    image.recycle();
                    image = padded;
                    texture.scaleX = (float) stdWidth / newW;
                    texture.scaleY = (float) stdHeight / newH;
                } else {
                    texture.scaleX = 1.0f;
                    texture.scaleY = 1.0f;
                }
            }
            texture.bitmap = image;
            bitmap = image;
        } catch (Exception e) {
            LogUtil.error(TAG, "the bitmap's width or height are <= 0 ", e);
            texture.bitmap = null;
        }
    }

    /**
     * テクスチャをクリアします。
     */
    public void clearTexture() {
        texture = null;
    }

    @Override
    public void register(Renderer renderer, RenderList list) {
        // Joins the update and draw lists only, not the touch list.
        list.updateList.add(this);
        list.drawList.add(this);
    }

    @Override
    public boolean update(Renderer renderer, float time) {
        // Runs only while there is no texture; a changed wallpaper preference or a missing shared
        // bitmap triggers a fresh decode, otherwise the shared bitmap is wrapped again.
        if (texture == null) {
            int wallpaperResourceId = getWallpaperResource(context);
            if (currentIndex != wallpaperResourceId || (bitmap == null)) {
                currentIndex = wallpaperResourceId;
                // The previous shared bitmap is recycled before the new decode to free its pixels.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = ScreenLayout.displayWidth;
                bitmap = BitmapFactory.decodeResource(renderer.getResources(), wallpaperResourceId,
                        options);
                // 画像の大きさは許可される最大サイズを超えないように
                bitmap = ImageUtil.limitSize(bitmap, 1024);
                // The unpadded size is kept for makePowerOfTwo and for the crop rectangle in
                // createTexture; a failed decode leaves the previous values in place.
                if (bitmap != null) {
                    TEXTURE_WIDTH = bitmap.getWidth();
                    TEXTURE_HEIGHT = bitmap.getHeight();
                }

            }
            // A new BitmapTexture is built on every call that reaches here, even when the shared
            // bitmap was reused.
            bitmapTexture = new BitmapTexture(bitmap);
            prepareTexture(bitmapTexture);
            texture = bitmapTexture;
        }
        // Returns false whether or not anything was loaded.
        return false;
    }

    /**
     * Only the first GL handle is kept; the width and height arguments are ignored and false is
     * always returned.
     */
    public boolean bindGl(Renderer renderer, GL11 gl, int width, int height) {
        if (this.gl == null) {
            this.gl = gl;
        }
        return false;
    }

    /**
     * 壁紙が変更されていれば、テクスチャとビットマップを破棄します。
     */
    public void checkWallpaperChanged() {
        int wallpaperResource = getWallpaperResource(context);
        // When the preference now names another resource, the GL texture is released and the
        // shared bitmap recycled, and nulling both makes the next update decode the new wallpaper.
        if (currentIndex != wallpaperResource) {
            if (texture != null) {
                texture.release();
            }
            // The isRecycled check keeps an already recycled bitmap from being recycled again.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            texture = null;
            bitmap = null;
        }
    }

    @Override
    public void draw(Renderer renderer, GL11 gl) {
        if (this.gl == null) {
            this.gl = gl;
        }
        // Builds the texture on demand if update has not run yet or the texture was cleared.
        if (texture == null) {
            update(renderer, 0f);
        }

        // The upload is retried on each draw until createTexture reaches state 3.
        if (texture != null && texture.getState() != 3) {
            createTexture(texture, new int[1]);
        }
        // アルファ値が有効を許可にします。
        gl.glEnable(GL10.GL_BLEND);
        /** テクスチャユニットのテクスチャ環境を設定します。*/
        gl.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        /** アルファブレンディング機能の実装*/
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        renderer.prepareState();
        // 画像と色を同時に表示することを許可にします。
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // テクスチャのマッピングは成功した場合
        if (renderer.bindTexture(texture)) {
            // The color transform tints the wallpaper, which is drawn from (0, 0) rather than from
            // left and top; afterwards blending is switched off and the color reset to white so
            // the tint does not carry into later drawing.
            renderer.setColor(colorTransform.red, colorTransform.green, colorTransform.blue, colorTransform.alpha);
            renderer.drawTexture(0, 0, DEPTH, width, height);
        }
        // アルファ値無効を許可にします
        gl.glDisable(GL10.GL_BLEND);
        // ホワイトカラー
        renderer.setColor(ScreenLayout.colorWhite.red, ScreenLayout.colorWhite.green, ScreenLayout.colorWhite.blue, ScreenLayout.colorWhite.alpha);
    }
}
