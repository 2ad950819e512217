/*
 * Holds one review entry: an id, a name, two further ids, a score and two text summaries, all as
 * strings, plus the list of item models filed under it. Like the other models here it is filled
 * only through setters, and the score stays text, so callers must parse it when they need a
 * number.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import java.util.List;

public class MedicalReviewModel {
    private String id;
    private String name;
    private String jbfl_id;
    private String zjmb_id;
    private String tj_score;
    private String zjmb_str;
    private String xm_zj_str;
    /**
     * Starts null until set; each item in it carries its own jbfl_id, and nothing here checks that
     * value against this entry's jbfl_id.
     */
    private List<MedicalItemModel> jbfl_items;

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

    public String getJbfl_id() {
        return jbfl_id;
    }

    public void setJbfl_id(String jbfl_id) {
        this.jbfl_id = jbfl_id;
    }

    public String getZjmb_id() {
        return zjmb_id;
    }

    public void setZjmb_id(String zjmb_id) {
        this.zjmb_id = zjmb_id;
    }

    public String getTj_score() {
        return tj_score;
    }

    public void setTj_score(String tj_score) {
        this.tj_score = tj_score;
    }

    public String getZjmb_str() {
        return zjmb_str;
    }

    public void setZjmb_str(String zjmb_str) {
        this.zjmb_str = zjmb_str;
    }

    public String getXm_zj_str() {
        return xm_zj_str;
    }

    public void setXm_zj_str(String xm_zj_str) {
        this.xm_zj_str = xm_zj_str;
    }

    public List<MedicalItemModel> getJbfl_items() {
        return jbfl_items;
    }

    public void setJbfl_items(List<MedicalItemModel> jbfl_items) {
        this.jbfl_items = jbfl_items;
    }
}
