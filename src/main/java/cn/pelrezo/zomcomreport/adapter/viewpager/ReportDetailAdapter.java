/*
 * Pager over ReportDetail pages that adds a click hook to each page's image and then lets the
 * parent add the page to the container. The listener can be set or replaced at any time, because
 * each click reads it only when it happens.
 */
package cn.pelrezo.zomcomreport.adapter.viewpager;

import android.view.View;
import android.view.ViewGroup;

import cn.pelrezo.zomcomreport.view.custom.ReportDetail;

import java.util.List;

/**
 * Pages of full-screen report images. A click on a page's image is passed to the listener.
 */
public class ReportDetailAdapter extends ExpertPagerAdapter {

    /**
     * The same list the parent holds, kept with its exact type so that getReportImage can be
     * reached.
     */
    private List<ReportDetail> reportDetailList;
    private ReportDetailListener reportDetailListener;

    public ReportDetailAdapter(List<ReportDetail> reportDetailList) {
        super(reportDetailList);
        this.reportDetailList = reportDetailList;
    }

    public void setReportDetailListener(ReportDetailListener reportDetailListener) {
        this.reportDetailListener = reportDetailListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ReportDetail reportDetail = reportDetailList.get(position);
        // A new click listener is attached each time the page is created and replaces the previous
        // one; clicks made before setReportDetailListener is called are dropped.
        reportDetail.getReportImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportDetailListener != null) {
                    reportDetailListener.imageClick();
                }
            }
        });
        // The parent adds the view to the container and returns it as the page key.
        return super.instantiateItem(container, position);
    }

    public interface ReportDetailListener {
        void imageClick();
    }
}
