/*
 * Feeds a ListView with one row per MemberModelData, each row showing only the member's name in
 * the item_unread layout. The list given to the constructor is held by reference, so getCount and
 * getItem always read its current contents. getView inflates a row only when no recycled view is
 * offered, and otherwise reuses the ViewHolder stored as that view's tag.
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

public class ConsultMemberAdapter extends BaseAdapter {
	private List<MemberModelData> memberModelDataList;
	private LayoutInflater layoutInflater;

	public ConsultMemberAdapter(List<MemberModelData> memberModelDataList,
			Context context) {
		this.memberModelDataList = memberModelDataList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return memberModelDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberModelDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so an id follows the slot and not the member if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemberModelData modelData = (MemberModelData) getItem(position);
		// For a null entry nothing is bound and convertView is returned exactly as it was passed
		// in.
		if (modelData != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_unread, null);
				viewHolder.nameTextView=(TextView) convertView.findViewById(R.id.unread_name);
				// Caching the holder as the tag lets recycled rows skip findViewById on later
				// binds.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameTextView.setText(modelData.getName());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView nameTextView;
	}

}
