/*
 * Binds a list of ActivityModel entries to rows that each hold an image, a title and a content
 * text, recycling row views through a view holder kept in each row's tag.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.ActivityModel;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

    /**
     * Held by reference, so the count and the rows follow whatever the list holds when the view
     * asks.
     */
    private List<ActivityModel> activityModelList;
    private LayoutInflater layoutInflater;

    public ActivityAdapter(List<ActivityModel> activityModelList, Context context) {
        this.activityModelList = activityModelList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activityModelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so an out-of-range position throws rather than returning
        // null.
        return activityModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityModel activityModel = (ActivityModel) getItem(position);
        if (activityModel != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Passing the parent without attaching lets the root layout parameters of
                // item_activity take effect.
                convertView = layoutInflater.inflate(R.layout.item_activity, parent, false);
                viewHolder.activityImage = (ImageView) convertView.findViewById(R.id
                        .activity_image);
                viewHolder.activityTitle = (TextView) convertView.findViewById(R.id
                        .activity_title);
                viewHolder.activityContent = (TextView) convertView.findViewById(R.id
                        .activity_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The model supplies a drawable resource id, so images come from app resources rather
            // than from files or URLs.
            viewHolder.activityImage.setImageResource(activityModel.getActivityImage());
            viewHolder.activityTitle.setText(activityModel.getActivityTitle());
            viewHolder.activityContent.setText(activityModel.getActivityContent());

        }
        // A null model returns convertView as it was passed in.
        return convertView;
    }

    private class ViewHolder {
        private ImageView activityImage;
        private TextView activityTitle;
        private TextView activityContent;
    }
}
