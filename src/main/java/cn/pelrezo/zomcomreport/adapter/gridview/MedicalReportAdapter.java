/*
 * Shows chosen image paths as square thumbnails. It reuses ReportImageAdapter's list and item
 * lookup but overrides getView to inflate its own cell with no delete control, and it keeps its
 * own inflater and column width for that purpose. Cells are recycled through the view tag, which
 * holds the ImageView.
 */
package cn.pelrezo.zomcomreport.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelrezo.zomcomreport.R;

import com.lling.photopicker.utils.ImageLoader;

import java.util.List;

/**
 * Read-only grid of the picked local images, each shown as an mColumnWidth square: a
 * ReportImageAdapter without the delete control, drawn with the item_medical_report cell.
 */
public class MedicalReportAdapter extends ReportImageAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Kept here because getView needs it; the same value is also passed to the parent constructor.
     */
    private int mColumnWidth;

    public MedicalReportAdapter(List<String> listUrls, Context context, int mColumnWidth) {
        super(listUrls, context, mColumnWidth);
        this.layoutInflater = LayoutInflater.from(context);
        this.mColumnWidth = mColumnWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String stringPath = getItem(position);
        if (stringPath != null) {
            ImageView reportImage;
            if (convertView == null) {
                // The image's parent in item_medical_report is a LinearLayout.
                convertView = layoutInflater.inflate(R.layout.item_medical_report, null);
                reportImage = (ImageView) convertView.findViewById(R.id.report_image);
                // The size is set in code so that each cell is square, for example 356 by 356 px.
                reportImage.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth));
                // The tag holds the ImageView, so recycled cells skip findViewById.
                convertView.setTag(reportImage);
            } else {
                reportImage = (ImageView) convertView.getTag();
            }
            // The loader runs for both new and recycled cells, so a recycled cell shows the
            // picture for its new path, decoded at the cell size.
            ImageLoader.getInstance().display(stringPath, reportImage, mColumnWidth, mColumnWidth);
        }
        return convertView;
    }
}
