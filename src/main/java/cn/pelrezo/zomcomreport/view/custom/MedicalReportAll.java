/*
 * Shows one medical review at a time: a list of all reviews, a summary text, and a column of
 * indicator rows for the selected review. The constructor inflates view_mesdical_all, fills the
 * list from the review list, fixes the list height to fit every row, and draws review 0. Tapping
 * project_button toggles the list's visibility with a vertical scale animation. Picking a row
 * toggles it again and rebuilds the indicator rows and summary for that position. The review list
 * is shared state, read by index on each selection.
 */
package cn.pelrezo.zomcomreport.view.custom;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.listview.MedicalProjectAdapter;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MedicalItemModel;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MedicalReviewModel;
import cn.pelrezo.zomcomreport.view.layout.TouchFrame;

import java.util.List;

public class MedicalReportAll extends FrameLayout implements AdapterView.OnItemClickListener {
    private RelativeLayout relativeLayout;
    private LinearLayout indictorLiner;
    private Context context;
    private ListView listView;
    private TextView doctorSummary;
    private List<MedicalReviewModel> medicalReviewModelList;
    private MedicalProjectAdapter adapter;

    public MedicalReportAll(Context context,List<MedicalReviewModel> medicalReviewModelList) {
        super(context);
        this.context=context;
        this.medicalReviewModelList=medicalReviewModelList;
        // Inflated with no parent, so the root's XML layout params are not applied; the frame
        // supplies MATCH_PARENT params when adding it.
        relativeLayout=(RelativeLayout)LayoutInflater.from(context).inflate(R.layout.view_mesdical_all,null);
        FrameLayout.LayoutParams frameLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(relativeLayout, frameLayout);

        indictorLiner=(LinearLayout)relativeLayout.findViewById(R.id.indicator_liner);
        doctorSummary=(TextView)relativeLayout.findViewById(R.id.doctor_summary);
        listView=(ListView)relativeLayout.findViewById(R.id.listview);

        // The list must hold at least one review, since entry 0 is read here and again by
        // creatIndictorView(0).
        MedicalReviewModel  medicalReviewModel= medicalReviewModelList.get(0);
        // Removes <p>, </p> and <br/> tags before display, as creatIndictorView does again.
        doctorSummary.setText(medicalReviewModel.getXm_zj_str().replaceAll("<p>","").replaceAll("</p>","").replaceAll("<br/>",""));
        adapter=new MedicalProjectAdapter(medicalReviewModelList,context);
        listView.setAdapter(adapter);
        // Runs after setAdapter so the adapter can report its count and build rows to measure.
        setListviewHeight();

        listView.setOnItemClickListener(this);
        TouchFrame touchFrame=(TouchFrame)relativeLayout.findViewById(R.id.project_button);
        touchFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewScaleAnnimation(listView);
            }
        });
        // Draws the indicator rows for the first review; this also rewrites the summary set above.
        creatIndictorView(0);
    }

    // Sizes the list view to the sum of its item heights plus dividers
    private void setListviewHeight(){
        int totalHeight=0;
        for(int i=0;i<adapter.getCount();i++){
            View listItem=adapter.getView(i,null,listView);
            // A measure spec of 0 is UNSPECIFIED, so each freshly built row reports its natural
            // height.
            listItem.measure(0,0);
            totalHeight+=listItem.getMeasuredHeight();
        }
        Log.i("chatHeight",String.valueOf(totalHeight));
        // The cast requires the list's parent in view_mesdical_all to be a LinearLayout; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams linearLayout=(LinearLayout.LayoutParams)listView.getLayoutParams();
        // Dividers fall only between rows, so n rows add n-1 dividers. For example, three 100px
        // rows with a 2px divider give 300 + 2*2 = 304px.
        linearLayout.height=totalHeight+listView.getDividerHeight()*(adapter.getCount()-1);
        listView.setLayoutParams(linearLayout);
    }

    /**
     * Clears the column, then adds one view_one_indictor row per jbfl item of the review at index.
     * Finally it shows that review's summary.
     */
    private void creatIndictorView(int index){
        indictorLiner.removeAllViews();
        MedicalReviewModel medicalReviewModel = medicalReviewModelList.get(index);
        for(int i=0;i<medicalReviewModel.getJbfl_items().size();i++){
            MedicalItemModel medicalItemModel= medicalReviewModel.getJbfl_items().get(i);
            View view=LayoutInflater.from(context).inflate(R.layout.view_one_indictor,null);
            view.setTag("flag");
            TextView name=(TextView)view.findViewById(R.id.medical_name);
            TextView content=(TextView)view.findViewById(R.id.medical_content);
            name.setText(medicalItemModel.getItem_name());
            // A non-empty result is shown with its unit appended directly, with no space; an empty
            // result falls back to the status text.
            if(medicalItemModel.getRes().length()>0) {
                content.setText(medicalItemModel.getRes() + medicalItemModel.getUtil());
            }else {
                content.setText(medicalItemModel.getStatus_ms());
            }
            // Each row has a fixed height and a bottom margin of one line thickness, which leaves
            // a thin gap between rows.
            LinearLayout.LayoutParams linearLayout=new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.medical_review_item_height));
            linearLayout.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.line_thickness));
            indictorLiner.addView(view,linearLayout);
        }
        doctorSummary.setText(medicalReviewModel.getXm_zj_str().replaceAll("<p>","").replaceAll("</p>","").replaceAll("<br/>",""));
    }

    /**
     * Toggles between GONE and VISIBLE, then plays a one-second vertical scale: Y goes from 0 to 1
     * when showing and from 1 to 0 when hiding. With the default pivot at the top-left, the view
     * grows from or shrinks toward its top edge.
     */
    private void reviewScaleAnnimation(View view) {
        ScaleAnimation scaleAnimation = null;
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(VISIBLE);
            scaleAnimation = new ScaleAnimation(1, 1,
                    0,
                    1);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(GONE);
            scaleAnimation = new ScaleAnimation(1, 1,
                    1,
                    0);
        }
        scaleAnimation.setDuration(1000);
        view.startAnimation(scaleAnimation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        reviewScaleAnnimation(listView);
        creatIndictorView(position);
    }
}
