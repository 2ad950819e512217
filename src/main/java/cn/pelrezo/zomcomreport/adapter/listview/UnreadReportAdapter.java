/*
 * Lists member examination reports. For each MemberAllReportData it shows the member name, the
 * tj_hospital value and the tj_date value in an item_unread_report row. Rows are recycled, and
 * their three TextViews are cached in a holder stored as the view tag.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;

import java.util.List;

public class UnreadReportAdapter extends BaseAdapter {
    private List<MemberAllReportData> memberAllReportDataList;
    private LayoutInflater layoutInflater;

    public UnreadReportAdapter(List<MemberAllReportData> memberAllReportDataList, Context context) {
        this.memberAllReportDataList = memberAllReportDataList;
        this.layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The count follows the shared list, so changes to it appear once notifyDataSetChanged is
        // called.
        return memberAllReportDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberAllReportDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberAllReportData modelData = (MemberAllReportData) getItem(position);
        // A null element skips binding, and convertView is returned as it was passed in.
        if(modelData!=null){
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the ListView supplies default layout parameters
                // instead of the row root's own ones.
                convertView = layoutInflater.inflate(R.layout.item_unread_report,null);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.member_name);
                viewHolder.medicalDate = (TextView) convertView.findViewById(R.id.medical_date);
                viewHolder.medicalHospital = (TextView) convertView.findViewById(R.id.medical_hospital);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // All three fields are reassigned on every bind, including for recycled rows, so
            // nothing carries over from an earlier report; values are shown exactly as received.
            viewHolder.nameTextView.setText(modelData.getName());
            viewHolder.medicalHospital.setText(modelData.getTj_hospital());
            viewHolder.medicalDate.setText(modelData.getTj_date());
        }
        return convertView;
    }

    /**
     * Caches the name, date and hospital TextViews of item_unread_report so that rebinding skips
     * findViewById.
     */
    private class ViewHolder {
        private TextView nameTextView;
        private TextView medicalDate;
        private TextView medicalHospital;
    }
}
