/*
 * Shows a list of image paths as square grid cells, each drawn through the photopicker ImageLoader
 * at the column width. A tap on a cell's frame is passed on to the listener as delete, with that
 * cell's position.
 */
package cn.pelrezo.zomcomreport.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelrezo.zomcomreport.R;

import com.lling.photopicker.utils.ImageLoader;

import java.util.List;

public class ReportImageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getItem read it on every call.
     */
    private List<String> pathList;
    private LayoutInflater layoutInflater;
    /**
     * May stay null, in which case taps are ignored.
     */
    private ReportImageAdapterClickListener reportImageAdapterClickListener;

    public void setReportImageAdapterClickListener(ReportImageAdapterClickListener reportImageAdapterClickListener) {
        this.reportImageAdapterClickListener = reportImageAdapterClickListener;
    }

    private int mColumnWidth;

    public ReportImageAdapter(List<String> listUrls, Context context, int mColumnWidth) {
        pathList = listUrls;
        layoutInflater = LayoutInflater.from(context);
        this.mColumnWidth = mColumnWidth;
    }

    @Override
    public int getCount() {
        return pathList.size();
    }

    @Override
    public String getItem(int position) {
        return pathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Replaces the list without calling notifyDataSetChanged, so the grid redraws from the new
     * list only after the caller does that.
     */
    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String stringPath = getItem(position);
        if (stringPath != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_report_image, null);
                viewHolder.reportImage = (ImageView) convertView.findViewById(R.id.report_image);
                viewHolder.reportFrame = (FrameLayout) convertView.findViewById(R.id.report_frame);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mColumnWidth,
                        mColumnWidth);
                viewHolder.reportImage.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().display(getItem(position), viewHolder.reportImage, mColumnWidth, mColumnWidth);
            // A new listener is set on every bind so that the captured position matches the row
            // this recycled view now shows. A listener left over from an earlier position would
            // delete the wrong path.
            viewHolder.reportFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportImageAdapterClickListener != null) {
                        // The listener receives the index as it stood at bind time, not the path
                        // itself.
                        reportImageAdapterClickListener.delete(position);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView reportImage;
        private FrameLayout reportFrame;
    }

    public interface ReportImageAdapterClickListener {
        void delete(int position);
    }
}
