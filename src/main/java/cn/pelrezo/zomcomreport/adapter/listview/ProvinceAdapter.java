package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;

import java.util.List;

/**
 * One province name per row (item_relation, as RelationAdapter shows its strings). Row i is
 * provinceNames.get(i).
 */
public class ProvinceAdapter extends RelationAdapter {

    public ProvinceAdapter(List<String> provinceNames, Context context) {
        super(provinceNames.toArray(new String[provinceNames.size()]), context);
    }
}
