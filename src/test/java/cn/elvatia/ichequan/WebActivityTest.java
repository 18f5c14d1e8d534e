/*
 * Tests the web screen: loading its URL, taking the page title, opening links in new screens,
 * going back, and the forum page's post button and reply alerts. Posting and replying open the
 * login screen while logged out, and the topic or reply screen once logged in. A RESULT_OK from
 * either of those reloads the page. The tests call the WebView's clients by hand through its
 * Robolectric shadow.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTest {

    static WebActivity_ open(String url) {
        Intent intent = WebActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).url(url).get();
        return Robolectric.buildActivity(WebActivity_.class, intent).setup().get();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sends both halves of a back key press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String title(String html) {
        // Takes the text between the tags, 7 being the length of <title>; for <title>车友论坛</title>
        // it gives 车友论坛, and a page without the tags throws.
        return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
    }

    @Test
    public void webScreenShowsItsPageFollowsLinksAndGoesBack() throws Exception {
        String car = app().baseUrl + "/car";
        WebActivity_ web = open(car);
        ShadowWebView view = shadowOf(web.webView);
        assertEquals(car, view.getLastLoadedUrl());
        assertEquals(View.GONE, web.myButton.getVisibility());
        // The shadow web view renders nothing, so the page's title is fetched with page and passed
        // to the chrome client by hand.
        view.getWebChromeClient().onReceivedTitle(web.webView, title(page(car)));
        assertEquals("车友论坛", web.topTitle.getText().toString());

        String brand = app().baseUrl + "/forum?brandId=1";
        assertTrue(page(car).contains("href=\"forum?brandId=1\""));
        // Returning true means the web view does not follow the link itself; the link opens in a
        // new screen instead.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web.webView, brand));
        assertEquals(brand, shadowOf(web).getNextStartedActivity().getStringExtra("url"));

        // With history, back steps the web view back and keeps the screen; without it, back
        // finishes the screen.
        view.setCanGoBack(true);
        back(web);
        assertEquals(1, view.getGoBackInvocations());
        assertFalse(web.isFinishing());
        view.setCanGoBack(false);
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void postAndReplyNeedALoginAndReloadThePageOnReturn() throws Exception {
        WebActivity_ web = open(app().baseUrl + "/forum?brandId=2");
        ShadowActivity shadow = shadowOf(web);
        assertEquals(View.VISIBLE, web.myButton.getVisibility());
        JsResult result = new JsResult(r -> { });

        web.myButton.performClick();
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("brandId"));
        // An alert reading 回复, and a post id asks for a reply; logged out, it opens login carrying
        // that id.
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, "", "回复,5", result);
        login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertEquals("5", login.getStringExtra("postId"));

        logIn(account("13900000001", "pw"));
        web.myButton.performClick();
        ShadowActivity.IntentForResult topic = shadow.getNextStartedActivityForResult();
        assertEquals(TopicActivity_.class.getName(), topic.intent.getComponent().getClassName());
        assertEquals("2", topic.intent.getStringExtra("brandId"));
        // A RESULT_OK from the topic screen reloads the page once.
        shadow.receiveResult(topic.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());

        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, "", "回复,5", result);
        ShadowActivity.IntentForResult reply = shadow.getNextStartedActivityForResult();
        assertEquals(ReplyActivity_.class.getName(), reply.intent.getComponent().getClassName());
        assertEquals("5", reply.intent.getStringExtra("postId"));
        shadow.receiveResult(reply.intent, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(web.webView).getReloadInvocations());

        // Clears the screens started so far, so the null checks below see only what the next two
        // alerts start.
        shadow.clearNextStartedActivities();
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, "", "请输入车牌号,", result);
        assertEquals("请输入车牌号,", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadow.getNextStartedActivity());
        // These other alert texts, with or without a comma, show in a dialog and start no screen.
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, "", "请先选择车型", result);
        assertEquals("请先选择车型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadow.getNextStartedActivityForResult());
    }
}
