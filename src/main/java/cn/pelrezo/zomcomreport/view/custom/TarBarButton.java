/*
 * Builds one tab-bar button from XML attributes: an icon drawable, a title and a title colour. The
 * icon sits at the top, centred horizontally, and the title is centred below it. The child views
 * are exposed so TabBarView can swap the icon and text colour when the selection changes.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.layout.TouchRelativ;

public class TarBarButton extends TouchRelativ {

	private ImageView imageView;
	private TextView textView;
	
	public TarBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The indices are positions in the generated R.styleable.TabBarButton array, not attribute
		// ids; they must match the order of that array.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBarButton);
		// If the attribute is absent this is null, and the image view then shows no drawable.
		Drawable imageviewSide = typedArray.getDrawable(0);
		typedArray.getDimension(1, getResources().getDimension(R.dimen.tabbar_button_text_size));
		String textTitle = typedArray.getString(2);
		int textColor = typedArray.getColor(3, getResources().getColor(R.color.secondary_color));
		// Recycled after the last read; the typed array must not be touched after this.
		typedArray.recycle();
		
		imageView = new ImageView(context);
		imageView.setImageDrawable(imageviewSide);
		// The id lets the title's BELOW rule refer to this icon within the same parent.
		imageView.setId(R.id.bottom_image);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				  getResources().getDimensionPixelSize(R.dimen.tabar_button_image_size),
				  getResources().getDimensionPixelSize(R.dimen.tabar_button_image_size));
		// RelativeLayout.TRUE switches the verb rule on.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The top margin pushes the icon down from the button's top edge.
		params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.tab_image_mar_top), 0, 0);
		addView(imageView, params);
		
		textView = new TextView(context);
		textView.setText(textTitle);
		textView.setTextColor(textColor);
		// The text size is a fixed 14 scaled pixels whatever the attributes say.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// This depends on the icon's id being set before layout; without it the title would not be
		// placed under the icon.
		params2.addRule(RelativeLayout.BELOW, R.id.bottom_image);
		params2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.tab_image_text_space), 0, 0);
		addView(textView, params2);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Only the field changes; the view added in the constructor stays on screen.
	 */
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

}
