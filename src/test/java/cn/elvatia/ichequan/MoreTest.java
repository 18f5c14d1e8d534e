/*
 * Tests the more screen reached from the main screen. One test checks its four rows, their texts
 * and icons, and its back button. The other runs the update check from the fourth row, steered by
 * the standin.ver system property that offerNoUpdate removes after each test. It follows the
 * check's toast, the confirm dialog, the install intent and the download notification over two
 * rounds.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotification;

public class MoreTest extends AppTest {

    /**
     * Clicks the more button on the main screen and builds MoreActivity_ from the intent that
     * click started; setup takes it through create, start and resume, so the list rows exist for
     * the caller.
     */
    static MoreActivity_ openMore() throws Exception {
        MainActivity_ main = launchMain();
        main.findViewById(R.id.more).performClick();
        return Robolectric.buildActivity(MoreActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void checkForUpdate(MoreActivity_ more) {
        ListView list = more.findViewById(android.R.id.list);
        // Clicks the fourth row, passing 3 as both its position and its id.
        list.performItemClick(list.getChildAt(3), 3, 3);
    }

    @After
    public void offerNoUpdate() {
        // Leaves the property unset for the next test; while it is unset the check reports the
        // installed version as the latest, as the first assertion of the update test shows.
        System.clearProperty("standin.ver");
    }

    @Test
    public void moreScreenListsItsFourRowsAndCloses() throws Exception {
        MoreActivity_ more = openMore();
        ListView list = more.findViewById(android.R.id.list);
        assertEquals(4, list.getChildCount());
        String[] names = {"我的收藏", "我的主题", "浏览历史", "检查更新"};
        int[] icons = {R.mipmap.more_sc, R.mipmap.more_zt, R.mipmap.more_llls, R.mipmap.more_cgx};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], texts(list.getChildAt(i)).get(0));
            ImageView icon = list.getChildAt(i).findViewById(R.id.more_item_pic);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        more.findViewById(R.id.topBack).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void sameVersionIsTheLatestAndANewerOneIsDownloadedAndInstalled() throws Exception {
        MoreActivity_ more = openMore();
        assertEquals("已是最新版本", toastOf(() -> checkForUpdate(more)));

        System.setProperty("standin.ver", "2");
        checkForUpdate(more);
        // The dialog does not appear within the click itself, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，要立即更新吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(more).getNextStartedActivity());

        File apk = new File(Environment.getExternalStorageDirectory(), "ichequan.apk");
        // Two rounds, so the second one starts with the APK the first one saved still in external
        // storage.
        for (int round = 0; round < 2; round++) {
            // Reset drops the dialog from the previous check, so the wait below ends only on the
            // dialog this check opens.
            ShadowAlertDialog.reset();
            checkForUpdate(more);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
            Intent install = shadowOf(more).getNextStartedActivity();
            // The install intent points at ichequan.apk in external storage with the APK MIME
            // type, and that file must hold exactly the bytes of target/app.apk.
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(Files.readAllBytes(Paths.get("target/app.apk")), Files.readAllBytes(apk.toPath()));
            NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
            if (round == 0) {
                ShadowNotification done = shadowOf(shadowOf(nm).getNotification(111));
                assertEquals("下载完成，点击安装", done.getContentText().toString());
            } else {
                assertNull(shadowOf(nm).getNotification(111)); // the whole file: 416, no download
            }
        }
    }
}
