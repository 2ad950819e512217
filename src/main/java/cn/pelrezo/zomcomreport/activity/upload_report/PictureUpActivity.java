/*
 * Collects up to 20 report image paths and shows them in a three-column grid before passing them
 * on to InfoEditActivity. The list starts from the "reportList" intent extra. The picker adds to
 * it, and a delete fades the tile out and then removes it. On Android M and later, the camera
 * permission is requested before the picker opens. A 1021 result from the edit screen is handed
 * straight back to this screen's caller.
 */
package cn.pelrezo.zomcomreport.activity.upload_report;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.adapter.gridview.ReportImageAdapter;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ReportDetailDialog;

import com.lling.photopicker.PhotoPickerActivity;
import com.lling.photopicker.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* @describe 报告上传
**/
public class PictureUpActivity extends Activity implements AdapterView.OnItemClickListener {
    private ImageView noreportImage;
    private GridView reportGrid;
    private TextView reportCount;
    private TextView continueTextview;
    /**
     * The adapter and the detail dialog both receive this list, and it is changed in place, never
     * replaced. The cap is 20.
     */
    private List<String> reportList;
    /**
     * Created lazily on the first tap and set to null whenever the list changes, so the next tap
     * builds it again from the current list.
     */
    private ReportDetailDialog reportDetailDialog;
    private  final static int REQUEST_CODE_PICK_IMAGE=1002;
    private final static  int REQUEST_EDIT_INFO=10013;
    private ReportImageAdapter reportAdapter;
    private int mColumnWidth;
    private final static  int REQUEST_CAMERA=1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_up);
        initView();
        addEvents();
    }

    private void initView() {
        int mColumnCount = 3;             //列数
        int mDefaultLeftRightMargin = OtherUtils.dip2px(getApplicationContext(), 4);
        int mScreenWidth = OtherUtils.getWidthInPx(getApplicationContext());
        // Integer division of the screen width, less the margin, by the column count. For example,
        // 1080 px with a 4 dp margin at density 3 (12 px) gives (1080 - 12) / 3 = 356 px.
        mColumnWidth = (mScreenWidth - mDefaultLeftRightMargin) / mColumnCount;   //算出显示的图片宽度
        reportGrid=(GridView) findViewById(R.id.report_grid);
        reportGrid.setOnItemClickListener(this);
        noreportImage=(ImageView)findViewById(R.id.noreport_image);
        reportCount=(TextView)findViewById(R.id.report_count);
        continueTextview=(TextView)findViewById(R.id.cotinue_text);
        reportList=getIntent().getStringArrayListExtra("reportList");
        // Draws the grid from the list passed in the intent straight away.
        addReport();
    }

    private void addEvents() {
        NavView navView=(NavView)findViewById(R.id.nav_view);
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
     * Both upload buttons share this guard. It pairs with max_num in goToCaramePhoto, which asks
     * the picker for at most 20 minus the current count.
     */
    public void nowUpImage(View view){
        if (reportList.size()==20){
            Toast.makeText(this,"报告上限为20份", Toast.LENGTH_SHORT).show();
        }
        else {
            getImageFromAlbum();
        }
    }
    /**
    * @describe  中间立即上传按钮
    **/
    public void nowUp(View view){
        if (reportList.size()==20){
            Toast.makeText(this,"报告上限为20份", Toast.LENGTH_SHORT).show();
        }
        else {
            getImageFromAlbum();
        }
    }
    /**
    * @describe 下一步按钮
    **/
    public void nextStep(View view){
        if (reportList.size()==0){
            Toast.makeText(this,"报告不能为空", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent=new Intent(this,InfoEditActivity.class);
            // The edit screen gets the paths plus the member passed in by this screen's own
            // caller.
            intent.putStringArrayListExtra("reportList", (ArrayList<String>) reportList);
            Bundle bundle=new Bundle();
            bundle.putSerializable("memberModel",getIntent().getSerializableExtra("memberModel"));
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_EDIT_INFO);
        }
    }
    /**
    * @describe 跳转进入相机
    **/
    private void getImageFromAlbum(){
        // On Android M and later, the camera permission must be granted at runtime first. The
        // picker then opens from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int hasCameraPhonePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            if (hasCameraPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            else {
                goToCaramePhoto();
            }
        }
        else {
            goToCaramePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CAMERA:
                // grantResults can be empty if the request was interrupted, so its length is
                // checked before reading the first entry.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    goToCaramePhoto();
                }
                else {
                    Toast.makeText(this,"照相权限不允许,请前往设置允许照相权限",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void  goToCaramePhoto(){
        final Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera",true);
        intent.putExtra("select_mode",1);
        // For example, with 17 images already listed the picker allows 3 more.
        intent.putExtra("max_num",20-reportList.size());
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }
    /**
    * @describe 从图册或照相机回调函数
    **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_CODE_PICK_IMAGE){
            // A cancelled pick leaves the list unchanged.
            if(resultCode==RESULT_OK){
                List<String> images = data.getStringArrayListExtra("picker_result");
                reportList.addAll(images);
                addReport();
            }
        }
        else if (requestCode==REQUEST_EDIT_INFO&&resultCode==1021){
            // Passes the result code and data on unchanged, then closes so control returns past
            // this screen.
            setResult(resultCode,data);
            finish();
        }
    }
    /**
    *@describe 添加报告成功
    **/
    private void addReport(){
        // Called after every addition. It hides the placeholder, drops the stale dialog, updates
        // the "(n/20)" counter and builds a new adapter with the delete callback.
        noreportImage.setVisibility(View.GONE);
        reportDetailDialog=null;
        reportGrid.setVisibility(View.VISIBLE);
        continueTextview.setText("继续上传");
        reportCount.setText("("+String.valueOf(reportList.size())+"/20)");
        reportAdapter=new ReportImageAdapter(reportList,this,mColumnWidth);
        reportAdapter.setReportImageAdapterClickListener(new ReportImageAdapter.ReportImageAdapterClickListener() {
            @Override
            public void delete(int position) {
                setPictureAlphaAnimation(position);
            }
        });
        reportGrid.setAdapter(reportAdapter);
    }
    /**
    * @describe 删除图片动画
    **/
    private void setPictureAlphaAnimation(final int position) {
        // getChildAt works on visible children, so offset by the first visible position
        View view=reportGrid.getChildAt(position-reportGrid.getFirstVisiblePosition());
       final Animation alphaAnimation=new AlphaAnimation(1.0f,0.1f);
        // remove(Object) deletes the first equal string, so if the same path appears twice, the
        // earlier entry goes.
        final String path=reportList.get(position);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the 1000 ms fade. The image is the one captured when the
                // delete was tapped, so a delete that ends first does not shift it.
                reportList.remove(path);
                reportCount.setText("("+String.valueOf(reportList.size())+"/20)");
                reportAdapter.notifyDataSetChanged();
                reportDetailDialog=null;
                // Once the last image is gone, the placeholder and the "立即上传" label come back.
                if (reportList.size()==0){
                    reportGrid.setVisibility(View.GONE);
                    noreportImage.setVisibility(View.VISIBLE);
                    continueTextview.setText("立即上传");
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);

    }
    /**
    * @describe 显示详情
    **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (reportDetailDialog==null){
            // The dialog pages through the same reportList and opens at the tapped position.
            reportDetailDialog=new ReportDetailDialog(this,reportList,null);
        }
        reportDetailDialog.myShow(position);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Passes pause and resume on to MobclickAgent and JPushInterface.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
