/*
 * News screen with five swipeable tab pages and an underline cursor that slides to the selected
 * tab. init tints the status bar, computes each tab's pixel position from the screen width, and
 * then builds the pager. The width step must come first because the page listener reads those
 * positions. Tab clicks only change the pager page; the page-change listener alone moves the
 * cursor and updates currIndex, so swipes and clicks share one path.
 */
package cn.elvatia.ichequan;

import android.app.Fragment;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.tab.MaintenanceFragment_;
import cn.elvatia.ichequan.tab.MyFragmentPagerAdapter;
import cn.elvatia.ichequan.tab.NewCarFragment_;
import cn.elvatia.ichequan.tab.NewsFlashFragment_;
import cn.elvatia.ichequan.tab.TechnologyFragment_;
import cn.elvatia.ichequan.tab.TravelsFragment_;

import com.github.gartavo.common.LogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news)
public class NewsActivity extends FragmentActivity {
    @App
    MyApplication app;

    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById
    ImageView cursor;

    int offset = 0;
    int bottomLineWidth;

    @AfterViews
    void init() {
        InitStatus();
        InitWidth();
        InitViewPager();
    }

    /**
     * Makes the status bar translucent on KitKat and later, then tints the area behind it with
     * statusbar_bg.
     */
    void InitStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);
    }

    /**
     * Derives the cursor geometry: the tabs span five sevenths of the screen width, split into
     * five equal slots. bottomLineWidth comes from the cursor's layout params, so it is a pixel
     * size only when the layout gives the cursor a fixed width; match_parent and wrap_content are
     * negative constants.
     */
    void InitWidth() {
        // 获取底部横线图片宽度
        bottomLineWidth = cursor.getLayoutParams().width;
        LogUtils.i("cursor imageview width=" + bottomLineWidth);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Division happens before multiplying. For example, 1080 px gives 1080 / 7 = 154, times 5
        // = 770.
        int screenW = (dm.widthPixels / 7) * 5;
        LogUtils.i("screenW=" + screenW);
        // Centres the line within one slot. With 770 px and a 100 px line, this is (154.0 - 100) /
        // 2 = 27.
        offset = (int) (((screenW / 5.0) - bottomLineWidth) / 2);
        LogUtils.i("offset=" + offset);
        // Slot starts measured from slot 0. With 770 px these are 154, 308, 462 and 616.
        position_one = (int) (screenW / 5.0);
        position_two = position_one * 2;
        position_three = position_one * 3;
        position_four = position_one * 4;
    }

    /**
     * Each tab id maps to the page index of its fragment in fragmentsList. setCurrentItem then
     * fires onPageSelected, which moves the cursor. home closes the screen, and search only shows
     * a message.
     */
    @Click({R.id.home, R.id.kuaixun,R.id.xinche, R.id.jishu, R.id.weibao, R.id.youji, R.id.search})
    void InitClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.kuaixun:
                viewPager.setCurrentItem(0);
                break;
            case R.id.xinche:
                viewPager.setCurrentItem(1);
                break;
            case R.id.jishu:
                viewPager.setCurrentItem(2);
                break;
            case R.id.weibao:
                viewPager.setCurrentItem(3);
                break;
            case R.id.youji:
                viewPager.setCurrentItem(4);
                break;
            case R.id.search:
                app.show("搜索");
                break;
        }
    }

    /**
     * Page order 0 to 4 in this list must match the tab indices in InitClick and the cases in
     * onPageSelected.
     */
    ArrayList<Fragment> fragmentsList;

    void InitViewPager() {
        fragmentsList = new ArrayList<>();
        fragmentsList.add(new NewsFlashFragment_());
        fragmentsList.add(new NewCarFragment_());
        fragmentsList.add(new TechnologyFragment_());
        fragmentsList.add(new MaintenanceFragment_());
        fragmentsList.add(new TravelsFragment_());

        // The adapter gets the platform fragment manager, matching the android.app.Fragment items
        // in the list.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that first selection runs no cursor
        // animation; currIndex already starts at 0.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Only page selection is handled. Scroll progress is ignored, so the cursor animates once a
     * page is selected rather than tracking the finger during a drag.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each case slides the cursor horizontally from the slot of the previous page
            // (currIndex) to the slot of the new one, with page 0 at x = 0. For example, moving
            // from page 1 to page 3 with 154 px slots runs TranslateAnimation(154, 462, 0, 0).
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, 0, 0, 0);
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_one, 0, 0);
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_one, 0, 0);
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_two, 0, 0);
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_two, 0, 0);
                    }
                    break;
                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_three, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_three, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_three, 0, 0);
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position_four, position_three, 0, 0);
                    }
                    break;
                case 4:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_four, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_four, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_four, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_four, 0, 0);
                    }
                    break;
            }
            // Updated here so the next selection starts from this page's slot.
            currIndex = position;
            // setFillAfter keeps the cursor drawn at its end offset, because a view animation does
            // not move the view itself. Each later animation starts from an absolute from-value,
            // so the positions stay consistent. Every slide takes 300 ms.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    /**
     * Page the cursor currently sits under; starts at 0 to match the pager's first page.
     */
    int currIndex = 0;
    /**
     * Pixel offsets of slots 1 to 4 from slot 0, set by InitWidth before the pager exists.
     */
    int position_one;
    int position_two;
    int position_three;
    int position_four;

}
