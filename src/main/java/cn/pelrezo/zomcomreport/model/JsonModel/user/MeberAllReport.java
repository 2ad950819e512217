/*
 * Holds a member's report-list response. The data list starts empty, and setData replaces a null
 * argument with a new empty list, so getData never returns null.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员的全部报告: {state, data:[MemberAllReportData]}
 */
public class MeberAllReport {
    private String state;
    private List<MemberAllReportData> data = new ArrayList<MemberAllReportData>();

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<MemberAllReportData> getData() {
        return data;
    }

    public void setData(List<MemberAllReportData> data) {
        this.data = data != null ? data : new ArrayList<MemberAllReportData>();
    }
}
