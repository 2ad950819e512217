/*
 * Placeholder card built from view_report_empty that prompts the user to add a report. A tap on
 * add_report_frame calls EmptyReportViewListener.addReport. Both constructors run initView, so
 * code-created and XML-inflated instances get the same content.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchFrame;

/**
 * 添加新报告
 */
public class EmptyReportView extends FrameLayout implements View.OnClickListener{


    /**
     * Stays null until set; taps are ignored before then.
     */
    private EmptyReportViewListener emptyReportViewListener;

    public void setEmptyReportViewListener(EmptyReportViewListener emptyReportViewListener) {
        this.emptyReportViewListener = emptyReportViewListener;
    }

    public EmptyReportView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Kept so callers can fill in the date shown on the card.
     */
    private TextView dateTextview;
    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_report_empty,null);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        dateTextview = (TextView) view.findViewById(R.id.date);
        TouchFrame touchFrame = (TouchFrame) view.findViewById(R.id.add_report_frame);
        // Only the add frame listens for clicks, so taps elsewhere on the card do nothing.
        touchFrame.setOnClickListener(this);
        addView(view,layoutParams1);
    }

    public TextView getDateTextview() {
        return dateTextview;
    }

    /**
     * Replaces only the stored reference; the view already in the hierarchy stays where it is.
     */
    public void setDateTextview(TextView dateTextview) {
        this.dateTextview = dateTextview;
    }

    @Override
    public void onClick(View view) {
        if(emptyReportViewListener != null){
            emptyReportViewListener.addReport();
        }
    }

    public interface EmptyReportViewListener{
        void addReport();
    }
}
