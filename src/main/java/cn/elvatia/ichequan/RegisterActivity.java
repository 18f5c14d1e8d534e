/*
 * Registers a new account once the phone number is verified by SMS through SMSSDK. sendCode asks
 * the SDK to text a code to the number in username. btnRegister checks the form and submits the
 * typed code. The handler registered in init receives the result of both SDK calls and starts
 * doRegister only after a successful submission. doRegister sends username and password to
 * app.api.register on a background thread and closes the screen when the server reports success.
 */
package cn.elvatia.ichequan;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.elvatia.ichequan.base.MyActivity;
import cn.elvatia.ichequan.base.MyApplication;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.github.gartavo.common.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends MyActivity {

    @FromHtml(R.string.register) @ViewById	TextView topTitle;
    @ViewById	EditText username, password, passwordConfirm, code;
    @App	MyApplication app;

    @AfterViews
    void init() {
        //初始化短信sdk
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // This handler is the only route to doRegister, so btnRegister never calls the register
        // API directly. A successful "get code" event only shows a toast.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Any result that is not complete, for either the get or the submit event, logs
                // data as a Throwable and shows the same wrong-code message.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                        doRegister();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                        app.show("验证码已发送成功");
                    }
                } else {
                    LogUtils.e(((Throwable) data).getMessage());
                    app.show("验证码错误");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every handler registered with SMSSDK, not only the one added in init.
        SMSSDK.unregisterAllEventHandler();
    }

    @Click
    void sendCode() {
        // The username field holds the phone number. Only emptiness is checked here, and the
        // number is sent with the fixed +86 country code.
        if(TextUtils.isEmpty(username.getText())) {
            app.show("请输入手机号");
        } else {
            SMSSDK.getVerificationCode("+86", username.getText().toString());
        }
    }

    @Click
    void btnRegister() {
        // Checks run in order (phone, password, confirmation, match, code) and stop at the first
        // failure. Only one message is shown per tap.
        if(TextUtils.isEmpty(username.getText())) {
            app.show("请输入手机号");
        } else if(TextUtils.isEmpty(password.getText())) {
            app.show("请输入密码");
        } else if(TextUtils.isEmpty(passwordConfirm.getText())) {
            app.show("请输入确认密码");
        } else if(!TextUtils.equals(password.getText(), passwordConfirm.getText())) {
            app.show("两次输入的密码不一致");
        } else if(TextUtils.isEmpty(code.getText())) {
            app.show("请输入验证码");
        } else {
            SMSSDK.submitVerificationCode("+86", username.getText().toString(), code.getText().toString());
        }
    }

    /**
     * Runs on a worker thread so the network call does not block the UI.
     */
    @Background
    void doRegister() {
        try {
            JSONObject obj = app.api.register(username.getText().toString(), password.getText().toString());
            LogUtils.i("obj="+obj);
            // Any statusCode other than "00" is a failure, including a missing one, since
            // optString then returns an empty string. The server's statusMsg is shown as the
            // reason.
            if(!"00".equals(obj.optString("statusCode"))) {
                app.show(obj.optString("statusMsg"));//提示注册失败及原因信息
            } else {
                app.show("注册成功");
                finish();
            }
        } catch (Exception e) {
            // Any exception from the request or parsing leaves the activity open and shows a
            // generic retry message.
            LogUtils.e("", e);
            app.show("注册失败，稍后重试");
        }
    }
}
