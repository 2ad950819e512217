/*
 * Collects the string keys used to pass member and report values under shared names. Only the key
 * text has to match between the code that stores a value and the code that reads it, so changing a
 * value here changes both sides at once.
 */
package cn.pelrezo.zomcomreport.model.common_class;

public class ExtraKeyStr {
    public static final String MEMBER_ID = "memberId";
    public static final String REPORT_USER_ID = "reortUserID";
    public static final String REPORT_USER_NAME = "reortUserName";
    public static final String REPORT_USER_SEX = "reportUserSex";
    public static final String REPORT_USER_BIRTH = "reportUserBirth";
    public static final String REPORT_TIME = "reortTime";
    public static final String REPORT_ID = "reportId";
    public static final String REPORT_IMAGE_LIST = "reportList";
    public static final String MEDICAL_HOSPITAL_NAME = "medicalHospitalName";
}
