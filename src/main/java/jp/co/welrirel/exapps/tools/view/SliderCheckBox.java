/*
 * A two-position on/off switch built on a SeekBar whose progress is held at 25 for off and 75 for
 * on. The constructor inflates the layout, finds the bar and a cover shown while disabled, and
 * hooks a SliderSeekBarListener that clamps drags and snaps the knob on release. updateThumb picks
 * the on or off thumb image and places it. The checked field is set by setChecked and syncChecked,
 * and the listener reads and writes it and seekBar directly.
 */
package jp.co.welrirel.exapps.tools.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;

// スライダーチェックボックス部品
public class SliderCheckBox extends LinearLayout {
    // ノブ位置設定値
    private static final int PROGRESS_ON = 75;    // 右寄せポジション
    private static final int PROGRESS_OFF = 25;   // 左寄せポジション
    private static final int PROGRESS_MID = 50;   // 中点

    /**
     * Package-visible so SliderSeekBarListener can read and reset the progress directly.
     */
    SeekBar seekBar;
    // チェック状態
    boolean checked;
    /**
     * Set through setOnSeekBarChangeListener and may stay null; the seek bar listener checks for
     * that before calling it.
     */
    CheckStateListener stateListener;

    private LinearLayout hintLayout;
    private Drawable offDrawable;
    private Drawable onDrawable;
    // ノブ表示状態
    private Drawable currentThumb;

    public SliderCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, LayoutIds.sliderCheckBox, null);
        this.addView(view);

        hintLayout = (LinearLayout)findViewById(ViewIds.sliderDisabledCover);
        seekBar = (SeekBar)findViewById(ViewIds.sliderSeekBar);
        seekBar.setOnSeekBarChangeListener(new SliderSeekBarListener(this));

        offDrawable = context.getResources().getDrawable(DrawableIds.sliderThumbOff);
        onDrawable  = context.getResources().getDrawable(DrawableIds.sliderThumbOn);
    }

    /**
     * Progress of 50 or more gets the on thumb shifted right by its own width; anything lower gets
     * the off thumb unshifted. The checked field is not touched here.
     */
    final void updateThumb(int progress) {
        int offset_x;
        // trueの位置
        if (progress >= PROGRESS_MID) {
            currentThumb = onDrawable;
            // ノブの幅だけ右にずらす
            offset_x = currentThumb.getIntrinsicWidth();
        // falseの位置
        } else {
            currentThumb = offDrawable;
            offset_x = 0;
        }
        seekBar.setProgress(progress);
        // プログレスバーの範囲を取得
        Rect progress_bar = seekBar.getProgressDrawable().getBounds();
        // ノブのサイズを取得
        int thumb_width  = currentThumb.getIntrinsicWidth();
        int thumb_height = currentThumb.getIntrinsicHeight();

        // ノブの初期位置を決める
        int left = (progress_bar.left + progress_bar.right - thumb_width) / 2;
        int top  = (progress_bar.top +progress_bar.bottom - thumb_height) / 2;

        // オフセットを加味したノブ描画位置
        Rect thumb_area = new Rect(left + offset_x,
                                   top,
                                   left + offset_x + thumb_width,
                                   top + thumb_height);
        currentThumb.setBounds(thumb_area);

        seekBar.setThumb(currentThumb);
        invalidate();
    }


    /**
     * Uses the same 50 boundary as updateThumb, so 50 counts as checked.
     */
    final void syncChecked(int progress) {
        if(progress >= PROGRESS_MID) {
            checked = true;
        }else {
            checked = false;
        }
    }

    public boolean isChecked() {
        // Re-reads the bar first, so the result follows where the knob sits now rather than the
        // last stored value.
        syncChecked(seekBar.getProgress());
        return checked;
    }
    public void setChecked(boolean isChecked) {
        // Moves the knob to 75 or 25 without calling the state listener.
        checked = isChecked;
        if(checked) {
            updateThumb(PROGRESS_ON);
        }else {
            updateThumb(PROGRESS_OFF);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // While disabled the cover layout is shown over the slider and the bar stops taking input.
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        if(enabled) {
            hintLayout.setVisibility(LinearLayout.GONE);
        }else {
            hintLayout.setVisibility(LinearLayout.VISIBLE);
        }
        invalidate();
    }

    public void setOnSeekBarChangeListener(CheckStateListener listener) {
        stateListener = listener;
    }

}
