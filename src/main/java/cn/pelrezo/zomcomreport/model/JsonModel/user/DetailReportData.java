/*
 * Holds one report's details and its attachment list, all filled through setters. changeDateType
 * then rewrites both date fields in place, from second-based numbers to formatted text. It must
 * run only once, after both dates are set; a second call would try to parse the already formatted
 * text and throw.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import java.util.List;

/**
 * Bean with no constructor logic, so every field stays null until its setter runs.
 */
public class DetailReportData {
    private String id;
    private String member_id;
    private String name;
    private String tj_hospital;
    private String tj_date;
    private String upload_date;
    private String if_readed;
    private String if_gl;
    private String sex;
    /**
     * Stored and returned by reference, and null until setAttachment is called.
     */
    private List<DetailRportModelData> attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTj_hospital() {
        return tj_hospital;
    }

    public void setTj_hospital(String tj_hospital) {
        this.tj_hospital = tj_hospital;
    }

    public String getTj_date() {
        return tj_date;
    }

    public void setTj_date(String tj_date) {
        this.tj_date = tj_date;
    }

    public String getUpload_date() {
        return upload_date;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public String getIf_readed() {
        return if_readed;
    }

    public void setIf_readed(String if_readed) {
        this.if_readed = if_readed;
    }

    public String getIf_gl() {
        return if_gl;
    }

    public void setIf_gl(String if_gl) {
        this.if_gl = if_gl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<DetailRportModelData> getAttachment() {
        return attachment;
    }

    /**
     * Both dates come in as second-based timestamp strings and are scaled to milliseconds before
     * formatting, e.g. "1500000000" becomes 1500000000000. A null, empty or non-numeric value
     * makes Long.parseLong throw NumberFormatException, so set both fields first.
     */
    public void changeDateType(){
        // tj_date is converted first, so if upload_date then fails to parse, tj_date is already
        // changed and the object is left half converted.
        tj_date = DateModel.getStringDate(Long.parseLong(tj_date) * 1000);
        upload_date = DateModel.getStringDate(Long.parseLong(upload_date) * 1000);
    }


    /**
     * Stores the given list itself, and a null value is accepted.
     */
    public void setAttachment(List<DetailRportModelData> attachment) {
        this.attachment = attachment;
    }
}
