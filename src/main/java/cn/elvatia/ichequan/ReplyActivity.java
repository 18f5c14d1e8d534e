/*
 * Posts a reply to the post whose id arrives in the postId extra. btnReply refuses empty text and
 * otherwise calls doReply. doReply sends the user id stored in preferences, postId and the text to
 * app.api.reply on a background thread. On statusCode "00" it returns RESULT_OK and finishes.
 */
package cn.elvatia.ichequan;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvatia.ichequan.base.MyActivity;
import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.base.MyPrefs_;

import com.github.gartavo.common.LogUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_reply)
public class ReplyActivity extends MyActivity {

    @FromHtml(R.string.reply) @ViewById	TextView topTitle;
    @ViewById	EditText content;
    @Extra	String postId;
    @App	MyApplication app;
    @Pref	MyPrefs_ myPrefs;

    @Click
    void btnReply() {
        if(TextUtils.isEmpty(content.getText())) {
            app.show("输入回帖内容");
        } else {
            doReply();
        }
    }

    @Background
    void doReply() {
        try {
            // The user id comes from preferences; WebActivity opens this screen only when that id
            // is above 0.
            JSONObject obj = app.api.reply(myPrefs.id().get(), postId, content.getText().toString());
            LogUtils.i("obj="+obj);
            if(!"00".equals(obj.optString("statusCode"))) {
                app.show(obj.optString("statusMsg"));//提示回帖失败及原因信息
            } else {
                app.show("回帖成功");
                // The caller started this activity for a result (request code 2) and reloads its
                // page when it returns.
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            LogUtils.e("", e);
            app.show("回帖失败，稍后重试");
        }
    }
}
