package com.dorlerio.dorlerio.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the material screens' tests. */
final class Materials {
    private Materials() { }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Whether a view under root (a Snackbar too) shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Lays out a list and returns its row i. */
    static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    /** A picture file such as the picture picker returns. */
    static String picture(String name) throws Exception {
        File file = new File(context().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the add-picture cell (the last row of the picture list) and answers the picker it opens with these files. */
    static void pick(Activity activity, RecyclerView pictures, int cellId, String... paths) {
        row(pictures, pictures.getAdapter().getItemCount() - 1).findViewById(cellId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    /** The logged-in user's material posts (bought and sold) as the server holds them, newest first. */
    static JSONArray mine() throws Exception {
        return new JSONArray(call(reply -> MaterialApi.getMaterialBuyHistoryOrderList(context(), Token.getLocalAccessToken(context()), 1, reply)));
    }
}
