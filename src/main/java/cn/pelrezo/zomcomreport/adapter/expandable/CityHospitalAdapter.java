/*
 * Backs an ExpandableListView with one province's hospitals grouped by city. Each entry of the
 * province's city list becomes a group, and each hospital in that entry becomes a child row. Group
 * and child lookups both index into provinceHospitalModel, so getGroupView and getChildView
 * receive HospitalModel objects and show either a city name or a hospital title. Row views are
 * recycled through view holders stored in each row's tag.
 */
package cn.pelrezo.zomcomreport.adapter.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.HospitalModel;
import cn.pelrezo.zomcomreport.model.JsonModel.institution.ProvinceHospitalModel;

public class CityHospitalAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference and read on every count and lookup call; the adapter keeps no copy of its
     * lists.
     */
    private ProvinceHospitalModel provinceHospitalModel;
    private LayoutInflater layoutInflater;

    public CityHospitalAdapter(ProvinceHospitalModel provinceHospitalModel, Context context) {
        this.provinceHospitalModel = provinceHospitalModel;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return provinceHospitalModel.getCityHospitalModelList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return provinceHospitalModel.getCityHospitalModelList().get(groupPosition)
                .getHospitalModelList().size();
    }

    // The group row shows the city of its first hospital.
    @Override
    public Object getGroup(int groupPosition) {
        // get(0) needs every city to hold at least one hospital. An empty hospital list throws
        // IndexOutOfBoundsException here and again in getGroupView.
        return provinceHospitalModel.getCityHospitalModelList().get(groupPosition)
                .getHospitalModelList().get(0);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinceHospitalModel.getCityHospitalModelList().get(groupPosition)
                .getHospitalModelList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: a group id is its index in the city list and a child id its
        // index within that city, so children of different cities share ids.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HospitalModel hospitalModel = (HospitalModel) getGroup(groupPosition);
        // A null entry returns convertView unchanged, which is null when no view is being
        // recycled.
        if (hospitalModel != null) {
            CityViewHolder cityViewHolder;
            // A row is inflated only when no recycled view is given. Otherwise the holder saved in
            // its tag is reused, so a group row's tag must always be a CityViewHolder.
            if (convertView == null) {
                cityViewHolder = new CityViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_city, parent, false);
                cityViewHolder.cityNametext = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(cityViewHolder);
            } else {
                cityViewHolder = (CityViewHolder) convertView.getTag();
            }

            cityViewHolder.cityNametext.setText(hospitalModel.getCity());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        HospitalModel hospitalModel = (HospitalModel) getChild(groupPosition, childPosition);
        if (hospitalModel != null) {
            HospitalViewHolder hospitalViewHolder;
            // Child rows keep their own holder type in the tag, separate from the group rows'
            // CityViewHolder.
            if (convertView == null) {
                hospitalViewHolder = new HospitalViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_hospital, parent, false);
                hospitalViewHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
                convertView.setTag(hospitalViewHolder);
            } else {
                hospitalViewHolder = (HospitalViewHolder) convertView.getTag();
            }
            hospitalViewHolder.hospitalName.setText(hospitalModel.getTitle());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets hospital rows receive child click events.
        return true;
    }

    private class CityViewHolder {
        private TextView cityNametext;
    }

    private class HospitalViewHolder {
        private TextView hospitalName;
    }
}
