/*
 * Shows one already-read medical report, identified by the "reportId" intent extra. initView
 * starts two GET requests that share one progress dialog. requestSuccess parses the report into a
 * score, an advice text and two sorted lists, and stores the doctor details in a model. The three
 * bottom buttons swap which of three custom views sits inside scrollLiner. The BodySystem callback
 * fills and toggles an animated panel of abnormal items, and the DoctorAdvice callback opens the
 * free-consult screen.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.doctor.DoctorDetailInfo;
import cn.pelrezo.zomcomreport.model.JsonModel.user.EightSystemModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MedicalItemModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MedicalReviewModel;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.MyFile;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SortingModel;
import cn.pelrezo.zomcomreport.view.button.BaseButton;
import cn.pelrezo.zomcomreport.view.custom.BodySystem;
import cn.pelrezo.zomcomreport.view.custom.DoctorAdvice;
import cn.pelrezo.zomcomreport.view.custom.MedicalReportAll;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已读取病历
 */
public class AlreadyReadActivity extends Activity implements
		MyNetWorkRequest.MyNetWorkRewuestListener, DoctorAdvice.DoctorAdviceListener,
		BodySystem.BodySystemListener {
	private TextView scoreTextView;
	private BaseButton firstButton, secondButton, thirldButton;
	/**
	 * buttonClick checks these for null to find the view currently in scrollLiner, and nulls each
	 * one it removes.
	 */
	private MedicalReportAll medicalReportAll;
	private LinearLayout scrollLiner; // 滚动条
	private BodySystem bodySystem;
	private DoctorAdvice doctorAdvice;
	private TextView excptionTop, systemSummary, readContent;
	private LinearLayout excptionLiner, showExcptionLiner;// 异常列表
	private ACProgressFlower dialog;
	/**
	 * Counts requestSuccess calls so the shared dialog is cancelled only after both responses have
	 * arrived.
	 */
	private int networkCount;

	private String reportId;
	/**
	 * Taken from the report's "jl" field and passed to DoctorAdvice when that tab is built.
	 */
	private String doctorAdviceStr;

	/**
	 * Both lists are rebuilt on each report response, sorted by "jbfl_id" and "esys_id"
	 * respectively.
	 */
	private List<MedicalReviewModel> medicalReviewModelList;
	private List<EightSystemModel> eightSystemModelList;
	private DoctorDetailInfo doctorDetailInfo;

	/**
	 * Passed as the request flag and read back through getMySelfFlag() to tell the two responses
	 * apart.
	 */
	private static final int GET_AREADY_REPORT = 1001;
	private static final int GET_DOCTOR_DETAIL = 1002;
	private static final int NETWORK_COUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_read);
		initView();
		addEvents();
	}

	private void initView() {
		dialog = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE)
				.themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
		dialog.setCanceledOnTouchOutside(false);

		// Deletes any doctorPhoto.jpg left on the SD path before new data is requested.
		File file = new File(LocalPathStr.getSDPath(AlreadyReadActivity.this,
				"/doctorPhoto.jpg"));
		MyFile.deleteFile(file);

		scoreTextView = (TextView) findViewById(R.id.score_text);

		reportId = getIntent().getStringExtra("reportId");

		firstButton = (BaseButton) findViewById(R.id.first_button);
		secondButton = (BaseButton) findViewById(R.id.second_button);
		thirldButton = (BaseButton) findViewById(R.id.thirld_button);

		scrollLiner = (LinearLayout) findViewById(R.id.scrollLiner);

		excptionTop = (TextView) findViewById(R.id.excption_top);
		excptionLiner = (LinearLayout) findViewById(R.id.excption_liner);

		systemSummary = (TextView) findViewById(R.id.system_summary);
		readContent = (TextView) findViewById(R.id.read_content);

		showExcptionLiner = (LinearLayout) findViewById(R.id.show_excption_liner);

		// 请求异常项
		dialog.show();
		// Both requests receive the same dialog and listener, so their completion order is not
		// fixed; requestSuccess handles either one first.
		MyNetWorkRequest
				.sendMyRequest(
						AlreadyReadActivity.this,
						"http://api.report.example/Report/get_my_already_read_report_details?appid=YOUR_APP_ID&rep_id="
								+ reportId, // 请求的url
						Request.Method.GET, null, // 请求的Param
						null, dialog, GET_AREADY_REPORT, this);
		// 请求医生信息
		MyNetWorkRequest
				.sendMyRequest(
						AlreadyReadActivity.this,
						"http://api.report.example/Doctor/get_doctor_info?appid=YOUR_APP_ID&doc_id=3", // 请求的url
						Request.Method.GET, null, // 请求的Param
						null, dialog, GET_DOCTOR_DETAIL, this);

	}

	private void addEvents() {
		NavView navView = (NavView) findViewById(R.id.nav_view);
		// The left nav action closes the screen, and the right action does nothing.
		navView.setOnClick(new NavView.NavOnClick() {

			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}

		});
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param view
	 */
	public void buttonClick(View view) {
		// All three buttons are cleared first, and then only the pressed one gets the highlighted
		// background and white text.
		resetAllButton();
		switch (view.getId()) {
		case R.id.first_button:
			firstButton.setBackgroundResource(R.drawable.save_button);
			firstButton.setTextColor(getResources().getColor(R.color.white));
			// The null check means pressing the current tab again changes only the button styling
			// and does not rebuild the view.
			if (medicalReportAll == null) {
				if (bodySystem != null) {
					scrollLiner.removeView(bodySystem);
					bodySystem = null;
				}
				if (doctorAdvice != null) {
					scrollLiner.removeView(doctorAdvice);
					doctorAdvice = null;
				}
				createMedicalReview();
			}
			break;

		case R.id.second_button:
			secondButton.setBackgroundResource(R.drawable.save_button);
			secondButton.setTextColor(getResources().getColor(R.color.white));
			if (bodySystem == null) {
				if (medicalReportAll != null) {
					scrollLiner.removeView(medicalReportAll);
					medicalReportAll = null;
				}
				if (doctorAdvice != null) {
					scrollLiner.removeView(doctorAdvice);
					doctorAdvice = null;
				}
				createBodySystem();
			}
			break;

		case R.id.thirld_button:
			thirldButton.setBackgroundResource(R.drawable.save_button);
			thirldButton.setTextColor(getResources().getColor(R.color.white));
			if (doctorAdvice == null) {
				if (medicalReportAll != null) {
					scrollLiner.removeView(medicalReportAll);
					medicalReportAll = null;
				}
				if (bodySystem != null) {
					scrollLiner.removeView(bodySystem);
					bodySystem = null;
				}
				createDoctorAdvice();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 创建体检项
	 */
	private void createMedicalReview() {
		// Built from whatever medicalReviewModelList holds when it is called; requestSuccess calls
		// it once the report has been parsed.
		medicalReportAll = new MedicalReportAll(this, medicalReviewModelList);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollLiner.addView(medicalReportAll, layoutParams);
	}

	/**
	 * 八大系统
	 */
	private void createBodySystem() {
		// Registers this activity as the listener, so a tap inside the view reaches showEcption.
		// Its height comes from the body_system_height dimension rather than wrap_content.
		bodySystem = new BodySystem(this, eightSystemModelList);
		bodySystem.setBodySystemListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.body_system_height));
		scrollLiner.addView(bodySystem, layoutParams);
	}

	/**
	 * 医生建议
	 */
	private void createDoctorAdvice() {
		// Uses the current doctorDetailInfo and doctorAdviceStr fields, which are filled by the
		// two responses in requestSuccess.
		doctorAdvice = new DoctorAdvice(this, doctorDetailInfo, doctorAdviceStr);
		doctorAdvice.setDoctorAdviceListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollLiner.addView(doctorAdvice, layoutParams);
	}

	/**
	 * 重置底部所有按钮
	 */
	private void resetAllButton() {
		firstButton.setBackgroundResource(R.color.clear);
		firstButton.setTextColor(getResources().getColor(R.color.black));

		secondButton.setBackgroundResource(R.color.clear);
		secondButton.setTextColor(getResources().getColor(R.color.black));

		thirldButton.setBackgroundResource(R.color.clear);
		thirldButton.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * 查看异常项
	 */
	public void showExcptionDetail(String index) {
		// Clears the rows of the previously shown system so items are not appended twice.
		excptionLiner.removeAllViews();

		// The index string is a position in eightSystemModelList after sorting by esys_id, so "0"
		// selects the system with the lowest esys_id.
		EightSystemModel myModel = eightSystemModelList.get(Integer
				.parseInt(index));
		excptionTop
				.setText(myModel.getSystem_name() + "异常项目"
						+ String.valueOf(myModel.getYczb_items().size()) + "项");
		systemSummary.setText(myModel.getSummary());
		readContent.setText(myModel.getAll_advise_str());

		// Rows are numbered from 1, so the item at i = 0 is labelled "异常1".
		for (int i = 0; i < myModel.getYczb_items().size(); i++) {
			MedicalItemModel itemModel = myModel.getYczb_items().get(i);
			LinearLayout excptionItem = (LinearLayout) LayoutInflater.from(
					AlreadyReadActivity.this).inflate(
					R.layout.view_excption_single, null);
			TextView indexText = (TextView) excptionItem
					.findViewById(R.id.excption_count);
			indexText.setText("异常" + String.valueOf(i + 1));
			TextView excptionDetail = (TextView) excptionItem
					.findViewById(R.id.excption_detail);
			// A non-empty status_ms is shown directly. Otherwise the row shows the reference range
			// (ckfwsm) and the actual value (res).
			if (itemModel.getStatus_ms().length() > 0) {
				excptionDetail.setText(itemModel.getItem_name() + " 结果: "
						+ itemModel.getStatus_ms());
			} else {
				excptionDetail.setText(itemModel.getItem_name() + " 结果: "
						+ "参考值: " + itemModel.getCkfwsm() + " 实际值: "
						+ itemModel.getRes());
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			excptionLiner.addView(excptionItem, layoutParams);
		}
		// The helper toggles visibility, so the panel opens if it was GONE and closes if it was
		// already VISIBLE.
		excptionScaleAnnimation(showExcptionLiner);
	}

	/**
	 * 异常动画
	 * 
	 * @param view
	 */
	private void excptionScaleAnnimation(View view) {
		Animation animation = null;
		// Only the Y scale changes. Opening grows it from 0 to 1 and closing shrinks it from 1 to
		// 0, while the width stays at 1.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		} else if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		}
		animation.setDuration(1000);// 动画时间设置
		view.startAnimation(animation); // 动画
	}

	/**
	 * With NETWORK_COUNT at 2, the first success only raises the count to 1 and the second one
	 * cancels the dialog.
	 */
	private void dialogCance() {
		networkCount++;
		if (networkCount == NETWORK_COUNT) {
			dialog.cancel();
		}
	}

	/**
	 * 关闭异常动画
	 * 
	 * @param view
	 */
	public void deleteClick(View view) {
		// Calls the same toggle, so it closes the panel when the panel is visible.
		excptionScaleAnnimation(showExcptionLiner);
	}

	@Override
	public void requestSuccess(MyNetWorkRequest myNetWorkRequest,
			String jsonObjectStr) {
		dialogCance();

		switch (myNetWorkRequest.getMySelfFlag()) {
		case GET_AREADY_REPORT:
			JSONObject jsonObject = JSON.parseObject(jsonObjectStr);
			// The payload sits under the key stored in the R.string.data resource. The doctor
			// response is read the same way.
			jsonObject = jsonObject.getJSONObject(getString(R.string.data));

			// 设置评分
			scoreTextView.setText(jsonObject.getString("jk_total"));

			// 医生建议
			doctorAdviceStr = jsonObject.getString("jl");

			JSONObject medicalReviewObject = jsonObject.getJSONObject("jbfl");

			JSONObject eightSystemObject = jsonObject.getJSONObject("yczb");

			// Keys are collected first and each value is then converted to a model by key. The
			// list is reused for both objects and cleared between them.
			List<String> keys = new ArrayList<>();

			medicalReviewModelList = new ArrayList<>();
			for (Map.Entry<String, Object> entry : medicalReviewObject.entrySet()) {
				keys.add(entry.getKey());
			}

			for (String key : keys) {
				MedicalReviewModel medicalReviewModel = medicalReviewObject.getObject(
						key, MedicalReviewModel.class);
				medicalReviewModelList.add(medicalReviewModel);
			}

			// 调用类的特性进行排序
			SortingModel.ascending(medicalReviewModelList, "jbfl_id");

			keys.clear();
			eightSystemModelList = new ArrayList<>();
			for (Map.Entry<String, Object> entry : eightSystemObject.entrySet()) {
				keys.add(entry.getKey());
			}
			for (String key : keys) {
				EightSystemModel eightSystemModel = eightSystemObject.getObject(key,
						EightSystemModel.class);
				eightSystemModelList.add(eightSystemModel);
			}

			// Sorting gives list positions a fixed order, which showExcptionDetail depends on when
			// it parses the index.
			SortingModel.ascending(eightSystemModelList, "esys_id");

			// Shows the first tab's content as soon as the report arrives.
			createMedicalReview();

			break;

		case GET_DOCTOR_DETAIL:

			JSONObject jsonObjectDoc = JSON.parseObject(jsonObjectStr);

			// The doctor payload maps directly onto DoctorDetailInfo; no other state changes.
			doctorDetailInfo = jsonObjectDoc.getObject(
					getString(R.string.data), DoctorDetailInfo.class);

			break;

		default:
			break;
		}

	}

	@Override
	public void consult_doctor() {
		// Called from DoctorAdvice through its listener and opens the free-consult screen.
		startActivity(new Intent(this, FreeConsultActivity.class));
	}

	@Override
	public void showEcption(String excptionStr) {
		// Called from BodySystem with an index string, which is forwarded unchanged to
		// showExcptionDetail.
		showExcptionDetail(excptionStr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with JPushInterface.onResume in onResume so the push library receives both
		// lifecycle changes.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

}
