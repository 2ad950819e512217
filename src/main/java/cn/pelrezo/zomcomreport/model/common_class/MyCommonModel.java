package cn.pelrezo.zomcomreport.model.common_class;

import android.util.Log;

import cc.cloudist.acplibrary.ACProgressFlower;

import cn.pelrezo.zomcomreport.activity.associated_report.MedicalInstitutionActivity;
import cn.pelrezo.zomcomreport.activity.associated_report.StartAssociatedActivity;
import cn.pelrezo.zomcomreport.activity.consult.ConsultDetailActivity;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.activity.consult.ReportReadActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorDetailActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorListActivity;
import cn.pelrezo.zomcomreport.activity.family_member.AddMemberActivity;
import cn.pelrezo.zomcomreport.activity.family_member.EditMemberActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.login.RegisterActivity;
import cn.pelrezo.zomcomreport.activity.message.MessageListActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.AlreadyReadActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.InfoEditActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MedicalRecordsActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.activity.user_center.FeedBackActivity;
import cn.pelrezo.zomcomreport.activity.user_center.ModifyMeActivity;
import cn.pelrezo.zomcomreport.activity.user_center.UserConsultActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.login.TokenModel;
import cn.pelrezo.zomcomreport.model.system_class.MyApplication;
import cn.pelrezo.zomcomreport.view.fragment.HomeFragment;
import cn.pelrezo.zomcomreport.view.fragment.MeFragment;
import cn.pelrezo.zomcomreport.view.fragment.UpReoprtFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class MyCommonModel {
    private static   Object methodObject;
    private static   String methodFlag;

    /**
     * 获取token模块
     */
    public static void getToken(String methodFlag, final Object methodObject, final ACProgressFlower dialog){
        MyCommonModel.methodObject=methodObject;
        MyCommonModel.methodFlag=methodFlag;
        //进行申请token操作
        String netWorkStr = "https://api.report.example/Index/getToken?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
        StringRequest stringRequest= new StringRequest(Request.Method.GET, netWorkStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final TokenModel tokenModel = JSON.parseObject(response, TokenModel.class);
                Log.i("zhuge_network",response);
                //判断返回结构数据
                if(tokenModel.getState()==null){
                    //返回异常
                }else{
                    if(tokenModel.getState().equals("0")){//情况正常
                        //将token存储于本地
                        SharePrefUtil.writeToken(tokenModel.getData().getToken());
                        SharePrefUtil.writeTimesTamp(tokenModel.getData().getTimestamp());

                        revisit();
                    }else{
                        //获取token错误
                        dialog.cancel();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //获取token失败
                dialog.cancel();
            }
        });
        //将请求加入
        MyApplication.getRequestQueue().add(stringRequest);


    }

    //token获取成功后按方法标志回到发起请求的对象
    private static void revisit() {
        if (methodFlag.equals(MethodStr.METHOD_REGISTERACTIVITY_GET_CODE)) {
            final RegisterActivity registerActivity=(RegisterActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_LOGINACTIVITY_LOGIN)) {
            final LoginActivity loginActivity=(LoginActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_HOMEFRAGMENT_GET_RECOM_DOCTOR)) {
            final HomeFragment homeFragment=(HomeFragment)methodObject;
            homeFragment.sendRequest();
        }else if (methodFlag.equals(MethodStr.METHOD_UPREPORTFRAGMENT_GET_RECOM_DOCTOR)) {
            final UpReoprtFragment reoprtFragment=(UpReoprtFragment)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MEFRAGMENT_GET_UNREAD_CONSULT)) {
            final MeFragment meFragment=(MeFragment)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MEDICALRECORDSACTIVITY_SUBMIT)) {
            final MedicalRecordsActivity medicalRecordsActivity=(MedicalRecordsActivity)methodObject;
            medicalRecordsActivity.submitAction(false);
        } else if (methodFlag.equals(MethodStr.METHOD_HOMEFRAGMENT_GET_MEMBER_LIST)) {
            final HomeFragment homeFragment=(HomeFragment)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MEMBERALLREPORTACTIVITY_GET_MEMBER_REPORT)) {
            final MemberAllReportActivity memberAllReportActivity=(MemberAllReportActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_REPORTDETAILACTIVITY_GET_DETAIL_REPORT)) {
            final ReportDetailActivity reportDetailActivity=(ReportDetailActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_ALREADYREADACTIVITY_GET_ALREADY_REPORT)) {
            final AlreadyReadActivity alreadyReadActivity=(AlreadyReadActivity)methodObject;
        } else if (methodFlag.equals(MethodStr.METHOD_MEDICALINSTITUTION_GET_HOSPITAL)) {
            final MedicalInstitutionActivity medicalInstitutionActivity=(MedicalInstitutionActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MEDICALINSTITUTION_GET_INSTITUTION)) {
            final MedicalInstitutionActivity medicalInstitutionActivity=(MedicalInstitutionActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_STARTASSOCITATEACTIVITY_ASSOCIATE)) {
            final StartAssociatedActivity startAssociatedActivity=(StartAssociatedActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_INFOEDITACTIVITY_GET_MEMBER)) {
            final InfoEditActivity infoEditActivity=(InfoEditActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_HOMEACTIVITY_GET_MEMBER)) {
            final HomeActivity homeActivity=(HomeActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MESSAGELISTACTIVITY_GET_MESSAGE)) {
            final MessageListActivity messageListActivity=(MessageListActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MESSAGELISTACTIVITY_DELETE_MESSAGE)) {
            final MessageListActivity messageListActivity=(MessageListActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_EDITMEMBERACTIVITY_EDIT_MEMBER)) {
            final EditMemberActivity editMemberActivity=(EditMemberActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_MODIFYINFOACTIVITY_MODIFY_INFO)) {
            final ModifyMeActivity modifyMeActivity=(ModifyMeActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_ADDMEMBERACTIVITY_ADD_MEMBER)) {
            final AddMemberActivity addMemberActivity=(AddMemberActivity)methodObject;
            addMemberActivity.addMember(false);
        }else if (methodFlag.equals(MethodStr.METHOD_FEEDBACKACTIVITY_FEEDBACK)) {
            final FeedBackActivity feedBackActivity=(FeedBackActivity)methodObject;
        } else if (methodFlag.equals(MethodStr.METHOD_CONSULTACTIVITY_PICTURE_TEXT)) {
            final UserConsultActivity userConsultActivity=(UserConsultActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_REPORTREADACTIVITY_GET_UNREAD)) {
            final ReportReadActivity readActivity=(ReportReadActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_FREECONSULTACTIVITY_SUBMIT)) {
            final FreeConsultActivity freeConsultActivity=(FreeConsultActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_REPORTREADACTIVITY_SUBMIT)) {
            final ReportReadActivity reportReadActivity=(ReportReadActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_CONSULTDETAILACTIVITY_GET_ANSWER)) {
            final ConsultDetailActivity consultDetailActivity=(ConsultDetailActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_CONSULTDETAILACTIVITY_SEND_MESSAGE)) {
            final ConsultDetailActivity consultDetailActivity=(ConsultDetailActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_DOCTORLSITACTIVITY_GET_DOCTOR)) {
            final DoctorListActivity doctorListActivity=(DoctorListActivity)methodObject;
        }else if (methodFlag.equals(MethodStr.METHOD_DOCTORDETAILACTIVITY_GET_DETAIL)) {
            final DoctorDetailActivity doctorDetailActivity=(DoctorDetailActivity)methodObject;
        }
    }
}
