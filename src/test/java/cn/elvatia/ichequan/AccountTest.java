/*
 * Drives the login, registration and forgotten-password screens under Robolectric against the
 * local test server. Each check clicks a button and reads the toast it leads to, filling one more
 * field at a time, so the order of the assertions follows the order in which each screen checks
 * its fields. Success paths then wait for the screen to finish or move on, and confirm the result
 * through the app's API or its saved preferences. Verification codes are read back from the log.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.elvatia.ichequan.base.MyPrefs_;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTest {

    /** The code the SMS stand-in last wrote to the log. */
    static String lastCode() {
        // Takes the newest log entry under that tag and keeps the text after its last space; with
        // no entry it throws, so a code must be sent first.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    static String started(Activity a) {
        // Takes the intent off the shadow's queue, so a second call sees the one after it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginChecksTheFieldsAndThePasswordThenGoesOn() throws Exception {
        // The account is created through the API first, so the right password can log in.
        account("13900000011", "secret");
        // postId in the launch intent sets the screen that follows a login.
        Intent intent = LoginActivity_.intent(RuntimeEnvironment.getApplication()).postId("9").get();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        // Empty mobile is refused first, then empty password, then a password the server rejects.
        assertEquals("请输入手机号", click(login, R.id.btnLogin));
        login.username.setText("13900000011");
        assertEquals("请输入密码", click(login, R.id.btnLogin));
        login.password.setText("wrong");
        assertEquals("手机号或密码错误", click(login, R.id.btnLogin));
        // A failed login must leave the screen open.
        assertFalse(login.isFinishing());

        login.password.setText("secret");
        assertEquals("登录成功", click(login, R.id.btnLogin));
        // Login completes off the main thread, so the test waits until the next screen has been
        // started before checking state.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        MyPrefs_ prefs = new MyPrefs_(app());
        // Preferences now hold a positive id, the mobile, a nickname ending in its last four
        // digits (0011 here) and a photo link.
        assertTrue(prefs.id().get() > 0);
        assertEquals("13900000011", prefs.mobile().get());
        assertEquals("车友0011", prefs.nickname().get());
        assertTrue(prefs.photo().get().startsWith("http"));
        Intent reply = shadowOf(login).getNextStartedActivity();
        assertEquals(ReplyActivity_.class.getName(), reply.getComponent().getClassName());
        // With postId 9, the next screen is the reply screen and it carries the same id.
        assertEquals("9", reply.getStringExtra("postId"));

        // A brandId instead sends the user on to the topic screen for that brand.
        intent = LoginActivity_.intent(RuntimeEnvironment.getApplication()).brandId("3").get();
        LoginActivity_ forPost = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        forPost.username.setText("13900000011");
        forPost.password.setText("secret");
        click(forPost, R.id.btnLogin);
        waitFor(() -> shadowOf(forPost).peekNextStartedActivity() != null);
        Intent topic = shadowOf(forPost).getNextStartedActivity();
        assertEquals(TopicActivity_.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getStringExtra("brandId"));

        // These links start their screens without a toast, so the helper started is used rather
        // than click.
        forPost.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity_.class.getName(), started(forPost));
        forPost.findViewById(R.id.forgetPassword).performClick();
        assertEquals(ForgetPasswordActivity_.class.getName(), started(forPost));
    }

    @Test
    public void registerChecksEachFieldAndTheCodeThenMakesTheAccount() throws Exception {
        ActivityController<RegisterActivity_> controller = Robolectric.buildActivity(RegisterActivity_.class).setup();
        RegisterActivity_ reg = controller.get();
        // Both sending a code and registering refuse an empty mobile.
        assertEquals("请输入手机号", click(reg, R.id.sendCode));
        assertEquals("请输入手机号", click(reg, R.id.btnRegister));
        reg.username.setText("13900000021");
        // A code can be sent as soon as the mobile is filled, before any password is entered.
        assertEquals("验证码已发送成功", click(reg, R.id.sendCode));
        assertEquals("请输入密码", click(reg, R.id.btnRegister));
        reg.password.setText("p1");
        assertEquals("请输入确认密码", click(reg, R.id.btnRegister));
        reg.passwordConfirm.setText("p2");
        // A mismatch between password and confirmation is caught before the code is checked.
        assertEquals("两次输入的密码不一致", click(reg, R.id.btnRegister));
        reg.passwordConfirm.setText("p1");
        assertEquals("请输入验证码", click(reg, R.id.btnRegister));
        reg.code.setText("0000");
        // A made-up code is rejected; the code actually sent is then read back from the log.
        assertEquals("验证码错误", click(reg, R.id.btnRegister));
        reg.code.setText(lastCode());
        assertEquals("注册成功", click(reg, R.id.btnRegister));
        waitFor(reg::isFinishing);
        // The new account must accept the password just registered; status 00 is success.
        assertEquals("00", app().api.login("13900000021", "p1").getString("statusCode"));
        controller.destroy();

        controller = Robolectric.buildActivity(RegisterActivity_.class).setup();
        RegisterActivity_ again = controller.get();
        again.username.setText("13900000021");
        again.password.setText("p3");
        again.passwordConfirm.setText("p3");
        click(again, R.id.sendCode);
        again.code.setText(lastCode());
        // Registering the same mobile again, even with a valid code, is refused and the screen
        // stays open.
        assertEquals("该手机号已注册", click(again, R.id.btnRegister));
        assertFalse(again.isFinishing());
        controller.destroy();
    }

    @Test
    public void forgottenPasswordIsReplacedForAKnownMobileOnly() throws Exception {
        account("13900000031", "old");
        ForgetPasswordActivity_ f = Robolectric.buildActivity(ForgetPasswordActivity_.class).setup().get();
        assertEquals("请输入手机号", click(f, R.id.btnRegister));
        // This mobile has no account and is used to reach the unregistered error.
        f.username.setText("13900000039");
        // Here the order is mobile, code, new password, then confirmation; whether the code is
        // right is checked only after the passwords match.
        assertEquals("请输入验证码", click(f, R.id.btnRegister));
        f.code.setText("0000");
        assertEquals("请输入新密码", click(f, R.id.btnRegister));
        f.password.setText("new");
        assertEquals("请输入确认新密码", click(f, R.id.btnRegister));
        f.passwordConfirm.setText("nex");
        assertEquals("两次输入的新密码不一致", click(f, R.id.btnRegister));
        f.passwordConfirm.setText("new");
        // No code has been sent yet, so any code is wrong.
        assertEquals("验证码错误", click(f, R.id.btnRegister));
        click(f, R.id.sendCode);
        f.code.setText(lastCode());
        // A valid code alone is not enough when the mobile has no account.
        assertEquals("该手机号未注册", click(f, R.id.btnRegister));

        f.username.setText("13900000031");
        // A fresh code is sent for the registered mobile before the change.
        click(f, R.id.sendCode);
        f.code.setText(lastCode());
        assertEquals("密码修改成功", click(f, R.id.btnRegister));
        waitFor(f::isFinishing);
        // After the change the old password gets status 02 and the new one gets 00.
        assertEquals("02", app().api.login("13900000031", "old").getString("statusCode"));
        assertEquals("00", app().api.login("13900000031", "new").getString("statusCode"));
    }
}
