/*
 * Shows a doctor card with photo, name, consultation count, specialty and the advice text, and
 * reports taps on its consult button through DoctorAdviceListener. The photo comes from one of
 * three sources. An empty H_img gives the me_photo drawable. Otherwise a cached doctorPhoto.jpg
 * under LocalPathStr's SD path wins if it exists. Failing that, ImageLoad loads H_img at 200 by
 * 200 with me_photo passed in.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorDetailInfo;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.view.button.BaseButton;

import java.io.File;

/**
 * 医生建议
 */
public class DoctorAdvice extends FrameLayout implements View.OnClickListener {
    /**
     * Stays null until set; consult taps are ignored before then.
     */
    private DoctorAdviceListener doctorAdviceListener;

    public void setDoctorAdviceListener(DoctorAdviceListener doctorAdviceListener) {
        this.doctorAdviceListener = doctorAdviceListener;
    }

    public DoctorAdvice(Context context, DoctorDetailInfo doctorDetailInfo,
                        String sugged) {
        super(context);
        // Inflated without a parent, so the root layout params come from layoutParams when it is
        // added at the end.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_doctor_advice, null);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView doctorPhoto = (ImageView) linearLayout.findViewById(R.id.doctor_image);
        TextView doctorName = (TextView) linearLayout.findViewById(R.id.doctor_name);
        TextView doctorTalkCount = (TextView) linearLayout.findViewById(R.id.consult_count);
        TextView doctorSpecialGood = (TextView) linearLayout.findViewById(R.id.doctor_good);
        TextView doctorAdviceText = (TextView) linearLayout.findViewById(R.id.doctor_advice);
        BaseButton consultButton = (BaseButton) linearLayout.findViewById(R.id.consult_button);
        // The consult button is the only view given this listener, which is why onClick handles a
        // single id.
        consultButton.setOnClickListener(this);
        // H_img must be non-null here, since its length is read directly.
        if(doctorDetailInfo.getH_img().length() > 0){
            // The cached file takes priority over a network load even if H_img has since changed,
            // because only the file's existence is checked.
            if(new File(LocalPathStr.getSDPath(context,"/doctorPhoto.jpg")).exists()){
                Drawable drawable = Drawable.createFromPath(LocalPathStr.getSDPath(context,"/doctorPhoto.jpg"));
                doctorPhoto.setImageDrawable(drawable);
            }else {
                new ImageLoad(doctorPhoto, doctorDetailInfo.getH_img(), null, 0, 200, 200,R.drawable.me_photo,null).imageLoad();
            }
        }else {
            doctorPhoto.setImageResource(R.drawable.me_photo);
        }
        doctorTalkCount.setText(doctorDetailInfo.getZx_num());
        doctorName.setText(doctorDetailInfo.getName());
        doctorAdviceText.setText(sugged);
        doctorSpecialGood.setText(doctorDetailInfo.getGood_at());
        addView(linearLayout,layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Switching on the id keeps room for more clickable views; currently only consult_button
        // reaches this method.
        switch (view.getId()){
            case R.id.consult_button:
                if(doctorAdviceListener != null){
                    doctorAdviceListener.consult_doctor();
                }
                break;
        }
    }

    /**
     * Lets the host screen start a consultation when the button is tapped.
     */
    public interface DoctorAdviceListener{
        void consult_doctor();
    }
}
