/*
 * Wraps the view_monitor_block layout in a touchable frame and exposes its value, unit and name
 * text views. Setters write their text and getters return the views. Both constructors run
 * initView, so the text views exist before any setter is called.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchFrame;

public class MonitorBlockView extends TouchFrame {
    private TextView monitorValue,monitorUnit,monitorName;
    public MonitorBlockView(Context context) {
        super(context);
        initView(context);
    }

    public MonitorBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflated without a parent, so the frame supplies MATCH_PARENT params when adding the
     * content.
     */
    private void initView(Context context){
        View contentView= LayoutInflater.from(context).inflate(R.layout.view_monitor_block,null);
        monitorValue=(TextView)contentView.findViewById(R.id.monitor_value);
        monitorUnit=(TextView)contentView.findViewById(R.id.monitor_unit);
        monitorName=(TextView)contentView.findViewById(R.id.monitor_name);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(contentView,layoutParams);
    }

    public void setMonitorValue(String monitorValue){
        this.monitorValue.setText(monitorValue);
    }
    public void setMonitorUnit(String monitorUnit){
        this.monitorUnit.setText(monitorUnit);
    }
    public void setMonitorName(String monitorName){
        this.monitorName.setText(monitorName);
    }
    public TextView getMonitorValue(){
        return this.monitorValue;
    }
    public TextView getMonitorUnit(){
        return this.monitorUnit;
    }
    public TextView getMonitorName(){
        return this.monitorName;
    }


    /**
     * Returns whatever TouchFrame's handling returns, adding no behavior of its own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
