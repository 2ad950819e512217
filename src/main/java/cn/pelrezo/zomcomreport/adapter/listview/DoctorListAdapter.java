/*
 * Fills a ListView with doctor rows: name, job title and a circular head photo from the
 * item_doctor layout. Rows are recycled through a ViewHolder kept in the view's tag. Every bind,
 * including a bind to a recycled row, creates a new ImageLoad for that row's photo view and starts
 * it, so the picture always follows the doctor at that position.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModelData;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorListAdapter extends BaseAdapter {
	private List<DoctorModelData> doctorModelDataList;
	private LayoutInflater layoutInflater;

	public DoctorListAdapter(List<DoctorModelData> doctorModelDataList,
			Context context) {
		// The list is kept by reference, not copied, so changes made to it later show up after the
		// view is redrawn.
		this.doctorModelDataList = doctorModelDataList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return doctorModelDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorModelDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DoctorModelData doctorModelData = (DoctorModelData) getItem(position);
		if (doctorModelData != null) {
			ViewHolder viewHolder = null;
			// Only a freshly inflated row looks up its three child views; a reused row takes them
			// from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_doctor, null);
				viewHolder.doctorName=(TextView) convertView.findViewById(R.id.doctor_name);
				viewHolder.doctorJob=(TextView) convertView.findViewById(R.id.doctor_job);
				viewHolder.doctorPhoto=(CircleImageView) convertView.findViewById(R.id.doctor_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.doctorName.setText(doctorModelData.getName());
			viewHolder.doctorJob.setText(doctorModelData.getDoc_job());
			// A new loader is made on every call, so a recycled row gets a request for the current
			// doctor's image rather than keeping the previous doctor's photo.
			ImageLoad imageLoad = new ImageLoad(viewHolder.doctorPhoto,
					doctorModelData.getDoc_head_img(), null, 0, 200, 200,
					R.drawable.me_photo, null);
			imageLoad.imageLoad();
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView doctorPhoto;
		private TextView doctorName;
		private TextView doctorJob;
	}

}
