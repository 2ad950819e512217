/*
 * Maps one monitoring result from a fastjson object into eleven string fields, each read from the
 * key of the same name. Only test_time is converted, from a numeric string into a date string
 * formatted by DateModel. Accessors return and replace the stored strings unchanged.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import com.alibaba.fastjson.JSONObject;

/**
 * 实时监测模块数据内容
 */

public class MonitorModel {
    private String id;
    private String member_id;
    private String idp_fwjh_no;
    private String test_type;//检测项组编号
    private String res;
    private String message;
    private String describe;
    private String test_time;
    private String suggest;
    private String collect_type;//收集类型
    /**
     * The JSON key is also spelled "device_typel", so the key must keep this spelling for the
     * value to load; a missing key leaves the field null.
     */
    private String device_typel;//设备类型


    public MonitorModel(JSONObject jsonObject) {
        id=jsonObject.getString("id");
        member_id=jsonObject.getString("member_id");
        idp_fwjh_no=jsonObject.getString("idp_fwjh_no");
        test_type=jsonObject.getString("test_type");
        res=jsonObject.getString("res");
        message=jsonObject.getString("message");
        describe=jsonObject.getString("describe");
        // Parsed as a long and multiplied by 1000, so "1650000000" becomes 1650000000000 before
        // DateModel formats it. A null or non-numeric test_time throws NumberFormatException,
        // which makes it the only key whose absence fails construction.
        test_time= DateModel.getStringSecondDate(Long.parseLong(jsonObject.getString("test_time"))*1000);
        suggest=jsonObject.getString("suggest");
        collect_type=jsonObject.getString("collect_type");
        device_typel=jsonObject.getString("device_typel");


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

    public String getTest_type() {
        return test_type;
    }

    public void setTest_type(String test_type) {
        this.test_type = test_type;
    }

    public String getIdp_fwjh_no() {
        return idp_fwjh_no;
    }

    public void setIdp_fwjh_no(String idp_fwjh_no) {
        this.idp_fwjh_no = idp_fwjh_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTest_time() {
        return test_time;
    }

    /**
     * Stores the string as given; a value set here is not parsed or reformatted the way the
     * constructor's value is.
     */
    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getCollect_type() {
        return collect_type;
    }

    public void setCollect_type(String collect_type) {
        this.collect_type = collect_type;
    }

    public String getDevice_typel() {
        return device_typel;
    }

    public void setDevice_typel(String device_typel) {
        this.device_typel = device_typel;
    }
}
