/*
 * Holds one question record read from a fastjson object. The constructor fills all nine fields
 * from keys of the same names, formats que_date through DateModel, and keeps the rest, including
 * imgs, answer_count and del_flag, as the raw strings the JSON provides. There is no empty
 * constructor, so each instance needs a JSONObject with a numeric que_date.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.consult;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import com.alibaba.fastjson.JSONObject;

public class QuestionModel {
    private String id;
    private String member_id;
    private String doctor_id;
    private String question_cont;
    /**
     * Kept as the single string the JSON gives, with no splitting or parsing in this class.
     */
    private String imgs;
    private String answer_status;
    private String que_date;
    private String answer_count;
    private String del_flag;

    public QuestionModel(JSONObject jsonObject){

        id = jsonObject.getString("id");
        member_id = jsonObject.getString("member_id");
        doctor_id = jsonObject.getString("doctor_id");
        question_cont = jsonObject.getString("question_cont");
        imgs = jsonObject.getString("imgs");
        answer_status = jsonObject.getString("answer_status");
        // que_date is multiplied by 1000 after parsing, so "1700000000" becomes 1700000000000, and
        // that number goes to DateModel; a null or non-numeric value throws NumberFormatException
        // and aborts construction.
        que_date = DateModel.getStringSecondDate(Long.parseLong(jsonObject.getString("que_date"))*1000);
        answer_count = jsonObject.getString("answer_count");
        del_flag = jsonObject.getString("del_flag");
    }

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

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getQuestion_cont() {
        return question_cont;
    }

    public void setQuestion_cont(String question_cont) {
        this.question_cont = question_cont;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getAnswer_status() {
        return answer_status;
    }

    public void setAnswer_status(String answer_status) {
        this.answer_status = answer_status;
    }

    public String getAnswer_count() {
        return answer_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public String getQue_date() {
        return que_date;
    }

    /**
     * Stores the given string directly; unlike the constructor, it does no numeric parsing or
     * formatting.
     */
    public void setQue_date(String que_date) {
        this.que_date = que_date;
    }

    public String getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }
}
