/*
 * Base view for thumbnail screens that keeps the state its subclasses share: the listener, content
 * view id, page index, resolution type, scroll step time, gallery padding, session and content
 * database. Subclasses supply initialize, refreshContents, releaseResources and setReversedFlag.
 * loadReversedFlag reads the binding column through ThumbnailQuery and hands the result to
 * setReversedFlag, so it needs the database field set first; with no open database it gets no
 * cursor and the flag becomes false. The deviceType chosen by detectDeviceType or setDeviceType
 * indexes SPACING_BY_DEVICE and MARGIN_BY_DEVICE in calculateItemPosition. Back key releases go to
 * the listener.
 */
package jp.co.welrirel.exapps.thumbnailview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.exapps.thumbnailview.provider.ThumbnailQuery;
import jp.co.welrirel.exapps.thumbnailview.provider.ViewContract;

/**
 * サムネイルビューのベースクラスを提供する。
 */
public abstract class ThumbnailView extends View {
	/** 自動スクロールのディレイタイム */
	protected static final int DEFAULT_SCROLL_DELAY_MS = 500;

	/** 最大カラム数 */
	public static final int MAX_COLUMNS = 6;
	
	/** 解像度が小の場合 */
	public static final int DEVICE_TYPE_SMALL = 0;
	
	/** 解像度が中の場合 */
	public static final int DEVICE_TYPE_MEDIUM = 1;
	
	/** 解像度が大の場合 */
	public static final int DEVICE_TYPE_LARGE = 2;
	
	
	/** 画像間隔 */
	public static final int[] SPACING_BY_DEVICE = { 16, 16, 16 };	//現状16で統一

	
	/** 画像余白 */
	public static final int[] MARGIN_BY_DEVICE = { 24, 24, 24 };  //現状24で統一

	
	/** イベント通知用リスナ */
	public ThumbnailListener listener = null;
	
	/** ビューのパス */
	protected String viewName = null;
	
	
	/** コンテンツビューID */
	protected long contentsViewId = -1;
	
	
	/** ページIndex */
	protected int index = -1;
	
	
	/** 端末解像度タイプ */
	protected int deviceType = DEVICE_TYPE_SMALL;
	
	
	/** 端末タイプの自動判定を行うかどうか */
	protected boolean autoDetectDevice = true;
	
	
	/** 自動スクロールのステップの時間(ms) */
	protected int smoothScrollStepTime = 5; // in milliseconds
	
	
	/** 
	 * ギャラリーの列の余白
	 */
	protected int galleryOutlinePadding = 4;


	/** BVASessionマネージャ */
	protected BvaSession cmcManager;
	
	
	/** コンテンツのDataBase */
	protected SQLiteDatabase database;
	
	
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキストを設定する
	 * @param attrs 属性を設定する
	 */
	public ThumbnailView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context  コンテキストを設定する
	 * @param defStyle 属性を設定する
	 */
	public ThumbnailView(final Context context, final int defStyle) {
		// Passes no attribute set, so only defStyle shapes the view's initial attributes.
		super(context, null, defStyle);
	}
	
	
	/**
	 * 端末ICONの画像座標タイプを判定する。
	 * 
	 * @return 端末解像度タイプ(0-2)
	 */
	protected int detectDeviceType(int screenw, int screenh) {
		
		// タイプの自動判定を行う場合のみ処理
		if (autoDetectDevice) {
			
			// Compares the shorter side with the shorter side of each candidate, and the longer
			// with the longer, so portrait and landscape give the same type.
			final int w = Math.min(screenw, screenh);
			final int h = Math.max(screenw, screenh);
			
			// Rows run from smallest to largest; the index of the first row that the screen fits
			// within becomes deviceType.
			final int[][] DEVICE_SCREENS = { { 480, 800 }, { 480, 854 }, { 640, 960 } };
			final int[] screen = { w, h };
			
			for (int i = 0; i < DEVICE_SCREENS.length; i++) {
				// Stays true only if both sides are at most the row's sides. For example, 480x800
				// fits row 0 and gives type 0, and 540x960 fails rows 0 and 1 but fits row 2 and
				// gives type 2.
				boolean large = true;
				for (int j = 0; j < DEVICE_SCREENS[i].length; j++) {
					if (screen[j] > DEVICE_SCREENS[i][j]) {
						large = false;
					}
				}
				
				if (large) {
					deviceType = i;
					break;
				}
			}
		}
		
		// If auto detection is off, or no row fits (such as 720x1280), the earlier deviceType is
		// returned unchanged.
		return deviceType;
	}
	
	
	/**
	 * 選択領域の画像座標を計算する。
	 * 
	 * @param modecols 表示モード
	 * @param rightmost 右端かどうか
	 * @param hidden 中央に配置するかどうか
	 * @param size  座標領域の大きさ
	 * @param topleft 前半側に配置するかどうか
	 * @param horizon 横方向かどうか
	 * 
	 * @return 座標
	 */
	public int calculateItemPosition(final int modecols, final boolean rightmost, final boolean hidden, int size, final boolean topleft, final boolean horizon) {
		// Centre of the area, kept when modecols is not 1 or 2 or when hidden is true.
		int pos = size / 2;
		
		if (modecols == 1 || modecols == 2) {
			if (!hidden) {
				if (horizon) {
					if (topleft) {
						// Horizontal mode splits the size, less one spacing gap, into two halves
						// and returns the centre of one. With size 816 and spacing 16, the first
						// half gives (800)/4 = 200 and the second gives 800*3/4 + 16 = 616.
						pos = (size - ThumbnailView.SPACING_BY_DEVICE[deviceType]) / 4;
					} else {
						pos = (size - ThumbnailView.SPACING_BY_DEVICE[deviceType]) * 3 / 4 + ThumbnailView.SPACING_BY_DEVICE[deviceType];
					}
				} else {
					// 両端に6ずつの余白を取る
					if (topleft) {
						// Vertical mode takes the margin and the 6 on each end off the size. With
						// size 812 and margin 24, the first half gives 776/4 + 6 = 200 and the
						// second gives 24 + 6 + 776*3/4 = 612.
						pos = (size - ThumbnailView.MARGIN_BY_DEVICE[deviceType] - 12) / 4 
							+ 6;
					} else {
						pos = ThumbnailView.MARGIN_BY_DEVICE[deviceType] + 6 
							+ (size - ThumbnailView.MARGIN_BY_DEVICE[deviceType] - 12) * 3 / 4;
					}
				}
			}
		}
		
		return pos;
	}

	
	/**
	 * 外側のページ送り方向を取得する。
	 */
	protected void loadReversedFlag() {
		
		// Stays 0 when there is no cursor or no row, which leads to a non-reversed flag.
		int binding = 0;
		// No selection is given, so every row of the view table matches and only the first is read
		// below.
		Cursor cursor = ThumbnailQuery.query(database, ViewContract.CONTENT_URI, new String[] { ViewContract.COLUMN_BINDING }, null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			binding = cursor.getInt(cursor.getColumnIndex(ViewContract.COLUMN_BINDING));
		}
		
		if (cursor != null) {
			// The cursor is closed before the subclass hook runs, even when no row was read.
			cursor.close();
		}
		
		// Only the value 1 reverses page direction; any other value, including a missing row, sets
		// false.
		if (binding == 1) {
			setReversedFlag(true);
		} else {
			setReversedFlag(false);
		}
	}

	/**
	 * 状態値を設定する
	 * 
	 * @param bvaSession コンテンツデータベースを開いているBVAエンドポイント
	 * @param database コンテンツデータベース
	 */
	public abstract void initialize(BvaSession bvaSession, SQLiteDatabase database);

	/**
	 * ページを取得する
	 * 
	 * @return ページIndex
	 */
	public int getIndex() {
		return this.index;
	}

        /**
         * ビューのリフレッシュする
         * 
         * @return なし
         */
        public abstract void refreshContents();

        /**
         * ビューのリリースする
         * 
         * @return なし
         */
        public abstract void releaseResources();

        
        /* (非 Javadoc)
         * @see android.view.View#dispatchKeyEvent(android.view.KeyEvent)
         */
        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
		// Only the release of the back key is consumed here; its press and all other keys go to
		// the normal dispatch.
		boolean consumed = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_UP) {
			consumed = true;
			// A listener must have been set through setThumbnailViewListener before a back key can
			// arrive.
			listener.onBackKey();
		} else {
			consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
}

        /**
         * Sets the contents view id.
         * 
         * @param contentsViewId contents view id.
         */
        public void setContentsViewId(final long contentsViewId) {
                this.contentsViewId = contentsViewId;
        }

        /**
         * 端末ICONの座標タイプをセットする。
         * 
         * @param deviceType 端末解像度タイプ
         * 
         * @see ThumbnailView#deviceType
         */
        public void setDeviceType(final int deviceType) {
                // Any call turns off auto detection, even when the value is out of range and
                // deviceType therefore keeps its old value.
                this.autoDetectDevice = false;
                // Keeping deviceType within 0 to 2 keeps it a valid index into the spacing and
                // margin arrays.
                if (deviceType >= DEVICE_TYPE_SMALL && deviceType <= DEVICE_TYPE_LARGE) {
                        this.deviceType = deviceType;
                }
        }

        /**
         * ギャラリーの縁の間隔を設定します。
         * 
         * @param padding ギャラリーの余白
         */
        public void setGalleryOutlinePadding(final int padding) {
                this.galleryOutlinePadding = padding;
        }

	/**
	 * ページIndexを設定する。
	 * 
	 * @param index ページIndex
	 */
	public void setIndex(final int index) {
		this.index = index;
	}


	/**
	 * 状態を設定する。
	 * 
	 * @param reversed ページ送り方向を反転する場合true
	 */
	protected abstract void setReversedFlag(final boolean reversed);


        /**
         * 自動スクロール時待ち状態の時間を設定する。
         * 
         * @param time 待ち時間
         */
        public void setSmoothScrollStepTime(final int time) {
                // A negative time is stored as its magnitude, so -5 becomes 5.
                this.smoothScrollStepTime = Math.abs(time);
        }

	/**
	 * イベント通知用リスナを設定する。
	 * 
	 * @param listener リスナ
	 */
	public void setThumbnailViewListener(final ThumbnailListener listener) {
		this.listener = listener;
	}
}
