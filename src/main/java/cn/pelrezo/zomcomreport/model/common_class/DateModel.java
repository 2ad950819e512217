/*
 * Date helpers working in milliseconds since the epoch, in the device's default time zone and
 * locale. Each call builds its own SimpleDateFormat, which is not thread-safe, so none is shared.
 * getAge and showDateDialog both go through parseDate, so zero-padded server dates and the
 * picker's unpadded text read the same way. Unreadable text gives null there, which getAge turns
 * into 0 and the dialog turns into today.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.view.dialog.date_time.MyDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理: 参数均为毫秒(服务器给的秒数乘以1000)
 */
public class DateModel {

    //日期 yyyy-MM-dd
    public static String getStringDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    //日期和时间 yyyy-MM-dd HH:mm:ss
    public static String getStringSecondDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 由生日("yyyy-MM-dd"或选择器给的"yyyy-M-d")算周岁,生日为空或无法识别时为0
     */
    public static int getAge(String birthday) {
        Calendar birth = parseDate(birthday);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year comes off while this year's birthday is still ahead, e.g. a year difference of
        // 20 gives 19 when the birth month is later, or the month is the same and the day later.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future would give a negative age, so it is held at 0.
        return age < 0 ? 0 : age;
    }

    /**
     * 弹出日期选择框,选中的日期以"年-月-日"写入textView;textView已有日期时从该日期开始,否则从今天开始
     */
    public static void showDateDialog(Context context, final TextView textView) {
        Calendar cal = parseDate(textView.getText().toString());
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, hence +1. The text stays unpadded, e.g. month index 1
                // and day 5 give "-2-5", which parseDate reads back.
                textView.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择日期");
        dialog.show();
    }

    private static Calendar parseDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        // Non-lenient, so month 13 or day 32 fails instead of rolling over into the next year or
        // month.
        format.setLenient(false);
        try {
            Calendar cal = Calendar.getInstance();
            // parse(String) reads from the start and may leave trailing text unread, so a date
            // followed by a time still parses.
            cal.setTime(format.parse(date));
            return cal;
        } catch (ParseException e) {
            return null;
        }
    }
}
