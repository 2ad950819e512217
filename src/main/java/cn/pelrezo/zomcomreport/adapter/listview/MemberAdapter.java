package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;

import java.util.List;

/**
 * The member drop-down of the report screens: one name per row, in list order, like UnreadAdapter,
 * but drawn with the item_member row that the other drop-down lists use.
 */
public class MemberAdapter extends UnreadAdapter {
    private LayoutInflater layoutInflater;

    public MemberAdapter(List<MemberModelData> memberModelDataList, Context context) {
        super(memberModelDataList, context);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberModelData memberModelData = (MemberModelData) getItem(position);
        if (memberModelData != null) {
            TextView nameTextView;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_member, parent, false);
                nameTextView = (TextView) convertView.findViewById(R.id.member_name);
                convertView.setTag(nameTextView);
            } else {
                nameTextView = (TextView) convertView.getTag();
            }
            nameTextView.setText(memberModelData.getName());
        }
        return convertView;
    }
}
