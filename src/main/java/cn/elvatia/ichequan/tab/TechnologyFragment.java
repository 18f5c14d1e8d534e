/*
 * Shows the second news tab: an auto-scrolling ad banner fetched with type "2" above a
 * pull-to-refresh list fetched with type 2. init starts initAd and initNews on background threads,
 * and each passes the parsed News objects to a UI-thread method, updateUI for the banner and
 * updateNews for the list. Paging state is held in curPage, totalPage and isDown; the refresh
 * listener sets these fields, and initNews reads and corrects them. Tapping a row shows the item's
 * title through app.show, and MyOnPageChangeListener moves the highlighted dot as the banner
 * changes page.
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

@EFragment(R.layout.fragment_technology)
public class TechnologyFragment extends Fragment {
    @App
    MyApplication app;
    @ViewById(R.id.listview_two)
    PullToRefreshListView listview_two;
    @ViewById(R.id.view_pager_two)
    AutoScrollViewPager view_pager_two;
    @ViewById(R.id.viewGroup_two)
    ViewGroup group_two;
    @Bean
    NewsAdapter newsAdapter;
    @Bean
    AdAdapter adAdapter;

    private ListView lvShow = null;
    /**
     * Written on the background thread by initNews and bound to newsAdapter on the UI thread by
     * updateNews.
     */
    private List<News> NewsList = new ArrayList<News>();
    /**
     * Banner entries with only the id, image URL and title set on each.
     */
    private List<News> AdList = new ArrayList<News>();
    /**
     * Page last asked for; a failed pull-up request lowers it back to the previous page.
     */
    private int curPage = 1;//分页
    private int y = 0;//新加数据Y轴位置
    /**
     * Only a positive totalPage in a reply changes this; footer pulls past it send no request.
     */
    private int totalPage = 1;
    private ImageView imageView;
    /**
     * One indicator dot per ad, in pager order.
     */
    private ImageView[] imageViews;
    /**
     * Chooses between replacing the list (true) and appending to it (false) on the next successful
     * reply.
     */
    private boolean isDown = true;//是否下拉刷新


    /**
     * Runs after view injection, so listview_two and view_pager_two are available to the setup
     * code.
     */
    @AfterViews
    void init() {
        initAd("2");
        initData();
    }

    /**
     * Only a "00" status fills AdList and calls updateUI; any other status leaves the banner
     * without an adapter, and exceptions are only logged.
     */
    @Background
    void initAd(String type) {
        try {
            AdList.clear();
            JSONObject obj = app.api.findAd(type);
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
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Attaches AdList to the pager and adds a 20x20 dot for each entry to group_two. Example: two
     * ads give dot 0 as current and dot 1 as plain, and the pager moves every 4000 ms.
     */
    @UiThread
    void updateUI() {
        adAdapter.setNewsList(AdList);
        imageViews = new ImageView[AdList.size()];
        //添加页面指示点
        for (int i = 0; i < AdList.size(); i++) {
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            //默认选中的页为第一张
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.feature_point_cur);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.feature_point);
            }
            group_two.addView(imageViews[i]);
        }
        view_pager_two.setInterval(4000);
        view_pager_two.startAutoScroll();
        view_pager_two.setAdapter(adAdapter);
        // With an empty AdList no page is selected.
        if (AdList.size() > 0) {
            view_pager_two.setCurrentItem(0);
        }
        view_pager_two.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面暂停时停止自动滚动
        view_pager_two.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面恢复时启动自动滚动
        view_pager_two.startAutoScroll();
    }

    /**
     * The list is not cleared here: isDown starts true, so the first successful initNews clears it
     * itself.
     */
    void initData() {
        lvShow = listview_two.getRefreshableView();
        initNews(2, 1);
        listview_two.setAdapter(newsAdapter);

        //刷新列表
        listview_two.setMode(PullToRefreshBase.Mode.BOTH);
        listview_two.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");//正在刷新的时候显示的字符
        listview_two.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");//下拉的时候显示的字符
        listview_two.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");//释放的时候显示的字符
        listview_two.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");//正在加载的时候显示的字符
        listview_two.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");//上拉的时候显示的字符
        listview_two.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");//释放的时候显示的字符
        listview_two.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull marks isDown, stamps the last-updated time and reloads page 1.
                if (listview_two.isShownHeader()) {//下拉刷新
                    isDown = true;//下拉刷新
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String s = format.format(new Date());
                    listview_two.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("更新于:" + s);
                    listview_two.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");//正在刷新的时候显示的字符
                    listview_two.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");//下拉的时候显示的字符
                    listview_two.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");//释放的时候显示的字符
                    initNews(2, 1);
                }
                // A footer pull raises curPage first; initNews lowers it again if the request
                // fails.
                if (listview_two.isShownFooter()) {//上拉加载
                    curPage++;
                    y = NewsList.size();
                    isDown = false;
                    // Example: with totalPage 2 and curPage 2, the pull makes curPage 3, so no
                    // request is made and updateNews only closes the footer.
                    if (curPage > totalPage) {
                        listview_two.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                        listview_two.getLoadingLayoutProxy(false, true).setPullLabel("加载到底了");
                        listview_two.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
                        updateNews();
                    } else {
                        listview_two.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");//正在加载的时候显示的字符
                        listview_two.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");//上拉的时候显示的字符
                        listview_two.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");//释放的时候显示的字符
                        initNews(2, curPage);
                    }
                }
            }
        });
    }

    @ItemClick(R.id.listview_two)
    void myClick(int position) {
        // Example: position 3 reads adapter item 2.
        position = position - 1;
        LogUtils.i("position=" + position);
        News n = (News) newsAdapter.getItem(position);
        // Shows the tapped item's title through app.show rather than opening a page.
        app.show(n.getTitle());
    }

    /**
     * Loads one page of news of the given type. A successful reply replaces or extends NewsList
     * according to isDown; every branch of this method then calls updateNews so the refresh
     * animation ends.
     */
    @Background
    void initNews(int type, int cur) {
        try {
            JSONObject obj = app.api.findNews(type, cur);
            if ("00".equals(obj.optString("statusCode"))) {
                // A zero or missing totalPage keeps the previous page count.
                if (obj.optInt("totalPage") > 0) {
                    totalPage = obj.optInt("totalPage");
                }
                JSONArray list = obj.optJSONArray("statusResult");
                // Clearing only after a successful reply keeps the old rows when a pull-down
                // fails.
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
                // Rolls back the footer pull's increment so a later pull-up retries the same page.
                if (!isDown) curPage--;
                updateNews();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (!isDown) curPage--;
            updateNews();
        }
    }

    /**
     * On the UI thread, binds the current NewsList and ends the header or footer refresh.
     */
    @UiThread
    void updateNews() {
        newsAdapter.setNewsList(NewsList);
        newsAdapter.notifyDataSetChanged();
        //加载完成刷新
        listview_two.onRefreshComplete();
    }

    /**
     * Recolors the dot row when the banner settles on a new page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example: selecting page 1 of three paints dot 1 as current and dots 0 and 2 as
            // plain.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.mipmap.feature_point_cur);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.mipmap.feature_point);//不是选中的
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
