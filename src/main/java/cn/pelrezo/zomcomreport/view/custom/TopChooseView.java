/*
 * Builds a horizontal selector of two or three equal-width tabs, each a button above a thin
 * underline, with vertical divider lines between tabs. Titles, colours, sizes, underline width and
 * height, and the tab count come from the TopChooseView styleable. A click first resets every tab
 * to main_text_color with its underline hidden, then gives the clicked tab main_color and a
 * visible underline, records its ButtonIndex, and calls the optional listener. At the start FIRST
 * is recorded and only the first underline shows, but the first title keeps its attribute colour
 * until a tab is clicked.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.view.button.BaseButton;

public class TopChooseView extends LinearLayout implements View.OnClickListener {

	private View firstLineView;
	private View secondLineView;
	/**
	 * thirldLineView and thirldButton stay null unless the third tab is built.
	 */
	private View thirldLineView;
	
	private BaseButton firstButton;
	private BaseButton secondButton;
	private BaseButton thirldButton;
	
	/**
	 * Records which tab was last selected by a click or setButtonIndex; it starts as FIRST.
	 */
	private ButtonIndex buttonIndex;
	private TopChooseOnClick topChooseOnClick;
	
	public void setTopChooseOnClick(TopChooseOnClick topChooseOnClick) {
		this.topChooseOnClick = topChooseOnClick;
	}
	
	public interface TopChooseOnClick {
		
		public void firstOnClick();
		
		public void secondOnClick();
		
		public void thirldOnClick();
		
	}
	
	@SuppressWarnings("deprecation")
	public TopChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.TopChooseView);
		// Only the value 3 adds a third tab; any other count, such as 1 or 4, gives two tabs.
		int chooseCount = attr.getInt(1, 2); /** 選項數,預設為2個 */
		// Used as the underline's weight inside a row whose weight sum is 10. The default of 10
		// fills the whole tab width, while 5 gives an underline half as wide, centred.
		int lineWidth = attr.getInt(0, 10); /** 設定線的權比,預設為10 */
		String firstTabTitle = attr.getString(4); /** 設定第一筆的標題 */
		int firstTabColor = attr.getColor(3, getResources().getColor(R.color.main_text_color)); /** 設定第一筆字體顏色 */
		// This default is rounded to whole pixels by getDimensionPixelSize; the second and third
		// sizes keep the fractional value from getDimension.
		float firstTabSize = attr.getDimension(2, getResources().getDimensionPixelSize(R.dimen.topChooseTextSize)); /** 設定字體大小 */
		String secondTabTitle = attr.getString(7); /** 設定第二筆的標題 */
		int secondTabColor = attr.getColor(6, getResources().getColor(R.color.main_text_color)); /** 設定第二筆字體顏色 */
		float secondTabSize = attr.getDimension(5, getResources().getDimension(R.dimen.topChooseTextSize)); /** 設定字體大小 */
		String thirldTabTitle = attr.getString(10); /** 設定第三筆的標題 */
		int thirldTabColor = attr.getColor(9, getResources().getColor(R.color.main_text_color)); /** 設定第三筆字體顏色 */
		float thirldTabSize = attr.getDimension(8, getResources().getDimension(R.dimen.topChooseTextSize)); /** 設定字體大小 */
		int lineColor = attr.getColor(11, getResources().getColor(R.color.main_color)); /** 設定底線色 */
		// Fixed pixel height of each underline row.
		int lineHeight = attr.getDimensionPixelSize(12, getResources().getDimensionPixelSize(R.dimen.topChooseLineHeight)); /** 底線高 */
		attr.recycle();
		
		this.buttonIndex = ButtonIndex.FIRST;
		
		this.setBackgroundResource(R.color.white);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		/** 第一筆選項 */
		LinearLayout firstLiner = new LinearLayout(context);
		firstLiner.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 makes the tabs share the space left after the dividers equally.
		addView(firstLiner, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		
		/** 選項的標題 */
		firstButton = new BaseButton(context);
		firstButton.setText(firstTabTitle);
		firstButton.setId(R.id.top_choose_first_button);
		firstButton.setTextColor(firstTabColor);
		// getDimension already returns pixels, so the size is set in raw pixels to avoid scaling
		// it twice.
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstTabSize);
		firstButton.setOnClickListener(this);
		firstButton.setBackgroundResource(R.color.clear);
		// Weight 1 inside the vertical column gives the button all the height left after the
		// underline row.
		firstLiner.addView(firstButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		/** 選項的底線選擇是否顯示 */
		LinearLayout firstLine = new LinearLayout(context);
		// The weight sum of 10 turns lineWidth into a share of the tab width measured in tenths.
		firstLine.setWeightSum(10f);
		firstLine.setGravity(Gravity.CENTER_HORIZONTAL);
		firstLiner.addView(firstLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
		
			// Only the first underline starts visible, matching the initial FIRST index.
			firstLineView = new View(context);
			firstLineView.setBackgroundColor(lineColor);
			LinearLayout.LayoutParams lineLiner1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, lineWidth);
			lineLiner1.gravity = Gravity.CENTER_HORIZONTAL;
			firstLine.addView(firstLineView, lineLiner1);
		
		/** 每個選項的分隔線 */
		View oneLineView = new View(context);
		LinearLayout.LayoutParams oneLineLiner = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.line_thickness),LayoutParams.MATCH_PARENT);
		// This divider uses main_text_color, while the divider before the third tab uses black.
		oneLineView.setBackgroundResource(R.color.main_text_color);
		// Equal top and bottom margins make the divider shorter than the row, so it does not touch
		// either edge.
		oneLineLiner.setMargins(0, getResources().getDimensionPixelSize(R.dimen.topChooseLineMarTop), 0,
				getResources().getDimensionPixelSize(R.dimen.topChooseLineMarTop));
		addView(oneLineView, oneLineLiner);
		
		/** 第二筆選項 */
		LinearLayout secondLiner = new LinearLayout(context);
		secondLiner.setOrientation(LinearLayout.VERTICAL);
		addView(secondLiner, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		
		/** 選項的標題 */
		secondButton = new BaseButton(context);
		secondButton.setText(secondTabTitle);
		secondButton.setId(R.id.top_choose_second_button);
		secondButton.setTextColor(secondTabColor);
		secondButton.setOnClickListener(this);
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTabSize);
		secondButton.setBackgroundResource(R.color.clear);
		secondLiner.addView(secondButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		/** 選項的底線選擇是否顯示 */
		LinearLayout secondLine = new LinearLayout(context);
		secondLine.setGravity(Gravity.CENTER_HORIZONTAL);
		secondLine.setWeightSum(10f);
		secondLiner.addView(secondLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
		
			secondLineView = new View(context);
			secondLineView.setBackgroundColor(lineColor);
			// The row keeps its fixed lineHeight when this view is GONE, so hiding the underline
			// does not move the button.
			secondLineView.setVisibility(View.GONE);
			LinearLayout.LayoutParams lineLiner2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, lineWidth);
			lineLiner2.gravity = Gravity.CENTER_HORIZONTAL;
			secondLine.addView(secondLineView, lineLiner2);
		
		/** 選項數為3時加入第三筆 */
		if (chooseCount == 3) {
			
			/** 每個選項的分隔線 */
			View secondDividerView = new View(context);
			LinearLayout.LayoutParams oneLineLiner1 = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.line_thickness),LayoutParams.MATCH_PARENT);
			secondDividerView.setBackgroundResource(R.color.black);
			oneLineLiner1.setMargins(0, getResources().getDimensionPixelSize(R.dimen.topChooseLineMarTop), 0,
					getResources().getDimensionPixelSize(R.dimen.topChooseLineMarTop));
			addView(secondDividerView, oneLineLiner1);
			
			/** 第三筆選項 */
			LinearLayout thirldLiner = new LinearLayout(context);
			thirldLiner.setOrientation(LinearLayout.VERTICAL);
			addView(thirldLiner, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			
			/** 選項的標題 */
			thirldButton = new BaseButton(context);
			thirldButton.setText(thirldTabTitle);
			thirldButton.setId(R.id.top_choose_thirld_button);
			thirldButton.setTextColor(thirldTabColor);
			thirldButton.setOnClickListener(this);
			thirldButton.setBackgroundResource(R.color.clear);
			thirldButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, thirldTabSize);
			thirldLiner.addView(thirldButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			
			/** 選項的底線選擇是否顯示 */
			LinearLayout thirldLine = new LinearLayout(context);
			thirldLine.setWeightSum(10f);
			thirldLine.setGravity(Gravity.CENTER_HORIZONTAL);
			thirldLiner.addView(thirldLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
			
				thirldLineView = new View(context);
				thirldLineView.setBackgroundColor(lineColor);
				thirldLineView.setVisibility(View.GONE);
				LinearLayout.LayoutParams lineLinerHalf = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, lineWidth);
				lineLinerHalf.gravity = Gravity.CENTER_HORIZONTAL;
				thirldLine.addView(thirldLineView, lineLinerHalf);
		
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// Resetting first means only the clicked tab ends up highlighted, whichever tab was
		// highlighted before.
		resetColor();
		// The cases match the ids given to the buttons in the constructor; a view with any other
		// id only gets the reset.
		switch (view.getId()) {
		case R.id.top_choose_first_button:
			buttonIndex = ButtonIndex.FIRST;
			// The selected colour is always main_color, and resetColor sets main_text_color, so
			// the colours set from attributes are lost after the first click.
			firstButton.setTextColor(getResources().getColor(R.color.main_color));
			firstLineView.setVisibility(View.VISIBLE);
			// The listener is optional; without it only the visuals and buttonIndex change.
			if (topChooseOnClick != null)
				topChooseOnClick.firstOnClick();
			break;
		case R.id.top_choose_second_button:
			buttonIndex = ButtonIndex.SECOND;
			secondButton.setTextColor(getResources().getColor(R.color.main_color));
			secondLineView.setVisibility(View.VISIBLE);
			if (topChooseOnClick != null)
				topChooseOnClick.secondOnClick();
			break;
		case R.id.top_choose_thirld_button:
			buttonIndex = ButtonIndex.THIRLD;
			thirldButton.setTextColor(getResources().getColor(R.color.main_color));
			thirldLineView.setVisibility(View.VISIBLE);
			if (topChooseOnClick != null)
				topChooseOnClick.thirldOnClick();
			break;

		default:
			break;
		}
	}

	/**
	 * The order follows the tabs from left to right.
	 */
	public enum ButtonIndex {
		
		FIRST, SECOND, THIRLD;
		
	};
	
	public ButtonIndex getButtonIndex() {
		return buttonIndex;
	}
	
	/**
	 * Only stores the value; the highlighted text and visible underline do not change.
	 */
	public void setButtonIndex(ButtonIndex buttonIndex) {
		this.buttonIndex = buttonIndex;
	}
	
	private void resetColor() {
		// The first two tabs always exist once the constructor has run; the third may be null when
		// two tabs were built, hence the checks.
		if (firstButton != null) {
			firstLineView.setVisibility(View.GONE);
			firstButton.setTextColor(getResources().getColor(R.color.main_text_color));
		}
		if (secondButton != null) {
			secondButton.setTextColor(getResources().getColor(R.color.main_text_color));
			secondLineView.setVisibility(View.GONE);
		}
		if (thirldButton != null) {
			thirldButton.setTextColor(getResources().getColor(R.color.main_text_color));
			thirldLineView.setVisibility(View.GONE);
		}
	};

}
