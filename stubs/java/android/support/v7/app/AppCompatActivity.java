// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7), which no Maven registry serves.
// The app only uses what an Activity gives plus getSupportFragmentManager, so it builds on
// support-v4 r7's FragmentActivity; the action bar is the layout's framework-based Toolbar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
