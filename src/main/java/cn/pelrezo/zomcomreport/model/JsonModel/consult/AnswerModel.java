/*
 * Holds one answer record parsed from a fastjson object. The JSON constructor copies four strings
 * and turns answer_date from a numeric string into a DateModel-formatted date, while the empty
 * constructor and setters let callers build a record by hand.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.consult;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import com.alibaba.fastjson.JSONObject;

public class AnswerModel {
    private String id;
    private String question_id;
    private String answer_cont;
    private String answer_type;
    private String answer_date;

    public AnswerModel(JSONObject jsonObject){

        id = jsonObject.getString("id");
        question_id = jsonObject.getString("question_id");
        answer_cont = jsonObject.getString("answer_cont");
        answer_type = jsonObject.getString("answer_type");
        // The raw value is parsed as a long and multiplied by 1000 before formatting, so "1500"
        // becomes 1500000; a missing or non-numeric answer_date throws NumberFormatException and
        // no object is built.
        answer_date = DateModel.getStringSecondDate(Long.parseLong(jsonObject.getString("answer_date"))*1000);
    }

    /**
     * Leaves every field null; a date given later through setAnswer_date is stored as passed,
     * without formatting.
     */
    public AnswerModel(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getAnswer_cont() {
        return answer_cont;
    }

    public void setAnswer_cont(String answer_cont) {
        this.answer_cont = answer_cont;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public String getAnswer_date() {
        return answer_date;
    }

    public void setAnswer_date(String answer_date) {
        this.answer_date = answer_date;
    }
}
