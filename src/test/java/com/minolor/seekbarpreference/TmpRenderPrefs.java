package com.minolor.seekbarpreference;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpRenderPrefs {
    @Test
    public void render() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0e0001);
        activity.setContentView(container);
        SeekBarAndTimePreferenceTest.XmlFragment f = new SeekBarAndTimePreferenceTest.XmlFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), f).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBarPreference) f.findPreference("eventPeriod")).setUnitLabel("days");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        ((android.preference.CheckBoxPreference) f.findPreference("playHourSound")).setChecked(true);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == f.findPreference("eventPeriod")) list.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "prefs");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.minolor.timepickerpreference.TimePreference) { list.performItemClick(null, i, i); break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "time");
    }

    private static void save(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/controls/shots", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
