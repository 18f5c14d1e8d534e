/*
 * Feeds a fixed list of platform fragments to a support-library ViewPager and batches all adds,
 * shows and hides of one pager update into a single fragment transaction. instantiateItem and
 * destroyItem open the shared transaction lazily. finishUpdate commits it, runs it, and clears it
 * so the next update starts a new one.
 */
package cn.elvatia.ichequan.tab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 新闻页签适配器：在支持库的 ViewPager 中显示平台 Fragment；离开的页签只隐藏，视图保留
 */
public class MyFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    private final ArrayList<Fragment> fragmentsList;
    private FragmentTransaction transaction;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
        this.fm = fm;
        this.fragmentsList = fragmentsList;
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragmentsList.get(position);
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        // A fragment added in an earlier update was only hidden, so it is shown again rather than
        // added a second time.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        transaction.hide((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Null when the update touched no page, so nothing is committed.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Running the pending work now gives each added fragment its view before the pager
            // calls isViewFromObject.
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with the fragment's view, which stays null until the
        // fragment's add has been executed.
        return ((Fragment) object).getView() == view;
    }
}
