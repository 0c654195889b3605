/*
 * Forwards a click on an enabled item image to the owning panel's select listener, then clears the
 * image's pressed state; clicks on disabled items do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {

    final MenuItemView itemView;

    MenuItemClickListener(MenuItemView view) {
        super();
        itemView = view;
    }

    @Override
    public void onClick(View imageView) {
        if(itemView.enabled)
        {
            if(itemView.owner.selectListener != null) {
                itemView.owner.selectListener.onMenuSelected(itemView.getMenu());
            }

            itemView.imageView.setPressed(false);
        }
    }

}
