/*
 * Stacks a full-size zoomable report image and a centred loading spinner in one frame, and passes
 * each tap on the image to an optional listener. The image starts on a default drawable, and the
 * spinner is added second so it draws above the image. Callers hide or show the spinner and set
 * the loaded flag themselves; the view only stores that flag.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.imageview.ZoomImageView;

public class ReportDetail extends FrameLayout implements ZoomImageView.OnViewTapListener {
	
	private ZoomImageView reportImage;
	
	/**
	 * Added after the image so it sits on top, centred; its visibility is left to whoever holds it
	 * through the getter.
	 */
	private ProgressBar progressBar; /** 讀取動畫 */
	
	private ReportDetailListener reportDetailListener;
	
	/**
	 * Nothing in this class changes the flag; it is only stored and returned through its
	 * accessors.
	 */
	private boolean imageLoaded;
	
	public void setReportDetailListener(ReportDetailListener reportDetailListener) {
		this.reportDetailListener = reportDetailListener;
	}
	
	public ReportDetail(Context context) {
		super(context);
		
		reportImage = new ZoomImageView(context);
		reportImage.setClickable(true);
		reportImage.setOnViewTapListener(this);
		reportImage.setImageResource(R.drawable.default_image);
		addView(reportImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		progressBar = new ProgressBar(context);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		addView(progressBar, progressParams);
	}
	
	public ZoomImageView getReportImage() {
		return reportImage;
	}

	/**
	 * Only the field changes; the child added in the constructor stays in the layout with its tap
	 * listener.
	 */
	public void setReportImage(ZoomImageView reportImage) {
		this.reportImage = reportImage;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public interface ReportDetailListener {
		
		void reportDetailClick();
		
	}

	public boolean isImageLoaded() {
		return imageLoaded;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.imageLoaded = imageLoaded;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// With no listener set, taps are ignored; the tap coordinates are not passed on.
		if (reportDetailListener != null) {
			reportDetailListener.reportDetailClick();
		}
	}

}
