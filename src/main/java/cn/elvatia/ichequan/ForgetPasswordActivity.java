/*
 * Resets a forgotten password in two stages. First, the phone number in the form gets an SMS code
 * through SMSSDK. Then, only after SMSSDK reports that code as verified, the new password is sent
 * to the backend. The SMS callback registered in init is the only thing that starts the password
 * request, so submitting the form only asks SMSSDK to check the code. The handler is cleared again
 * when the activity is destroyed.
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

@EActivity(R.layout.activity_forgetpassword)
public class ForgetPasswordActivity extends MyActivity {
    @App
    MyApplication app;

    @FromHtml(R.string.forgetPassword)
    @ViewById
    TextView topTitle;

    @ViewById
    EditText username;
    @ViewById
    EditText code;
    @ViewById
    EditText password;
    @ViewById
    EditText passwordConfirm;

    @AfterViews
    void init() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // One callback serves both SMS steps. A completed code submission moves on to the password
        // request. Any failed result, from either step, shows the same wrong-code message.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { //提交验证码成功
                        doModifyPassword();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        app.show("验证码已发送成功");
                    }
                } else {
                    // On failure the data argument is cast to Throwable so its message can be
                    // logged.
                    LogUtils.e(((Throwable)data).getMessage());
                    app.show("验证码错误");
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SMSSDK handlers so the callback from init no longer reaches this activity
        // once it is gone.
        SMSSDK.unregisterAllEventHandler();
    }
    @Click
    void sendCode() {
        if (TextUtils.isEmpty(username.getText())) {
            app.show("请输入手机号");
        } else {
            // The number is always sent with the +86 country code, and only emptiness is checked,
            // not format.
            SMSSDK.getVerificationCode("+86", username.getText().toString());
        }
    }

    @Click
    void btnRegister() {
        if (TextUtils.isEmpty(username.getText())) {
            app.show("请输入手机号");
        } else if (TextUtils.isEmpty(code.getText())) {
            app.show("请输入验证码");
        } else if (TextUtils.isEmpty(password.getText())) {
            app.show("请输入新密码");
        } else if (TextUtils.isEmpty(passwordConfirm.getText())) {
            app.show("请输入确认新密码");
        } else if (!TextUtils.equals(password.getText(), passwordConfirm.getText())) {
            app.show("两次输入的新密码不一致");
        } else {
            // Success here does not change the password directly; that happens later, in the
            // callback registered in init.
            SMSSDK.submitVerificationCode("+86", username.getText().toString(), code.getText().toString());
        }
    }

    @Background
    void doModifyPassword() {
        try {
            // Runs off the UI thread through @Background and reads the phone and new password
            // fields at that moment.
            JSONObject obj = app.api.forgetPassword(username.getText().toString(), password.getText().toString());
            LogUtils.i("obj=" + obj);
            // Only a statusCode of "00" counts as success. Any other value, including a missing
            // one (optString gives ""), shows the server's statusMsg instead and keeps the screen
            // open.
            if (!"00".equals(obj.optString("statusCode"))) {
                app.show(obj.optString("statusMsg"));
            } else {
                app.show("密码修改成功");
                finish();
            }
        } catch (Exception e) {
            // Any exception, such as a network failure or a null response, lands here and the form
            // stays open for another try.
            LogUtils.e("", e);
            app.show("密码修改失败，稍后重试");
        }
    }
}
