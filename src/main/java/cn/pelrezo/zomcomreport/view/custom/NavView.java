/*
 * Builds a navigation bar from XML attributes over the main color background. It has a left back
 * area, a centered title text and image, and a right area that can hold a bordered text, an image
 * and an unread badge. The constructor reads the NavView styleable, creates every child in code,
 * and sets visibility from the hidden flags. Taps on the transparent left and right buttons go to
 * the NavOnClick listener set through setOnClick. setRightText and getUnreadImage let callers
 * change the right area after construction.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.button.BaseButton;

public class NavView extends RelativeLayout {

    private FrameLayout leftFrame,rightFrame;
    private TextView middleTextview,rightTextview;
    private ImageView leftImage,navRightImage,navMiddleImage,unreadImage;
    private BaseButton leftButton,rightButton;
    /**
     * Read on every left or right tap, so it should be set through setOnClick before the bar can
     * be tapped.
     */
    private NavOnClick navOnClick;
    private EditText middleEdit;
    public void setOnClick(NavOnClick navOnClick){
        this.navOnClick=navOnClick;
    }
    public TextView getRightTextview(){
        return this.rightTextview;
    }
    public void setRightTextview(TextView rightTextview){
        this.rightTextview=rightTextview;
    }
    public FrameLayout getRightFrame(){
        return this.rightFrame;
    }
    public void setRightFrame(FrameLayout rightFrame){
        this.rightFrame=rightFrame;
    }
    public FrameLayout getLeftFrame(){
        return this.leftFrame;
    }
    public void setLeftFrame(FrameLayout leftFrame){
        this.leftFrame=leftFrame;
    }
    public NavView(Context context,AttributeSet attrs) {
        super(context,attrs);
        // Styleable positions: 0 middle image, 1 right image, 2 left hidden, 3 middle image
        // hidden, 4 right hidden, 5 title, 6 title color, 7 title size, 8 title hidden, 9 right
        // text, 10 right text size.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.NavView);
        Drawable middleImage=typedArray.getDrawable(0);
        Drawable rightImage=typedArray.getDrawable(1);
        Boolean leftHiden=typedArray.getBoolean(2, false);
        Boolean middleHiden=typedArray.getBoolean(3, false);
        Boolean rightHiden=typedArray.getBoolean(4, false);
        Boolean middleTextHiden=typedArray.getBoolean(8, false);

        String middleText=typedArray.getString(5);
        String rightText=typedArray.getString(9);

        // Both text sizes default to nav dimens. getDimension yields pixels, which matches the
        // COMPLEX_UNIT_PX used when the sizes are applied.
        float middleTextSize=typedArray.getDimension(7, getResources().getDimensionPixelSize(R.dimen.nav_middle_text_size));
        int middleColor=typedArray.getColor(6,getResources().getColor(R.color.white));

        float rightTextSize=typedArray.getDimension(10, getResources().getDimensionPixelSize(R.dimen.nav_right_textsize));


        // Recycled only after the last attribute read, because the array must not be used
        // afterwards.
        typedArray.recycle();
        leftFrame=new FrameLayout(context);
        // The left area is a square, nav_height on each side, pinned to the left and vertically
        // centered.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams( getResources().getDimensionPixelSize(R.dimen.nav_height), getResources().getDimensionPixelSize(R.dimen.nav_height));
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.nav_left_margin), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(leftFrame,layoutParams);
        // The button fills the whole frame with a clear background, so the entire square is
        // tappable. The back image added after it draws on top, but an ImageView is not clickable
        // by default and leaves the touch to the button.
        leftButton=new BaseButton(context);
        leftButton.setBackgroundResource(R.color.clear);
        FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity= Gravity.CENTER;
        leftFrame.addView(leftButton,frameLayoutParams);
        leftImage=new ImageView(context);
        leftImage.setImageResource(R.drawable.back);
        FrameLayout.LayoutParams frameLayoutParamsSecond=new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.back_width),getResources().getDimensionPixelSize(
                R.dimen.back_height));
        frameLayoutParamsSecond.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        frameLayoutParamsSecond.setMargins(getResources().getDimensionPixelSize(
                R.dimen.nav_content_margin), 0, 0, 0);
        leftFrame.addView(leftImage, frameLayoutParamsSecond);

        // The title text and the middle image are both centered in the bar and overlap; the two
        // middle hidden flags decide which of them shows.
        middleTextview=new TextView(context);
        middleTextview.setText(middleText);
        middleTextview.setTextColor(middleColor);
        middleTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        RelativeLayout.LayoutParams layoutParamsFourth = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFourth.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(middleTextview, layoutParamsFourth);

        navMiddleImage=new ImageView(context);
        navMiddleImage.setImageDrawable(middleImage);
        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(navMiddleImage,layoutParamsImage);

        rightFrame=new FrameLayout(context);
        // The right area is nav_height wide and spans the bar's full height, pinned to the right
        // edge.
        RelativeLayout.LayoutParams layoutParamsThird = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.nav_height), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsThird.setMargins(0, 0, getResources().getDimensionPixelSize(
                R.dimen.nav_right_margin), 0);
        layoutParamsThird.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsThird.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(rightFrame, layoutParamsThird);
        // Like the left button, this one fills its frame with a clear background and sits under
        // the text and images added after it.
        rightButton=new BaseButton(context);
        FrameLayout.LayoutParams frameLayoutParams2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayoutParams2.gravity= Gravity.CENTER;
        rightButton.setBackgroundResource(R.color.clear);
        rightFrame.addView(rightButton,frameLayoutParams2);

        rightTextview=new TextView(context);
        FrameLayout.LayoutParams frameLayoutParamsThird=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParamsThird.gravity= Gravity.CENTER;
        rightTextview.setBackgroundResource(R.drawable.nav_right_border);
        rightTextview.setText(rightText);
        rightTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightTextview.setTextColor(0XFFFFFFFF);
        rightTextview.setGravity(Gravity.CENTER);
        rightTextview.setPadding(getResources().getDimensionPixelSize(R.dimen.nav_right_left_pad), getResources().getDimensionPixelSize(R.dimen.nav_top_bottom_pad),
                getResources().getDimensionPixelSize(R.dimen.nav_right_left_pad), getResources().getDimensionPixelSize(R.dimen.nav_top_bottom_pad));
        rightFrame.addView(rightTextview,frameLayoutParamsThird);
        // With no right text attribute, the bordered text stays gone until setRightText is called.
        if(rightText==null){
            rightTextview.setVisibility(GONE);
        }

        navRightImage=new ImageView(context);
        FrameLayout.LayoutParams frameLayoutParamsFifthly = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParamsFifthly.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        frameLayoutParamsFifthly.setMargins(0, 0, getResources().getDimensionPixelSize(
                R.dimen.nav_content_margin), 0);
        navRightImage.setImageDrawable(rightImage);
        rightFrame.addView(navRightImage, frameLayoutParamsFifthly);

        // The unread badge starts GONE, pinned to the top right of the right area with its own
        // margins. Callers show it through getUnreadImage.
        unreadImage=new ImageView(context);
        unreadImage.setImageResource(R.drawable.unread_flag);
        unreadImage.setVisibility(GONE);
        FrameLayout.LayoutParams frameLayoutParamsFifthly1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParamsFifthly1.gravity = Gravity.RIGHT;
        frameLayoutParamsFifthly1.setMargins(0, getResources().getDimensionPixelSize(
                R.dimen.unread_margin_top), getResources().getDimensionPixelSize(
                R.dimen.unread_margin_right),0);
        rightFrame.addView(unreadImage,frameLayoutParamsFifthly1);


        this.setBackgroundResource(R.color.main_color);
        // Each hidden flag defaults to false, so a part shows unless its attribute is true.
        // middleHiden affects only the middle image, and middleTextHiden affects only the title.
        if(leftHiden){
            leftFrame.setVisibility(GONE);
        }else {
            leftFrame.setVisibility(VISIBLE);
        }
        if(middleHiden){
            navMiddleImage.setVisibility(GONE);
        }else {
            navMiddleImage.setVisibility(VISIBLE);
        }
        if(rightHiden){
            rightFrame.setVisibility(GONE);
        }else {
            rightFrame.setVisibility(VISIBLE);
        }
        if(middleTextHiden){
            middleTextview.setVisibility(GONE);
        }else {
            middleTextview.setVisibility(VISIBLE);
        }
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navOnClick.leftOnClick();

            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navOnClick.rightOnClick();
            }
        });
    }
    public void setMiddleTitle(String text){
        middleTextview.setText(text);
    }
    /**
     * Shows both the right area and its text, even if rightHiden or a missing right text hid them
     * at construction.
     */
    public void setRightText(String title){
        rightFrame.setVisibility(VISIBLE);
        rightTextview.setVisibility(VISIBLE);
        rightTextview.setText(title);
    }
    /**
     * Callback for the two side buttons, invoked from their click listeners on the UI thread.
     */
    public interface NavOnClick {
        void leftOnClick();

        void rightOnClick();
    }

    public ImageView getUnreadImage() {
        return unreadImage;
    }

    public void setUnreadImage(ImageView unreadImage) {
        this.unreadImage = unreadImage;
    }
}
