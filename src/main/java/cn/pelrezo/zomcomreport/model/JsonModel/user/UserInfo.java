/*
 * Holds the login response: a state string plus a nested UserInfoData with the member's profile,
 * every value kept as a String. SharePrefUtil.saveUserInfo reads the nested data and turns a
 * digits-only birthday from seconds into yyyy-MM-dd text. It stores a null sex as "0" and a null
 * mobile as "".
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

/**
 * 登录返回的会员资料: {state, data:{id, username, sex, birthday, mobile, relationship, s_img}}
 */
public class UserInfo {
    private String state;
    private UserInfoData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public UserInfoData getData() {
        return data;
    }

    public void setData(UserInfoData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created on its own without an enclosing UserInfo instance.
     */
    public static class UserInfoData {
        private String id;
        private String username;
        private String sex;
        private String birthday;
        private String mobile;
        private String relationship;
        /**
         * saveUserInfo does not store s_img, so it is not kept in preferences.
         */
        private String s_img;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRelationship() {
            return relationship;
        }

        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

        public String getS_img() {
            return s_img;
        }

        public void setS_img(String s_img) {
            this.s_img = s_img;
        }
    }
}
