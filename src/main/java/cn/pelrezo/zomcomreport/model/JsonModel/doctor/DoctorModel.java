/*
 * Holds a parsed doctor-list response: a state string and a list of DoctorModelData that starts
 * empty.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表: {state, data:[DoctorModelData]}
 */
public class DoctorModel {
    private String state;
    private List<DoctorModelData> data = new ArrayList<DoctorModelData>();

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<DoctorModelData> getData() {
        return data;
    }

    public void setData(List<DoctorModelData> data) {
        // A null list becomes an empty one, so getData never returns null.
        this.data = data != null ? data : new ArrayList<DoctorModelData>();
    }
}
