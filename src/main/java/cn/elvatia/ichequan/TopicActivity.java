/*
 * Publishes a new topic under the brand given by the brandId extra, with optional images. upload
 * opens an album picker, and the chosen images are appended to images and shown in gridView
 * through MyGridAdapter and MyView. btnTopic checks title and then content before calling doTopic.
 * doTopic puts the text fields and one file per image into a map, sends it through app.api.topic
 * on a background thread, and finishes with RESULT_OK on statusCode "00".
 */
package cn.elvatia.ichequan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvatia.ichequan.base.MyActivity;
import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.base.MyPrefs_;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.adapters.CustomGenericAdapter;
import com.darsh.multipleimageselect.models.Image;
import com.github.gartavo.common.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FromHtml;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

import retrofit.mime.TypedFile;

@EActivity(R.layout.activity_topic)
public class TopicActivity extends MyActivity {

	@FromHtml(R.string.topic) @ViewById	TextView topTitle;
	@ViewById	EditText title, content;
	@ViewById	LinearLayout upload;
	@Extra	String brandId;
    @ViewById	GridView gridView;
    @App MyApplication app;
    @Pref  MyPrefs_ myPrefs;
	/**
	 * Shared by the grid adapter, which reads items from this outer field, and by doTopic, which
	 * uploads every entry.
	 */
	ArrayList<Image> images = new ArrayList<>();
	MyGridAdapter adapter;
	/**
	 * Every uploaded image is labelled with this single type, whatever its real format.
	 */
	private static final String mimeType = "image/jpg";

	@AfterViews
	void init() {
        // The upload area is made visible here, at runtime.
        upload.setVisibility(View.VISIBLE);
        adapter = new MyGridAdapter(this, images);
        gridView.setAdapter(adapter);
	}

    @Click
    void btnTopic() {
        if(TextUtils.isEmpty(title.getText())) {
            app.show("输入标题");
        } else if(TextUtils.isEmpty(content.getText())) {
            app.show("输入帖子内容");
        } else {
            doTopic();
        }
    }

    @Click
    void upload() {
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        intent.putExtra("limit", 9);
        // Request code 2000 must match the @OnActivityResult(2000) handler below, or the picked
        // images are never received.
        startActivityForResult(intent, 2000);
    }

    @OnActivityResult(2000)
    void onResult(int resultCode, @OnActivityResult.Extra("images") ArrayList<Image> list) {
        if (resultCode == RESULT_OK) {
            if(list != null) {
                // A new pick is appended to earlier ones, and each launch passes the same limit of
                // 9, whatever images already holds. Cancelled or empty picks change nothing.
                images.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Background
    void doTopic() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", myPrefs.id().get());
            map.put("brandId", brandId);
            map.put("title", title.getText().toString());
            map.put("content", content.getText().toString());
            for(int i=0; i<images.size(); i++) {
                // Each image gets its own key by index. For example, three images become file0,
                // file1 and file2, next to userId, brandId, title and content.
                map.put("file"+i, new TypedFile(mimeType, new File(images.get(i).path)));
            }
            JSONObject obj = app.api.topic(map);
            LogUtils.i("obj="+obj);
            if(!"00".equals(obj.optString("statusCode"))) {
                app.show(obj.optString("statusMsg"));//提示发布失败及原因信息
            } else {
                app.show("发布成功");
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            LogUtils.e("", e);
            app.show("发布失败，稍后重试");
        }
    }

	public class MyGridAdapter extends CustomGenericAdapter<Image> {

		public MyGridAdapter(Context context, ArrayList<Image> arraylist) {
			super(context, arraylist);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled item view when the grid offers one, and only builds a new MyView
			// when convertView is null.
			MyView myView = (MyView) convertView;
			if(myView == null) {
				myView = TopicActivity_.MyView_.build(this.context);
			}
			// Looks up the image by position in the outer images list.
			myView.bind(images.get(position));
			return myView;
		}
	}

	@EViewGroup(R.layout.grid_item)
	static class MyView extends LinearLayout {

		@ViewById(R.id.image_preview)   ImageView imageView;

		public MyView(Context context) {
			super(context);
		}

		public void bind(Image i) {
			// Glide loads the image file from its path into the item's preview.
			Glide.with(getContext()).load(i.path).into(imageView);
		}
	}
}
