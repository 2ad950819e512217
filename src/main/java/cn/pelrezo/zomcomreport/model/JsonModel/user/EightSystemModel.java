/*
 * Holds one body-system record: string fields for its ids, name, summary, an advice string and a
 * status, plus a list of item models attached to it. With no constructor besides the default one,
 * it is filled field by field through the setters, and every field stays null until set.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import java.util.List;

public class EightSystemModel {
    private String id;
    private String esys_id;
    private String system_name;
    private String summary;
    private String all_advise_str;
    private String status;
    /**
     * The item list starts null, not empty, so readers must check it before iterating.
     */
    private List<MedicalItemModel> yczb_items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEsys_id() {
        return esys_id;
    }

    public void setEsys_id(String esys_id) {
        this.esys_id = esys_id;
    }

    public String getSystem_name() {
        return system_name;
    }

    public void setSystem_name(String system_name) {
        this.system_name = system_name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAll_advise_str() {
        return all_advise_str;
    }

    public void setAll_advise_str(String all_advise_str) {
        this.all_advise_str = all_advise_str;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MedicalItemModel> getYczb_items() {
        return yczb_items;
    }

    public void setYczb_items(List<MedicalItemModel> yczb_items) {
        this.yczb_items = yczb_items;
    }
}
