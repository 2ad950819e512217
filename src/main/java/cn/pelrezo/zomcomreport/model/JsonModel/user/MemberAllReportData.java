/*
 * Holds one report summary for a member as strings, including two dates that arrive as counts of
 * seconds. It is Serializable, so it can be passed as a whole object. changeDateToStr rewrites
 * both date fields in place into display text through DateModel. Call it once per object:
 * afterwards the fields hold formatted text, which a second call would hand to Long.parseLong.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import cn.pelrezo.zomcomreport.model.common_class.DateModel;

import java.io.Serializable;

public class MemberAllReportData implements Serializable{
    private String id;
    private String member_id;
    private String name;
    private String tj_hospital;
    private String tj_date;
    private String upload_date;
    private String if_readed;
    private String relationship;
    private String parent_id;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getTj_hospital() {
        return tj_hospital;
    }

    public void setTj_hospital(String tj_hospital) {
        this.tj_hospital = tj_hospital;
    }

    public String getTj_date() {
        return tj_date;
    }

    public void setTj_date(String tj_date) {
        this.tj_date = tj_date;
    }

    public String getUpload_date() {
        return upload_date;
    }

    public void setUpload_date(String upload_date) {
        this.upload_date = upload_date;
    }

    public String getIf_readed() {
        return if_readed;
    }

    public void setIf_readed(String if_readed) {
        this.if_readed = if_readed;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Null and empty both become an empty string; any other value is read as seconds and
     * multiplied by 1000 to get milliseconds, e.g. "1500000000" becomes 1500000000000 before
     * formatting. Text that is not a whole number makes Long.parseLong throw
     * NumberFormatException, and if tj_date is the bad value, upload_date is left unchanged.
     */
    public void changeDateToStr() {
        if(tj_date != null) {
            if(tj_date.length() > 0) {
                tj_date = DateModel.getStringDate(Long.parseLong(tj_date) * 1000);
            }else {
                tj_date = "";
            }
        }else {
            tj_date = "";
        }
        if(upload_date != null) {
            if(upload_date.length() > 0) {
                upload_date = DateModel.getStringDate(Long.parseLong(upload_date) * 1000);
            }else {
                upload_date = "";
            }
        }else {
            upload_date = "";
        }
    }

}
