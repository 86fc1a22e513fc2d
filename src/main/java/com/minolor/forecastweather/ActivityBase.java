/*
 * Base activity that gives subclasses a toolbar taken from their own layout, with an up icon that
 * finishes the activity. The toolbar is looked up on first use, so subclasses must call
 * setContentView before setActionBarTitle, getToolbar or setNavigationIconRes.
 * disableBackNavigation makes the up icon do nothing.
 */
package com.minolor.forecastweather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActivityBase extends AppCompatActivity {

	private String title;
	boolean backEnabled;
    Toolbar toolbar;

	public ActivityBase() {
		title = "";
		backEnabled = true;
        toolbar = null;
	}

    /**
     * The lookup runs once; the first call also sets the icon and the listener, and later calls
     * return the cached toolbar.
     */
    private Toolbar findToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.actionbar);
            toolbar.setNavigationIcon(R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // backEnabled is read at click time, so disableBackNavigation takes effect
                    // even after the toolbar has been set up.
                    if (backEnabled) {
                        finish();
                    }
                }
            });
        }
        return toolbar;
    }

    public final Toolbar getToolbar() {
        return findToolbar();
    }

    public final void setNavigationIconRes(int iconRes) {
        findToolbar().setNavigationIcon(iconRes);
    }

	public final void setActionBarTitle(String title) {
		this.title = title;
        findToolbar().setTitle(this.title);
	}

	public final void disableBackNavigation() {
		backEnabled = false;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public void onPause() {
		super.onPause();
	}
}
