/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with a spinner
 * while pages load, and lets the user share a test result through a OnekeyShare panel. The
 * WebViewClient set in loadUrl records each started address in currentUrl, shows the share button
 * only on poll result pages, and closes the screen when HOME_URL starts loading. The share button
 * and the nav bar's right item both run JavaScript that sends the page's html back through the
 * "handler" bridge. The bridge then picks one of three parsers by the launch url; each parser
 * builds a ShareModel and calls showShare.
 */
package cn.pelrezo.zomcomreport.activity.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.common_class.BitmpUtil;
import cn.pelrezo.zomcomreport.model.common_class.DeviceUtil;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.view.dialog.alter.ToastAlertDialog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MedicalWebActivity extends Activity implements View.OnClickListener {
    /**
     * Path fragment checked with contains() in onPageFinished, so for example
     * ".../Poll/p_result/42" makes the share button visible.
     */
    private static final String TEXT_RESULT_URL = "Poll/p_result/";
    /**
     * Matched with equals(), so only this exact string, with its trailing slash, closes the
     * activity.
     */
    private static final String HOME_URL = "http://home.survey.example/";
    /**
     * Compared with the intent's "url" extra to choose shareCervical, and also used as that
     * share's link.
     */
    private static final String CERVICAL_URL = "http://m.health-games.example/GameTest/cjz";
    private static final String POISON_URL = "http://m.health-games.example/GameTest/cds";
    /**
     * productParseHtml appends the last path segment of currentUrl to this prefix to build the
     * share link.
     */
    private static final String SHARE_URL = "http://home.survey.example/Poll/p_cont/poll_id/";

    private WebView medicalWebview;
    /**
     * One spinner serves every page event: onPageStarted shows it, and finish or error callbacks
     * cancel it.
     */
    private ACProgressFlower dialog;
    private Button shareButton;
    /**
     * Set in onPageStarted and read by productParseHtml; it stays null until the first page
     * starts.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_web);
        // initView has to run first, because addEvents registers the listener on shareButton,
        // which initView assigns.
        initView();
        addEvents();
    }

    private void initView() {
        ShareSDK.initSDK(this, "SHARESDK_APP_KEY");
        shareButton = (Button) findViewById(R.id.share_button);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Touches outside do not dismiss the spinner, so only page callbacks close it.
        dialog.setCanceledOnTouchOutside(false);
        medicalWebview = (WebView) findViewById(R.id.medical_webview);
        medicalWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Exposes the bridge to page scripts as window.handler; the injected JavaScript strings
        // call it by this name.
        medicalWebview.addJavascriptInterface(new InJavaScriptLocalObj(), "handler");
        medicalWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings webSettings = medicalWebview.getSettings();
        // Pages are fetched from the network each time instead of from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // no web cache
        webSettings.setJavaScriptEnabled(true); // enable JavaScript
        webSettings.setBlockNetworkImage(false);
        // The same "url" extra is read again in InJavaScriptLocalObj to choose the share parser.
        loadUrl(getIntent().getStringExtra("url"));
    }

    private void addEvents() {
        // The nav bar is made visible and wired up only when the intent carries a "navTitle"
        // extra.
        if (getIntent().getStringExtra("navTitle") != null) {
            NavView navView = (NavView) findViewById(R.id.nav_view);
            navView.setVisibility(View.VISIBLE);
            navView.setMiddleTitle(getIntent().getStringExtra("navTitle"));
            navView.setOnClick(new NavView.NavOnClick() {
                @Override
                public void leftOnClick() {
                    finish();
                }

                @Override
                public void rightOnClick() {
                    // Runs the same html dump as the share button, so the right item also starts a
                    // share.
                    medicalWebview.loadUrl("javascript:window.handler.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });
            if (getIntent().getStringExtra("rightText") != null) {
                navView.setRightText(getIntent().getStringExtra("rightText"));
            }
        }
        shareButton.setOnClickListener(this);
    }

    // Opens the share panel; isUrl tells whether the image is a web address or a local path
    private void showShare(ShareModel shareModel, boolean isUrl) {
        // The panel shows the same share URL as the title link, the content URL and the site URL.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
//        禁用掉SSO方式分享
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareModel.getShareTitle());
        oks.setTitleUrl(shareModel.getShareUrl());
        oks.setText(shareModel.getShareContent());
        // Pass true when the image is a web address from the page (productParseHtml), and false
        // for a saved local file (shareCervical and sharePoison).
        if (isUrl) {
            oks.setImageUrl(shareModel.getShareImage());
        } else {
            oks.setImagePath(shareModel.getShareImage());
        }
        oks.setUrl(shareModel.getShareUrl());
        oks.setSiteUrl(shareModel.getShareUrl());
//         启动分享GUI
        oks.show(MedicalWebActivity.this);
    }

    private void loadUrl(String url) {
        // The client is installed before the first load, so the first page's callbacks already
        // reach it.
        medicalWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the address here keeps links inside this WebView
                // and out of an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Redirects can start several pages in a row; the check keeps show() from running
                // on a spinner that is already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Updated on every start, redirects included, so productParseHtml takes the poll
                // id from the last started page.
                currentUrl = url;
                Log.i("myUrlSatrt", url);
                // navigating to the home page closes this screen
                if (url.equals(HOME_URL)) {
                    // Loading stops, the spinner is cancelled and the activity finishes before the
                    // home page renders.
                    view.stopLoading();
                    Log.i("myUrlStop", url);
                    dialog.cancel();
                    finish();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            // the share button is only shown on poll result pages
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("myUrlEnd", url);
                // The home URL is skipped because its start already finished the activity.
                if (!url.equals(HOME_URL)) {
                    dialog.cancel();
                    if (url.contains(TEXT_RESULT_URL)) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // After a load error the share button is hidden, so a failed page cannot be
                // shared.
                dialog.cancel();
                shareButton.setVisibility(View.GONE);
                Log.i("myUrlError", failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("myUrlResource", url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                dialog.cancel();
                shareButton.setVisibility(View.GONE);
                Log.i("myUrlHttpError", errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        medicalWebview.loadUrl(url);
    }

    // Builds the share content of a poll result page from its html; the poll id is the last url segment
    private void productParseHtml(String html) {
        String[] urlParts = currentUrl.split("/");
        String shareUrl = SHARE_URL + urlParts[urlParts.length - 1];
        Document doc = Jsoup.parse(html);
        Element head = doc.head();
        // The whole text of the parsed head element becomes the share title.
        String title = head.text();
        // Elements.attr returns the attribute from the first matching element that has it, or ""
        // when none does.
        String imgSrc = doc.select("[id=test_result_img]").attr("src");
        String textContent = doc.select("[id=test_result_p]").attr("title");
        // When either value is missing, nothing is shared and no message is shown.
        if (imgSrc.length() > 0 && textContent.length() > 0) {
            Log.i("shareModel", imgSrc + ";" + textContent);
            ShareModel shareModel = new ShareModel(title, textContent, imgSrc, shareUrl);
            showShare(shareModel, true);
        }
    }

    // Shares the cervical test score with a text chosen by the score range
    private void shareCervical(String html) {
        Document doc = Jsoup.parse(html);
        Elements value = doc.select("[id=res_show_h]");
        String result = value.text();
        // An empty score element means the test is not finished, so the user gets a prompt instead
        // of a share panel.
        if (result.length() == 0) {
            showToast();
        } else {
            result = result.substring(0, result.length() - 1); // drop the trailing unit character
            // The score bands are below 60, 60 to 80 inclusive, 81 to 99, and 100 or more. For
            // example, "85" followed by a unit character is trimmed to "85" and gets the third
            // text.
            if (Integer.valueOf(result) < 60) {
                result = "您的得分是" + result + "分说明您可能已经患上了颈椎病，一定要及时去医院进行检查治疗。";
            } else if (Integer.valueOf(result) >= 60 && Integer.valueOf(result) <= 80) {
                result = "您的得分是" + result + "分说明您的颈椎需要引起注意了，要做好颈椎病的预防保健。";
            } else if (Integer.valueOf(result) > 80 && Integer.valueOf(result) < 100) {
                result = "您的得分是" + result + "分说明您的颈椎还不错，请继续保持。";
            } else {
                result = "您的得分是" + result + "分说明您的颈椎十分健康。";
            }
            // A bundled drawable is written to shareImage.jpg so the panel can use a local path.
            // sharePoison writes to the same file, so each share overwrites it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cervical_activity);
            BitmpUtil.saveImage(bitmap, LocalPathStr.getSDPath(this, "/shareImage.jpg"));
            ShareModel shareModel = new ShareModel("测试你的颈椎情况", result, LocalPathStr.getSDPath(this, "/shareImage.jpg"), CERVICAL_URL);
            showShare(shareModel, false);
        }
    }

    // Shares the toxin test result text
    private void sharePoison(String html) {
        Document doc = Jsoup.parse(html);
        // res_show_h only serves as the "test finished" check here; the shared text comes from
        // res_show_div.
        Elements value = doc.select("[id=res_show_h]");
        String result = value.text();
        if (result.length() == 0) {
            showToast();
        } else {
            result = doc.select("[id=res_show_div]").text();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poison_activity);
            BitmpUtil.saveImage(bitmap, LocalPathStr.getSDPath(this, "/shareImage.jpg"));
            ShareModel shareModel = new ShareModel("测试你身上有多少毒素", result, LocalPathStr.getSDPath(this, "/shareImage.jpg"), POISON_URL);
            showShare(shareModel, false);
        }
    }

    private void showToast() {
        ToastAlertDialog alertDialog = new ToastAlertDialog(this, R.style.cleardDialog, "请先测试完毕再进行分享", getString(R.string.sweet_toast));
        alertDialog.show();
        WindowManager.LayoutParams alertParams = alertDialog.getWindow().getAttributes();
        // Integer division runs before the multiplication: a 1080-pixel-wide screen gives 1080 / 4
        // * 3 = 810.
        alertParams.width = DeviceUtil.getDisplayMetric(this).widthPixels / 4 * 3;
        alertDialog.getWindow().setAttributes(alertParams);
    }

    @Override
    public void onClick(View view) {
        // shareButton is the only view that registers this listener.
        switch (view.getId()) {
            case R.id.share_button:
                // The script wraps the document's html innerHTML in head tags and passes the
                // string to handler.showSource.
                medicalWebview.loadUrl("javascript:window.handler.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                break;
        }
    }

    /**
     * Carries the title, text, image (URL or local path) and link that showShare reads.
     */
    private class ShareModel {
        private String shareTitle;
        private String shareContent;
        private String shareImage;
        private String shareUrl;

        public ShareModel(String shareTitle, String shareContent, String shareImage, String shareUrl) {
            this.shareTitle = shareTitle;
            this.shareContent = shareContent;
            this.shareImage = shareImage;
            this.shareUrl = shareUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareContent() {
            return shareContent;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }

        public String getShareImage() {
            return shareImage;
        }

        public void setShareImage(String shareImage) {
            this.shareImage = shareImage;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }
    }

    // Receives the page html from JavaScript (on the WebView's bridge thread) and picks the share handler by the opened url on the main thread
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(final String html) {
            // Logs the full html received from the page.
            Log.d("HTML", html);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The choice goes by the launch URL, not currentUrl, so a screen opened on
                    // CERVICAL_URL keeps using shareCervical after it navigates. Any other launch
                    // URL falls back to productParseHtml.
                    if (getIntent().getStringExtra("url").equals(CERVICAL_URL)) {
                        shareCervical(html);
                    } else if (getIntent().getStringExtra("url").equals(POISON_URL)) {
                        sharePoison(html);
                    } else {
                        productParseHtml(html);
                    }
                }
            });
        }
    }
}
