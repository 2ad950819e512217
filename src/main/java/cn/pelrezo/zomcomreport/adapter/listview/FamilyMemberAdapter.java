/*
 * Lists family members in MeItemView rows, each showing the member's name and relationship. Clicks
 * are passed to an optional FamilyMemberListener together with the row's MemberModelData. The
 * click handler reads familyMemberListener only when a click happens, so the listener can be set
 * before or after the rows are drawn.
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
import cn.pelrezo.zomcomreport.view.custom.MeItemView;

import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter {
	private List<MemberModelData> memberModelDatas;
	private LayoutInflater layoutInflater;

	public void setFamilyMemberListener(
			FamilyMemberListener familyMemberListener) {
		this.familyMemberListener = familyMemberListener;
	}

	/**
	 * May stay null; clicks are then ignored.
	 */
	private FamilyMemberListener familyMemberListener;

	public FamilyMemberAdapter(List<MemberModelData> memberModelDatas,
			Context context) {
		this.memberModelDatas = memberModelDatas;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return memberModelDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return memberModelDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberModelData memberModelData = (MemberModelData) getItem(position);
		if (memberModelData != null) {
			ViewHolder viewHolder = null;
			// The item_family_member layout is inflated once per recycled view, and its MeItemView
			// is cached in the holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_family_member, null);
				viewHolder.meItemView = (MeItemView) convertView
						.findViewById(R.id.family_member);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.meItemView.getTextView().setText(
					memberModelData.getName());
			viewHolder.meItemView.getContentTextView().setText(
					memberModelData.getRelationship());
			// The model is stored on the item view and read back in onClick, so after recycling a
			// click reports the member currently shown and not the one first bound to that view.
			viewHolder.meItemView.setTag(memberModelData);
			// Each bind replaces the previous click listener on the reused view instead of adding
			// another one.
			viewHolder.meItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check lets rows be clicked safely before any listener is set.
					if (familyMemberListener != null) {
						familyMemberListener
								.itemClick((MemberModelData) v.getTag());
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Receives the clicked row's MemberModelData.
	 */
	public interface FamilyMemberListener {
		public void itemClick(MemberModelData model);
	}

	private class ViewHolder {
		private MeItemView meItemView;
		private TextView nameText;
		private TextView relationText;
	}

}
