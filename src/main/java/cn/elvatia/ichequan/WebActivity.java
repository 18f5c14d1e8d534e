/*
 * Shows the web page given by the url extra in a WebView, with JavaScript on and caching off, and
 * connects the page to native screens. Each link opens in a new WebActivity. A JavaScript alert
 * whose message has text after a comma opens the reply screen for that post id. A URL carrying
 * brandId shows myButton, which opens the topic screen. Both screens need a user id above 0 in
 * preferences, otherwise LoginActivity is opened with the same id. Returns from either screen
 * reload the page, and the back key walks the WebView history first.
 */
package cn.elvatia.ichequan;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elvatia.ichequan.base.MyActivity;
import cn.elvatia.ichequan.base.MyPrefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_web)
public class WebActivity extends MyActivity {

    @FromHtml(R.string.app_name) @ViewById	TextView topTitle;
    @ViewById   WebView webView;
    @ViewById	ProgressBar progress;
    @ViewById   LinearLayout myButton;
    @Pref	MyPrefs_ myPrefs;	//所有的SharedPreferences
    @Extra	String title;
    @Extra	String url;
    String brandId;

    @AfterViews
    void init() {
        // Moves focus to the title view, presumably away from the WebView.
        topTitle.requestFocus();
        if(!TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }
        // This is a plain substring test, so the button appears whenever "brandId=" occurs
        // anywhere in the URL. The value itself is then read from the query parameter of that
        // name.
        if(url.contains("brandId=")) {
            brandId = Uri.parse(url).getQueryParameter("brandId");
            myButton.setVisibility(View.VISIBLE);
        } else {
            myButton.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置web不使用缓存
        webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本
        webView.getSettings().setLoadsImagesAutomatically(true);// 设置自动加载图片
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while loading and hides once progress reaches 100.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {//获取web的标题
                // The page's own title replaces the one set from the extra.
                topTitle.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Takes the text after the first comma as the post id. For example, "reply,123"
                // gives "123", while a message without a comma, or ending in one, gives an empty
                // id and a normal dialog.
                String postId = message.contains(",") ? message.substring(message.indexOf(',') + 1) : "";
                if (!TextUtils.isEmpty(postId)) {
                    if (myPrefs.id().get() > 0)
                        ReplyActivity_.intent(WebActivity.this).postId(postId).startForResult(2);
                    else
                        LoginActivity_.intent(WebActivity.this).postId(postId).start();
                    // Confirms the alert at once so the page script is not left waiting while the
                    // native screen opens.
                    result.confirm();
                } else
                    new AlertDialog.Builder(WebActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
                            .setPositiveButton("确定", (dialog, which) -> result.confirm())
                            .setOnCancelListener(dialog -> result.cancel()).show();
                // Returning true suppresses the WebView's own alert. This handler must therefore
                // end the JsResult itself, either directly or through the dialog's button or
                // cancel.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//shouldOverrideUrlLoading：防止点击链接后，打开浏览器而不是应用本身
                // Every link opens a new WebActivity on top of this one, titled with the current
                // page's title.
                WebActivity_.intent(WebActivity.this).title(view.getTitle()).url(url).start();
                // Returning true stops this WebView from loading the link itself.
                return true;
            }
        });
    }

    @Click
    void myButton() {
        // Same login rule as for replies: a stored id above 0 counts as signed in.
        if (myPrefs.id().get() > 0)
            TopicActivity_.intent(this).brandId(brandId).startForResult(1);
        else
            LoginActivity_.intent(this).brandId(brandId).start();
    }

    /**
     * Request code 1 matches the topic screen started from myButton; reloading shows the new
     * topic.
     */
    @OnActivityResult(1)
    void onResultTopic() {
        webView.reload();
    }

    /**
     * Request code 2 matches the reply screen started from the alert handler.
     */
    @OnActivityResult(2)
    void onResultReply() {
        webView.reload();
    }

    ////接管按键事件，实现按返回键返回上一页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only navigates inside the WebView when it has history; otherwise the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
