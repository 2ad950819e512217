/*
 * Builds one history record from a fastjson object. It URL-decodes the subject and introduction as
 * UTF-8 and personalizes the introduction with the user name and a gendered honorific read through
 * SharePrefUtil.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

import android.content.Context;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HistoryRecordModel {

    private String recordId;
    private String recordName;
    private String recordContent;
    private String recordUrl;

    public HistoryRecordModel( Context context,JSONObject jsonObject) {
        recordId = jsonObject.getString("id");
        // Only UnsupportedEncodingException is caught, and Java always supports UTF-8. If it were
        // thrown, recordId would already be set, and the fields after the failing statement would
        // stay null.
        try {
            recordName = URLDecoder.decode(jsonObject.getString("subject"),"UTF-8");
            // Replaces each literal "{NAME}{GENDER}" pair, not a lone "{NAME}", with the user name
            // plus 先生 when the stored sex equals R.string.man, otherwise 女士; name "Chen" with a
            // matching sex gives "Chen先生".
            recordContent = URLDecoder.decode(jsonObject.getString("introduction"),"UTF-8").replace("{NAME}{GENDER}",SharePrefUtil.readUserName()+(SharePrefUtil.readUserSex().equals(context.getString(R.string.man))?"先生":"女士"));
            recordUrl = jsonObject.getString("url");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordContent() {
        return recordContent;
    }

    public void setRecordContent(String recordContent) {
        this.recordContent = recordContent;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }
}
