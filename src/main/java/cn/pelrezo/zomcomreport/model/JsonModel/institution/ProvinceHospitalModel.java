/*
 * Groups the city-level hospital models of one province as a list; the constructor and the setter
 * keep the list reference they are given, so later changes to that list show through here.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.institution;

import java.util.List;

public class ProvinceHospitalModel {
    private List<CityHospitalModel> cityHospitalModelList;

    public ProvinceHospitalModel(List<CityHospitalModel> cityHospitalModelList) {
        this.cityHospitalModelList = cityHospitalModelList;
    }

    public List<CityHospitalModel> getCityHospitalModelList() {
        return cityHospitalModelList;
    }

    public void setCityHospitalModelList(List<CityHospitalModel> cityHospitalModelList) {
        this.cityHospitalModelList = cityHospitalModelList;
    }
}
