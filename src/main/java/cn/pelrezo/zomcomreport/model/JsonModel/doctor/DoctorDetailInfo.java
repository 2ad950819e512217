/*
 * Plain holder for one doctor's detail fields, all strings. It has only the implicit no-argument
 * constructor and does no JSON parsing, so every field stays null until its setter is called.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.doctor;

public class DoctorDetailInfo {

    /**
     * Property names keep the underscore form (h_img, good_at, zx_num), and the accessors follow
     * them exactly, for example getH_img and setZx_num, so code that fills this class must use
     * these spellings.
     */
    private String id;
    private String name;
    private String gender;
    private String appellation;
    private String h_img;
    private String good_at;
    private String zx_num;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getH_img() {
        return h_img;
    }

    public void setH_img(String h_img) {
        this.h_img = h_img;
    }

    public String getGood_at() {
        return good_at;
    }

    public void setGood_at(String good_at) {
        this.good_at = good_at;
    }

    public String getZx_num() {
        return zx_num;
    }

    public void setZx_num(String zx_num) {
        this.zx_num = zx_num;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
