/*
 * Maps option-menu events onto XmdfUIActivity. Opening, preparing and building the menu are
 * delegated to mContentView, and each selected item ID runs one action, such as opening windows
 * and palettes, changing orientation or text direction, or launching other activities. Palette
 * actions add their view to mPaletLayout with FILL_LAYOUT and keep it in an activity field. Most
 * callbacks catch exceptions and pass them to onViewerException.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.listener.Pausable;
import jp.co.welrirel.xmdf.xmdfng.listener.Resumable;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuCallback;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemBuilder;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.BrightnessView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ThumbnailViewer;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class MenuActionHandler implements MenuCallback {
	final XmdfUIActivity activity;
    MenuActionHandler(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public void onMenuClosed() {
        try {
            // 選択中の項目とフォーカスを持っているものを未選択状態にする
            if (activity.mContentView != null) {
                activity.mContentView.onHideMenu();
            }
        } catch (Exception e) {
            activity.onViewerException(e);
        }
    }

    /**
     * The result is true for every ID except 0 and 1, including unknown IDs through the default
     * branch, and also true after an exception. For example, item 2 returns true and item 0
     * returns false.
     */
    @Override
    public boolean onMenuItemSelected(int itemId) {
        boolean result = false;

        try {
            switch(itemId) {
            case 0:
                activity.showNabiWindow();
                break;
            case 2:
                activity.showSearchBodyWindow(true);
                result = true;
                break;
            case 10:
                activity.showMarkWindow();
                result = true;
                break;
            case 11:
                activity.showDictionaryWindow();
                result = true;
                break;
            // Thumbnail item, where result stays false. The content view is told through
            // onThumbnailOpen, then a new ThumbnailViewer with the activity as its palette event
            // listener is opened on the content view's effect view and added to mPaletLayout.
            // onMenuOpened later drops the mThumbnailViewer reference.
            case 1:
                {
                    // メニューのチェック状態の保持を行わせないようにするためのメニュークローズ処理。
                    activity.mXmdfUiMenuManager.closeMenu();

                    // サムネイル表示
                    activity.mContentView.onThumbnailOpen();
                    activity.mThumbnailViewer = new ThumbnailViewer(activity);
                    activity.mThumbnailViewer.setPaletEventListener(activity);
                    activity.mThumbnailViewer.open(activity.mContentView.getEffectView());
                    activity.mPaletLayout.addView(activity.mThumbnailViewer, XmdfUIActivity.FILL_LAYOUT);
                }
                break;
            // The volume item closes the menu first, like the other palette items. It then builds
            // the palette with the activity as its end listener, adds it to mPaletLayout and keeps
            // it in mVolumeAdjustmentPalette.
            case 4:
                {
                    // 音量調節パレット表示
                    activity.mXmdfUiMenuManager.closeMenu();
                    VolumeAdjustmentPalette paletVolume = new VolumeAdjustmentPalette(activity.getApplicationContext());
                    paletVolume.setEndListener(activity);
                    if (activity.mContentView != null) {
                        activity.mContentView.onStartPalet();
                    }
                    result = true;
                    activity.mPaletLayout.addView(paletVolume, XmdfUIActivity.FILL_LAYOUT);
                    activity.mVolumeAdjustmentPalette = paletVolume;
                }
                break;
            // Like the volume palette, except that BrightnessView also receives the activity's
            // Window, and the new view is stored in mBrightnessView after it is added.
            case 22:
                {
                    // メニューのチェック状態の保持を行わせないようにするためのメニュークローズ処理。
                    activity.mXmdfUiMenuManager.closeMenu();

                    // 明るさ調節パレットを表示する
                    BrightnessView paletBrightness = new BrightnessView(activity.getApplicationContext(), activity.getWindow());
                    paletBrightness.setEndListener(activity);
                    if (activity.mContentView != null) {
                        activity.mContentView.onStartPalet();
                    }
                    activity.mPaletLayout.addView(paletBrightness, XmdfUIActivity.FILL_LAYOUT);
                    activity.mBrightnessView = paletBrightness;
                    // フラグをたてる
                    result = true;
                }
                break;
            // Orientation item that branches on getSettingC. A value of 0 locks the screen to the
            // current rotation, and any other value switches to sensor orientation.
            case 24:
                {
                    // 画面回転モード設定
                    switch (SettingsManager.getInstance().getSettingC()) {
                    case 0:
                        // The rotation is read before setMachineOrientation runs, so
                        // setViewSettingOrientation receives the orientation shown when the item
                        // was chosen.
                        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
                        // 固定回転に変更
                        activity.setMachineOrientation();
                        activity.setViewSettingOrientation(rotation);
                        // トースト表示
                        DialogUtils.showToastResId(activity, ResourceIds.msgOrientationFixed);
                        break;
                    default:
                        // When DeviceCompat.isHoneycombRange() holds and system auto-rotate is
                        // off, auto-rotate is switched on before SCREEN_ORIENTATION_SENSOR is
                        // requested. isSizeOptionSet is then called with 0 and a toast is shown.
                        if (DeviceCompat.isHoneycombRange() && (ViewerUtil.isAutoRotateEnabled(activity.getContentResolver()) == false)) {
                            // 「画面の自動回転」を許可する
                            ViewerUtil.setAutoRotateEnabled(activity.getContentResolver(), true);
                        }
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        SettingsManager.getInstance().isSizeOptionSet(0);
                        DialogUtils.showToastResId(activity, ResourceIds.msgOrientationAuto);
                        break;
                    }
                }
                result = true;
                break;
            // The boolean returned by setDirection is what isStyleFlagSet stores. This case
            // assumes mContentView is set.
            case 20:
                {
                    // 文字組を切り替える
                    boolean isVertical = activity.mContentView.setDirection();

                    // 設定を保存
                    SettingsManager.getInstance().isStyleFlagSet(isVertical);

                }
                result = true;
                break;
            // Shows adapter dialog 1 after onStartPalet; DialogAdapterDismissListener removes the
            // same ID 1 when the dialog closes.
            case 12:
                {
                    // 指定ページ表示ダイアログを表示する
                    if (activity.mContentView != null) {
                        activity.mContentView.onStartPalet();
                    }
                    activity.showDialogAdapter(1);
                    result = true;
                }
                break;
            // Items 13 and 14 both pass the current content's file path from ContentType to
            // BookAppUtil and change no activity state.
            case 13:
                {
                    BookAppUtil.openBookSearchById(activity, ContentType.getInstance().getFilePath());
                    result = true;
                }
                break;
            case 14:
                {
                    BookAppUtil.shareContentById(activity, ContentType.getInstance().getFilePath());
                    result = true;
                }
                break;
            // Starts the marker list class explicitly in a new task with Mode MarkerList, the
            // content file path as ID and an empty MarkerID. It goes through
            // effectTransitionActivity rather than startActivity.
            case 3:
                {
                    // マーカーの一覧（マーカーアプリ起動）
                    // Intent の生成
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(activity.getApplicationContext(), "jp.co.welrirel.exapps.bookshelfapp."
                                                                        + "MarkerListApp");

                    intent.putExtra("Mode", "MarkerList");
                    intent.putExtra("ID", ContentType.getInstance().getFilePath());
                    intent.putExtra("MarkerID", "");
                    activity.effectTransitionActivity(intent);
                    result = true;
                }
                break;
            // Resume and pause apply only when the content view implements Resumable or Pausable;
            // either way the item is reported as handled.
            case 21:
                {
                    if (activity.mContentView != null && activity.mContentView instanceof Resumable) {
                        ((Resumable)activity.mContentView).resume();
                    }
                }
                result = true;
                break;
            case 23:
                {
                    if (activity.mContentView != null && activity.mContentView instanceof Pausable) {
                        ((Pausable)activity.mContentView).Pause();
                    }
                }
                
                result = true;
                break;                
            // Unknown IDs are reported as handled.
            default:
                result = true;
                break;
            }

        } catch (Exception e) {
            // An exception in any case is reported, and the item still counts as handled.
            activity.onViewerException(e);
            result = true;
        }

        return result;
    }

    /**
     * No try block here, so exceptions from onPrepareOptionMenu propagate to the caller.
     */
    @Override
    public boolean onPrepareMenu(MenuItemBuilder menu) {
        return activity.mContentView.onPrepareOptionMenu(menu);
    }

    @Override
    public void onBuildMenu(MenuItemBuilder menu) {
        activity.mContentView.addMenu(menu);
    }

    // メニューオープン時処理
    @Override
    public boolean onMenuOpened() {
        // Before showing, the thumbnail viewer reference is dropped and the menu type set to 0.
        // The result is whatever onShowMenu returns, or false when an exception is caught.
        boolean result = false;

        try {
            if (activity.mThumbnailViewer != null) {

                activity.mThumbnailViewer = null;
            }
            activity.mXmdfUiMenuManager.setMenuType(0);
            result = activity.mContentView.onShowMenu();
        } catch (Exception e) {
            activity.onViewerException(e);
        }

        return result;
    }

    @Override
    public void onMenuHidden() {
        // Calls finishFromAlert(true) when the menu is hidden, reporting any exception like the
        // other callbacks.
        try {
            activity.finishFromAlert(true);
        } catch (Exception e) {
            activity.onViewerException(e);
        }
    }
    
    @Override
    public boolean isMenuBlocked() {
        // The menu is blocked exactly while isShownDialog reports a dialog.
        return activity.isShownDialog();
    }
}
