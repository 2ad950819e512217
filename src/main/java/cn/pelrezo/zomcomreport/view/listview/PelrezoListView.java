package cn.pelrezo.zomcomreport.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView placed inside a ScrollView. A nested list only shows one row by itself, so after every
 * setAdapter / notifyDataSetChanged the owner calls setListviewHeight to give it the full height of
 * its rows.
 */
public class PelrezoListView extends ListView {

    public PelrezoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the list view to the sum of its item heights plus dividers (as MedicalReportAll does).
    public void setListviewHeight(ListAdapter adapter) {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, this);
            // measure(0,0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // The parent type differs between the screens, so the generic params are used. With no rows
        // the divider term is 0: a negative height would read as MATCH_PARENT / WRAP_CONTENT.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalHeight + getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        setLayoutParams(params);
    }
}
