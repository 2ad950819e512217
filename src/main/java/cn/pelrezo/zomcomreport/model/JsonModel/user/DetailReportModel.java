/*
 * Carries a report-detail response: a state string and one DetailReportData object. Both fields
 * stay null until their setters fill them.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

/**
 * 报告详情: {state, data:DetailReportData}
 */
public class DetailReportModel {
    private String state;
    private DetailReportData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public DetailReportData getData() {
        return data;
    }

    public void setData(DetailReportData data) {
        this.data = data;
    }
}
