package com.minolor.forecastweather.preferences;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.minolor.forecastweather.ActivityBase;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.utilities.PreferencesStore;

/**
 *  Main settings activity.
 */

public class PreferencesActivity extends ActivityBase {

    public View.OnClickListener navigationClickListener = null;


    // Sets up the preference layout
    @Override
    public void onCreate (Bundle savedInstanceState) {
        // The shared store may not exist yet if this activity is the first one started in the
        // process. It is set up before super.onCreate, which re-creates the pages of a restored
        // activity.
        if(AppState.AppPreferences == null) {
            AppState.AppPreferences = new PreferencesStore(this, "com.minolor.forecastweather");
        }
        // The pages read the shared state (app context, location, theme) the widgets set up.
        WidgetUtils.initWidgetStaticFields(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // Set the title
        setActionBarTitle(getResources().getString(R.string.selectLocation_name));

        // Set the home button to be appropriate for this activity
        setNavigationIconRes(R.drawable.ic_settings);

        // Set up the listener for when the user clicks the home button
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Go back one step
                goBack(false);
            }
        });

        // If this is the first time the activity has been loaded (as opposed to have been re-loaded after
        // a rotation), load the preferences view inside the "container" container
        if (savedInstanceState == null) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new MainSettingsFragment())
                    .commit();
        }
    }


    // The back key goes back one settings level, or closes the activity at the top level
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            goBack(true);
            // Returning false after handling the key stops the default back action, so navigation
            // stays in goBack.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    // Go back one step. If we're already at the top settings screen, exit when handleExit is set
    private void goBack(boolean handleExit) {

        // Set the title
        Toolbar toolbar = (Toolbar)findViewById(R.id.actionbar);

        // If we're on a higher level than the top settings fragment, just go back.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();

            // popBackStack is asynchronous, so the count here is still the count from before the
            // pop.
            FragmentManager.BackStackEntry previousFragment =
                    this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager()
                                                      .getBackStackEntryCount() - 2);

            toolbar.setTitle(previousFragment.getName());
        }

        // Otherwise, if only one fragment is on the stack, revert to top-level settings
        else if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.getSupportFragmentManager().popBackStack();
            toolbar.setTitle(R.string.settings_category);

            toolbar.setNavigationIcon(R.drawable.ic_settings);
        }

        // Otherwise, this is the last fragment in the stack and we need to just exit back to where
        // we came from.
        else if (handleExit){
            finish();
        }
    }

    // When the activity is paused, ask all widgets to refresh
    @Override
    public void onPause() {

        // Trigger a widget update
        try {
            // Runs on every pause so widgets pick up changed settings; a failure is printed and
            // does not block the pause.
            WidgetUtils.updateAllWidgets(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }
}
