/*
 * Shows a button image that switches between normal, pressed and disabled frames, and runs a click
 * callback when a touch starts and ends inside it. onTouchEvent hit-tests each touch with a few
 * pixels of slop and picks the frame through setFrame, which can restart a short alpha tween. draw
 * uses that tween to cross-fade from the previous frame, or, when a fade tween is supplied, fades
 * and scales the button instead. Frames are image IDs looked up through the renderer, and a normal
 * frame of 0 turns hit-testing off.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.CosineTween;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.scene.texture.Image;

/**
 * <p>
 * 状態に応じて画像を切り替えて表示するボタンクラス。
 * </p>
 */
public final class ButtonWidget extends AbstractWidget {

    /** タッチズレの範囲*/
    private static final float TOUCH_SLOP = 3.0f;
    /** ボタンノーマル時*/
    private int normalFrame = 0;
    /** ボタン押下時*/
    private int pressedFrame = 0;
    /** ボタン無効化時*/
    private int disabledFrame = 0;
    /** クリック時の処理呼び出し*/
    private Runnable clickListener = null;

    /** アルファアニメーションのステップ*/
    private CosineTween alphaAnimator = new CosineTween(1.0f);

    /** 現在のフレーム*/
    private int currentFrame = 0;
    /** 前回のフレーム*/
    private int previousFrame = 0;

    /** ボタン押下判断用*/
    private boolean pressed = false;

    /** 有効/無効のフラグ*/
    private boolean enabled = true;
    /**
     * When true, touches are ignored as for a disabled button, but the frame is not switched to
     * the disabled image.
     */
    private boolean inputBlocked = false;
    /**
     * Optional tween; when set, draw replaces the cross-fade with a fade-and-scale effect and
     * hides the button once the rate nearly reaches zero.
     */
    private CosineTween fadeAnimator = null;

    /**
     * {@link ButtonWidget} のインスタンスを生成します。
     * @param context コンテキスト
     * @param renderer Renderer のインスタンス
     * @param settings 親ウィジェット
     */
    public ButtonWidget(Context context, Renderer renderer, SpriteSettings settings) {
        super(context, renderer, settings);
    }

    /**
     * Returns false until a normal frame is set. With expand, each edge grows by TOUCH_SLOP: for
     * left 10 and width 100, x from 7 up to but not including 113 counts as inside.
     */
    private boolean hitTest(float x, float y, boolean expand) {
        if (normalFrame == 0) {
            return false;
        }
        float left = getLeft();
        float top = getTop();
        float right = left + getWidth();
        float bottom = top + getHeight();
        if (expand) {
            left -= TOUCH_SLOP;
            top -= TOUCH_SLOP;
            right += TOUCH_SLOP;
            bottom += TOUCH_SLOP;
        }
        return x >= left && y >= top && x < right && y < bottom;
    }

    /**
     * Does nothing if the frame is already current. An animated change restarts the alpha tween
     * from 0 to 1 over 0.25 and remembers the old frame for the cross-fade; every call in this
     * class passes false, which only resets the tween's start value to 1.
     */
    private void setFrame(int frame, boolean animate) {
        if (currentFrame != frame) {
            if (animate) {
                alphaAnimator.setStartValue(0.0f);
                alphaAnimator.start(1.0f, 0.25f, renderer.getCurrentTime());
                previousFrame = currentFrame;
            } else {
                alphaAnimator.setStartValue(1.0f);
            }
            currentFrame = frame;
        }
    }

    /**
     * 現在のフレームを再設定します。
     */
    public void refreshFrame() {
        setFrame(currentFrame, false);
    }

    /**
     * 通常時と押下時の画像を対応させます。
     * @param idNormal 通常時の画像
     * @param idPushed 押下時の画像
     */
    public void setFrames(int idNormal, int idPushed) {
        normalFrame = idNormal;
        pressedFrame = idPushed;
        // While the button is held, the frame stays on the pressed image until release resets it.
        if (!pressed) {
            setFrame(idNormal, false);
        }
    }

    /**
     * 無効時の画像とボタンの有効/無効を設定します。
     *
     * @param disabledFrame 無効時の画像リソースID。
     * @param enabled ボタンの有効/無効フラグ。無効の場合はfalse。
     */
    public void setEnabledState(int disabledFrame, boolean enabled) {
        this.disabledFrame = disabledFrame;
        this.enabled = enabled;
        // The new image is applied at once, and re-enabling returns to the normal frame rather
        // than the pressed one.
        if (this.enabled) {
            setFrame(normalFrame, false);
        } else {
            setFrame(disabledFrame, false);
        }
        invalidate();
    }

    public void setFadeAnimator(CosineTween animator) {
        fadeAnimator = animator;
    }

    @Override
    public void register(Renderer renderer, RenderList renderList) {
        renderList.drawList.add(this);
        renderList.updateList.add(this);
        renderList.touchList.add(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or blocked button returns false so the event is not consumed; every other
        // case returns true below, even for touches outside the button.
        if (!enabled || inputBlocked) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // ボタンの押下判断
            pressed = hitTest(event.getX(), event.getY(), true);
            // ボタンを押下
            if (pressed) {
                setFrame(pressedFrame, false);
            }
            // ボタンノーマルになり
            else {
                setFrame(normalFrame, false);
            }
            break;
        // Moving recomputes pressed from the current point, so sliding off the button cancels the
        // click and sliding back re-arms it.
        case MotionEvent.ACTION_MOVE:
            pressed = hitTest(event.getX(), event.getY(), true);
            if (pressed) {
                setFrame(pressedFrame, false);
            } else {
                setFrame(normalFrame, false);
            }
            break;
        case MotionEvent.ACTION_UP:
            // A click needs pressed still true from the last down or move, a release inside the
            // slop area, a listener and isClickable; the frame then returns to normal whether or
            // not it clicked.
            boolean motionUp = hitTest(event.getX(), event.getY(), true);
            if (pressed && motionUp && clickListener != null
                    && isClickable()) {
                clickListener.run();
            }
            setFrame(normalFrame, false);
            pressed = false;
            break;
        // Other actions, including cancel, leave pressed and the frame as they were.
        default:
            break;
        }
        return true;
    }

    /**
     * ボタンのフレームを現在の状態に合わせて更新します。
     */
    public void updateFrame() {
        if (this.enabled) {
            setFrame(normalFrame, false);
        } else {
            setFrame(disabledFrame, false);
        }
    }

    /**
     * クリック処理を追加します。
     *
     * @param listener クリック処理。
     */
    public void setOnClickListener(Runnable listener) {
        clickListener = listener;
    }

    /**
     * 選択状態を設定します。
     *
     * @param selected 選択状態。
     */
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
        }
    }

    @Override
    public void draw(Renderer renderer, GL11 gl) {
        // アルファ値が有効を許可にします。
        gl.glEnable(GL10.GL_BLEND);

        // The tween is read against the renderer clock; at 0.99 or above the current frame is
        // drawn alone, below that previous and current are cross-faded.
        float alpha = alphaAnimator.getValue(renderer.getCurrentTime());

        Image current = renderer.getImage(currentFrame);
        Image previous = renderer.getImage(previousFrame);

        renderer.prepareState();
        // 画像と色を同時に表示することを許可にします。
        gl.glEnable(GL10.GL_TEXTURE_2D);
        renderer.setColor(colorTransform.red, colorTransform.green, colorTransform.blue, colorTransform.alpha);
        if (fadeAnimator == null) {
            if (alpha >= 0.99f) {
                renderer.drawImage(current, getLeft(), getTop(), getWidth(), getHeight());
            } else {
                renderer.drawCrossFade(previous, current, alpha, getLeft(), getTop(), 0, getWidth(), getHeight());
            }
        } else {
            float fadeRate = fadeAnimator.getValue(renderer.getCurrentTime());
            boolean transformed = false;
            // Below 0.003 the button is hidden for later frames but is still drawn this time.
            if (fadeRate < 0.003f) {
                setVisible(false);
            }
            // Any rate other than 1 is pushed as an alpha factor and popped after drawing.
            if (fadeRate != 1.0f) {
                transformed = true;
                renderer.pushAlpha(fadeRate);
            }
            if (fadeRate < 1.0f) {
                float x = getLeft();
                float y = getTop();
                // The scale grows from 0.8 at rate 0 and reaches 1.0 at rate 0.4667; values above
                // 1 from either branch are clamped, so every rate from 0.4667 up draws at full
                // size. Example: rate 0.35 gives 0.8 + 0.3 × 0.35 / 0.7 = 0.95.
                float scale = fadeRate < 0.7f ? 0.8f + 0.3f * fadeRate / 0.7f : 1.0f + (1.0f - fadeRate) / 0.3f * 0.1f;
                if (scale > 1.0f) {
                    scale = 1.0f;
                }

                float w = getWidth();
                float h = getHeight();

                if (scale != 1.0f) {
                    // Scaling is anchored at the horizontal center and 65% down the height: for x
                    // 0, y 0, width and height 100 and scale 0.95, the image is drawn at (2.5,
                    // 3.25) with size 95.
                    float median = x + 0.5f * w;
                    float middle = y + 0.65f * h;

                    w *= scale;
                    h *= scale;

                    x = median - 0.5f * w;
                    y = middle - 0.65f * h;
                }
                renderer.drawImage(current, x, y, w, h);
            } else {
                renderer.drawImage(current, getLeft(), getTop(), getWidth(), getHeight());
            }
            if (transformed) {
                renderer.popAlpha();
            }
        }
        // アルファ値無効を許可にします
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * 入力を受け付けるかを設定します。
     *
     * @param inputBlocked 入力を受け付けない場合はtrueをセットします。
     */
    public void setInputBlocked(boolean inputBlocked) {
        this.inputBlocked = inputBlocked;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
