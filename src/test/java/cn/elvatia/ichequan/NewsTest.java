/*
 * Tests the news screen: its tab buttons and moving cursor, its turning ad pagers with their dots,
 * and its pull-to-refresh news list through paging, refresh, failed loads and item clicks. pull
 * drives the list with a touch gesture, idle moves the main looper's clock so posted tasks run,
 * and rows counts news rows only. openNews returns the controller so a test can pause the screen.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.elvatia.ichequan.base.ClientApi;
import cn.elvatia.ichequan.model.News;
import cn.elvatia.pulltorefresh.PullToRefreshListView;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.github.gartavo.rest.RestBuilder;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsTest extends AppTest {

    static ActivityController<NewsActivity_> openNews() throws Exception {
        MainActivity_ main = launchMain();
        main.findViewById(R.id.newsCenter).performClick();
        return Robolectric.buildActivity(NewsActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static void idle(long ms) {
        // Runs each main-thread task that falls due within ms of simulated time, such as the ad
        // pager's next turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger pulls the list by dy pixels at its start (dy > 0) or its end (dy < 0), then lets go. */
    static void pull(ListView list, int dy) {
        // Jumps to the first row for a downward pull or the last row for an upward one, then idles
        // 100 ms so that scroll is laid out before the gesture.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
        idle(100);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 20 ms apart each add a fifth of dy; for dy = -300 the finger goes from y
            // 200 through 140, 80, 20 and -40 to -100, where it is lifted at 120 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 200 + dy * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }

    static int rows(ListView list) {
        // The adapter count includes the list's header and footer views; with 5 news, one header
        // and one footer it is 7, and rows gives 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void tabsSwitchByButtonsAndSwipesAndMoveTheCursor() throws Exception {
        NewsActivity_ news = openNews().get();
        ViewPager pager = news.findViewById(R.id.viewPager);
        int[] tabs = {R.id.kuaixun, R.id.xinche, R.id.jishu, R.id.weibao, R.id.youji};
        String[] names = {"快讯", "新车", "技术", "维保", "游记"};
        for (int i = 4; i >= 0; i--) {
            news.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(texts(news.findViewById(tabs[i])).contains(names[i]));
        }
        pager.setCurrentItem(2);
        // The cursor's animation must end within 1 pixel of the position kept for that tab, as
        // MainActivityTest.endX works it out over 300 ms.
        assertEquals(news.position_two, MainActivityTest.endX(news.cursor.getAnimation(), news.cursor, 300), 1);
        pager.setCurrentItem(1);
        assertEquals(news.position_one, MainActivityTest.endX(news.cursor.getAnimation(), news.cursor, 300), 1);

        assertEquals("搜索", click(news, R.id.search));
        news.findViewById(R.id.home).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void adsOfTheTabsTypeTurnEveryFourSecondsUntilThePause() throws Exception {
        ActivityController<NewsActivity_> controller = openNews();
        NewsActivity_ news = controller.get();
        AutoScrollViewPager ads = news.findViewById(R.id.view_pager_zero);
        ViewGroup dots = news.findViewById(R.id.viewGroup_zero);
        // Waits for 3 pages and 3 dots on the first ad pager, then for its first image, and for 2
        // pages on the second pager.
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
        waitFor(() -> ((ImageView) ads.getChildAt(0)).getDrawable() != null);
        AutoScrollViewPager other = news.findViewById(R.id.view_pager_one);
        waitFor(() -> other.getAdapter() != null && other.getAdapter().getCount() == 2);

        int first = ads.getCurrentItem();
        idle(4000);
        // One turn in 4000 ms moves to the next page and wraps after the last: starting on page 2,
        // the pager must be on page 0.
        int second = (first + 1) % 3;
        assertEquals(second, ads.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            int expected = i == second ? R.mipmap.feature_point_cur : R.mipmap.feature_point;
            assertEquals(expected, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        controller.pause();
        // 9000 ms without a turn show that pausing stopped the scrolling.
        idle(9000);
        assertEquals(second, ads.getCurrentItem());
    }

    @Test
    public void newsListPagesRefreshesAndOpensItems() throws Exception {
        NewsActivity_ news = openNews().get();
        PullToRefreshListView list = news.findViewById(R.id.listview_zero);
        waitFor(() -> rows(list) == 5);

        // Pulling up at the end loads the next page, 3 rows for 8 in all, and the footer hides
        // once that is done.
        pull(list, -300);
        waitFor(() -> rows(list) == 8);
        assertTrue(!list.isShownFooter());
        pull(list, -300);
        idle(100);
        assertEquals(8, rows(list));
        List<String> labels = texts(list.getChildAt(list.getChildCount() - 1));
        assertTrue(labels.toString(), labels.contains("加载到底了"));

        pull(list, 300);
        waitFor(() -> rows(list) == 5 && !list.isShownHeader());
        assertTrue(texts(list.getChildAt(0)).stream().anyMatch(s -> s.startsWith("更新于:")));

        // Position 0 is the header, so position 1 is the first news row, whose details page has id
        // 101.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(news).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals(app().baseUrl + "/details?id=101", details.getStringExtra("url"));
        assertEquals("详情", details.getStringExtra("title"));

        PullToRefreshListView newCar = news.findViewById(R.id.listview_one);
        waitFor(() -> rows(newCar) == 5);
        assertEquals("紧凑型轿车横评", toastOf(() -> newCar.performItemClick(newCar.getChildAt(1), 1, 1)));
    }

    @Test
    public void refreshAfterLoadingMoreSurvivesALayoutWhileItRuns() throws Exception {
        NewsActivity_ news = openNews().get();
        PullToRefreshListView list = news.findViewById(R.id.listview_zero);
        waitFor(() -> rows(list) == 5);
        pull(list, -300);
        waitFor(() -> rows(list) == 8 && !list.isShownFooter());

        // The completed-task count of this shared background executor tells when the refresh
        // request has finished.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        long done = background.getCompletedTaskCount();
        pull(list, 300);
        // Sleeps in 20 ms steps until one more background task has completed, failing after 30
        // seconds.
        for (long end = System.currentTimeMillis() + 30000; background.getCompletedTaskCount() == done; Thread.sleep(20)) {
            assertTrue("refresh still running", System.currentTimeMillis() < end);
        }
        // the page has been read in the background and its UI update waits on the main thread: a layout comes first
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        // The list must still show the 8 rows of both pages, and the last one, at position 8, must
        // still open id 108.
        assertEquals(8, rows(list));
        list.performItemClick(list, 8, 8);
        assertEquals(app().baseUrl + "/details?id=108", shadowOf(news).getNextStartedActivity().getStringExtra("url"));
        waitFor(() -> rows(list) == 5 && !list.isShownHeader());
        assertEquals("杭州新增三处充电站", ((News) list.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void aFailedLoadEndsThePullAndTheNextPullLoadsThatPageAgain() throws Exception {
        NewsActivity_ news = openNews().get();
        PullToRefreshListView list = news.findViewById(R.id.listview_zero);
        waitFor(() -> rows(list) == 5);
        ClientApi api = app().api;
        app().api = RestBuilder.create(ClientApi.class, "http://127.0.0.1:1");
        pull(list, 300);
        waitFor(() -> !list.isShownHeader());
        pull(list, -300);
        waitFor(() -> !list.isShownFooter());
        assertEquals(5, rows(list));

        app().api = api;
        pull(list, -300);
        // With the client back, the next pull at the end adds the same 3 rows a first load-more
        // adds, so the failed load skipped no page.
        waitFor(() -> rows(list) == 8 && !list.isShownFooter());
    }
}
