/*
 * Holds one message. The JSON constructor turns the two server dates into text, while the empty
 * constructor leaves every field null for the setters. The list screen uses choose to track
 * selection; it is never read from the server.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.message;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import com.alibaba.fastjson.JSONObject;

/**
 * 单条消息;日期为"yyyy-MM-dd"文字,flag "0"未读 "1"已读,choose为批量删除时的选中状态
 */
public class MessageModel {
    private String id;
    private String message_title;
    private String message;
    private String create_date;
    private String update_date;
    private String flag;
    /**
     * Starts false for every new instance.
     */
    private boolean choose;

    public MessageModel() {
    }

    /**
     * 服务器的日期为秒数,转为日期文字
     */
    public MessageModel(JSONObject jsonObject) {
        // flag is not read here, so it stays null until setFlag is called.
        id = jsonObject.getString("id");
        message_title = jsonObject.getString("message_title");
        message = jsonObject.getString("message");
        create_date = toDate(jsonObject.getString("create_date"));
        update_date = toDate(jsonObject.getString("update_date"));
    }

    /**
     * Only all-digit strings are converted, for example "1500000000" becomes 1500000000000 ms and
     * then formatted text. Null, empty or other text is returned unchanged, and a digit string
     * longer than a long can hold makes parseLong throw.
     */
    private static String toDate(String seconds) {
        if (seconds != null && seconds.matches("\\d+")) {
            return DateModel.getStringDate(Long.parseLong(seconds) * 1000);
        }
        return seconds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Pairs with isChoose.
     */
    public void setIsChoose(boolean choose) {
        this.choose = choose;
    }
}
