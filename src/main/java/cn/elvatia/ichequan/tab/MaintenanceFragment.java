/*
 * Shows a tab made of an auto-scrolling banner with dot indicators above a pull-to-refresh news
 * list. After view injection, init starts two background requests through app.api: initAd hands
 * banner items to updateUI, and initNews hands news pages to updateNews, both run on the UI
 * thread. The pull listener picks between a header refresh, which reloads page 1 and replaces the
 * list, and a footer pull, which fetches the next page and appends it. isDown carries that choice
 * into initNews, while curPage and totalPage decide when footer pulls stop requesting.
 */
package cn.elvatia.ichequan.tab;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.elvatia.ichequan.R;
import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.model.News;
import cn.elvatia.pulltorefresh.PullToRefreshBase;
import cn.elvatia.pulltorefresh.PullToRefreshListView;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.github.gartavo.common.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @文件描述：保养维护界面
 */
@EFragment(R.layout.fragment_maintenance)
public class MaintenanceFragment extends Fragment {
    @App
    MyApplication app;
    @Bean
    AdAdapter adAdapter;
    @Bean
    NewsAdapter newsAdapter;
    @ViewById(R.id.viewGroup_three)
    ViewGroup group_three;
    @ViewById(R.id.view_pager_three)
    AutoScrollViewPager view_pager_three;
    @ViewById(R.id.listview_three)
    PullToRefreshListView listview_three;

    private ListView lvShow = null;
    private List<News> NewsList = new ArrayList<News>();
    private List<News> AdList = new ArrayList<News>();

    /**
     * Page most recently asked for: raised before a footer request, lowered again if that request
     * fails, and reset to 1 by each replacing load.
     */
    private int curPage = 1;
    private int y = 0;
    /**
     * Page count reported by the server; it keeps its previous value when a response gives 0 or no
     * count.
     */
    private int totalPage = 1;
    private ImageView imageView;
    private ImageView[] imageViews;
    /**
     * True while the pending load replaces the list (first load or header refresh), false for a
     * footer load that appends.
     */
    private boolean isDown = true;

    @AfterViews
    void init() {

        // Both calls only start work; initAd runs on a background thread, so the list is set up
        // while the banner is still loading.
        initAd("2");
        initData();
    }

    @Background
    void initAd(String type) {
        try {
            // Cleared before the request; on a failing status or an exception updateUI is never
            // called, so no pager adapter or dots are set.
            AdList.clear();
            JSONObject obj = app.api.findAd(type);
            // Only a status code of 00 counts as success; any other code ends the method without
            // touching the UI.
            if ("00".equals(obj.optString("statusCode"))) {
                JSONArray list = obj.optJSONArray("statusResult");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    News b = new News();
                    b.setId(o.optString("id"));
                    b.setImageUrl(o.optString("imageUrl"));
                    b.setTitle(o.optString("title"));
                    AdList.add(b);
                }
                LogUtils.e("NewsList=" + AdList.size());
                updateUI();
            }
        } catch (Exception e) {
            // Also reached when statusResult is absent, since optJSONArray then returns null and
            // list.length() throws; the error is only logged.
            LogUtils.e(e.getMessage());
        }
    }

    @UiThread
    void updateUI() {
        adAdapter.setNewsList(AdList);
        // One indicator dot per banner item, so the array length equals the page count that
        // onPageSelected indexes into.
        imageViews = new ImageView[AdList.size()];
        for (int i = 0; i < AdList.size(); i++) {
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            // The first dot starts highlighted to match page 0.
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.mipmap.feature_point_cur);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.mipmap.feature_point);
            }
            group_three.addView(imageViews[i]);
        }

        // Pages advance every 4000 ms; onPause and onResume stop and restart the scrolling with
        // the fragment's lifecycle.
        view_pager_three.setInterval(4000);
        view_pager_three.startAutoScroll();
        view_pager_three.setAdapter(adAdapter);
        // Skipped for an empty list, where the pager has no page 0.
        if (AdList.size() > 0) {
            view_pager_three.setCurrentItem(0);
        }
        view_pager_three.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        view_pager_three.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        view_pager_three.startAutoScroll();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // With three ads and position 1, dot 1 gets the current image and dots 0 and 2 get the
            // normal one.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setBackgroundResource(R.mipmap.feature_point_cur);
                if (position != i) {
                    imageViews[i]
                            .setBackgroundResource(R.mipmap.feature_point);
                }
            }
        }

    }

    void initData() {
        lvShow = listview_three.getRefreshableView();

        // Starts the first page load in the background; isDown is still true, so its result
        // replaces the list.
        initNews(2, 1);

        listview_three.setAdapter(newsAdapter);
        // BOTH turns on the pull-down header for refreshing and the pull-up footer for loading
        // more; the proxies below set header labels with (true, false) and footer labels with
        // (false, true).
        listview_three.setMode(PullToRefreshBase.Mode.BOTH);
        listview_three.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新");
        listview_three.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        listview_three.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "释放开始刷新");

        listview_three.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载");
        listview_three.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listview_three.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "释放开始加载");

        listview_three
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Header pull: stamps the last-updated label with the current time and
                        // reloads page 1, which clears the list and resets curPage in initNews.
                        if (listview_three.isShownHeader()) {

                            isDown = true;
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");

                            String label = sdf.format(new Date());

                            listview_three.getLoadingLayoutProxy(true, false)
                                    .setLastUpdatedLabel("更新于:" + label);

                            listview_three.getLoadingLayoutProxy(true, false)
                                    .setRefreshingLabel("正在刷新");
                            listview_three.getLoadingLayoutProxy(true, false)
                                    .setPullLabel("下拉刷新数据");
                            listview_three.getLoadingLayoutProxy(true, false)
                                    .setReleaseLabel("释放开始刷新");

                            initNews(2, 1);

                        }

                        if (listview_three.isShownFooter()) {
                            // curPage is raised before the check; with totalPage 3 and curPage 3
                            // it becomes 4, so no request is made and updateNews only ends the
                            // refresh. curPage stays above totalPage, so later footer pulls take
                            // the same branch until a header refresh resets it.
                            curPage++;
                            y = NewsList.size();
                            isDown = false;
                            if (curPage > totalPage) {
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setRefreshingLabel("正在加载");
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setPullLabel("加载到底了");
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setReleaseLabel("释放开始加载");

                                updateNews();
                            } else {
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setRefreshingLabel("正在加载");
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setPullLabel("上拉加载更多");
                                listview_three
                                        .getLoadingLayoutProxy(false, true)
                                        .setReleaseLabel("释放开始加载");

                                // In range, for example curPage 2 of 3, the page is fetched and
                                // appended because isDown is false.
                                initNews(2, curPage);
                            }
                        }
                    }
                });
    }

    @ItemClick(R.id.listview_three)
    void myClick(int position) {

        // The click position is shifted down by one before indexing the adapter, so a click
        // reported at 1 opens item 0.
        int i = position - 1;
        LogUtils.i("position=" + i);
        News n = (News) newsAdapter.getItem(i);
        app.show(n.getTitle());
    }

    @Background
    void initNews(int type, int cur) {
        try {
            JSONObject obj = app.api.findNews(type, cur);
            if ("00".equals(obj.optString("statusCode"))) {
                // optInt gives 0 for a missing field, so totalPage only changes when a positive
                // count is reported.
                if (obj.optInt("totalPage") > 0) {
                    totalPage = obj.optInt("totalPage");
                }
                JSONArray list = obj.optJSONArray("statusResult");
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the old items on screen.
                if (isDown) {
                    NewsList.clear();
                    curPage = 1;
                }

                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    News b = new News();
                    b.setId(o.optString("id"));
                    b.setImageUrl(o.optString("imageUrl"));
                    b.setTitle(o.optString("title"));
                    b.setClicks(o.optString("clicks"));
                    b.setComment(o.optString("comment"));
                    b.setReleaseTime(o.optString("releaseTime"));
                    NewsList.add(b);
                }
                LogUtils.e("NewsList=" + NewsList.size());
                updateNews();
            } else {
                // A failed append undoes the earlier curPage++ so the same page is asked for on
                // the next pull, e.g. 3 goes back to 2; updateNews still runs to end the pull
                // animation.
                if (!isDown) curPage--;
                updateNews();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            // Same rollback as a bad status code; a missing statusResult also lands here because
            // optJSONArray returns null.
            if (!isDown) curPage--;
            updateNews();
        }
    }

    @UiThread
    void updateNews() {
        // Hands the adapter a fresh snapshot, since NewsAdapter copies the list, then ends the
        // pull animation in either direction.
        newsAdapter.setNewsList(NewsList);
        newsAdapter.notifyDataSetChanged();
        listview_three.onRefreshComplete();
    }
}
