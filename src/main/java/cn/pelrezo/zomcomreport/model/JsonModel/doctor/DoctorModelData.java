/*
 * Plain string holder for one doctor's basic data, with no constructor logic or parsing; every
 * field is null until its setter runs.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.doctor;

/**
 * 单个基本医生数据内容
 */
public class DoctorModelData {

    /**
     * Four of the six fields carry the doc_ prefix, but name and hospital_name do not, and each
     * accessor follows its field's exact spelling, such as getHospital_name.
     */
    private String doc_id;
    private String name;
    private String doc_job;
    private String doc_depa;
    private String doc_head_img;

    private String hospital_name;

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_job() {
        return doc_job;
    }

    public void setDoc_job(String doc_job) {
        this.doc_job = doc_job;
    }

    public String getDoc_depa() {
        return doc_depa;
    }

    public void setDoc_depa(String doc_depa) {
        this.doc_depa = doc_depa;
    }

    public String getDoc_head_img() {
        return doc_head_img;
    }

    public void setDoc_head_img(String doc_head_img) {
        this.doc_head_img = doc_head_img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }
}
