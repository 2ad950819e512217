package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-column wheel picker. It shows offset * 2 + 1 rows; the middle one, between two lines, is
 * the selection. offset blank rows are added before and after the items, so the first item can sit
 * in the middle; the index given to the listener counts those blanks (with offset 1 the first item
 * is reported as 1). When a scroll or fling stops, the wheel snaps to the nearest row and reports
 * it.
 */
public class OneWheelView extends ScrollView {

    private static final int CHECK_DELAY = 50;

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int displayItemCount = 3;
    private int itemHeight = 0;
    private int initialY;
    private Runnable scrollerTask;
    private Paint linePaint;
    private OnWheelViewListener onWheelViewListener;

    public OneWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setWillNotDraw(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.main_color));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));

        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (initialY == newY) {
                    snapToItem(newY);
                } else {
                    // Still moving (fling): look again shortly.
                    initialY = newY;
                    postDelayed(scrollerTask, CHECK_DELAY);
                }
            }
        };
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        displayItemCount = offset * 2 + 1;
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        refreshItemView(getScrollY());
        requestLayout();
    }

    /**
     * Moves the wheel to list position position (without the blanks). The listener is not told.
     */
    public void setSeletion(int position) {
        final int p = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, p * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        if (itemHeight == 0) {
            textView.measure(0, 0);
            itemHeight = textView.getMeasuredHeight();
        }
        return textView;
    }

    /**
     * Colours the row in the middle of the window with the theme colour, the others grey.
     */
    private void refreshItemView(int y) {
        if (itemHeight == 0) {
            return;
        }
        int position = y / itemHeight + offset;
        if (y % itemHeight > itemHeight / 2) {
            position++;
        }
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView textView = (TextView) views.getChildAt(i);
            textView.setTextColor(getResources().getColor(i == position ? R.color.main_color : R.color.secondary_color));
        }
    }

    private void snapToItem(int y) {
        if (itemHeight == 0) {
            return;
        }
        int count = items.size() - offset * 2;
        int row = Math.max(0, Math.min(Math.round((float) y / itemHeight), count - 1));
        if (row * itemHeight != y) {
            smoothScrollTo(0, row * itemHeight);
        }
        int selectedIndex = row + offset;
        if (onWheelViewListener != null && count > 0) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The window is exactly displayItemCount rows high.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            initialY = getScrollY();
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight > 0) {
            // The canvas scrolls with the content, so the lines are moved down by the scroll.
            float top = getScrollY() + itemHeight * offset;
            float bottom = top + itemHeight;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        }
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
