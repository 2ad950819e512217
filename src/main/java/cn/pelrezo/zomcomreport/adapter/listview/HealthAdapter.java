/*
 * Shows health services in a ListView, with the service name as the title and its description as
 * the body of an item_health row. Data comes straight from the list passed in, and a row is
 * inflated only when the ListView has no recycled view to reuse.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HealthServerModel;

import java.util.List;

public class HealthAdapter extends BaseAdapter {
	private List<HealthServerModel> healthServerModelList;
	private LayoutInflater layoutInflater;

	public HealthAdapter(List<HealthServerModel> healthServerModelList,
			Context context) {
		this.healthServerModelList = healthServerModelList;
		// The inflater comes from the given context, so rows are inflated with that context's
		// theme.
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return healthServerModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return healthServerModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which suits a list whose order does not change while
		// shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthServerModel healthServerModel = (HealthServerModel) getItem(position);
		if (healthServerModel != null) {
			ViewHolder viewHolder=null;
			if (convertView == null) {
				viewHolder=new ViewHolder();
				// Passing parent with attachToRoot false lets the parent's layout parameters apply
				// to the row while the ListView still adds the row itself.
				convertView=layoutInflater.inflate(R.layout.item_health, parent, false);
				viewHolder.healthTitle = (TextView) convertView
						.findViewById(R.id.health_title);
				viewHolder.healthContent = (TextView) convertView
						.findViewById(R.id.health_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.healthTitle.setText(healthServerModel.getServerName());
			viewHolder.healthContent.setText(healthServerModel.getDescribe());
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView healthTitle;
		private TextView healthContent;
	}

}
