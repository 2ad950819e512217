/*
 * Bean for the verification-code response. Setters fill it with a state string and a nested
 * CodeData that holds the message and send_code.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.login;

/**
 * 获取验证码返回: {state, data:{msg, send_code}}
 */
public class CodeModel {
    private String state;
    private CodeData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public CodeData getData() {
        return data;
    }

    public void setData(CodeData data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer instance; its field names keep the underscore
     * form used by the response keys.
     */
    public static class CodeData {
        private String msg;
        private String send_code;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getSend_code() {
            return send_code;
        }

        public void setSend_code(String send_code) {
            this.send_code = send_code;
        }
    }
}
