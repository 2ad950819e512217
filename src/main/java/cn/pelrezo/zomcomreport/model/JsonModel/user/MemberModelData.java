/*
 * Serializable bean for one family member, with every field held as a String. Once the fields are
 * filled, changeDateToStr turns a birthday given in seconds into date text through
 * DateModel.getStringDate. Running it a second time leaves the text unchanged, because a value
 * that already contains dashes fails the digits-only test.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import java.io.Serializable;

/**
 * 家庭成员;sex为性别编号,birthday在changeDateToStr后为日期文字
 */
public class MemberModelData implements Serializable {
    private String id;
    private String name;
    private String relationship;
    private String birthday;
    private String sex;
    private String mobile;
    private String id_card;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    /**
     * 服务器给的生日为秒数,转为"yyyy-MM-dd";为空时为"",已是日期文字时不变
     */
    public void changeDateToStr() {
        if (birthday == null || birthday.length() == 0) {
            birthday = "";
        } else if (birthday.matches("\\d+")) {
            // Seconds times 1000 gives the milliseconds getStringDate expects, e.g. "86400"
            // becomes 86400000, which is 1970-01-02 in a UTC zone. A digit string too long for a
            // long makes parseLong throw NumberFormatException.
            birthday = DateModel.getStringDate(Long.parseLong(birthday) * 1000);
        }
    }
}
