/*
 * Images come from one folder here, not from the device's media store as in the library.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the multi-image-selector library (not served): lists the image files of one
 * folder, the environment variable DORLERIO_IMAGES or else the device's Pictures folder, and
 * returns the checked paths under "select_result". Camera ("show_camera") is not offered.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;

    private ListView list;
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = System.getenv("DORLERIO_IMAGES");
        File dir = folder != null ? new File(folder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        final int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        boolean single = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == MODE_SINGLE;

        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Past the limit a tap is silently undone, where the library shows a toast; in single
            // mode a tap does not finish either, unlike the library, which returns the picked path
            // at once.
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishWithResult());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private void finishWithResult() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                result.add(paths.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
