package cn.pelrezo.zomcomreport.model.common_class;

import java.util.regex.Pattern;

public class RegularModel {
    public static boolean isNumber(String str){
        Pattern p = Pattern.compile("^[0-9]+$");
        return p.matcher(str).matches();
    }
}
