/*
 * Splits the Alipay SDK's payment result string into resultStatus, memo and result. Each field
 * stays null when rawResult is empty or its key is missing.
 */
package cn.pelrezo.zomcomreport.model.pay.zhifubao;

import android.text.TextUtils;

/**
 * 支付宝支付结果: 解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={value} 中的value;value可含';',以"};"或末尾的"}"结束
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // A key matches only at the very start or right after a ';', so text that merely ends in
        // the key name is not taken.
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        if (start > 0) {
            // Step past the ';' so start points at the key.
            start++;
        }
        start += prefix.length();
        // The value ends at the first "};" or, failing that, the last '}'. For
        // "resultStatus={x};memo={};result={a;b}", memo gives "" and result gives "a;b".
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
