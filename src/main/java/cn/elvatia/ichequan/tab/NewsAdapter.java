/*
 * Supplies news rows to a list: setNewsList takes a snapshot of the given items, getView reuses or
 * builds a row view from the news_item layout, and bind fills its title, release time, clicks and
 * comment text and loads the picture with Glide.
 */
package cn.elvatia.ichequan.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvatia.ichequan.R;
import cn.elvatia.ichequan.model.News;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * @文件描述：新闻列表适配器
 */
@EBean
public class NewsAdapter extends BaseAdapter {
    @RootContext
    Context context;

    private List<News> newsList = new ArrayList<News>();

    public void setNewsList(List<News> newsList) {
        // Copies the list, so the caller must call this again after changing its own list before
        // notifying the view.
        this.newsList = new ArrayList<News>(newsList);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows arrive as convertView; when it is null a new row is built through the
        // AndroidAnnotations-generated subclass, which inflates news_item and binds the view
        // fields.
        MyView myView = (MyView) convertView;
        if (myView == null) {
            myView = NewsAdapter_.MyView_.build(context);
        }
        myView.bind(newsList.get(position));

        return myView;
    }

    @EViewGroup(R.layout.news_item)
    static class MyView extends LinearLayout {

        @ViewById(R.id.image)
        ImageView image;
        @ViewById(R.id.news_title)
        TextView news_title;
        @ViewById(R.id.news_releaseTime)
        TextView news_releaseTime;
        @ViewById(R.id.news_clicks)
        TextView news_clicks;
        @ViewById(R.id.news_comment)
        TextView news_comment;

        public MyView(Context context) {
            super(context);
        }

        public void bind(News b) {

            // When the URL is empty no load is started and the ImageView is left as it is.
            if (!TextUtils.isEmpty(b.getImageUrl())) {
                Glide.with(getContext()).load(b.getImageUrl()).into(image);
            }
            news_title.setText(b.getTitle());
            news_releaseTime.setText(b.getReleaseTime());
            news_clicks.setText(b.getClicks());
            news_comment.setText(b.getComment());
        }
    }
}
