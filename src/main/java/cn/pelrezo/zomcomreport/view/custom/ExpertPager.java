/*
 * One page of the expert carousel, laid out as a horizontal row of four equal-width slots. The
 * first four list entries become ExpertView cells, each tagged with its DoctorModelData. Any
 * remaining slots get blank Views with the same weight and margins, so cells stay the same width
 * when fewer than four doctors are given. Tapping a cell hands its tagged model to
 * ExpertPagerListener.expertClick.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorModelData;
import cn.pelrezo.zomcomreport.model.common_class.ImageLoad;

import java.util.List;

/**
 * 专家页，每页四个位置
 */
public class ExpertPager extends LinearLayout implements View.OnClickListener{
    private ExpertView firstExpert;
    private ExpertView secondExpert;
    private ExpertView thirldExpert;
    private ExpertView fourExpert;

    /**
     * Stays null until set; taps on experts are ignored before then.
     */
    private ExpertPagerListener expertPagerListener;

    public void setExpertPagerListener(ExpertPagerListener expertPagerListener) {
        this.expertPagerListener = expertPagerListener;
    }

    /**
     * doctorModelDatas must be non-null because initView reads its size; entries past index 3 are
     * never shown.
     */
    public ExpertPager(Context context,List<DoctorModelData> doctorModelDatas){
        super(context);
        initView(context,doctorModelDatas);
    }

    public ExpertView getFirstExpert() {
        return firstExpert;
    }

    public void setFirstExpert(ExpertView firstExpert) {
        this.firstExpert = firstExpert;
    }

    public ExpertView getSecondExpert() {
        return secondExpert;
    }

    public void setSecondExpert(ExpertView secondExpert) {
        this.secondExpert = secondExpert;
    }

    public ExpertView getThirldExpert() {
        return thirldExpert;
    }

    public void setThirldExpert(ExpertView thirldExpert) {
        this.thirldExpert = thirldExpert;
    }

    public ExpertView getFourExpert() {
        return fourExpert;
    }

    public void setFourExpert(ExpertView fourExpert) {
        this.fourExpert = fourExpert;
    }
    private void initView(Context context,List<DoctorModelData> doctorModelDatas){
        this.setOrientation(HORIZONTAL);
        // Example: with 2 doctors, slots 0 and 1 become ExpertViews and slots 2 and 3 become blank
        // Views.
        for(int i = 0 ;i < 4 ;i ++){
            if(i<doctorModelDatas.size()) {
                ExpertView expertView = new ExpertView(context);
                // A width of 0 with weight 1 splits the row width evenly among the four slots
                // after margins.
                LayoutParams layoutParams = new LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.expert_margin), 0, getResources().getDimensionPixelSize(R.dimen.expert_space), 0);
                expertView.setOnClickListener(this);
                addView(expertView, layoutParams);
                DoctorModelData doctorModelData = doctorModelDatas.get(i);
                // The tag carries the model to onClick, so no separate index-to-model lookup is
                // needed.
                expertView.setTag(doctorModelData);
                //加载网络图片
                if (doctorModelData.getDoc_head_img() != null && doctorModelData.getDoc_head_img().length() > 0) {
                    // substring(1) drops the first character of the stored path before joining it
                    // to the fixed image host. For example, "/a/b.jpg" becomes host + "a/b.jpg".
                    // me_photo is passed for both the placeholder and the error image.
                    ImageLoad.volleyImageLoad(expertView.getExpertHeader(),
                            "http://images.example"+doctorModelData.getDoc_head_img().substring(1),
                            R.drawable.me_photo, R.drawable.me_photo, 200, 200);
                } else {
                    expertView.getExpertHeader().setImageResource(R.drawable.me_photo);
                }
                expertView.getExpertName().setText(doctorModelData.getName());

                // A null or empty department both show the bracketed 全科 label, so the line is
                // never blank.
                if (doctorModelData.getDoc_depa() != null) {
                    if (doctorModelData.getDoc_depa().length() > 0) {
                        expertView.getExpert().setText("[" + doctorModelData.getDoc_depa() + "]");
                    } else {
                        expertView.getExpert().setText("[" + "全科" + "]");
                    }
                }else {
                    expertView.getExpert().setText("[" + "全科" + "]");
                }
            }else{

                // Filler slots get no tag and no click listener, so they never reach onClick.
                View view = new View(context);
                LayoutParams layoutParams = new LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.expert_margin), 0, getResources().getDimensionPixelSize(R.dimen.expert_space), 0);
                addView(view, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(expertPagerListener != null){
            // The cast holds because only ExpertView cells, each tagged with a DoctorModelData,
            // register this listener.
            expertPagerListener.expertClick((DoctorModelData) view.getTag());
        }
    }

    public interface ExpertPagerListener{
        void expertClick(DoctorModelData doctorModelData);
    }

}
