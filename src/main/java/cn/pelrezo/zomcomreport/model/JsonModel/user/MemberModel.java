/*
 * Holds the family-member list response. setData swaps a null argument for a new empty list, so
 * callers can loop over getData without a null check.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.user;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员列表: {state, data:[MemberModelData]}
 */
public class MemberModel {
    private String state;
    private List<MemberModelData> data = new ArrayList<MemberModelData>();

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<MemberModelData> getData() {
        return data;
    }

    public void setData(List<MemberModelData> data) {
        this.data = data != null ? data : new ArrayList<MemberModelData>();
    }
}
