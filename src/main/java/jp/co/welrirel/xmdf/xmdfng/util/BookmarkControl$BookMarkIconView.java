package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.menu.ClickGuard;

public class BookmarkControl$BookMarkIconView extends LinearLayout implements SubFunctionView {

    private ImageView iconImage;

    public BookmarkControl$BookMarkIconView(Context ctx) {
        super(ctx);
        inflateLayout(ctx);
    }

    public BookmarkControl$BookMarkIconView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        inflateLayout(ctx);
    }

    private void inflateLayout(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(LayoutIds.bookmark_icon, null);
        iconImage = (ImageView) v.findViewById(ViewIds.bookmark_icon_image);
        addView(v);
        // Starts invisible until BookmarkControl shows it.
        setVisibility(4);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public void setIconResource(int resId) {
        iconImage.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner image, wrapped in ClickGuard, not on this layout.
        iconImage.setOnClickListener(new ClickGuard(l));
    }

    @Override
    public void refresh() {}

    @Override
    public void setClickable(boolean clickable) {
        // Clears any pressed state so a disabled icon does not stay drawn as pressed.
        if (!clickable) { iconImage.setPressed(false); }
        iconImage.setClickable(clickable);
        super.setClickable(clickable);
    }
}
