/*
 * Flattens a list of AllReportAdapterModel groups into one list view. Each group contributes
 * getItemCount rows, and the first row of each group is drawn as a date header instead of a
 * report. getItem and getItemViewType both walk the groups, adding up their sizes to find which
 * group a position falls in, and getView uses the type to pick the layout. Header rows are blocked
 * from clicks through isEnabled. Report rows show the person's name, the hospital and a read
 * status chosen from the item's if_readed code.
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
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;
import cn.pelrezo.zomcomreport.model.adapter.AllReportAdapterModel;

import java.util.List;

public class AllReportAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<AllReportAdapterModel> allReportAdapterModelList;
    /**
     * View type values must stay between 0 and getViewTypeCount() minus one, because the list view
     * uses them as indexes into its recycle pools.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ITEM = 1;

    public AllReportAdapter(List<AllReportAdapterModel> allReportAdapterModelList, Context context) {
        this.allReportAdapterModelList = allReportAdapterModelList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is the sum of each group's item count, and a null list gives zero. For
        // example, groups of 3 and 2 items give 5 rows.
        int count = 0;
        if (null != allReportAdapterModelList) {
            for (AllReportAdapterModel reportModel : allReportAdapterModelList) {
                count += reportModel.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        MemberAllReportData data = null;
        if (allReportAdapterModelList == null || position < 0 || position > getCount()) {
            return data;
        }

        // With groups of 3 and 2, position 3 first gives reportIndex 3 in group one, which is not
        // below 3, so firstIndex becomes 3. In group two reportIndex is 0, so that group's item 0
        // is returned.
        int firstIndex = 0;
        for (AllReportAdapterModel reportModel : allReportAdapterModelList) {
            int size = reportModel.getItemCount();
            int reportIndex = position - firstIndex;
            if (reportIndex < size) {
                // A header row also gets a data item, its group's item at index 0, whose upload
                // date getView shows.
                return reportModel.getItem(reportIndex);
            }
            firstIndex += size;
        }
        return data;
    }

    // The first row of each group is its date header.
    @Override
    public int getItemViewType(int position) {
        if (allReportAdapterModelList == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }

        // Same walk as getItem, but it only checks whether the position is the first of a group.
        // With groups of 3 and 2, positions 0 and 3 are date rows and 1, 2 and 4 are report rows.
        int firstIndex = 0;
        for (AllReportAdapterModel reportModel : allReportAdapterModelList) {
            int size = reportModel. getItemCount();
            int reportIndex = position - firstIndex;
            if (reportIndex == 0) {
                return TYPE_DATE;
            }
            firstIndex += size;
        }
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that some rows cannot be clicked, so it consults isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_DATE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null item, as returned for an out-of-range position, returns convertView without
        // binding anything.
        MemberAllReportData memberAllReportData = (MemberAllReportData) getItem(position);
        if (memberAllReportData != null) {
            int itemViewType = getItemViewType(position);
            // getViewTypeCount keeps the two types in separate pools, so a recycled convertView
            // always comes from the same type and the tag casts below match.
            switch (itemViewType) {
                case TYPE_ITEM:
                    ContentViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ContentViewHolder();
                        convertView = layoutInflater.inflate(R.layout.item_all_report, parent, false);
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.report_image);
                        viewHolder.medicalName = (TextView) convertView.findViewById(R.id.medical_name);
                        viewHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
                        viewHolder.readStatus = (TextView) convertView.findViewById(R.id.read_status);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ContentViewHolder) convertView.getTag();
                    }
                    viewHolder.medicalName.setText(memberAllReportData.getName() + "的体检报告");
                    viewHolder.hospitalName.setText(memberAllReportData.getTj_hospital());
                    // Codes "0", "1", "2" and "-1" each set their own label, background and icon.
                    // Any other value leaves whatever a recycled row showed before, and a null
                    // code throws NullPointerException at equals.
                    if (memberAllReportData.getIf_readed().equals("0")) {
                        viewHolder.readStatus.setText("未解读");
                        viewHolder.readStatus.setBackgroundResource(R.drawable.unread_background);
                        viewHolder.imageView.setImageResource(R.drawable.unread);
                    } else if (memberAllReportData.getIf_readed().equals("1")) {
                        viewHolder.readStatus.setText("解读中");
                        viewHolder.readStatus.setBackgroundResource(R.drawable.unread_background);
                        viewHolder.imageView.setImageResource(R.drawable.reading);
                    } else if (memberAllReportData.getIf_readed().equals("2")) {
                        viewHolder.readStatus.setText("已解读");
                        viewHolder.readStatus.setBackgroundResource(R.drawable.read_background);
                        viewHolder.imageView.setImageResource(R.drawable.report);
                    } else if (memberAllReportData.getIf_readed().equals("-1")) {
                        viewHolder.readStatus.setText("关联中");
                        viewHolder.readStatus.setBackgroundResource(R.drawable.unread_background);
                        viewHolder.imageView.setImageResource(R.drawable.report_associating);
                    }
                    break;

                case TYPE_DATE:
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = layoutInflater.inflate(R.layout.item_all_report_date, parent, false);
                        holder.dateTextview = (TextView) convertView.findViewById(R.id.date_text);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // The header shows the upload date of its group's first item.
                    holder.dateTextview.setText(memberAllReportData.getUpload_date());
                    break;
            }
        }
        return convertView;
    }

    private class ContentViewHolder {
        private ImageView imageView;
        private TextView medicalName;
        private TextView hospitalName;
        private TextView readStatus;
    }

    private class ViewHolder {
        private TextView dateTextview;
    }
}
