/*
 * Converts between sex codes stored in string resources and the display characters for male and
 * female, with fallbacks for other input.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.content.Context;

import cn.pelrezo.zomcomreport.R;

public class SexModel {

    /**
     * A null or unmatched code gives the unknow resource string, so callers always get display
     * text.
     */
    public static String getSexString(Context context,String sex){
        String sexString;
        if(sex!=null){
            if(sex.equals(context.getString(R.string.man)))
                sexString = "男";
            else if(sex.equals(context.getString(R.string.woman)))
                sexString = "女";
            else
                sexString = context.getString(R.string.unknow);
        }else {
            sexString = context.getString(R.string.unknow);
        }
        return sexString;
    }

    /**
     * The reverse lookup; any text other than the two characters, or null, gives "0".
     */
    public static String getSexId(Context context,String sex){
        String sexString;
        if(sex!=null){
            if(sex.equals("男"))
                sexString = context.getString(R.string.man);
            else
            if(sex.equals("女"))
                sexString = context.getString(R.string.woman);
            else
                sexString = "0";
        }else {
            sexString = "0";
        }
        return sexString;
    }
}
