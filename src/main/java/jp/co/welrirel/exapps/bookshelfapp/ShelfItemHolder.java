/*
 * Builds and holds one bookshelf list row: the cover, info and menu layouts are stacked in one
 * ShelfItemFrame, each filling the frame, and their child views are looked up once so the adapter
 * can fill them without searching again. The cover layout's bookmark icon gets a
 * ShelfButtonClickListener bound to this holder and its adapter. The frame starts invisible;
 * getRoot hands it out and setVisibility switches it, while tag carries the bound data object that
 * the marker list click listener inspects.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ViewIds;

/**
 * ListViewの1アイテムを扱うクラス.
 * <p>
 *
 */
public class ShelfItemHolder {

    /** 親クラス. */
    final BookshelfAdapter shelf;

    /** 表紙レイアウト. */
    LinearLayout coverLayout;

    /** 情報パネル. */
    LinearLayout infoLayout;

    /** メニューパネル. */
    LinearLayout menuLayout;

    /** 各レイアウトを重ねて保持するFrame. */
    ShelfItemFrame container;
    /** 表紙レイアウトImageView(情報取得用). */
    ImageView coverImage;
    /** 表紙レイアウトLinebarLayout(情報取得用). */
    View divider;
    /** 表紙レイアウトTextView(情報取得用). */
    TextView titleText;
    /** 表紙レイアウトTextView(情報取得用). */
    TextView authorText;
    /** 表紙レイアウトTextView(情報取得用). */
    TextView dateText;
    /** bookmarkIcon. */
    ImageView bookmarkIcon;
    /** 表紙レイアウトImageView(情報取得用). */
    ImageView markIcon;
    /** チェックアイコン(情報取得用). */
    ImageView checkIcon;
    /** 情報パネルTextView(情報取得用). */
    TextView infoTitleText;
    /** 情報パネルTextView(情報取得用). */
    TextView infoAuthorText;
    /** 情報パネルTextView(情報取得用). */
    TextView infoDateText;
    /** 情報パネルImageView(情報取得用). */
    ImageView infoCoverImage;
    /** メニューパネルImageView(情報取得用). */
    ImageView menuCoverImage;
    /** メニューパネルTextView(情報取得用). */
    TextView menuTitleText;
    /** メニューパネルTextView(情報取得用). */
    TextView menuAuthorText;
    /** メニューパネルTextView(情報取得用). */
    TextView menuDateText;
    /** メニューパネルImageView(情報取得用). */
    ImageView menuMarkIcon;
    /**　tag. */
    public Object tag;
    /**　メニューパネルチェックアイコン(情報取得用). */
    ImageView menuCheckIcon;
    /**
     * Item holder.
     *
     * @param shelf BookshelfAdapter
     * @param coverLayout 表紙レイアウト
     * @param infoLayout 情報パネル
     * @param menuLayout メニューパネル
     */
    ShelfItemHolder(final BookshelfAdapter shelf, final LinearLayout coverLayout,
            final LinearLayout infoLayout, final LinearLayout menuLayout) {
        this.shelf = shelf;
        this.coverLayout = coverLayout;
        this.infoLayout = infoLayout;
        this.menuLayout = menuLayout;

        // The frame uses the adapter's context and the common template background.
        this.container = new ShelfItemFrame(shelf.context);
        this.container.setBackgroundResource(
                DrawableIds.TEMPLATE_BACKGROUND_COMMON);

        //-- 親クラスの指定。
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

        // Children added later draw on top, so the menu covers the info panel, which covers the
        // cover layout; all three share the same fill-parent params.
        container.addView(coverLayout, p);
        container.addView(infoLayout, p);
        container.addView(menuLayout, p);

        //-- 初期化
        if (this.coverLayout != null) {
            // A missing ID makes findViewById return null, leaving that field null.
            coverImage = (ImageView) this.coverLayout.findViewById(
                    ViewIds.c_coverImage);
            divider = (View) this.coverLayout.findViewById(
                    ViewIds.c_linebarLayout);
            titleText = (TextView) this.coverLayout.findViewById(
                    ViewIds.c_titleText);
            authorText = (TextView) this.coverLayout.findViewById(
                    ViewIds.c_authorText);
            dateText = (TextView) this.coverLayout.findViewById(
                    ViewIds.c_dateText);
            bookmarkIcon = (ImageView) this.coverLayout.findViewById(
                    ViewIds.c_listCoverBookmarkIcon);
            markIcon = (ImageView) this.coverLayout.findViewById(
                    ViewIds.c_markIcon);
            checkIcon = (ImageView) this.coverLayout.findViewById(
                    ViewIds.c_listCoverSubCheck);
            // The cover layout must contain the bookmark icon, since it is used here without a
            // null check.
            bookmarkIcon.setOnClickListener(
                    new ShelfButtonClickListener(this, shelf));
        }

        if (this.infoLayout != null) {
            infoTitleText = (TextView) this.infoLayout.findViewById(
                    ViewIds.c_infoTitleText);
            infoAuthorText = (TextView) this.infoLayout.findViewById(
                    ViewIds.c_infoAuthorText);
            infoDateText = (TextView) this.infoLayout.findViewById(
                    ViewIds.c_infoDateText);
            infoCoverImage = (ImageView) this.infoLayout.findViewById(
                    ViewIds.c_infoCoverImage);
        }

        if (this.menuLayout != null) {
            menuCoverImage = (ImageView) this.menuLayout.findViewById(
                    ViewIds.c_menuCoverImage);
            // Title and author reuse the cover layout's IDs, but the lookup is limited to
            // menuLayout, so these resolve to the menu panel's own views.
            menuTitleText = (TextView) this.menuLayout.findViewById(
                    ViewIds.c_titleText);
            menuAuthorText = (TextView) this.menuLayout.findViewById(
                    ViewIds.c_authorText);
            menuDateText = (TextView) this.menuLayout.findViewById(
                    ViewIds.c_menuDateText);
            menuMarkIcon = (ImageView) this.menuLayout.findViewById(
                    ViewIds.c_menuMarkIcon);
            // Same ID as the cover's check icon, found inside the menu panel.
            menuCheckIcon = (ImageView) this.menuLayout.findViewById(
                    ViewIds.c_listCoverSubCheck);
        }

        //-- 表示状態の初期化
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Containerの取得 (FrameView).
     *
     * @return FrameLayout
     */
    final View getRoot() {

        // This frame, not any single layout, is the view to place in the list.
        return container;
    }

    /**
     * Visibilityの更新.
     * @param visibility 表示状態
     */
    public void setVisibility(final int visibility) {

        // Only the frame changes; the three layouts keep their own visibility and are hidden or
        // shown along with it.
        container.setVisibility(visibility);
    }
}
