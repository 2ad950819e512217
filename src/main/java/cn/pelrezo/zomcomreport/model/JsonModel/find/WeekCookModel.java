/*
 * Copies four fields of one weekly recommendation from a fastjson object, each as its raw string,
 * and exposes them through getters and setters.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

import com.alibaba.fastjson.JSONObject;

/**
 * 每周推荐模块数据内容
 */

public class WeekCookModel {
    private String weekTitle;//题目
    private String weekUrl;//地址
    private String weekImage;//封面图
    private String weekIntro;//简介

    /**
     * Key names differ from the fields: title, url, img_m and intro fill weekTitle, weekUrl,
     * weekImage and weekIntro, and a missing key leaves its field null.
     */
    public WeekCookModel(JSONObject jsonObject) {
        weekTitle = jsonObject.getString("title");
        weekUrl = jsonObject.getString("url");
        weekImage = jsonObject.getString("img_m");
        weekIntro = jsonObject.getString("intro");
    }

    public String getWeekTitle() {
        return weekTitle;
    }

    public void setWeekTitle(String weekTitle) {
        this.weekTitle = weekTitle;
    }

    public String getWeekUrl() {
        return weekUrl;
    }

    public void setWeekUrl(String weekUrl) {
        this.weekUrl = weekUrl;
    }

    public String getWeekImage() {
        return weekImage;
    }

    public void setWeekImage(String weekImage) {
        this.weekImage = weekImage;
    }

    public String getWeekIntro() {
        return weekIntro;
    }

    public void setWeekIntro(String weekIntro) {
        this.weekIntro = weekIntro;
    }

}
