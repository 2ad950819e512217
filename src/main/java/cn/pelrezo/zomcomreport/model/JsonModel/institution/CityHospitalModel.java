/*
 * Wraps the hospitals of one city. The list is stored by reference, so later changes made by the
 * caller also show here.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.institution;

import java.util.List;

/**
 * 一个城市的医院,城市名取第一家医院的city
 */
public class CityHospitalModel {
    private List<HospitalModel> hospitalModelList;

    public CityHospitalModel(List<HospitalModel> hospitalModelList) {
        this.hospitalModelList = hospitalModelList;
    }

    public List<HospitalModel> getHospitalModelList() {
        return hospitalModelList;
    }

    public void setHospitalModelList(List<HospitalModel> hospitalModelList) {
        this.hospitalModelList = hospitalModelList;
    }
}
