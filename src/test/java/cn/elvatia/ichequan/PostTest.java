/*
 * Tests posting in the forums. A topic made through the API gets a reply from ReplyActivity_.
 * TopicActivity_ posts a topic with two pictures ticked in the album picker. Both results are
 * checked against the forum page the server renders.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PostTest extends AppTest {

    @Test
    public void replyIsSavedForThePostAndShowsOnTheForumPage() throws Exception {
        int id = account("13900000041", "pw");
        logIn(id);
        Map<String, Object> parts = new HashMap<>();
        parts.put("userId", id);
        parts.put("brandId", "1");
        parts.put("title", "十万左右买什么车");
        parts.put("content", "家用代步");
        assertEquals("00", app().api.topic(parts).getString("statusCode"));
        String forum = page(app().baseUrl + "/forum?brandId=1");
        // With (?s) the dot spans lines: the greedy part runs up to the topic title, the lazy part
        // to the first alert('回复,' + N) after it, and the whole page is replaced by N, so a page
        // holding that title and then alert('回复,' + 17) gives 17; without a match the page comes
        // back unchanged.
        String postId = forum.replaceAll("(?s).*十万左右买什么车.*?alert\\('回复,' \\+ (\\d+)\\).*", "$1");

        ReplyActivity_ reply = Robolectric.buildActivity(ReplyActivity_.class,
                ReplyActivity_.intent(RuntimeEnvironment.getApplication()).postId(postId).get()).setup().get();
        // An empty reply only gives a prompt; with text the screen reports success, finishes with
        // RESULT_OK, and the forum page shows the reply under 车友0041 for phone 13900000041.
        assertEquals("输入回帖内容", click(reply, R.id.btnReply));
        reply.content.setText("推荐卡罗拉");
        assertEquals("回帖成功", click(reply, R.id.btnReply));
        waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertTrue(page(app().baseUrl + "/forum?brandId=1").contains("车友0041：推荐卡罗拉"));
    }

    @Test
    public void topicIsPostedWithPickedImagesToItsBrandsForum() throws Exception {
        logIn(account("13900000051", "pw"));
        TopicActivity_ topic = Robolectric.buildActivity(TopicActivity_.class,
                TopicActivity_.intent(RuntimeEnvironment.getApplication()).brandId("2").get()).setup().get();
        assertEquals("输入标题", click(topic, R.id.btnTopic));
        topic.title.setText("川西自驾");
        assertEquals("输入帖子内容", click(topic, R.id.btnTopic));
        topic.content.setText("七天行程分享");

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Files.copy fails if a.png or b.png already exists in the Pictures folder.
        Files.copy(Paths.get("src/main/assets/w1.png"), new File(pictures, "a.png").toPath());
        Files.copy(Paths.get("src/main/assets/w2.png"), new File(pictures, "b.png").toPath());
        topic.upload.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(topic).getNextStartedActivityForResult();
        // The topic screen asks the picker for at most 9 pictures.
        assertEquals(9, pick.intent.getIntExtra("limit", 0));
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        for (int i = 0; i < 2; i++) list.performItemClick(list.getChildAt(i), i, i);
        root.getChildAt(1).performClick();
        // Hands the picker's result code and intent to the topic screen as if the picker had
        // returned to it.
        shadowOf(topic).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, topic.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, topic.upload.getVisibility());

        assertEquals("发布成功", click(topic, R.id.btnTopic));
        waitFor(topic::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(topic).getResultCode());
        String forum = page(app().baseUrl + "/forum?brandId=2");
        assertTrue(forum.contains("川西自驾") && forum.contains("七天行程分享"));
        String[] images = forum.split("<img src=\"");
        // Splitting on the opening of the img tag gives one piece more than there are images, so
        // the page holds exactly 2.
        assertEquals(3, images.length);
        // The first image URL runs up to the next quote; its bytes must equal either picture,
        // since their order is not checked.
        try (InputStream in = new URL(images[1].substring(0, images[1].indexOf('"'))).openStream()) {
            byte[] a = Files.readAllBytes(new File(pictures, "a.png").toPath());
            byte[] b = Files.readAllBytes(new File(pictures, "b.png").toPath());
            byte[] served = in.readAllBytes();
            assertTrue(Arrays.equals(a, served) || Arrays.equals(b, served));
        }
    }
}
