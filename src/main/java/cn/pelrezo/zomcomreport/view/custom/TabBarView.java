/*
 * Wires tab-bar behaviour onto four buttons that already exist in the hosting activity's layout,
 * found by id rather than created here. Home, find and me clicks switch the tapped tab's icon and
 * text to the selected look, set the others to the unselected look, and then call the matching
 * listener method. A report click only calls the listener and leaves the highlighted tab as it
 * was. The context must be an Activity whose content view already holds all four ids.
 * setTabBarOnClick must be called before any tab is tapped, because the handlers call the listener
 * without a null check.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.pelrezo.zomcomreport.R;

public class TabBarView extends View {
	
	private TarBarButton homeLiner;
	private TarBarButton reportLiner;
	private TarBarButton findLiner;
	private TarBarButton meLiner;
	private TabBarOnClick tabBarOnClick;
	
	public void setTabBarOnClick(final TabBarOnClick tabBarOnClick) {
		this.tabBarOnClick = tabBarOnClick;
	}
	
	public TabBarView(Context context) {
		super(context);
		
		// Any other kind of Context fails this cast with a ClassCastException.
		Activity activity = (Activity) context;
		
		// These lookups search the activity's current content view, so it must already be set; a
		// missing id gives null, and addEvents then fails.
		homeLiner = (TarBarButton) activity.findViewById(R.id.home);
		reportLiner = (TarBarButton) activity.findViewById(R.id.upload_report);
		findLiner = (TarBarButton) activity.findViewById(R.id.find);
		meLiner = (TarBarButton) activity.findViewById(R.id.me);
		
		addEvents();
	}
	
	private void addEvents() {
		homeLiner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each handler sets all four tabs, so exactly one looks selected afterwards, and
				// the listener runs only after the visuals are updated.
				homeClick(true);
				uploadClick(false);
				meClick(false);
				findClick(false);
				tabBarOnClick.homeClick();
			}
		});
		reportLiner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The report tab leaves the selection as it is; the previously selected tab stays
				// highlighted.
				tabBarOnClick.reportClick();
			}
		});
		findLiner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				homeClick(false);
				uploadClick(false);
				findClick(true);
				meClick(false);
				tabBarOnClick.findClick();
			}
		});
		meLiner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				homeClick(false);
				uploadClick(false);
				findClick(false);
				meClick(true);
				tabBarOnClick.meClick();
			}
		});
	}
	
	/**
	 * Changes only the background drawable, which is separate from the icon and text colour set by
	 * homeClick.
	 */
	public void setHomeButton(boolean click) {
		if (click) {
			homeLiner.setBackgroundResource(R.drawable.bottom_click);
		} else {
			homeLiner.setBackgroundResource(R.drawable.bottom_unclick);
		}
	}
	
	public void setUpLoadButton(boolean click) {
		if (click) {
			reportLiner.setBackgroundResource(R.drawable.bottom_click);
		} else {
			reportLiner.setBackgroundResource(R.drawable.bottom_unclick);
		}
	}

	private void resetBottomColor() {
		homeLiner.setBackgroundResource(R.drawable.bottom_unclick);
		reportLiner.setBackgroundResource(R.drawable.bottom_unclick);
		findLiner.setBackgroundResource(R.drawable.bottom_unclick);
		meLiner.setBackgroundResource(R.drawable.bottom_unclick);
	}
	
	public interface TabBarOnClick {
		
		void homeClick();
		
		void reportClick();
		
		void findClick();
		
		void meClick();
	}

	/**
	 * Swaps the icon and text colour. Colours are opaque ARGB values: 0xff0099b9 when selected and
	 * 0xff9d9e9f when not. uploadClick, findClick and meClick follow the same pattern for their
	 * own tabs.
	 */
	public void homeClick(boolean rb) {
		if (rb) {
			homeLiner.getImageView().setImageResource(R.drawable.bottom_home_click);
			homeLiner.getTextView().setTextColor(0xff0099b9);
		} else {
			homeLiner.getImageView().setImageResource(R.drawable.bottom_home_unclick);
			homeLiner.getTextView().setTextColor(0xff9d9e9f);
		}
	}
	
	public void uploadClick(boolean rb) {
		if (rb) {
			reportLiner.getImageView().setImageResource(R.drawable.bottom_upload_click);
			reportLiner.getTextView().setTextColor(0xff0099b9);
		} else {
			reportLiner.getImageView().setImageResource(R.drawable.bottom_upload_unclick);
			reportLiner.getTextView().setTextColor(0xff9d9e9f);
		}
	}
	
	public void findClick(boolean rb) {
		if (rb) {
			findLiner.getImageView().setImageResource(R.drawable.find_click);
			findLiner.getTextView().setTextColor(0xff0099b9);
		} else {
			findLiner.getImageView().setImageResource(R.drawable.find_unclick);
			findLiner.getTextView().setTextColor(0xff9d9e9f);
		}
	}
	
	public void meClick(boolean rb) {
		if (rb) {
			meLiner.getImageView().setImageResource(R.drawable.bottom_me_click);
			meLiner.getTextView().setTextColor(0xff0099b9);
		} else {
			meLiner.getImageView().setImageResource(R.drawable.bottom_me_unclick);
			meLiner.getTextView().setTextColor(0xff9d9e9f);
		}
	}
	
}
