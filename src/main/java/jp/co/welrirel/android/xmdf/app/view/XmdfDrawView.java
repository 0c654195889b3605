/*
 * A FrameLayout that holds an XmdfSurface and an ImageView and switches which one displays frames.
 * In normal mode the surface draws; in image-view mode the surface is removed from the layout with
 * drawing disabled, and bitmaps are shown in the ImageView, while draw() still passes each bitmap
 * to the surface so getBitmap keeps returning the latest frame for redraw and mode switches. Most
 * listener setters are sent to both children as well as the frame, and the frame itself is left
 * unfocusable. The delegating methods use the XmdfUIBase registered through setUiBase, so that
 * registration must come first.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

/**
 * Surface切り替えViewクラス
 */
public class XmdfDrawView extends FrameLayout {

	/**
	 * The surface stays the source of the last bitmap even while it is detached in image-view
	 * mode.
	 */
	XmdfSurface mSurface;
	private ImageView mImageView;

	/**
	 * The same listener is also given to the surface, while this frame uses it only for image-view
	 * notifications.
	 */
	XmdfSurface.OnXMDFSurfaceListener mOnXmdfSurfaceListener;

	/**
	 * Starts false, so the surface is the visible target until setImageViewMode(true) is called.
	 */
	private boolean mIsImageViewMode = false;

	/**
	 * Passed to the surface only outside image-view mode; in image-view mode it decides whether
	 * the ImageView receives bitmaps.
	 */
	private boolean mIsEnableDraw = true;

	/**
	 * Set when switching to image-view mode before the frame has a size, so onCreate is sent later
	 * from onSizeChanged.
	 */
	private boolean mIsWaitPostOnCreate = false;

	//描画の正確なタイミングを判断するため
	boolean mIsWaitDrawImage =false;
	
	/** このViewを描画先とするXmdfUIBase */
	private XmdfUIBase mUiBase;

	/**
	 * このViewを描画先とするXmdfUIBaseを登録する。XmdfUIBaseのコンストラクタから呼ばれる。
	 * @param uiBase XmdfUIBase
	 */
	public void setUiBase(XmdfUIBase uiBase) {
		// Until this runs mUiBase is null, and every delegating method below would throw
		// NullPointerException.
		mUiBase = uiBase;
	}

	public KeyController getKeyController() {
		// Key and pointer handling come from the registered XmdfUIBase, not from this view.
		return mUiBase.getKeyController();
	}

	public PointerController getPointerController() {
		return mUiBase.getPointerController();
	}

	public void releasePointer(Point pos) {
		mUiBase.releasePointer(pos);
	}

	public void resumeBookView() {
		mUiBase.resumeBookView();
	}

	public byte getContentsType() {
		return mUiBase.getContentsType();
	}

	public FontInfo getFontInfo() {
		return mUiBase.getFontInfo();
	}

	public int getBookViewStatus() {
		return mUiBase.getBookViewStatus();
	}

	public void reloadCanvasSize() {
		mUiBase.reloadCanvasSize();
	}

	public void setWindowRect(Rect rect) {
		mUiBase.setWindowRect(rect);
	}

	/**
	 * @param context コンテキスト
	 */
	public XmdfDrawView(Context context) {
		// Both constructors build the same pair of children through initialize.
		super(context);
		initialize();
	}

	/**
	 * This constructor is the one used when the view is inflated from a layout with attributes.
	 */
	public XmdfDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {

		// SurfaceViewとImageViewを格納
        mSurface = new XmdfSurface(getContext());
        // The ImageView is created with a reference to this frame.
        mImageView = new XmdfDrawViewImage(this,getContext());
        // ImageViewは非表示を解除は後でImageModeがオンになった時とする
        mImageView.setVisibility(View.GONE);

        // イベントリスナーの取得をSurfaceViewがすべて取得するため
        super.setFocusable(false);
        // The super calls are needed because the overrides below forward focus settings to the
        // children instead of applying them to the frame.
        super.setFocusableInTouchMode(false);

        // 登録
        addView(mSurface);
        // The ImageView is added after the surface, so it lies above it in the FrameLayout when
        // visible.
        addView(mImageView);
	}

	/**
	 * A recycled bitmap cannot be drawn, so it is treated like null and the ImageView is cleared
	 * instead.
	 */
	private void setImageBitmap(Bitmap bitmap){
		// 有効なビットマップのみImageViewにセットする
		if(bitmap != null && !bitmap.isRecycled()){
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageDrawable(null);
		}
	}

	public void draw(Bitmap bitmap)
	{
		//XMDFSurfaceViewは常にSurfaceは生存する
		if(mIsImageViewMode && mIsEnableDraw){
			// The ImageView is updated only in image-view mode with drawing enabled; the surface
			// call below happens in every case.
			setImageBitmap(bitmap);
			// The flag is raised only when a listener exists, since it exists to report the end of
			// drawing to that listener.
			if(mOnXmdfSurfaceListener != null){
				//描画終了通知をするためのフラグ(画像自体はすでにセットされる)
				mIsWaitDrawImage = true;
			}
		}
		//Surfaceにも描画を行う
		mSurface.draw(bitmap);

	}
	public void drawBitmap(Bitmap bitmap)
	{

		// Unlike draw, drawBitmap sends the bitmap to just one target: the ImageView in enabled
		// image-view mode, otherwise the surface.
		if(mIsImageViewMode && mIsEnableDraw){
			setImageBitmap(bitmap);
		} else {
			mSurface.drawBitmap(bitmap);
		}
	}
	/**
	 * The surface's bitmap stays current in both modes because draw always passes through to it.
	 */
	public Bitmap getBitmap() {
		//Surfaceの現在のビットマップを返す
		return mSurface.getBitmap();
	}

	/**
	 * The surface is returned even while it is detached in image-view mode.
	 */
	public SurfaceView getSurfaceView() {
		return mSurface;
	}

	/**
	 * 描画が有効かどうかを返します。
	 *
	 * @return 描画が有効であればtrue
	 */
	public boolean isEnableDraw() {
		// Returns the frame's own flag, which may differ from the surface's while in image-view
		// mode.
		return mIsEnableDraw;
	}

	/**
	 * SizeChangeで画像サイズの変更を受け取る
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Notifications are sent only in image-view mode, because the surface reports its own size
		// changes in normal mode.
		super.onSizeChanged(w, h, oldw, oldh);

		// Listenrがなければ通知を出す必要なし
		if (mIsImageViewMode && mOnXmdfSurfaceListener != null) {
			// onCreateの通知待ちで大きさが決まった場合は通知する
			if (mIsWaitPostOnCreate) {
				// Example: switching modes before layout leaves the frame 0x0, so onCreate waits;
				// the first change to 480x800 sends onCreate and then onSizeChanged.
				if (w != 0 && h != 0) {
					mOnXmdfSurfaceListener.onCreate();
					mIsWaitPostOnCreate = false;
				}
			}

			// 大きさ変更通知メソッドをコール
			mOnXmdfSurfaceListener.onSizeChanged(w, h, oldw, oldh);
		}

	}

	/**
	 * Going through draw updates both the ImageView and the surface with the last frame.
	 */
	public void redraw() {

		//最後の描画イメージを取得して再度描画する
		draw(mSurface.getBitmap());
	}

	/**
	 * The surface is released first; the ImageView then drops its bitmap and background so they
	 * are no longer referenced.
	 */
	public void releaseAll() {
		mSurface.releaseAll();

		if(mImageView != null){
			setImageBitmap(null);
			mImageView.setBackgroundDrawable(null);
		}
	}

	/**
	 * super is not called, so the frame itself stays unfocusable and only the children take the
	 * setting.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		mSurface.setFocusable(focusable);
		mImageView.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		// As with setFocusable, only the children change.
		mSurface.setFocusableInTouchMode(focusableInTouchMode);
		mImageView.setFocusableInTouchMode(focusableInTouchMode);
	}

	/**
	 * ImageViewのモード設定。初期状態はFalseで始まる
	 *
	 * @param isImageViewMode
	 *            true のときにImageViewで表示します。
	 */
	public void setImageViewMode(boolean isImageViewMode) {

		// 変更がない場合は無視
		if (isImageViewMode != mIsImageViewMode) {
			// 値の設定
			mIsImageViewMode = isImageViewMode;
			// ImageViewモードではSurfaceViewを外す
			if (mIsImageViewMode) {
				// Removing the surface stops it taking input and space, and its drawing is
				// disabled to match.
				removeView(mSurface);
				// SurfaceViewがはずされたタイミングで描画停止
				mSurface.setIsEnableDraw(false);

				// 表示をオンにする
				mImageView.setVisibility(View.VISIBLE);

				// 最後の画像をImageに代入させる
				setImageBitmap(mSurface.getBitmap());

				// 通知できなければ大きさが決まるまでonCreateの通知を待つ
				mIsWaitPostOnCreate = false;
				// onCreate goes out at once only when a listener exists and the frame already has
				// a nonzero size; otherwise it waits for onSizeChanged.
				if (mOnXmdfSurfaceListener != null && getWidth() != 0 && getHeight() != 0) {
					mOnXmdfSurfaceListener.onCreate();
				} else {
					mIsWaitPostOnCreate = true;
				}
			} else {

				// Leaving image-view mode cancels any pending onCreate, since the surface reports
				// its own creation.
				mIsWaitPostOnCreate = false;
				// SurfaceViewを戻す。
				addView(mSurface);
				//はじめて追加されるViewはデフォルトVisivilityがVisiableなので明示する
				mSurface.setVisibility(View.VISIBLE);
				// The surface gets back the current enable flag, which may have changed while it
				// was detached.
				mSurface.setIsEnableDraw(mIsEnableDraw);

				// 表示をオフにする
				mImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 描画の有効・無効を設定するメソッド
	 * 
	 * @param isEnableDraw
	 *            画像を表示するか
	 */
	public void setIsEnableDraw(boolean isEnableDraw) {

		// In image-view mode the surface is not told about the change; disabling just stops later
		// ImageView updates, and enabling shows the surface's last bitmap at once.
		mIsEnableDraw = isEnableDraw;
		if(!mIsImageViewMode){
			mSurface.setIsEnableDraw(mIsEnableDraw);	
		} else if(mIsEnableDraw){
			//ImageMode時の場合はbitmap状態を制御する	
			setImageBitmap(mSurface.getBitmap());
		}
	}

	/**
	 * {@link SurfaceView#setOnClickListener(OnClickListener)}
	 * 
	 * @param listener
	 *            リスナ
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Every click listener setter here registers the same listener on the frame and both
		// children, so a click reaches it whichever child is showing.
		super.setOnClickListener(listener);
		mSurface.setOnClickListener(listener);
		mImageView.setOnClickListener(listener);
	}

	/**
	 * setOnCreateContextMenuListenerのリスナ。
	 * 
	 * @param listener
	 *            new OnCreateContextMenuListenerリスナ
	 */
	@Override
	public void setOnCreateContextMenuListener(OnCreateContextMenuListener listener) {
		super.setOnCreateContextMenuListener(listener);
		mSurface.setOnCreateContextMenuListener(listener);
		mImageView.setOnCreateContextMenuListener(listener);
	}

	/**
	 * setOnFocusChangeListenerのリスナ。
	 * 
	 * @param listener
	 *            new OnFocusChangeListenerリスナ
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(listener);
		mSurface.setOnFocusChangeListener(listener);
		mImageView.setOnFocusChangeListener(listener);
	}

	/**
	 * setOnHierarchyChangeListenerをラップしています。
	 * 
	 * @param listener
	 *            new OnHierarchyChangeListenerリスナ
	 */
	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		// Only the frame gets this listener, because the children are not view groups.
		super.setOnHierarchyChangeListener(listener);
		// FrameLayoutのみとする
	}

	/**
	 * setOnKeyListenerをラップしています。
	 * 
	 * @param listener
	 *            new OnKeyListenerリスナ
	 */
	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
		mSurface.setOnKeyListener(listener);
		mImageView.setOnKeyListener(listener);
	}

	/**
	 * setOnLongClickListenerをラップしています。
	 * 
	 * @param listener
	 *            new OnLongClickListenerリスナ
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		mSurface.setOnLongClickListener(listener);
		mImageView.setOnLongClickListener(listener);
	}

	/**
	 * 大きさ更新通知を実装しているリスナの設定をするメソッドです。
	 * 
	 * @param listener
	 *            大きさ更新通知を実装しているリスナ
	 */
	public void setOnSizeChangedListener(XmdfSurface.OnXMDFSurfaceListener listener) {
		this.mOnXmdfSurfaceListener = listener;
		mSurface.setOnSizeChangedListener(listener);
	}

	/**
	 * setOnTouchListenerをラップしています。
	 * 
	 * @param listener
	 *            new OnTouchListenerリスナ
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		super.setOnTouchListener(listener);
		mSurface.setOnTouchListener(listener);
		mImageView.setOnTouchListener(listener);
	}

	/**
	 * setVisibilityをラップしています。
	 * 
	 * @param visibility
	 *            表示状態
	 */
	@Override
	public void setVisibility(int visibility) {
		// Only the surface follows the frame's visibility; the ImageView's visibility is managed
		// by setImageViewMode.
		super.setVisibility(visibility);
		mSurface.setVisibility(visibility);
	}

	/**
	 * Xmdf向け例外ハンドラを設定します。
	 * 
	 * @param listener
	 *            例外ハンドラ
	 */
	public void setXmdfExceptionListener(OnXmdfExceptionListener listener) {
		// Only the surface receives the exception listener; the ImageView and this frame do not
		// use it.
		mSurface.setXmdfExceptionListener(listener);
	}

	/**
	 * SurfaceをメディアオーバーレイのZオーダーに置くかを設定します。
	 */
	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
		// Forwarded to SurfaceView.setZOrderMediaOverlay on the surface.
		mSurface.setZOrderMediaOverlay(isMediaOverlay);
	}
}
