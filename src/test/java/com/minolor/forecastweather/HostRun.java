package com.minolor.forecastweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app as the device would, under Robolectric (not a test: surefire's default patterns skip it).
 * mvn -B test -Dtest=HostRun [-Dlaunch=class] [-Dclick=idName,...]
 * Each screen goes to target/screens/NN-name.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    private int screen;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String launch = System.getProperty("launch", "com.minolor.forecastweather.LauncherActivity");
        String[] clicks = System.getProperty("click", "").isEmpty() ? new String[0] : System.getProperty("click").split(",");
        Class<?> cls;
        try {
            cls = Class.forName(launch);
        } catch (ClassNotFoundException e) {
            System.out.println("HostRun: " + launch + " is not in the build yet.");
            return;
        }
        if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            runWidget(app, cls, clicks);
        } else {
            Activity current = start(new Intent(app, cls));
            for (String click : clicks) {
                View v = find(current, click);
                if (v == null) {
                    System.out.println("HostRun: no view " + click + " on " + current.getClass().getSimpleName());
                    continue;
                }
                System.out.println("HostRun: click " + click);
                v.performClick();
                idle();
                current = followStarted(current);
                show(current);
            }
        }
        idle();
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        started.add(controller);
        Activity a = controller.get();
        idle();
        show(a);
        return followStarted(a);
    }

    /** Runs each activity the given one starts, in turn, and returns the last. */
    private Activity followStarted(Activity a) throws Exception {
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(a.getPackageName())) {
            if (next != null) {
                System.out.println("HostRun: started outside the app: " + next);
            }
            return a;
        }
        return start(next);
    }

    private void runWidget(Application app, Class<?> cls, String[] clicks) throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ComponentName provider = new ComponentName(app, cls);
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = provider;
        widgets.addInstalledProvider(info);
        int id = widgets.createWidget(cls.asSubclass(AppWidgetProvider.class), 0);
        AppWidgetProvider p = (AppWidgetProvider) cls.getDeclaredConstructor().newInstance();
        p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        p.onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        idle();
        View view = widgets.getViewFor(id);
        render(view, cls.getSimpleName());
        for (String click : clicks) {
            View v = find(view, click);
            if (v == null) {
                System.out.println("HostRun: no view " + click + " on the widget");
                continue;
            }
            System.out.println("HostRun: click " + click);
            v.performClick();
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else if (next != null) {
                System.out.println("HostRun: started outside the app: " + next);
            }
            view = widgets.getViewFor(id);
            render(view, cls.getSimpleName());
        }
    }

    private static View find(Activity a, String idName) {
        return find(a.getWindow().getDecorView(), idName);
    }

    private static View find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        if (id == 0) {
            id = root.getResources().getIdentifier(idName, "id", "android");
        }
        return id == 0 ? null : root.findViewById(id);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void show(Activity a) throws Exception {
        render(a.getWindow().getDecorView(), a.getClass().getSimpleName());
    }

    private void render(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, String.format("%02d-%s.png", ++screen, name));
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("HostRun: screen " + f.getPath());
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        System.out.println("HostRun: texts " + texts);
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
