/*
 * Sizes a panel to cover the keyboard area and shows either a recording or an error sub-layout
 * centered in it. The panel starts hidden and disabled. setMode computes its size, and onMeasure
 * applies that size whatever the parent's specs are. showState picks the sub-layout and reveals
 * the panel, and hide removes it again. The panel consumes every touch, so views beneath it
 * receive none.
 */
package com.android.inputmethod.asr.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.utils.BaseUtil;
import com.android.inputmethod.latin.R;
import com.cmcm.gl.widget.GLRelativeLayout;

public class RecordLayout extends GLRelativeLayout {

    private GLRelativeLayout recordingLayout;
    private GLRelativeLayout errorLayout;
    private RecordView recordView;

    private int width;
    private int height;

    public RecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setVisibility(View.GONE);

        recordingLayout = (GLRelativeLayout) findViewById(R.id.layout_recording);
        errorLayout = (GLRelativeLayout) findViewById(R.id.layout_error);
        recordView = (RecordView) findViewById(R.id.voice_view);

        setEnabled(false);
    }

    public void setVolume(double volume) {
        recordView.setVolume(volume);
    }

    /**
     * 根据键盘层级计算布局尺寸
     *
     * @param kbLevel
     */
    public void setMode(int kbLevel) {
        final Resources res = getContext().getResources();
        // Width is the keyboard width plus horizontal padding. Level 1 adds the toolbar height to
        // the keyboard height, level 2 also adds the suggestion strip, and other levels keep the
        // previous height.
        width = BaseUtil.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        switch (kbLevel) {
            case 1:
                height = BaseUtil.getKeyboardHeight(res) +
                        res.getDimensionPixelSize(R.dimen.config_suggestions_strip_toolbar_height) +
                        getPaddingTop() + getPaddingBottom();
                break;

            case 2:
                height = BaseUtil.getKeyboardHeight(res) +
                        res.getDimensionPixelSize(R.dimen.config_suggestions_strip_toolbar_height) +
                        res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height) +
                        getPaddingTop() + getPaddingBottom();
                break;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored; before setMode runs, width and height are 0 and
        // the panel measures 0 by 1.
        setMeasuredDimension(width, height + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void showState(int state) {
        switch (state) {
            case 1:
                // Offsets of 120 and 75 dp from the centre: with a width of 1080 px at density 3,
                // x is 540 - 360 = 180 px.
                recordingLayout.setX(width / 2 - dpToPx(120));
                recordingLayout.setY(height / 2 - dpToPx(75));
                recordingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                break;

            case 2:
                errorLayout.setX(width / 2 - dpToPx(120));
                errorLayout.setY(height / 2 - dpToPx(75));
                errorLayout.setVisibility(View.VISIBLE);
                recordingLayout.setVisibility(View.GONE);
                break;
        }
        // The panel becomes visible for any state value, including values that change no
        // sub-layout.
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 75 dp at density 2.75 is 206.25, plus 0.5 gives 206.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

}
