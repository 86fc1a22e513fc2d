/*
 * Shows a splash screen with the attribution block of the configured weather provider, then opens
 * WeatherForecastActivity and closes itself after about 1.35 seconds. Every provider block starts
 * hidden; the attribution container and one block are shown only for FORECA, WUN or YR, so any
 * other provider shows no attribution. A separate thread does the wait and starts the next
 * activity, so the UI thread never sleeps.
 */
package com.minolor.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.weather.WeatherProvider;

public class WeatherForecastActivityLauncher extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removes the window background so only the layout is drawn.
        this.getWindow().setBackgroundDrawable(null);
        
        setContentView(R.layout.splash_screen);
        
        ((LinearLayout)findViewById(R.id.attributionLayout)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.wunLayout)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.yrnoLayout)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.forecaLayout)).setVisibility(View.GONE);
        
        // Each branch calls getWeatherServer again; at most one branch matches.
        if (AppSettings.getWeatherServer() == WeatherProvider.FORECA)
        {
            ((LinearLayout)findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.forecaLayout)).setVisibility(View.VISIBLE);
        }
        else if (AppSettings.getWeatherServer() == WeatherProvider.WUN)
        {
            ((LinearLayout)findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);    
            ((LinearLayout)findViewById(R.id.wunLayout)).setVisibility(View.VISIBLE);
        }
        else if (AppSettings.getWeatherServer() == WeatherProvider.YR)
        {
            ((LinearLayout)findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);    
            ((LinearLayout)findViewById(R.id.yrnoLayout)).setVisibility(View.VISIBLE);    
        }
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        						  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Thread timer = new Thread()
        {
            public void run()
            {
                try
                {
                    // Splash delay in milliseconds.
                    sleep(1350);
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                } 
                finally 
                {
                    // Runs in finally, so the forecast opens even if the wait is interrupted.
                    Intent i = new Intent( WeatherForecastActivityLauncher.this, WeatherForecastActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CLEAR_TOP removes activities above an existing WeatherForecastActivity in
                    // its task instead of stacking another one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    WeatherForecastActivityLauncher.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out);
                    startActivity(i);
                    // Finishing keeps the back button from returning to the splash screen.
                    finish();
                }
            }
        };
        timer.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }    
}

// ****************************  end of the WeatherForecastActivityLauncher class *****************
