/*
 * Lists history records using the same item_health row layout as the health service list: the
 * record name fills health_title and the record content fills health_content. Rows are recycled
 * through a ViewHolder tagged on the view, and the backing list is read directly on every getCount
 * and getItem call.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.HistoryRecordModel;

import java.util.List;

/**
 * 历史档案Adapter
 */
public class HistoryRecordAdapter extends BaseAdapter {
	private List<HistoryRecordModel> historyRecordModelList;
	private LayoutInflater layoutInflater;

	public HistoryRecordAdapter(List<HistoryRecordModel> historyRecordModelList,
			Context context) {
		this.historyRecordModelList = historyRecordModelList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the live list, so entries added later appear once the ListView refreshes.
		return historyRecordModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyRecordModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryRecordModel historyRecordModel = (HistoryRecordModel) getItem(position);
		// A null record skips binding and gives back whatever convertView was passed in.
		if (historyRecordModel != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// This inflates the health layout and looks up its ids, so any change to
				// item_health affects this list too.
				convertView = layoutInflater.inflate(R.layout.item_health, parent,
						false);
				viewHolder.recordTitle = (TextView) convertView
						.findViewById(R.id.health_title);
				viewHolder.recordContent = (TextView) convertView
						.findViewById(R.id.health_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both fields are rebound every time because a reused row still holds the last
			// record's text.
			viewHolder.recordTitle.setText(historyRecordModel.getRecordName());
			viewHolder.recordContent.setText(historyRecordModel.getRecordContent());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView recordTitle;
		private TextView recordContent;
	}

}
