/*
 * Builds one horizontal row from XML attributes: a leading icon, a label that takes the spare
 * width, a value text, and a trailing indicator icon, all on a white background. The constructor
 * reads the MeItemView styleable once and recycles it. It then creates the four children and adds
 * them in left-to-right order. Afterwards, callers reach the children through the getters, or swap
 * the indicator image with changeSkip.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchLiner;

public class MeItemView extends TouchLiner {
    private ImageView imageView,skipItem;
    private TextView  textView,contentTextView;
    public MeItemView(Context context,AttributeSet attrs) {
        super(context,attrs);
        // Attributes are read by their position in the styleable: 0 icon, 1 label, 2 indicator, 3
        // value text, 4 value color. The order of entries in the styleable declaration must match
        // these indexes.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MeItemView);
        Drawable image=typedArray.getDrawable(0);
        Drawable skip=typedArray.getDrawable(2);
        String text=typedArray.getString(1);
        String contentText=typedArray.getString(3);
        // When the value color attribute is absent, it falls back to the black color resource.
        int contentColor=typedArray.getColor(4,getResources().getColor(R.color.black));
        // Recycled only after every attribute has been read, because the array must not be used
        // once recycled.
        typedArray.recycle();
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setBackgroundResource(R.color.white);

        imageView=new ImageView(context);
        imageView.setImageDrawable(image);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.item_pading_left),0,0,0);
        this.addView(imageView,layoutParams);

        textView=new TextView(context);
        textView.setText(text);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX. Passing
        // it as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.item_main_text_size));
        textView.setTextColor(0xFF333E48);
        // Weight 1 lets the label absorb all leftover width, which pushes the value text and
        // indicator to the right edge.
        layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.item_image_text_space),0,0,0);
        this.addView(textView,layoutParams);

        contentTextView=new TextView(context);
        contentTextView.setText(contentText);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.item_main_text_size));
        contentTextView.setTextColor(contentColor);

        layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin reuses the icon-to-text spacing to separate the value text from the
        // indicator.
        layoutParams.setMargins(0,0,getResources().getDimensionPixelSize(R.dimen.item_image_text_space),0);
        this.addView(contentTextView,layoutParams);

        skipItem=new ImageView(context);
        skipItem.setImageDrawable(skip);
        layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The last margin keeps the indicator off the row's right edge.
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.item_skip_marringht), 0);
        this.addView(skipItem,layoutParams);

    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageView getSkipItem() {
        return skipItem;
    }

    public void setSkipItem(ImageView skipItem) {
        this.skipItem = skipItem;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public void setContentTextView(TextView contentTextView) {
        this.contentTextView = contentTextView;
    }

    /**
     * Replaces the drawable that came from the indicator attribute. After either call the row
     * shows unread_skip for true or item_skip for false, whatever the XML set.
     */
    public void changeSkip(boolean unread){
        if(unread){
            skipItem.setImageResource(R.drawable.unread_skip);
        }else {
            skipItem.setImageResource(R.drawable.item_skip);
        }
    }

}
