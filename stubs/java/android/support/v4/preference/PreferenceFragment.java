// Stand-in for android.support.v4.preference.PreferenceFragment, a third-party back-port that no
// Maven registry serves: a support-library Fragment that shows a PreferenceScreen in a ListView.
// The framework PreferenceManager's constructor and its inflate/bind/dispatch members are hidden
// from apps, so they are reached by reflection; clicks on the list reach onPreferenceTreeClick
// through the manager's (hidden) tree-click listener, and list/edit preferences open their dialogs
// as in the framework PreferenceFragment.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class PreferenceFragment extends Fragment {
    /** First request code the manager hands to preferences that start activities. */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = newPreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        // Set once here and never cleared, whereas the framework PreferenceFragment sets the
        // tree-click listener in onStart and clears it in onStop.
        setTreeClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        call("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        call("dispatchActivityDestroy", new Class<?>[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        call("dispatchActivityResult", new Class<?>[] { int.class, int.class, Intent.class },
                requestCode, resultCode, data);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = call("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen);
        if (Boolean.TRUE.equals(changed) && screen != null) {
            // Binds at once on the calling thread, whereas the framework PreferenceFragment posts
            // the bind to its handler.
            bindPreferences();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) call("getPreferenceScreen", new Class<?>[0]);
    }

    /** Inflates the XML's preferences into the current screen (a new one if there is none). */
    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen((PreferenceScreen) call("inflateFromResource",
                new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
                getActivity(), preferencesResId, getPreferenceScreen()));
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    /**
     * Called when a preference in the tree is clicked; returns true when the click was handled
     * (the preference then does not run its own click action).
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && list != null) {
            screen.bind(list);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity, int firstRequestCode) {
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            return c.newInstance(activity, firstRequestCode);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the manager report preference clicks to onPreferenceTreeClick. */
    private void setTreeClickListener() {
        try {
            Class<?> type = Class.forName("android.preference.PreferenceManager$OnPreferenceTreeClickListener");
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("onPreferenceTreeClick")) {
                                return onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
                            } else if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            } else if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            return "PreferenceTreeClickListener of " + PreferenceFragment.this;
                        }
                    });
            call("setOnPreferenceTreeClickListener", new Class<?>[] { type }, listener);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a (hidden) method of the preference manager. */
    private Object call(String name, Class<?>[] types, Object... args) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(preferenceManager, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
