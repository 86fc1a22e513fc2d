package com.minolor.forecastweather.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Private driver of the settings helper (not a test; deleted before the report). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTourRun {
    int n;
    Activity a;

    @Test
    public void run() throws Exception {
        String launch = System.getProperty("launch", PreferencesActivity.class.getName());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Class.forName(launch));
        for (String e : System.getProperty("extras", "").split(";")) {
            if (e.contains("=")) in.putExtra(e.split("=")[0], e.split("=", 2)[1]);
        }
        a = (Activity) Robolectric.buildActivity((Class) Class.forName(launch), in).setup().get();
        idle();
        shot(a.getWindow().getDecorView(), a.getClass().getSimpleName());
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            System.out.println("TOUR: step " + step);
            if (step.startsWith("pref:")) pref(step.substring(5));
            else if (step.equals("back")) { a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); }
            else if (step.equals("up")) up();
            else if (step.equals("list")) { ListView l = (ListView) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list); for (int i = 0; i < l.getAdapter().getCount(); i++) { Object o = l.getAdapter().getItem(i); System.out.println("TOUR: #" + i + " " + (o instanceof Preference ? ((Preference) o).getKey() + " / " + ((Preference) o).getTitle() : o)); } }
            else if (step.startsWith("click:")) a.findViewById(a.getResources().getIdentifier(step.substring(6), "id", a.getPackageName())).performClick();
            else if (step.startsWith("btn:")) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(step.substring(4))).performClick();
            else if (step.startsWith("item:")) { ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView(); int i = Integer.parseInt(step.substring(5)); l.performItemClick(l.getChildAt(i), i, i); }
            else if (step.startsWith("row:")) { ListView l = (ListView) a.findViewById(R.id.list); int i = Integer.parseInt(step.substring(4)); l.performItemClick(l.getChildAt(i), i, i); }
            else if (step.startsWith("type:")) { EditText t = find(ShadowDialog.getLatestDialog().getWindow().getDecorView()); t.setText(step.substring(5)); }
            idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("TOUR: started " + next + " extras " + next.getExtras());
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    a = (Activity) Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup().get();
                    idle();
                }
            }
            shot(a.getWindow().getDecorView(), a.getClass().getSimpleName());
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) shot(d.getWindow().getDecorView(), "dialog");
            System.out.println("TOUR: finishing=" + a.isFinishing());
        }
    }

    static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { EditText e = find(((ViewGroup) v).getChildAt(i)); if (e != null) return e; }
        return null;
    }

    void up() {
        ViewGroup tb = (ViewGroup) a.findViewById(R.id.actionbar);
        for (int i = 0; i < tb.getChildCount(); i++) if (tb.getChildAt(i) instanceof ImageButton) { tb.getChildAt(i).performClick(); return; }
        System.out.println("TOUR: no up button");
    }

    void pref(String key) {
        ListView list = (ListView) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof Preference && key.equals(((Preference) o).getKey())) { list.performItemClick(null, i, ad.getItemId(i)); return; }
        }
        System.out.println("TOUR: no pref " + key);
    }

    static void idle() {
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(30); } catch (InterruptedException e) { return; } }
    }

    void shot(View v, String name) throws Exception {
        if (v.getWidth() == 0) { v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST)); v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()); }
        File dir = new File("/tmp/b-settings/tour"); dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s.png", ++n, name));
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        List<String> t = new ArrayList<>(); texts(v, t);
        System.out.println("TOUR: " + f.getName() + " " + t);
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
