/*
 * Shows a small effect icon over other content: a child container whose background is the effect
 * drawable is placed by margins so that it is centred on a point, then animated. The animation is
 * loaded from a resource, forced to 100 ms, keeps its final state, and reports to an
 * EffectIconAnimationListener that receives this view. The view starts invisible and becomes
 * visible on each showAt.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * An overlay icon shown with a short animation at a given position.
 */
public class EffectIconView extends LinearLayout {
    
    /**
     * Sized to the drawable's intrinsic size and reused by every showAt call.
     */
    private LinearLayout.LayoutParams containerParams;
    private Drawable dotDrawable;
    private LinearLayout container;
    private Animation fadeAnimation;

    private Animation.AnimationListener animationListener;

    public EffectIconView(Context context) {
        super(context);
        
        animationListener = new EffectIconAnimationListener(this);
        init();
    }

    private void init() {
        container = new LinearLayout(getContext());
        dotDrawable = getContext().getResources().getDrawable(jp.co.welrirel.util.DrawableIds.EFFECT_ICON);
        containerParams = new LinearLayout.LayoutParams(
            dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
        container.setBackgroundDrawable(dotDrawable);
        fadeAnimation = AnimationUtils.loadAnimation(container.getContext(),
            jp.co.welrirel.util.ResourceIdsA.ANIM_EFFECT_ICON);
        // Overrides any duration set in the animation resource.
        fadeAnimation.setDuration(100);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(animationListener);

        addView(container, containerParams);
        // Stays invisible until the first showAt.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the icon centered at the given coordinates and runs its animation.
     *
     * @param x the desired horizontal center position
     * @param y the desired vertical center position
     */
    public void showAt(int x, int y) {
        // Half the intrinsic size is subtracted so the icon is centred on the point; for a 20×20
        // drawable, showAt(100, 50) gives margins of 90 and 40, and points near the edge give
        // negative margins.
        containerParams.leftMargin = x - dotDrawable.getIntrinsicWidth() / 2;
        containerParams.topMargin = y - dotDrawable.getIntrinsicHeight() / 2;

        container.setLayoutParams(containerParams);
        
        requestLayout();
        // Reset so that a repeated call restarts the animation from its beginning.
        fadeAnimation.reset();

        container.startAnimation(fadeAnimation);
        setVisibility(View.VISIBLE);
    }
}
