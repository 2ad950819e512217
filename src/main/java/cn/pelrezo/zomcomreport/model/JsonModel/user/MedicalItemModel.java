/*
 * Holds one measured item as eight strings: a status and its description, the item name, a result,
 * three further text fields, and two ids whose names match the esys_id of the system model and the
 * jbfl_id of the review model. Nothing is parsed or validated here, so any numeric use of the
 * result has to convert it where it is read.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

public class MedicalItemModel {
    private String status;
    private String status_ms;
    private String item_name;
    private String esys_id;
    private String res;
    private String ckfwsm;
    private String util;
    private String jbfl_id;

    public String getJbfl_id() {
        return jbfl_id;
    }

    public void setJbfl_id(String jbfl_id) {
        this.jbfl_id = jbfl_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getStatus_ms() {
        return status_ms;
    }

    public void setStatus_ms(String status_ms) {
        this.status_ms = status_ms;
    }

    public String getUtil() {
        return util;
    }

    public void setUtil(String util) {
        this.util = util;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEsys_id() {
        return esys_id;
    }

    public void setEsys_id(String esys_id) {
        this.esys_id = esys_id;
    }

    public String getCkfwsm() {
        return ckfwsm;
    }

    public void setCkfwsm(String ckfwsm) {
        this.ckfwsm = ckfwsm;
    }
}
