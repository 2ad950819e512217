/*
 * Bean for the token response. Setters fill it with a state string and a nested TokenData that
 * holds the token and its timestamp.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.login;

/**
 * Index/getToken 返回: {state, data:{token, timestamp}}
 */
public class TokenModel {
    private String state;
    private TokenData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public TokenData getData() {
        return data;
    }

    public void setData(TokenData data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer instance; the timestamp is kept as text and
     * not parsed.
     */
    public static class TokenData {
        private String token;
        private String timestamp;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
