package cn.pelrezo.zomcomreport.model.JsonModel.user;

/**
 * 报告详情: {state, data:DetailReportModel1}
 */
public class DetailReportModel {
    private String state;
    private DetailReportModel1 data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public DetailReportModel1 getData() {
        return data;
    }

    public void setData(DetailReportModel1 data) {
        this.data = data;
    }
}
