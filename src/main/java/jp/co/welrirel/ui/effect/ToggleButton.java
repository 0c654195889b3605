/*
 * A toggle button drawn from four images (normal, selected, pressed and released), chosen by the
 * selected and pressed flags. Touches are hit-tested against the bounds plus margins. Down and
 * move show a preview image, and an up inside the box flips the selection and runs the press or
 * release action. Image changes are instant except in animateToReleased, which cross-fades with a
 * cosine tween; draw reads the tween each frame and, when it is done, snaps back to the selected
 * or normal image.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.CosineTween;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.scene.texture.Image;

public final class ToggleButton extends AbstractWidget {
    
    
    /**
     * Extra slack on every side that hitTest adds when asked; every touch check here asks for it.
     */
    private static final float PRESS_MARGIN = 3F;
    
    private int pressedImageId;
    private int releasedImageId;
    private int selectedImageId;
    private int normalImageId;
    /**
     * previousIndex is the image faded out of during a cross-fade; imageIndex is the one shown or
     * faded into. Both are ids passed to renderer.getImage.
     */
    private int previousIndex;
    private int imageIndex;
    /**
     * Set by animateToReleased and cleared by draw once the cross-fade completes; update reports
     * it so frames keep coming.
     */
    private boolean animating;
    private boolean pressed;
    private boolean selected;
    
    /**
     * Extra touch area on each side, in pixels.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    
    private Runnable pressAction;
    private Runnable releaseAction;
    /**
     * Cross-fade progress, read in draw against the renderer's frame clock.
     */
    private final CosineTween pressAnimator;
    
    public ToggleButton(Context ctx, Renderer renderer, SpriteSettings settings) {
        super(ctx, renderer, settings);
        
        pressAnimator = new CosineTween(1.0F);
        
        pressedImageId = 0;
        releasedImageId = 0;
        pressAction = null;
        releaseAction = null;
        normalImageId = 0;
        selectedImageId = 0;
        imageIndex = normalImageId;
        previousIndex = normalImageId;
        pressed = false;
        selected = false;
        animating = false;
    }

    private void setImageIndex(int nextIndex, boolean animate) {
        // Asking for the image already shown changes nothing, so no fade restarts.
        if (imageIndex != nextIndex) {
            if (animate) {
                // An animated change restarts the tween from 0 and keeps the old image as the fade
                // source; it reads the frame time, so renderer must be set.
                pressAnimator.setStartValue(0.0F);
                pressAnimator.start(1.0F, 0.5F, renderer.getFrameTime());
                previousIndex = imageIndex;
            } else {
                pressAnimator.setStartValue(1.0F);
            }
            imageIndex = nextIndex;
        }
    }

    private boolean hitTest(float touchX, float touchY, boolean withPressMargin) {
        // With no normal image set, nothing ever hits.
        if (normalImageId != 0) {
            float left = this.left;
            float top = this.top;
            float right = left + width;
            float bottom = top + height;
            left -= marginLeft;
            top -= marginTop;
            right += marginRight;
            bottom += marginBottom;
            
            if (withPressMargin) {
                left -= PRESS_MARGIN;
                top -= PRESS_MARGIN;
                right += PRESS_MARGIN;
                bottom += PRESS_MARGIN;
            }
            
            // Half-open box: the left and top edges hit, the right and bottom edges do not.
            // Example: left 10, width 100, no margins, press margin on: x from 7 up to, but not
            // including, 113 hits.
            if (touchX >= left && touchY >= top && touchX < right && touchY < bottom) {
                return true;
            }
        }
        return false;
    }

    public void animateToReleased() {
        animating = true;
        // draw later snaps back to the selected or normal image once the fade completes.
        setImageIndex(releasedImageId, true);
    }

    public void setImageIds(int normalId, int selectedId, int pressedId, int releasedId) {
        normalImageId = normalId;
        selectedImageId = selectedId;
        pressedImageId = pressedId;
        releasedImageId = releasedId;
        
        // New ids apply at once, without a fade.
        if (selected) {
            setImageIndex(selectedImageId, false);
        } else {
            setImageIndex(normalImageId, false);
        }
    }


    public void setSelectedState(boolean selectedState, boolean dispatch) {
        // Always refreshes the image.
        applySelectedState(selectedState, dispatch, true);
    }

    /**
     * selectedState is the new state, dispatch whether to run the press or release action,
     * updateImage whether to refresh the image.
     */
    protected void applySelectedState(boolean selectedState, boolean dispatch, boolean updateImage ) {
        // The state changes even when the button is not touchable; only the actions are gated.
        selected = selectedState;
        
        if (updateImage) {
            if (selected) {
                setImageIndex(selectedImageId, false);
            } else {
                setImageIndex(normalImageId, false);
            }
        }
        
        if (dispatch) {
            if (selected) {
            	if (pressAction != null && isTouchable()) {
                    pressAction.run();
                }
            } else if (releaseAction != null && isTouchable()) {
                releaseAction.run();
            }
        }
    }

    @Override
    public void register(Renderer renderer, RenderList renderlist) {
        renderlist.updateList.add(this);
        renderlist.drawList.add(this);
        renderlist.touchList.add(this);
    }
    
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent motionevent) {
        boolean handled = false;
        if (isTouchable()) {
            switch (motionevent.getAction()) {
            default:
                break;

            case MotionEvent.ACTION_DOWN:
                // A down inside the padded box previews the toggle: the released image if
                // selected, the pressed image if not.
                pressed = hitTest(motionevent.getX(), motionevent.getY(), true);
                if (pressed) {
                    if (selected) {
                        setImageIndex(releasedImageId, false);
                    } else {
                        setImageIndex(pressedImageId, false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                boolean inside = hitTest(motionevent.getX(), motionevent.getY(), true);
                // An up does nothing when the last down or move missed the box.
                if (pressed) {
                    // Release flips the selection and runs the action only if the finger
                    // is still inside the padded box.
                    applySelectedState(inside ? !selected : selected, inside, true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving re-tests the box, so sliding off restores the resting image and sliding
                // back re-arms the press.
                pressed = hitTest(motionevent.getX(), motionevent.getY(), true);
                if (pressed) {
                    if (selected) {
                        setImageIndex(releasedImageId, false);
                    } else {
                        setImageIndex(pressedImageId, false);
                    }
                } else if (selected) {
                    setImageIndex(selectedImageId, false);
                } else {
                    setImageIndex(normalImageId, false);
                }
                break;
            }
            // Every action is reported as handled while touchable, even outside the box.
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean update(Renderer renderer, float seconds) {
        // True keeps the frame loop running while a cross-fade is in progress.
        if (animating) {
            return true;
        } else {
            return false;
        }
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void setPressAction(Runnable action) {
        pressAction = action;
    }

    @Override
    public void draw(Renderer renderer, GL11 gl11) {
        float drawWidth = getWidth();
        float drawHeight = getHeight();
        
        // A zero-size button draws nothing and skips the fade bookkeeping below.
        if (drawWidth == 0.0F || drawHeight == 0.0F) {
            return;
        }
        
        gl11.glEnable(GL10.GL_BLEND);
        
        float progress = pressAnimator.getValue(renderer.getFrameTime());
        Image imgCur = renderer.getImage(imageIndex);
        Image imgPrev = renderer.getImage(previousIndex);
        
        renderer.resetState();
        gl11.glEnable(GL10.GL_TEXTURE_2D);
        
        // A resting button uses the widget color with the default alpha; a fading one uses the
        // default color.
        if (!animating) {
            renderer.setColor(color.red, color.green, color.blue, ScreenLayout.defaultColor.alpha);
        } else {
            renderer.setColor(ScreenLayout.defaultColor.red, ScreenLayout.defaultColor.green, ScreenLayout.defaultColor.blue, ScreenLayout.defaultColor.alpha);
        }
        
        // Near full progress the fade counts as done: the current image is drawn, and animating
        // ends with an instant switch to the selected or normal image.
        if (progress >= 0.99F) {
            renderer.drawImage(imgCur, left, top, getWidth(), getHeight());
            
            if (animating) {
                animating = false;
                if (selected) {
                    setImageIndex(selectedImageId, false);
                } else {
                    setImageIndex(normalImageId, false);
                }
            }
        } else {
            // Otherwise the previous and current images are blended by progress.
            renderer.drawCrossFade(imgPrev, imgCur, progress, left, top, 0.0F, getWidth(), getHeight());
        }
        
        gl11.glDisable(GL10.GL_BLEND);
        
        // Restores the default color so later draws are not tinted.
        renderer.setColor(ScreenLayout.defaultColor.red, ScreenLayout.defaultColor.green, ScreenLayout.defaultColor.blue, ScreenLayout.defaultColor.alpha);
    }

    public void setEnabledState(boolean enabled) {
        // An unchanged state returns early; nothing else reacts to a change here.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
    }
    
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent) {
        return false;
    }
    
    public void refreshImage() {
        // Reapplies the image for the current state without a fade.
        if (selected) {
            setImageIndex(selectedImageId, false);
        } else {
            setImageIndex(normalImageId, false);
        }
    }
    
    public void setReleaseAction(Runnable action)
    {
        releaseAction = action;
    }

}
