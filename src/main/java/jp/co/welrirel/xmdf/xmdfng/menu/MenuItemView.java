/*
 * Horizontal row holding the clickable image of one MenuPanel. Clicks go through
 * MenuItemClickListener, which only acts when the enabled flag set by setItemEnabled is true.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class MenuItemView extends LinearLayout {

    ImageView imageView;
    private MenuPanel menu;
    /**
     * The panel that receives clicks; MenuPanel passes itself for both owner and menu, so the two
     * always refer to the same panel there.
     */
    final MenuPanel owner;

    boolean enabled = true;

    private View.OnClickListener clickListener = new MenuItemClickListener(this);

    MenuItemView(MenuPanel menu, Context context, MenuPanel panel) {
        super(context.getApplicationContext());

        this.owner = menu;
        this.menu = panel;
        
        // Only panels with a parent get an image, so the root panel's row is left empty and its
        // imageView stays null.
        if(this.menu.getParent() != null) {
            imageView = new ImageView(getContext());

            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setPadding(0, 0, 0, 0);
            this.setLayoutParams(MenuPanel.WRAP_PARAMS);
            this.setFocusable(true);

            imageView.setImageResource(menu.iconResId);
            imageView.setClickable(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setFocusableInTouchMode(false);
            imageView.setOnClickListener(clickListener);            

            refreshImage();

            addView(imageView, MenuPanel.WRAP_ITEM_PARAMS);
        }
    }    

    final MenuPanel getMenu() {
        return menu;
    }

    void refreshImage() {
        // An icon resource of 0 hides the image with GONE so it takes no space in the row; any
        // other value shows it.
        if(menu.getIconResId() != 0) {
            imageView.setImageResource(menu.getIconResId());
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }
    }    

    void setItemEnabled(boolean value) {
        enabled = value;
        imageView.setEnabled(value);
    }

}
