/*
 * Full-screen, swipeable viewer of report images, with one ReportDetail page for each entry of
 * locaList. Selecting a page calls loadReportContent. That method records the page as pagerIndex
 * and decodes its local file into the page's image view when the file exists and the page is not
 * yet marked loaded. setDialogImage lets a caller supply an image path later, but it acts only on
 * the page currently shown. Tapping a page, through either the adapter or the page's own listener,
 * closes the dialog.
 */
package cn.pelrezo.zomcomreport.view.dialog.alter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.viewpager.ReportDetailAdapter;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.view.custom.ReportDetail;
import cn.pelrezo.zomcomreport.view.viewpager.ZoomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailDialog extends Dialog implements ViewPager.OnPageChangeListener, ReportDetail.ReportDetailListener {
    private Context context;
    private ZoomViewPager viewPager;
    private int startIndex;
    private List<ImageView> viewList;
    /**
     * One page view for each locaList entry, aligned by index with locaList. The list is filled in
     * the constructor before the adapter is built.
     */
    private List<ReportDetail> reportViewList= new ArrayList<>();
    private List<String> locaList;
    private List<String> loadList;
    private boolean detailDialogFlag;
    /**
     * Index of the page last passed to loadReportContent. setDialogImage compares its index
     * argument against this value.
     */
    private int pagerIndex;
    private ReportDetailListener reportDetailListener;


    /**
     * locaList supplies the local file path for each page and sets the page count. It must hold at
     * least one entry, because page 0 is loaded at once.
     */
    public ReportDetailDialog(Context context, List<String> locaList, List<String> loadList) {
        super(context, R.style.fullScreenDialog);
        this.loadList = loadList;
        this.locaList = locaList;
        this.context = context;
        // The root of the inflated layout is the ZoomViewPager itself, and it becomes the whole
        // content view below.
        viewPager = (ZoomViewPager) LayoutInflater.from(context).inflate(R.layout.view_reort_detail, null);
        viewPager.addOnPageChangeListener(this);
        for (int i=0 ; i<locaList.size() ; i++){
            ReportDetail reportDetail = new ReportDetail(context);
            reportDetail.setReportDetailListener(this);
            reportViewList.add(reportDetail);
        }
        ReportDetailAdapter reportDetailAdapter = new ReportDetailAdapter(reportViewList);
        reportDetailAdapter.setReportDetailListener(new ReportDetailAdapter.ReportDetailListener() {
            @Override
            public void imageClick() {
                ReportDetailDialog.this.dismiss();
            }
        });
        viewPager.setAdapter(reportDetailAdapter);
        // Page 0 is loaded here because it is shown before any page change occurs.
        loadReportContent(0);
        setContentView(viewPager);
    }

    public void setReportDetailListener(ReportDetailListener reportDetailListener) {
        this.reportDetailListener = reportDetailListener;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Moves to position before showing the dialog, then sizes the window to the display's pixel
     * width and height. The context must be an Activity for the cast, and the resizing happens
     * after show().
     */
    public void myShow(int position){
        viewPager.setCurrentItem(position);
        show();
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp =  getWindow().getAttributes();
        lp.height = dm.heightPixels;
        lp.width = dm.widthPixels;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //页面滚动时回调
    }

    /**
     * Each page is loaded when it is selected. Pages already marked loaded are skipped inside
     * loadReportContent.
     */
    @Override
    public void onPageSelected(int position) {
        //页面选中时回调
        loadReportContent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public interface ReportDetailListener {
        void loadImageSuccess(Bitmap bitmap, int index);
    }

    /**
     * Decodes bitmapPath into the page at index only when that page is the one on screen. For
     * example, with page 2 showing, a call for index 1 is ignored, and page 1 gets its image from
     * locaList the next time it is selected. Unlike loadReportContent, this method checks neither
     * isImageLoaded nor whether the file exists.
     */
    public void setDialogImage(String bitmapPath, final int index){
        if (index == pagerIndex) {
            final ReportDetail reportDetail = reportViewList.get(index);
            // Both dimensions use the same show_image_size resource. On success the page is marked
            // loaded and its progress bar is hidden.
            BitmpUtil bitmpUtil = new BitmpUtil(bitmapPath, reportDetail.getReportImage(), context.getResources().getInteger(R.integer.show_image_size), context.getResources().getInteger(R.integer.show_image_size),new BitmpUtil.BitmUtilLocalListener() {
                @Override
                public void getBitmpSuccess(Bitmap bitmap) {
                    reportDetail.setImageLoaded(true);
                    reportDetail.getProgressBar().setVisibility(View.GONE);
                }
            });
            bitmpUtil.getBitmpFromLocal();
        }
    }


    private void loadReportContent(int position) {
        // pagerIndex is updated even when nothing gets decoded, so setDialogImage can still fill
        // this page later.
        pagerIndex = position;
        final ReportDetail reportDetail = reportViewList.get(position);
        // A missing file leaves the progress bar visible. A page already marked loaded is never
        // decoded again here.
        if (MyFile.fileIsExists(locaList.get(position)) && !reportDetail.isImageLoaded()) {
            BitmpUtil bitmpUtil = new BitmpUtil(locaList.get(position), reportDetail.getReportImage(), context.getResources().getInteger(R.integer.show_image_size),context.getResources().getInteger(R.integer.show_image_size), new BitmpUtil.BitmUtilLocalListener() {
                @Override
                public void getBitmpSuccess(Bitmap bitmap) {
                    reportDetail.setImageLoaded(true);
                    reportDetail.getProgressBar().setVisibility(View.GONE);
                }
            });
            bitmpUtil.getBitmpFromLocal();
        }
    }

    /**
     * Called by a ReportDetail page. It uses cancel() rather than dismiss(), so any cancel
     * listener also fires.
     */
    @Override
    public void reportDetailClick() {
        cancel();
    }
}
