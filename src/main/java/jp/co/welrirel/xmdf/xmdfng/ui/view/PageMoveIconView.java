/*
 * Builds an overlay holding three icon areas for page moves, placed at the left-centre,
 * right-centre and bottom-centre, and starts hidden. showIcons takes a registry handle, makes the
 * overlay visible and queues a single MSG_SHOW message carrying the four flags to the handler, so
 * the icons are drawn later on the handler's thread rather than inside the call. clearIcons undoes
 * this: it empties and drops the three areas, releases the handle and removes pending show and
 * hide messages. After clearIcons the icon fields are null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * The three LayoutParams are static, so every instance adds its icon areas with the same parameter
 * objects.
 */
public class PageMoveIconView extends RelativeLayout {

    /** LayoutParams: WRAP_CONTENT */
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

    /** 第1アイコン */
    private static final RelativeLayout.LayoutParams FIRST_ICON_PARAMS = new LeftCenterLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    /** 第2アイコン */
    private static final RelativeLayout.LayoutParams SECOND_ICON_PARAMS = new RightCenterLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    /** 第3アイコン */
    private static final RelativeLayout.LayoutParams THIRD_ICON_PARAMS = new BottomCenterLayoutParams(WRAP_CONTENT, WRAP_CONTENT);

    /** Messageコード:アイコン非表示 */
    private static final int MSG_HIDE = 1;
    /** Messageコード:アイコン表示 */
    private static final int MSG_SHOW = 2;
    /** アイコン表示時間[msec] */
    private static final long DISPLAY_DURATION_MS = 3000;

    /** 第1アイコン表示領域 */
    LinearLayout firstIcon;
    /** 第2アイコン表示領域 */
    LinearLayout secondIcon;
    /** 第3アイコン表示領域 */
    LinearLayout thirdIcon;

    /** アイコン表示のハンドルトークン */
    RegistryHandle busyToken;

    /**
     * handler
     */
    Handler handler = new PageMoveIconHandler(this);

    /**
     * コンストラクター
     * <p>
     * アイコン用Viewの生成をおこなう。
     * </p>
     *
     * @param context
     *            コンテキスト
     */
    public PageMoveIconView(Context context) {
        // The icon areas are created right after the superclass is set up, so a new view already
        // has its three children.
        super(context);

        // Builds and attaches the children and leaves the view INVISIBLE until showIcons runs.
        createIconViews();
    }

    /**
     * アイコン表示領域を作成する
     */
    private void createIconViews() {
        // アイコン表示領域の生成
        firstIcon = new LinearLayout(this.getContext());
        // Each area is an empty LinearLayout, and its placement comes only from the LayoutParams
        // passed to addView.
        secondIcon = new LinearLayout(this.getContext());
        thirdIcon = new LinearLayout(this.getContext());

        // 作成したViewの設定
        this.addView(firstIcon, FIRST_ICON_PARAMS);
        // Each static LayoutParams object gives the anchor: left-centre for the first area,
        // right-centre for the second, bottom-centre for the third.
        this.addView(secondIcon, SECOND_ICON_PARAMS);
        this.addView(thirdIcon, THIRD_ICON_PARAMS);

        // 表示状態を消えた状態にする
        setVisibility(View.INVISIBLE);
    }

    /**
     * 各アイコン表示Viewを解放する
     */
    public void clearIcons() {
        // Each area is hidden, emptied and then set to null, so calling this twice is harmless:
        // the null checks skip work already done.
        if (firstIcon != null) {
            firstIcon.setVisibility(View.GONE);
            firstIcon.removeAllViews();
            firstIcon = null;
        }
        if (secondIcon != null) {
            secondIcon.setVisibility(View.GONE);
            secondIcon.removeAllViews();
            secondIcon = null;
        }
        if (thirdIcon != null) {
            thirdIcon.setVisibility(View.GONE);
            thirdIcon.removeAllViews();
            thirdIcon = null;
        }

        // The handle is released here but the field keeps its reference.
        if (busyToken != null) {
            ObjectRegistry.releaseHandle(busyToken);
        }

        // ハンドラをクリアする
        handler.removeMessages(MSG_HIDE);
        // Dropping queued show and hide messages stops a late message from acting on areas that
        // were just cleared.
        handler.removeMessages(MSG_SHOW);
    }

    /**
     * ページ移動アイコン表示処理
     *
     * @param firstFlag
     *            第1アイコン表示 true:表示/false:非表示
     * @param secondFlag
     *            第2アイコン表示 true:表示/false:非表示
     * @param thirdFlag
     *            第3アイコン表示 true:表示/false:非表示
     * @param fourthFlag
     *            第4アイコン表示 true:表示/false:非表示
     */
    public void showIcons(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
        // ハンドルを取得する
        busyToken = ObjectRegistry.createHandle();
        // The handle is closed right after it is created, before the view becomes visible.
        busyToken.close();

        // アイコンの描画
        this.setVisibility(View.VISIBLE);

        // アイコン表示処理。表示メッセージを破棄後にメッセージを送信する。
        ShowIconRequest request = new ShowIconRequest(firstFlag, secondFlag, thirdFlag, fourthFlag);
        // The request goes into the message's obj field, so the handler gets all four flags
        // together.
        Message message = handler.obtainMessage(MSG_SHOW, request);
        // The new message has not been queued yet, so removing MSG_SHOW here only discards earlier
        // show requests that are still pending. Rapid repeated calls therefore deliver only the
        // latest flags.
        handler.removeMessages(MSG_SHOW);
        handler.sendMessage(message);
    }
}
