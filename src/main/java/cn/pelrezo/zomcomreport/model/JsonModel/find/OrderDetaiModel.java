/*
 * Reads an order's number and total from a JSON object into two strings, and lets either be
 * replaced later.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

import com.alibaba.fastjson.JSONObject;

/**
 * Pay/built_idp_order 返回的订单: 订单号orderno,金额total
 */
public class OrderDetaiModel {
    private String orderId;
    private String orderPrice;

    public OrderDetaiModel(JSONObject jsonObject) {
        // Both values are read as strings, so a numeric total such as 12.5 becomes "12.5", and a
        // missing key gives null.
        orderId = jsonObject.getString("orderno");
        orderPrice = jsonObject.getString("total");
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }
}
