/*
 * Typed access to the SharedPreferences that MyApplication.getPreferences returns, with one key
 * constant per value. saveUserInfo stores a login's profile. toLogin removes it, deletes the user
 * photo folder and member rows, then opens LoginActivity. The token, timestamp and the guide and
 * message flags survive both. Every write uses apply, which updates memory at once and saves to
 * disk in the background, so a read right after sees the new value. Absent keys fall back per
 * getter: null, "", "0" or false.
 */
package cn.pelrezo.zomcomreport.model.common_class;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.user.UserInfo;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.model.system_class.MyApplication;

import java.io.File;

/**
 * 本地存储: 登录用户信息、token、各种标志,保存在MyApplication的SharedPreferences中
 */
public class SharePrefUtil {
    /**
     * These strings are the stored key names, so renaming one leaves values saved under the old
     * name unreadable.
     */
    private static final String TOKEN = "token";
    private static final String TIMESTAMP = "timestamp";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_SEX = "user_sex";
    private static final String USER_BIRTHDAY = "user_birthday";
    private static final String USER_TELEPHONE = "user_telephone";
    private static final String USER_RELATION = "user_relation";
    private static final String UNREAD_CONSULT = "unread_consult";
    private static final String GUIDE = "guide";
    private static final String APP_INTRO_READ = "app_intro_read";
    private static final String APP_MESSAGE = "app_message";
    private static final String MESSAGE_TIME = "message_time";

    private static SharedPreferences getPreferences() {
        return MyApplication.getPreferences();
    }

    private static String readString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    private static void writeString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    private static boolean readBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    private static void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * 登录成功后保存会员信息,生日保存为日期文字
     */
    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null || userInfo.getData() == null) {
            return;
        }
        UserInfo.UserInfoData data = userInfo.getData();
        String birthday = data.getBirthday();
        // A null birthday skips conversion. putString with null acts as remove, so
        // readUserBirthday then gives null, and the same holds for a null id, name or relation.
        if (birthday != null && birthday.matches("\\d+")) {
            birthday = DateModel.getStringDate(Long.parseLong(birthday) * 1000);
        }
        // All keys change in one editor and one apply. The defaults "0" and "" match the read
        // defaults, and the unread count from an earlier session is dropped.
        getPreferences().edit()
                .putString(USER_ID, data.getId())
                .putString(USER_NAME, data.getUsername())
                .putString(USER_SEX, data.getSex() != null ? data.getSex() : "0")
                .putString(USER_BIRTHDAY, birthday)
                .putString(USER_TELEPHONE, data.getMobile() != null ? data.getMobile() : "")
                .putString(USER_RELATION, data.getRelationship())
                .remove(UNREAD_CONSULT)
                .apply();
    }

    /**
     * 退出登录: 清除会员信息、头像和成员表,然后打开登录界面
     */
    public static void toLogin(Context context) {
        getPreferences().edit()
                .remove(USER_ID)
                .remove(USER_NAME)
                .remove(USER_SEX)
                .remove(USER_BIRTHDAY)
                .remove(USER_TELEPHONE)
                .remove(USER_RELATION)
                .remove(UNREAD_CONSULT)
                .apply();
        // Removes the USER_PHOTO_PATH folder with all its content through MyFile.deleteFile's
        // recursion.
        MyFile.deleteFile(new File(LocalPathStr.getSDPath(context, LocalPathStr.USER_PHOTO_PATH)));
        // The helper is opened just for this one call and closed right after.
        DbHelper dbHelper = new DbHelper(context, 1);
        dbHelper.deleteMember(null, null);
        dbHelper.close();
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //token: 未获取时为空串,服务器返回token过期后重新获取
    public static String readToken() {
        return readString(TOKEN, "");
    }

    public static void writeToken(String token) {
        writeString(TOKEN, token);
    }

    public static String readTimesTamp() {
        // Like the token, this is "" until first written.
        return readString(TIMESTAMP, "");
    }

    public static void writeTimesTamp(String timesTamp) {
        writeString(TIMESTAMP, timesTamp);
    }

    //未登录时为null
    public static String readUserID() {
        return readString(USER_ID, null);
    }

    public static String readUserName() {
        return readString(USER_NAME, null);
    }

    public static void writeUserName(String userName) {
        writeString(USER_NAME, userName);
    }

    //性别编号,未知为"0"
    public static String readUserSex() {
        return readString(USER_SEX, "0");
    }

    public static void writeUserSex(String userSex) {
        writeString(USER_SEX, userSex);
    }

    public static String readUserBirthday() {
        return readString(USER_BIRTHDAY, null);
    }

    public static void writeUserBirthday(String userBirthday) {
        writeString(USER_BIRTHDAY, userBirthday);
    }

    public static String readUserTelephone() {
        return readString(USER_TELEPHONE, "");
    }

    public static void writeUserTelephone(String userTelephone) {
        writeString(USER_TELEPHONE, userTelephone);
    }

    public static String readUserRelation() {
        return readString(USER_RELATION, null);
    }

    //有新回复的咨询数
    public static String readUnReadConsult() {
        // Null both before any write and after saveUserInfo or toLogin remove it.
        return readString(UNREAD_CONSULT, null);
    }

    public static void writeUnReadConsult(String unReadConsult) {
        writeString(UNREAD_CONSULT, unReadConsult);
    }

    //引导页是否已显示
    public static boolean readGuide() {
        // All three boolean flags read false on a fresh install and are not touched by
        // saveUserInfo or toLogin.
        return readBoolean(GUIDE);
    }

    public static void writeGuide(boolean guide) {
        writeBoolean(GUIDE, guide);
    }

    //软件介绍消息是否已读
    public static boolean readAppIntroRead() {
        return readBoolean(APP_INTRO_READ);
    }

    public static void writeAppIntroRead(boolean read) {
        writeBoolean(APP_INTRO_READ, read);
    }

    //软件介绍消息是否已删除
    public static boolean readAppMessage() {
        return readBoolean(APP_MESSAGE);
    }

    public static void writeAppMessage(boolean deleted) {
        writeBoolean(APP_MESSAGE, deleted);
    }

    //软件介绍消息的日期
    public static String readMessageTime() {
        return readString(MESSAGE_TIME, null);
    }

    public static void writeMessageTime(String messageTime) {
        writeString(MESSAGE_TIME, messageTime);
    }
}
