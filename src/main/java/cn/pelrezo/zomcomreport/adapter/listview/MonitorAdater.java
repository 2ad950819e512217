package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.find.MonitorModel;

import java.util.List;

public class MonitorAdater extends BaseAdapter {
    private List<MonitorModel> monitorModelList;
    private LayoutInflater layoutInflater;
    private static final int TYPE_RECORD = 0;
    private static final int TYPE_BLOOD_FAT = 1;

    public MonitorAdater(List<MonitorModel> monitorModelList, Context context) {
        this.monitorModelList = monitorModelList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return monitorModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MonitorModel monitorModel = monitorModelList.get(position);
        // test_type为7  返回布局是item_bool_fat
        if (monitorModel.getTest_type().equals("7")) {
            return TYPE_BLOOD_FAT;
        } else {
            return TYPE_RECORD;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonitorModel modelData = (MonitorModel) getItem(position);
        if (modelData != null) {
            int type = getItemViewType(position);
            if (type == TYPE_RECORD) {
                ViewHolder1 viewHolder1;
                if (convertView == null) {
                    viewHolder1 = new ViewHolder1();
                    convertView = layoutInflater.inflate(R.layout.item_monitor_record, parent, false);
                    viewHolder1.monitorValueText = (TextView) convertView.findViewById(R.id.monitor_value);
                    viewHolder1.monitorStateText = (TextView) convertView.findViewById(R.id.monitor_state);
                    viewHolder1.monitorDateText = (TextView) convertView.findViewById(R.id.monitor_date);
                    convertView.setTag(viewHolder1);
                } else {
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                }
                viewHolder1.monitorValueText.setText("--");
                if (modelData.getTest_type().equals("1")) {
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 2) {
                        viewHolder1.monitorValueText.setText(resStr[0].replace("mmHg", "") + "/" + resStr[1].replace("mmHg", ""));
                    }
                } else if (modelData.getTest_type().equals("2")) {
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 3) {
                        viewHolder1.monitorValueText.setText(resStr[2].replace("mmol/L", ""));
                    }
                } else if (modelData.getTest_type().equals("3")) {
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 3) {
                        viewHolder1.monitorValueText.setText(resStr[1].replace("kg", "") + "/" + resStr[2]);
                    }
                } else if (modelData.getTest_type().equals("6")) {
                    viewHolder1.monitorValueText.setText(modelData.getRes().replace("%", ""));
                }
                String[] describeStr = modelData.getDescribe().split("，");
                if (describeStr.length >= 1) {
                    viewHolder1.monitorStateText.setText(describeStr[0]);
                }
                viewHolder1.monitorDateText.setText(modelData.getTest_time());
            } else {
                // 返回的是item_bool_fat这个布局
                ViewHolder2 viewHolder2;
                if (convertView == null) {
                    viewHolder2 = new ViewHolder2();
                    convertView = layoutInflater.inflate(R.layout.item_bool_fat, parent, false);
                    viewHolder2.monitorValueFirst = (TextView) convertView.findViewById(R.id.value_first);
                    viewHolder2.monitorValueSecond = (TextView) convertView.findViewById(R.id.value_second);
                    viewHolder2.monitorValueThirld = (TextView) convertView.findViewById(R.id.value_thirld);
                    viewHolder2.monitorValueFour = (TextView) convertView.findViewById(R.id.value_four);
                    viewHolder2.monitorStateTextFirst = (TextView) convertView.findViewById(R.id.state_first);
                    viewHolder2.monitorStateTextSecond = (TextView) convertView.findViewById(R.id.state_second);
                    viewHolder2.monitorStateTextThirld = (TextView) convertView.findViewById(R.id.state_thirld);
                    viewHolder2.monitorStateTextFour = (TextView) convertView.findViewById(R.id.state_four);
                    viewHolder2.monitorDateTextFirst = (TextView) convertView.findViewById(R.id.time_first);
                    viewHolder2.monitorDateTextSecond = (TextView) convertView.findViewById(R.id.time_second);
                    viewHolder2.monitorDateTextThirld = (TextView) convertView.findViewById(R.id.time_thirld);
                    viewHolder2.monitorDateTextFour = (TextView) convertView.findViewById(R.id.time_four);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                }
                if (modelData.getTest_type().equals("7")) {
                    String[] resStr = modelData.getRes().split("-");
                    String[] describeStr = modelData.getDescribe().split("-");
                    if (resStr.length >= 4) {
                        viewHolder2.monitorValueFirst.setText("TC:" + resStr[0].replace("mmol", ""));
                        viewHolder2.monitorValueSecond.setText("TG:" + resStr[1].replace("mmol", ""));
                        viewHolder2.monitorValueThirld.setText("HDL-C:" + resStr[2].replace("mmol", ""));
                        viewHolder2.monitorValueFour.setText("LDL-C:" + resStr[3].replace("mmol", ""));
                    } else {
                        viewHolder2.monitorValueFirst.setText("--");
                        viewHolder2.monitorValueSecond.setText("--");
                        viewHolder2.monitorValueThirld.setText("--");
                        viewHolder2.monitorValueFour.setText("--");
                    }

                    if(describeStr.length>= 4){
                        viewHolder2.monitorStateTextFirst.setText(describeStr[0]);
                        viewHolder2.monitorStateTextSecond.setText(describeStr[1]);
                        viewHolder2.monitorStateTextThirld.setText(describeStr[2]);
                        viewHolder2.monitorStateTextFour.setText(describeStr[3]);
                    }else {
                        viewHolder2.monitorStateTextFirst.setText("--");
                        viewHolder2.monitorStateTextSecond.setText("--");
                        viewHolder2.monitorStateTextThirld.setText("--");
                        viewHolder2.monitorStateTextFour.setText("--");
                    }

                    viewHolder2.monitorDateTextFirst.setText(modelData.getTest_time());
                    viewHolder2.monitorDateTextSecond.setText(modelData.getTest_time());
                    viewHolder2.monitorDateTextThirld.setText(modelData.getTest_time());
                    viewHolder2.monitorDateTextFour.setText(modelData.getTest_time());
                }
            }
        }
        return convertView;
    }

    private class ViewHolder1 {
        private TextView monitorValueText;
        private TextView monitorStateText;
        private TextView monitorDateText;
    }

    private class ViewHolder2 {
        private TextView monitorValueFirst;
        private TextView monitorValueSecond;
        private TextView monitorValueThirld;
        private TextView monitorValueFour;

        private TextView monitorStateTextFirst;
        private TextView monitorStateTextSecond;
        private TextView monitorStateTextThirld;
        private TextView monitorStateTextFour;

        private TextView monitorDateTextFirst;
        private TextView monitorDateTextSecond;
        private TextView monitorDateTextThirld;
        private TextView monitorDateTextFour;
    }
}
