/*
 * Shows a dialog listing the strings of the relationArr resource, writes the tapped entry into the
 * given TextView and closes the dialog.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.RelationAdapter;

public class MyRelationTable {

    public static void showRelationDialog(Context context,final TextView textView){

        ListView relationListview = new ListView(context);
        final String[] relationArr = context.getResources().getStringArray(R.array.relationArr);
        RelationAdapter relationAdapter = new RelationAdapter(relationArr, context);
        relationListview.setAdapter(relationAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setView(relationListview);
        dialog.show();
        // Set after show(); taps can only arrive later, so nothing is missed.
        relationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into relationArr, the same array given to the
                // adapter.
                textView.setText(relationArr[position]);
                dialog.cancel();
            }
        });
    }
}
