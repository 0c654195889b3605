/*
 * Draws a fading vertical scroll bar: a track plus a three-part thumb whose offset and length come
 * from the scroll position and the start, end and track lengths. Its color is an RGBA quad
 * animated by a two-keyframe sequence that fades to white on show and to zero on hide. update
 * steps that timeline and unpacks the quad into animColor, whose alpha draw uses. After each show,
 * a delayed message on HideHandler fades the bar out unless another restart pushes the timer back.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.scene.texture.Image;
import jp.co.welrirel.util.DrawableIds;

public final class ScrollBar extends AbstractWidget {
    
    private static final int MODE_UNUSED = 1;
    private static final int MODE_HIDE = 3;
    private static final int MODE_IDLE = 4;
    /**
     * mode starts at MODE_IDLE, becomes MODE_SHOW while fading in or shown and MODE_HIDE while
     * fading out or hidden; draw skips MODE_IDLE.
     */
    public static final int MODE_SHOW = 1;
    private static final int HIDE_DELAY_MS = 2000;
    private static final int SCROLL_DURATION_MS = 300;
    private static final int FADE_DURATION_MS = 300;
    private static final int MSG_HIDE = 1001;
    
    /**
     * Keyframe targets for the faded-out and fully shown color quads.
     */
    private static final float[] ZERO_COLOR = new float[] {
        0.0F, 0.0F, 0.0F, 0.0F };
    private static final float[] WHITE_COLOR = new float[] {
        1.0F, 1.0F, 1.0F, 1.0F };
    
    private int scrollPosition;
    private float[] animValues;
    private ColorState animColor;
    private int endOffset;
    private int startOffset;
    private int trackLength;
    private boolean needsDraw;
    private int leftImageId;
    private int middleImageId;
    private int rightImageId;
    private int trackImageId;
    private boolean active;
    private boolean dragging;
    private int mode;
    
    private ScrollRange range;
    
    private HideHandler handler;
    private AnimationController timeline;
    private KeyFrameSequence animator;
    
    public ScrollBar(Context ctx, Renderer renderer, SpriteSettings settings) {
        super(ctx, renderer, settings);
        
        // Shared buffer: the timeline writes the animated RGBA values here and update unpacks them
        // into animColor.
        animValues = new float[] { 
            0.0F, 0.0F, 0.0F, 0.0F };
        
        animColor = new ColorState(0.0F, 0.0F, 0.0F, 0.0F);
        
        endOffset = 0;
        startOffset = 0;
        trackLength = 0;
        needsDraw = true;
        
        leftImageId = 0;
        middleImageId = 0;
        rightImageId = 0;
        trackImageId = 0;
        
        active = false;
        dragging = false;
        mode = MODE_IDLE;
        
        leftImageId = DrawableIds.scrollThumbTop;
        middleImageId = DrawableIds.scrollThumbMiddle;
        rightImageId = DrawableIds.scrollThumbBottom;
        trackImageId = DrawableIds.scrollTrack;
        
        range = new ScrollRange(this);
        handler = new HideHandler(this);
        timeline = new AnimationController();
        animator = new KeyFrameSequence(4);
        
        // Two keyframes at time 0 create slots 0 and 1, which startFadeIn and startFadeTo later
        // overwrite.
        animator.addKeyFrame(0L, animValues);
        animator.addKeyFrame(0L, animValues);
        timeline.addAnimation(new PropertyAnimation(animator, 0), animValues);
    }

    protected void restartAnimation() {
        // Nothing happens until setVisible(true) has made the bar active.
        if (!active) {
            return;
        }
        
        switch (mode) {
            // Hidden or never shown: fade in, then start the 2000 ms hide timer.
            case MODE_HIDE:
            case MODE_IDLE:
                startFadeIn();
                cancelHide();
                scheduleHide();
                break;
                
            // Already shown: only push the hide timer back by another 2000 ms.
            case MODE_SHOW:
                cancelHide();
                scheduleHide();
                break;
        }
    }

    protected void animateTo(int i) {
        cancelHide();
        startFadeTo(i);
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    // Scrolling past either end shrinks the thumb by the overscrolled amount.
    protected void computeRange(ScrollRange scrollrange) {
        // Nothing to scroll and no drag in progress: the range is empty and the bar is not drawn.
        if (!dragging && endOffset - startOffset == 0) {
            scrollrange.offset = 0;
            scrollrange.length = 0;
            needsDraw = false;
            return;
        }
        int j = 0;
        float f = 0.0F;
        
        // Total content is endOffset + trackLength - startOffset, and overscroll j is added to it.
        // Example: height 400, start 0, end 600, track 200 gives a total of 800; at position -100,
        // j = 100, offset 0 and length round(400 × 200 / 900) = 89.
        if (scrollPosition < startOffset) {
            j = startOffset - scrollPosition;
            scrollrange.offset = 0;
            f = trackLength;
            scrollrange.length = (int) Math.round(height * f / ((float) (endOffset + trackLength - startOffset) + j));
        } else if (scrollPosition > endOffset) {
            // Past the end, e.g. position 700 with the same numbers: j = 100, offset round(400 ×
            // 700 / 900) = 311 and length 89, so the thumb still ends at 400.
            j = scrollPosition - endOffset;
            scrollrange.offset = (int) Math.round(height * (float) scrollPosition / ((float) (endOffset + trackLength - startOffset) + j));
            f = trackLength;
            scrollrange.length = (int) Math.round(height * f / ((float) (endOffset + trackLength - startOffset) + j));
        } else {
            // In range, e.g. position 300: offset round(400 × 300 / 800) = 150, length round(400 ×
            // 200 / 800) = 100.
            scrollrange.offset = (int) Math.round(height * (float) scrollPosition / (float) (endOffset + trackLength - startOffset));
            f = trackLength;
            scrollrange.length = (int) Math.round(height * f / (float) (endOffset + trackLength - startOffset));
        }
        // When endOffset plus thumb length plus overscroll, less startOffset, is under
        // trackLength, the thumb fills the whole height. Example: start 0, end 0 while dragging,
        // track 200, height 100 gives length 100, and 0 + 100 + 0 = 100 < 200.
        int i = endOffset + scrollrange.length + Math.abs(j);
        if (i - startOffset < trackLength) {
            scrollrange.offset = 0;
            scrollrange.length = Math.round(height);
            needsDraw = true;
            return;
        }
        needsDraw = true;
    }

    @Override
    public void register(Renderer renderer, RenderList renderlist) {
        // Not added to the touch list, so the bar gets no touches.
        renderlist.updateList.add(this);
        renderlist.drawList.add(this);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(true);
        
        if (visible) {
            active = true;
        } else {
            active = false;
        }
        // Showing restarts the fade-in and the hide timer; hiding stops the timeline, zeroes the
        // color at once and drops any pending hide.
        if (visible) {
            restartAnimation();
            return;
        }
        timeline.reset();
        animColor.alpha = 0.0F;
        animValues[0] = 0.0F;
        animValues[1] = 0.0F;
        animValues[2] = 0.0F;
        animValues[3] = 0.0F;
        mode = MODE_HIDE;
        cancelHide();
    }

    @Override
    public boolean update(Renderer renderer, float seconds) {
        // Keeps the renderer for animateTo, which requests a redraw through it.
        this.renderer = renderer;
        boolean running = false;
        // The time comes from the renderer's frame clock, not the seconds argument.
        running = running | timeline.update(renderer.getFrameTime());
        // The timeline has written into animValues; this copies them into animColor for draw.
        MotionUtils.unpackQuad(animValues, animColor);
        return running;
    }

    protected void startFadeIn() {
        mode = MODE_SHOW;
        
        timeline.reset();
        // Starting from the current values lets a fade reverse midway without a jump.
        animator.setKeyFrame(0, 0L, animValues);
        animator.setKeyFrame(1, FADE_DURATION_MS, WHITE_COLOR);
        timeline.start();
        invalidate();
    }

    protected void startFadeTo(int i) {
        mode = MODE_HIDE;
        
        timeline.reset();
        animator.setKeyFrame(0, 0L, animValues);
        // Fades to all zero over i ms; HideHandler passes 300.
        animator.setKeyFrame(1, i, ZERO_COLOR);
        timeline.start();
    }

    @Override
    public void draw(Renderer renderer, GL11 gl11) {
        this.renderer = renderer;
        // The range is recomputed on every draw, and this also sets needsDraw.
        computeRange(range);
        
        if (!needsDraw) {
            return;
        }
        
        Image imgTrack = this.renderer.getImage(trackImageId);
        Image imgLeft = this.renderer.getImage(leftImageId);
        Image imgMiddle = this.renderer.getImage(middleImageId);
        Image imgRight = this.renderer.getImage(rightImageId);
        
        if (imgLeft == null || imgMiddle == null || 
            imgRight == null || imgTrack == null) {
            // A missing image throws instead of drawing part of the bar.
            throw new IllegalArgumentException();
        }
        
        float alpha = animColor.alpha;
        // Skips drawing while the bar is nearly transparent or before the first fade-in.
        if (alpha > 0.001F && mode != MODE_IDLE) {
            gl11.glEnable(GL10.GL_BLEND);
            gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            renderer.setAlpha(alpha);
            
            // The track spans the whole widget; the thumb is drawn only when it has length.
            renderer.drawImage(imgTrack, left, top, width, height);
            if (range.length != 0) {
                // Two 4-pixel caps with the middle filling the rest; e.g. offset 150 and length
                // 100 give caps at 150–154 and 246–250 and a 92-pixel middle.
                renderer.drawImage(imgLeft, left, top + (float) range.offset, width, 4F);
                renderer.drawImage(imgMiddle, left, top + (float) range.offset + 4F, width, range.length - 8F);
                renderer.drawImage(imgRight, left, top + (float) (range.offset + range.length) - 4F, width, 4F);
            }
            
            gl11.glDisable(GL10.GL_BLEND);
        }
    }

    public void setDragging(boolean dragging) {
        // While dragging, computeRange draws the bar even when the start and end offsets are
        // equal.
        this.dragging = dragging;
    }

    protected void cancelHide() {
        // Removes any pending hide message so the fade-out does not fire.
        handler.removeMessages(MSG_HIDE);
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
    
    public int getStartOffset() {
        return startOffset;
    }
    
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }
    
    public int getEndOffset() {
        return endOffset;
    }

    protected void scheduleHide() {
        // Cancelling first keeps at most one hide message queued.
        cancelHide();
        handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
    }

    public void scrollBy( int i) {
        scrollPosition = -i;
    }

    public void setScrollPosition(int i) {
        scrollPosition = i;
    }

    public void setTrackLength(int viewHeight) {
        trackLength = viewHeight;
    }
    
    public int getTrackLength() {
        return trackLength;
    }
    
    public int getScrollPosition() {
        return scrollPosition;
    }
    
}
