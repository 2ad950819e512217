package cn.pelrezo.zomcomreport.view.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.pelrezo.zomcomreport.R;

/**
 * Button used throughout the app. Callers give it flat backgrounds (a colour or a plain image),
 * which have no pressed state, so like TouchFrame/TouchLiner/TouchRelativ it shows
 * touch_down_color while a finger is down and puts its own background back on release.
 */
public class BaseButton extends Button {

    private Drawable originalDrawable;                          //原始的背景

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                originalDrawable = getBackground();
                setBackgroundResource(R.color.touch_down_color);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Restored before the click is handled, so a background set in onClick stays.
                setBackground(originalDrawable);
            }
        }
        return super.onTouchEvent(event);
    }
}
