package cn.pelrezo.zomcomreport.view.dialog.date_time;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog that keeps the title its caller sets ("请选择日期"). DatePickerDialog
 * rewrites the title with the picked date whenever the date changes on older systems.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    private CharSequence title;

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                              int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        super.setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        if (title != null) {
            super.setTitle(title);
        }
    }
}
