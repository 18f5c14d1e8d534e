/*
 * Supplies banner pages to a ViewPager: each item in the list set through setNewsList becomes a
 * full-width ImageView whose picture BitmapUtils loads from the item's image URL, and the view
 * itself serves as the page key.
 */
package cn.elvatia.ichequan.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elvatia.ichequan.model.News;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * @文件描述：轮播图适配器
 */
@EBean
public class AdAdapter extends PagerAdapter {

    @RootContext
    Context context;

    private List<News> NewsList = new ArrayList<News>();

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in
     * getCount.
     */
    public void setNewsList(List<News> imgsList) {
        this.NewsList = imgsList;
    }

    @Override
    public int getCount() {
        return NewsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private BitmapUtils bitmapUtils = null;

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        bitmapUtils = new BitmapUtils(context, context.getCacheDir().getPath(), 1024, 1024);

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        // The modulo keeps the index inside the list; positions below getCount already map to
        // themselves.
        bitmapUtils.display(imageView, NewsList.get(position % NewsList.size()).getImageUrl());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page whenever a data change is reported.
        return POSITION_NONE;
    }
}
