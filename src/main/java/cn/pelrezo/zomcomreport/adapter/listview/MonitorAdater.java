/*
 * Feeds a ListView of health monitoring records and picks one of two row layouts for each item.
 * getItemViewType sends items whose test_type is "7" to a four-line layout and every other item to
 * a single-line record layout. getView then inflates or reuses the matching row and caches its
 * TextViews in a holder stored as the view tag. The raw res and describe strings of each
 * MonitorModel are split on separators and stripped of unit suffixes before display, and "--" is
 * shown when a value cannot be extracted. The list is kept by reference, so changes to it appear
 * after notifyDataSetChanged.
 */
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
    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1
     * because ListView uses them to index its recycle bins.
     */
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
        // Only the exact string "7" selects the blood fat layout; any other code, including
        // unknown ones, falls back to the record layout.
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
        // Must equal the number of distinct values getItemViewType can return, which here are
        // TYPE_RECORD and TYPE_BLOOD_FAT.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonitorModel modelData = (MonitorModel) getItem(position);
        // A null element in the list skips all binding, and convertView is returned as it was
        // passed in.
        if (modelData != null) {
            int type = getItemViewType(position);
            if (type == TYPE_RECORD) {
                RecordHolder recordHolder;
                // ListView only hands back a convertView that was inflated for the same view type,
                // so the tag read in the else branch is a RecordHolder.
                if (convertView == null) {
                    recordHolder = new RecordHolder();
                    convertView = layoutInflater.inflate(R.layout.item_monitor_record, parent, false);
                    recordHolder.monitorValueText = (TextView) convertView.findViewById(R.id.monitor_value);
                    recordHolder.monitorStateText = (TextView) convertView.findViewById(R.id.monitor_state);
                    recordHolder.monitorDateText = (TextView) convertView.findViewById(R.id.monitor_date);
                    convertView.setTag(recordHolder);
                } else {
                    recordHolder = (RecordHolder) convertView.getTag();
                }
                // Reset first because a recycled row still shows the previous item's value. Types
                // 1, 2, 3 and 6 overwrite it only when res splits into enough parts, and any other
                // type keeps "--".
                recordHolder.monitorValueText.setText("--");
                if (modelData.getTest_type().equals("1")) {
                    // res is expected as dash-separated parts; for example "120mmHg-80mmHg" splits
                    // into two parts and displays "120/80".
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 2) {
                        recordHolder.monitorValueText.setText(resStr[0].replace("mmHg", "") + "/" + resStr[1].replace("mmHg", ""));
                    }
                } else if (modelData.getTest_type().equals("2")) {
                    // Only the third part is shown, minus "mmol/L": "a-b-5.6mmol/L" displays
                    // "5.6", and fewer than three parts leaves "--".
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 3) {
                        recordHolder.monitorValueText.setText(resStr[2].replace("mmol/L", ""));
                    }
                } else if (modelData.getTest_type().equals("3")) {
                    // Shows the second part without "kg" and the third part as is, so
                    // "a-60kg-22.5" displays "60/22.5".
                    String[] resStr = modelData.getRes().split("-");
                    if (resStr.length >= 3) {
                        recordHolder.monitorValueText.setText(resStr[1].replace("kg", "") + "/" + resStr[2]);
                    }
                } else if (modelData.getTest_type().equals("6")) {
                    // There is no split here: the whole res loses its "%" signs, so "35%" displays
                    // "35".
                    recordHolder.monitorValueText.setText(modelData.getRes().replace("%", ""));
                }
                // describe is split on the full-width comma "，", not the ASCII one, and only the
                // first segment is shown, so "A，B" displays "A".
                String[] describeStr = modelData.getDescribe().split("，");
                if (describeStr.length >= 1) {
                    recordHolder.monitorStateText.setText(describeStr[0]);
                }
                // test_time is displayed exactly as received, with no formatting.
                recordHolder.monitorDateText.setText(modelData.getTest_time());
            } else {
                // 返回的是item_bool_fat这个布局
                BloodFatHolder bloodFatHolder;
                // Same recycling as the record branch, except that here the tag holds a
                // BloodFatHolder.
                if (convertView == null) {
                    bloodFatHolder = new BloodFatHolder();
                    convertView = layoutInflater.inflate(R.layout.item_bool_fat, parent, false);
                    bloodFatHolder.monitorValueFirst = (TextView) convertView.findViewById(R.id.value_first);
                    bloodFatHolder.monitorValueSecond = (TextView) convertView.findViewById(R.id.value_second);
                    bloodFatHolder.monitorValueThirld = (TextView) convertView.findViewById(R.id.value_thirld);
                    bloodFatHolder.monitorValueFour = (TextView) convertView.findViewById(R.id.value_four);
                    bloodFatHolder.monitorStateTextFirst = (TextView) convertView.findViewById(R.id.state_first);
                    bloodFatHolder.monitorStateTextSecond = (TextView) convertView.findViewById(R.id.state_second);
                    bloodFatHolder.monitorStateTextThirld = (TextView) convertView.findViewById(R.id.state_thirld);
                    bloodFatHolder.monitorStateTextFour = (TextView) convertView.findViewById(R.id.state_four);
                    bloodFatHolder.monitorDateTextFirst = (TextView) convertView.findViewById(R.id.time_first);
                    bloodFatHolder.monitorDateTextSecond = (TextView) convertView.findViewById(R.id.time_second);
                    bloodFatHolder.monitorDateTextThirld = (TextView) convertView.findViewById(R.id.time_thirld);
                    bloodFatHolder.monitorDateTextFour = (TextView) convertView.findViewById(R.id.time_four);
                    convertView.setTag(bloodFatHolder);
                } else {
                    bloodFatHolder = (BloodFatHolder) convertView.getTag();
                }
                if (modelData.getTest_type().equals("7")) {
                    // res and describe are both split on "-", and each must give at least four
                    // parts. Values and states fall back to "--" independently, so a row can show
                    // values with "--" states, or the reverse.
                    String[] resStr = modelData.getRes().split("-");
                    String[] describeStr = modelData.getDescribe().split("-");
                    if (resStr.length >= 4) {
                        // Parts map in order to TC, TG, HDL-C and LDL-C, each stripped of "mmol":
                        // "4.5mmol-1.2mmol-1.3mmol-2.8mmol" shows "TC:4.5", "TG:1.2", "HDL-C:1.3"
                        // and "LDL-C:2.8". Parts beyond the fourth are ignored.
                        bloodFatHolder.monitorValueFirst.setText("TC:" + resStr[0].replace("mmol", ""));
                        bloodFatHolder.monitorValueSecond.setText("TG:" + resStr[1].replace("mmol", ""));
                        bloodFatHolder.monitorValueThirld.setText("HDL-C:" + resStr[2].replace("mmol", ""));
                        bloodFatHolder.monitorValueFour.setText("LDL-C:" + resStr[3].replace("mmol", ""));
                    } else {
                        bloodFatHolder.monitorValueFirst.setText("--");
                        bloodFatHolder.monitorValueSecond.setText("--");
                        bloodFatHolder.monitorValueThirld.setText("--");
                        bloodFatHolder.monitorValueFour.setText("--");
                    }

                    if(describeStr.length>= 4){
                        bloodFatHolder.monitorStateTextFirst.setText(describeStr[0]);
                        bloodFatHolder.monitorStateTextSecond.setText(describeStr[1]);
                        bloodFatHolder.monitorStateTextThirld.setText(describeStr[2]);
                        bloodFatHolder.monitorStateTextFour.setText(describeStr[3]);
                    }else {
                        bloodFatHolder.monitorStateTextFirst.setText("--");
                        bloodFatHolder.monitorStateTextSecond.setText("--");
                        bloodFatHolder.monitorStateTextThirld.setText("--");
                        bloodFatHolder.monitorStateTextFour.setText("--");
                    }

                    // One record carries one test_time, so all four lines repeat it.
                    bloodFatHolder.monitorDateTextFirst.setText(modelData.getTest_time());
                    bloodFatHolder.monitorDateTextSecond.setText(modelData.getTest_time());
                    bloodFatHolder.monitorDateTextThirld.setText(modelData.getTest_time());
                    bloodFatHolder.monitorDateTextFour.setText(modelData.getTest_time());
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the three TextViews of item_monitor_record so that rebinding a recycled row skips
     * findViewById.
     */
    private class RecordHolder {
        private TextView monitorValueText;
        private TextView monitorStateText;
        private TextView monitorDateText;
    }

    /**
     * Holds the twelve TextViews of item_bool_fat: a value, a state and a time for each of the
     * four lines, in First to Four order.
     */
    private class BloodFatHolder {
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
