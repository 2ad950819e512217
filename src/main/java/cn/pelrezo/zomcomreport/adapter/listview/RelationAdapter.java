/*
 * Shows an array of relation names as a list, one item_relation row per entry, and reuses rows
 * through a holder kept in the view tag.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;

public class RelationAdapter extends BaseAdapter {
    // 与会员的关系列表
    private String[] relationList;
    private LayoutInflater layoutInflater;

    public RelationAdapter(String[] relationList, Context context) {
        this.relationList = relationList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is the array length; the array is kept by reference, so replaced entries
        // appear after notifyDataSetChanged.
        return relationList.length;
    }

    @Override
    public Object getItem(int position) {
        return relationList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String relationStr = (String) getItem(position);
        // A null entry skips binding, and convertView is returned as it was passed in.
        if(relationStr!=null){
            ViewHolder viewHolder;
            if(convertView==null) {
                viewHolder = new ViewHolder();
                // Inflated against parent without attaching, so item_relation's own layout
                // parameters are applied.
                convertView = layoutInflater.inflate(R.layout.item_relation, parent, false);
                viewHolder.relationTextview = (TextView) convertView.findViewById(R.id.relation_name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, so a recycled row never keeps the previous entry's text.
            viewHolder.relationTextview.setText(relationStr);
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView relationTextview;
    }
}
