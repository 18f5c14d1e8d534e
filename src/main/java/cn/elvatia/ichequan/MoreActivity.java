/*
 * A "more" screen that tints the status bar and fills a list with four fixed icon-and-label rows
 * through a SimpleAdapter. Row taps are routed by position: the last row starts the update check
 * through UpdateManager. The back button in the top bar closes the screen.
 */
package cn.elvatia.ichequan;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.base.UpdateManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_more)
public class MoreActivity extends Activity {
    @App
    MyApplication app;
    @Bean
    UpdateManager updateManager;

    @ViewById(android.R.id.list)
    ListView listView;

    @AfterViews
    void init() {
        // The translucent status bar flag exists only from KitKat on; the tint manager then paints
        // the area behind it with statusbar_bg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);

        // The order rows are added here fixes the positions handled in list(), so reordering rows
        // means updating that switch too.
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();

        map.put("pic", R.mipmap.more_sc);
        map.put("name", getString(R.string.more_wdsc));
        data.add(map);

        // A fresh map is needed for each row because the list keeps references; reusing one map
        // would make every row show the last values.
        map = new HashMap<>();
        map.put("pic", R.mipmap.more_zt);
        map.put("name", getString(R.string.more_wdzt));
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.more_llls);
        map.put("name", getString(R.string.more_llls));
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.more_cgx);
        map.put("name", getString(R.string.more_cgx));
        data.add(map);


        // Keys "pic" and "name" bind by index to more_item_pic and more_item_name. SimpleAdapter
        // sets the integer drawable id as the image resource of the ImageView.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.more_item,
                new String[]{"pic", "name"}, new int[]{R.id.more_item_pic, R.id.more_item_name});
        listView.setAdapter(adapter);
    }

    @ItemClick
    void list(int position) {
        switch (position) {
            case 0:
                break;
            case 3:
                // Position 3 is the fourth row built in init, the one labelled with more_cgx.
                updateManager.start(true);
                break;
        }
    }

    @Click
    void topBack() {
        finish();
    }
}
