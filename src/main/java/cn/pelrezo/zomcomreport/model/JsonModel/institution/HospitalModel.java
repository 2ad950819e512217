/*
 * Holds one hospital entry read from a fastjson object: an id and a title, plus a province id and
 * name and a city id and name, all kept as strings. The constructor copies each value by its fixed
 * key, and the setters let code replace any of them afterwards.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.institution;

import com.alibaba.fastjson.JSONObject;

public class HospitalModel {
    private String id;
    private String title;
    private String ut_sheng_id;
    private String province;
    private String ut_shi_id;
    private String city;


    /**
     * Reads each field by its exact key; fastjson's getString gives null for an absent key, so a
     * partial object yields a model with null fields rather than an error.
     */
    public HospitalModel(JSONObject jsonObject) {
        id = jsonObject.getString("id");
        title = jsonObject.getString("title");
        ut_sheng_id = jsonObject.getString("ut_sheng_id");
        province = jsonObject.getString("province");
        ut_shi_id = jsonObject.getString("ut_shi_id");
        city = jsonObject.getString("city");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUt_sheng_id() {
        return ut_sheng_id;
    }

    public void setUt_sheng_id(String ut_sheng_id) {
        this.ut_sheng_id = ut_sheng_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getUt_shi_id() {
        return ut_shi_id;
    }

    public void setUt_shi_id(String ut_shi_id) {
        this.ut_shi_id = ut_shi_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
