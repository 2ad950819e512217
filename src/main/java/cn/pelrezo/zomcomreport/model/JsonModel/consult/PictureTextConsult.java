/*
 * Maps one consultation entry from a fastjson object into string fields, logging the whole object
 * first and converting que_date from a numeric string into a DateModel-formatted date. Every other
 * field is copied as the raw string, and getters and setters expose each field without further
 * conversion.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.consult;

import android.util.Log;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import com.alibaba.fastjson.JSONObject;

public class PictureTextConsult {
    private String id;
    private String que_date;
    private String question_cont;
    private String answer_count;
    private String answer_status;
    private String doctor_id;
    private String member_id;
    private String comment_id;

    public PictureTextConsult(JSONObject jsonObject) {
        // Logs the complete JSON text under the tag "zhuge" at info level on every construction,
        // before any field is read, so the log shows the input even when parsing below fails.
        Log.i("zhuge",jsonObject.toJSONString());
        id = jsonObject.getString("id");
        // The value is parsed as a long and multiplied by 1000, so "1600" becomes 1600000 before
        // DateModel formats it; a missing or non-numeric que_date throws NumberFormatException and
        // stops construction.
        que_date = DateModel.getStringSecondDate(Long.parseLong(jsonObject.getString("que_date")) * 1000);
        question_cont = jsonObject.getString("question_cont");
        answer_count = jsonObject.getString("answer_count");
        answer_status = jsonObject.getString("answer_status");
        doctor_id = jsonObject.getString("doctor_id");
        member_id = jsonObject.getString("member_id");
        comment_id = jsonObject.getString("comment_id");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQue_date() {
        return que_date;
    }

    public void setQue_date(String que_date) {
        this.que_date = que_date;
    }

    public String getQuestion_cont() {
        return question_cont;
    }

    public void setQuestion_cont(String question_cont) {
        this.question_cont = question_cont;
    }

    public String getAnswer_count() {
        return answer_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public String getAnswer_status() {
        return answer_status;
    }

    public void setAnswer_status(String answer_status) {
        this.answer_status = answer_status;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
