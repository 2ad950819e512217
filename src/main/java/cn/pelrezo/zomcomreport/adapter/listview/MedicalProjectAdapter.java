/*
 * Shows MedicalReviewModel names as rows built from the item_member layout. Rows are reused
 * through a holder stored in the view's tag. Whenever a new row must be inflated, getView also
 * sets the parent ListView's background to main_color, so the list's colour is changed by this
 * adapter rather than only by its own layout.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MedicalReviewModel;

import java.util.List;

public class MedicalProjectAdapter extends BaseAdapter {
	private List<MedicalReviewModel> medicalReviewModelList;
	private LayoutInflater layoutInflater;

	public MedicalProjectAdapter(List<MedicalReviewModel> medicalReviewModelList,
			Context context) {
		this.medicalReviewModelList = medicalReviewModelList;
		// The list is stored by reference, so later changes to it reach the adapter.
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return medicalReviewModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalReviewModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MedicalReviewModel modelData = (MedicalReviewModel) getItem(position);
		if (modelData != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// This runs only on the inflate path, that is, whenever the ListView offers no
				// view to reuse, and at least for the first rows shown; binding a reused row does
				// not touch it.
				parent.setBackgroundResource(R.color.main_color);
				// Inflating with parent and attachToRoot false keeps the row's layout parameters
				// from the parent without attaching it twice.
				convertView = layoutInflater.inflate(R.layout.item_member, parent,
						false);
				viewHolder.memberNameTextView=(TextView) convertView.findViewById(R.id.member_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound; this is repeated on every call because rows are recycled.
			viewHolder.memberNameTextView.setText(modelData.getName());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView memberNameTextView;
	}

}
