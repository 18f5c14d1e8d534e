/*
 * Signs a user in with phone number and password, sending the request on a background thread. On
 * success it stores the returned profile in shared preferences and closes itself. The extras
 * postId or brandId let the caller continue to a follow-up screen after login. Links from here
 * open registration and password reset.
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

@EActivity(R.layout.activity_login)
public class LoginActivity extends MyActivity {
    @App
    MyApplication app;

    @FromHtml(R.string.login)
    @ViewById
    TextView topTitle;

    @ViewById
    EditText username;
    @ViewById
    EditText password;

    @Pref
    MyPrefs_ myPrefs;

    @Extra
    String postId;
    @Extra
    String brandId;

    @Click
    void register() {
        RegisterActivity_.intent(this).start();
    }

    @Click
    void forgetPassword() {
        ForgetPasswordActivity_.intent(this).start();
    }

    @Click
    void btnLogin() {
        if (TextUtils.isEmpty(username.getText())) {
            app.show("请输入手机号");
        } else if (TextUtils.isEmpty(password.getText())) {
            app.show("请输入密码");
        } else {
            // Both fields only have to be non-empty; no other validation happens before the
            // request.
            doLogin();
        }
    }

    @Background
    void doLogin() {
        try {
            JSONObject obj = app.api.login(username.getText().toString(), password.getText().toString());
            LogUtils.i("obj=" + obj);
            // Only a statusCode of "00" counts as success; otherwise the server's statusMsg is
            // shown and the screen stays open.
            if (!"00".equals(obj.optString("statusCode"))) {
                app.show(obj.optString("statusMsg"));
            } else {
                app.show("登录成功");
                // All four profile fields are written through one editor and applied together. A
                // missing id is stored as 0 by optInt, and missing strings are stored as "".
                myPrefs.edit().id().put(obj.optInt("id")).mobile().put(obj.optString("mobile")).
                        nickname().put(obj.optString("nickName")).photo().put(obj.optString("photo")).apply();
                finish();
                // postId wins when both extras are set, so at most one follow-up screen opens, in
                // place of this one, which has just been finished.
                if (!TextUtils.isEmpty(postId)) {
                    ReplyActivity_.intent(this).postId(postId).start();
                } else if(!TextUtils.isEmpty(brandId)){
                    TopicActivity_.intent(this).brandId(brandId).start();
                }
            }
        } catch (Exception e) {
            // Any exception, including a null response, shows a retry message and leaves the form
            // open.
            LogUtils.e("", e);
            app.show("登录失败，稍后重试");
        }
    }
}
