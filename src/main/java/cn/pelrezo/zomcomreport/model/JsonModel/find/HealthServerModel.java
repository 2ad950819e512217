/*
 * Turns one service entry from a fastjson object into six string fields. It implements
 * Serializable, and because it holds only strings, the whole object can be serialized. Getters and
 * setters read and replace the values without conversion.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 健康服务内容
 */

public class HealthServerModel  implements Serializable{
    private String sid;
    private String serverName;
    private String describe;
    private String price;//价格
    private String fwFlag;//fw_flag
    private String frequencies;//次数


    /**
     * Three keys differ from their field names: s_id goes to sid, servername to serverName and fee
     * to price, while the others match. A missing key leaves its field null rather than failing.
     */
    public HealthServerModel(JSONObject jsonObject) {
        sid = jsonObject.getString("s_id");
        serverName = jsonObject.getString("servername");
        describe = jsonObject.getString("describe");
        price = jsonObject.getString("fee");
        fwFlag = jsonObject.getString("fw_flag");
        frequencies = jsonObject.getString("frequencies");
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFwFlag() {
        return fwFlag;
    }

    public void setFwFlag(String fwFlag) {
        this.fwFlag = fwFlag;
    }

    public String getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(String frequencies) {
        this.frequencies = frequencies;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

}
