/*
 * Bean for the answered-report total: a state string and nested data holding total_num.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.other;

/**
 * 已解读报告总数: {state, data:{total_num}}
 */
public class AllAnswerReport {
    private String state;
    private AllAnswerData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public AllAnswerData getData() {
        return data;
    }

    public void setData(AllAnswerData data) {
        this.data = data;
    }

    /**
     * total_num stays text, so callers must parse it themselves.
     */
    public static class AllAnswerData {
        private String total_num;

        public String getTotal_num() {
            return total_num;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }
    }
}
