/*
 * Stand-in for the multiple image select library's picker, which no registry serves: lists the
 * image files in the device's picture folders, lets the user tick up to the extra "limit", and
 * returns them as Parcelable Images in the result extra "images" with RESULT_OK.
 */
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelectActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra("limit", 10);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());

        // All found images appear in one flat checklist with its own done button, while the
        // library first shows a grid of albums and picks images on a separate screen.
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.getCheckedItemCount() > limit) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
            }
        });
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            ArrayList<Image> images = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (listView.isItemChecked(i)) images.add(new Image(files.get(i).getPath()));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp)")) {
                files.add(f);
            }
        }
    }
}
