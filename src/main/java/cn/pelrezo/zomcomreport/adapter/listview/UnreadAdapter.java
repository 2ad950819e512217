/*
 * Lists members by name only, one item_unread row per MemberModelData, and reuses rows through a
 * holder stored in the view tag.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;

import java.util.List;

public class UnreadAdapter extends BaseAdapter {
    private List<MemberModelData> memberModelDataList;
    private LayoutInflater layoutInflater;

    public UnreadAdapter(List<MemberModelData> memberModelDataList, Context context) {
        this.memberModelDataList = memberModelDataList;
        this.layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The count follows the shared list, so additions or removals appear once
        // notifyDataSetChanged is called.
        return memberModelDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberModelDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberModelData memberModelData = (MemberModelData) getItem(position);
        // A null element skips binding, and convertView is returned as it was passed in.
        if(memberModelData!=null){
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the ListView supplies default layout parameters
                // instead of the row root's own ones.
                convertView = layoutInflater.inflate(R.layout.item_unread,null);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.unread_name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, new or recycled, so a reused row never keeps the previous
            // member's name.
            viewHolder.nameTextView.setText(memberModelData.getName());
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTextView;
    }
}
