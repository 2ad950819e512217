/*
 * A clickable RelativeLayout that changes its background while pressed. ACTION_DOWN saves the
 * current background and shows downDrawable, or the touch_down_color resource when none is set,
 * and ACTION_UP or ACTION_CANCEL restores it. The event then goes to the superclass so click
 * listeners still fire.
 */
package cn.pelrezo.zomcomreport.view.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.pelrezo.zomcomreport.R;

public class TouchRelativ extends RelativeLayout {
    private Drawable originalDrawable;                          //原始的背景
    private Drawable downDrawable;                              //按下时候的背景

    public TouchRelativ(Context context) {
        super(context);
        // Clickable so the superclass keeps receiving the gesture through ACTION_UP and runs click
        // handling.
        setClickable(true);
    }

    public TouchRelativ(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public TouchRelativ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            originalDrawable = getBackground();
            if (downDrawable == null)
                setBackgroundResource(R.color.touch_down_color);
            else
                setBackground(downDrawable);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // If the layout had no background, originalDrawable is null and the press colour is
            // cleared.
            setBackground(originalDrawable);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackground(originalDrawable);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing null returns to touch_down_color on the next press.
     */
    public void setDownDrawable(Drawable drawable) {
        this.downDrawable = drawable;
    }
}
