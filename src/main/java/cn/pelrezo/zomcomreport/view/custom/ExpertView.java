/*
 * A vertical clickable cell with a circular head image over a name line and a department line. The
 * fields are created here and exposed through getters, which ExpertPager uses to fill in the image
 * and text.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 专家栏目
 */
public class ExpertView extends TouchLiner {
    private CircleImageView expertHeader;
    private TextView expertName;
    private TextView expert;
    public ExpertView(Context context) {
        super(context);
        initView(context);
    }

    public CircleImageView getExpertHeader() {
        return expertHeader;
    }

    public void setExpertHeader(CircleImageView expertHeader) {
        this.expertHeader = expertHeader;
    }

    public TextView getExpertName() {
        return expertName;
    }

    public void setExpertName(TextView expertName) {
        this.expertName = expertName;
    }

    public TextView getExpert() {
        return expert;
    }

    public void setExpert(TextView expert) {
        this.expert = expert;
    }

    private void initView(Context context){
        // A weight sum of 10 against a single weight of 8 means the head frame gets 8/10 of the
        // height left after the two text lines. The other 2/10 stays empty below the text.
        this.setWeightSum(10);
        this.setOrientation(LinearLayout.VERTICAL);
        FrameLayout headerLayout = new FrameLayout(context);
        // A height of 0 with weight 8 lets the weight alone decide the head frame's height.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,8);
        addView(headerLayout,ll_params);
        expertHeader = new CircleImageView(context);
        // A clear background keeps only the circular image visible inside the frame.
        expertHeader.setBackgroundResource(R.color.clear);
        // Both dimensions use doctor_photo_height, so the photo is a square centred in its frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.doctor_photo_height),
                getResources().getDimensionPixelSize(R.dimen.doctor_photo_height));
        // Horizontal padding keeps the photo off the cell's edges when the cell is narrow.
        headerLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.report_count_padding), 0,
                getResources().getDimensionPixelSize(R.dimen.report_count_padding), 0);
        layoutParams.gravity = Gravity.CENTER;
        headerLayout.addView(expertHeader,layoutParams);

        expertName = new TextView(context);
        // Opaque blue-grey ARGB color at 13sp, so the name stands out from the department line.
        expertName.setTextColor(0xff0d668e);
        expertName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin separates the name from the photo frame above it.
        ll_params.setMargins(0,getResources().getDimensionPixelSize(R.dimen.doctor_photo_text_space),0,0);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(expertName,ll_params);
        expert = new TextView(context);
        // The department line is 12sp in the default text color, and ExpertPager fills it with a
        // bracketed department.
        expert.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(expert,ll_params);
    }
}
