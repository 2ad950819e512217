package cn.pelrezo.zomcomreport.model.common_class;

import android.content.Context;
import android.util.Log;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.message.MessageModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtil {
    private static final String DBG = "dbg";

    /**
     * @return 键unread为未读消息，键all为全部消息
     */
    public static Map<String,List<MessageModel>> getAllMessage(Context context,JSONObject response){
        List<MessageModel> unreadModels=new ArrayList<MessageModel>();
        List<MessageModel> allModels=new ArrayList<MessageModel>();
        JSONObject jsonDataObject=response.getJSONObject(context.getString(R.string.data));
        JSONArray jsonObjectArray=jsonDataObject.getJSONArray("noview_message");
        if(!SharePrefUtil.readAppMessage()){
            if(SharePrefUtil.readAppIntroRead()){//软件引导已读 放入已读
                allModels.add(creatIntroduceMessage());
            }else{//软件引导放入未读
                unreadModels.add(creatIntroduceMessage());
            }
        }
        //将未读消息放入集合
        if(jsonObjectArray!=null){
            for (int j=0;j<jsonObjectArray.size();j++){
                JSONObject jsonObject = jsonObjectArray.getJSONObject(j);
                MessageModel messageModel=new MessageModel(jsonObject);
                messageModel.setFlag("0");
                unreadModels.add(messageModel);
            }
        }
        allModels.addAll(unreadModels);
        jsonObjectArray=jsonDataObject.getJSONArray("viewed_message");
        if(jsonObjectArray!=null){
            for (int j=0;j<jsonObjectArray.size();j++){
                JSONObject jsonObject = jsonObjectArray.getJSONObject(j);
                MessageModel messageModel=new MessageModel(jsonObject);
                messageModel.setFlag("1");
                allModels.add(messageModel);
            }
        }

        Map<String,List<MessageModel>> messages=new HashMap<>();
        messages.put("unread",unreadModels);
        messages.put("all",allModels);
        Log.i("zhugeUnread", String.valueOf(unreadModels.size()));
        Log.i("zhugeAll",String.valueOf(allModels.size()));
        return messages;
    }

    /**
     * 引导消息
     */
    private static MessageModel creatIntroduceMessage() {
        MessageModel model=new MessageModel();
        model.setId(DBG);
        model.setMessage_title("欢迎使用读报告~");
        model.setMessage("体检报告查询，解读,存储的健康管理神器");
        if (SharePrefUtil.readMessageTime()!=null){

            model.setCreate_date(SharePrefUtil.readMessageTime());
            model.setUpdate_date(SharePrefUtil.readMessageTime());
        }else {
            model.setCreate_date(DateModel.getCurrentTime("yyyy-MM-dd"));
            model.setUpdate_date(DateModel.getCurrentTime("yyyy-MM-dd"));
            SharePrefUtil.writeMessageTime(DateModel.getCurrentTime("yyyy-MM-dd"));
        }

        return model;
    }
}
