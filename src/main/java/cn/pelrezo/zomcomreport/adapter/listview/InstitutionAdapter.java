/*
 * Presents institutions as single-line rows showing each InstitutionModel's title in the
 * item_institution layout. The list passed in is read directly for the count and the items, and
 * rows are reused through a one-field ViewHolder stored as the view's tag.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.InstitutionModel;

import java.util.List;

public class InstitutionAdapter extends BaseAdapter {
	private List<InstitutionModel> institutionModelList;
	private LayoutInflater layoutInflater;

	public InstitutionAdapter(List<InstitutionModel> institutionModelList,
			Context context) {
		this.institutionModelList = institutionModelList;
		// The inflater is created once here and reused for every row inflated by getView.
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return institutionModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return institutionModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InstitutionModel institutionModel = (InstitutionModel) getItem(position);
		// A null entry leaves the row unbound and returns the given convertView.
		if (institutionModel != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_institution, null);
				viewHolder.institutionText=(TextView) convertView.findViewById(R.id.institution_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The title is set on every bind, including binds to recycled rows.
			viewHolder.institutionText.setText(institutionModel.getTitle());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView institutionText;
	}

}
