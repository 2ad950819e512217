/*
 * Builds a HospitalModel from the same JSON object and adds nothing of its own.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.institution;

import com.alibaba.fastjson.JSONObject;

/**
 * 医联体机构;与医院同样的键(id, title),只是不分省市
 */
public class InstitutionModel extends HospitalModel {

    public InstitutionModel(JSONObject jsonObject) {
        super(jsonObject);
    }
}
