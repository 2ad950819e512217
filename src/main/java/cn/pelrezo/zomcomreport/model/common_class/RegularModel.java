/*
 * Checks whether input is plain digits, or parses it to a double with -1 returned for unparsable
 * text.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import java.util.regex.Pattern;

public class RegularModel {
    public static boolean isNumber(String str){
        // Accepts one or more ASCII digits only, e.g. "42" is true, while "", "-1" and "1.5" are
        // false.
        Pattern p = Pattern.compile("^[0-9]+$");
        return p.matcher(str).matches();
    }

    //输入的数值，不是数字时（如只有小数点）为-1，按输入有误提示
    public static double toNumber(CharSequence str){
        try {
            return Double.parseDouble(str.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
