/*
 * Fills a grid of square report images, one per DetailRportModelData item. Each image is shown
 * from a scaled copy on disk when one exists; otherwise it is downloaded through ImageLoad. Both
 * disk paths for an item are built from its id, under the "/report" and "/reportScale" folders.
 * Loading of the first item is deferred: its row view is kept in previousView, and loadFirstImage
 * starts its download once position 1 is bound, or after a short delay when the list holds only
 * one item. Each ImageLoad reports back through imageloadSuccess, which forwards the result to the
 * ImageLoadListener set by the caller.
 */
package cn.pelrezo.zomcomreport.adapter.gridview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.DetailRportModelData;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;

import com.lling.photopicker.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class DetailReportAdapter extends BaseAdapter implements ImageLoad.TrueImageLoadLisener {

    private Context context;
    private List<DetailRportModelData> detailRportModelDataList;
    private LayoutInflater layoutInflater;
    private int mColumnWidth;
    /**
     * Row view of position 0 whose image is still waiting to load. loadFirstImage reads its
     * ViewHolder tag, so this must be set before that call; null means no deferred load is
     * pending.
     */
    private View previousView;

    /**
     * Optional; while it is unset, load results are dropped.
     */
    private ImageLoadListener imageLoadListener;

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public DetailReportAdapter(List<DetailRportModelData> detailRportModelDataList, Context context,
                               int mColumnWidth) {
        this.detailRportModelDataList = detailRportModelDataList;
        layoutInflater = LayoutInflater.from(context);
        this.mColumnWidth = mColumnWidth;
        this.context = context;
    }

    @Override
    public int getCount() {
        return detailRportModelDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailRportModelDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailRportModelData detailRportModelData = (DetailRportModelData) getItem(position);
        if (detailRportModelData != null) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_medical_report, null);
                viewHolder.reportImage = (ImageView) convertView.findViewById(R.id.report_image);
                // mColumnWidth is used for both sides, so every image cell is square.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mColumnWidth, mColumnWidth);
                viewHolder.reportImage.setLayoutParams(params);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // For an id of 42, this gives the getSDPath result for "/report" followed by
            // "/42.jpg"; the scaled path differs only in its folder.
            final String localPath = LocalPathStr.getSDPath(context, "/report") + "/" + detailRportModelData.getId()
                    + ".jpg";
            final String scalePath = LocalPathStr.getSDPath(context, "/reportScale") + "/" + detailRportModelData
                    .getId() + ".jpg";
            File scaleFile = new File(scalePath);
            // When the scaled copy is already on disk it is shown directly, with no download and
            // no success callback. A cached second item still loads a first item kept uncached.
            if (scaleFile.exists()) {
                ImageLoader.getInstance().display(scalePath,
                        viewHolder.reportImage, mColumnWidth, mColumnWidth);
                if (position == 0) {
                    // A cached first item needs no deferred load, so any view kept from an earlier
                    // binding is cleared.
                    previousView = null;
                } else if (position == 1 && previousView != null) {
                    loadFirstImage();
                }
            } else {
                if (detailRportModelDataList.size() > 1) {
                    // The first item's view is kept and its image is loaded once the second item is bound.
                    if (position == 0) {
                        previousView = convertView;
                    } else {
                        // loadFirstImage reads the tag of previousView, so it runs only once
                        // position 0 has stored its view.
                        if (position == 1 && previousView != null) {
                            loadFirstImage();
                        }

                        // Positions from 1 upward download right away. ImageLoad receives the
                        // remote file path, the full-size and scaled target paths, the position
                        // and a placeholder drawable.
                        final ImageLoad imageLoad = new ImageLoad(viewHolder.reportImage, detailRportModelData
                                .getFile_path(), localPath, position, 500, 500, R.drawable.load_default,
                                scalePath);
                        imageLoad.imageLoad();
                        imageLoad.setTrueImageLoadLisener(this);
                    }
                } else {
                    // With a single item, its image is loaded shortly afterwards on the UI thread.
                    previousView = convertView;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The 50 ms pause runs off the UI thread, and the load is then
                                // posted back with runOnUiThread. That step needs context to be an
                                // Activity, or the cast throws ClassCastException.
                                Thread.sleep(50);
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFirstImage();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
        return convertView;
    }

    private void loadFirstImage() {
        // Always loads item 0, whichever position triggered the call, and passes 0 as the
        // ImageLoad position.
        DetailRportModelData firstData = detailRportModelDataList.get(0);
        String firstLocalPath = LocalPathStr.getSDPath(context, "/report") + "/" + firstData.getId()
                + ".jpg";
        String firstScalePath = LocalPathStr.getSDPath(context, "/reportScale") + "/" + firstData
                .getId() + ".jpg";

        ViewHolder firstViewHolder = (ViewHolder) previousView.getTag();
        ImageLoad imageLoad = new ImageLoad(firstViewHolder.reportImage, firstData
                .getFile_path(), firstLocalPath, 0, 500, 500, R.drawable.load_default,
                firstScalePath);
        imageLoad.imageLoad();
        imageLoad.setTrueImageLoadLisener(DetailReportAdapter.this);
    }

    @Override
    public void imageloadSuccess(ImageLoad imageLoad, String bitmapPath) {
        if (imageLoadListener != null) {
            imageLoadListener.imageLoadSuccess(bitmapPath, imageLoad);
        }
    }

    private class ViewHolder {
        private ImageView reportImage;
    }

    /**
     * Receives the bitmap path and the ImageLoad of each finished load.
     */
    public interface ImageLoadListener {
        void imageLoadSuccess(String bitmapPath, ImageLoad imageLoad);
    }
}
