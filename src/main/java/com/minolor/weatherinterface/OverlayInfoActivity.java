package com.minolor.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.minolor.forecastweather.R;

/**
 * Full-screen overlay whose layout is picked by the caller. A layout only closes via its button if
 * it contains btnOk.
 */
public class OverlayInfoActivity extends Activity implements View.OnClickListener {

	@Override
    public void onClick(View view)
    {
        switch(view.getId()) 
        {

	        case R.id.btnOk:
	        {
	            finish();
	        }
            break; 

        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int layoutResourceId = 0;

        // get the layout id from the calling activity; we will load a different overlay layout dependent on the caller
        Intent callingIntent = this.getIntent();
        // The "layoutId" extra selects the overlay layout; without it, overlay_ptr is used.
        if (callingIntent != null)
        	layoutResourceId = callingIntent.getIntExtra("layoutId", R.layout.overlay_ptr);
        
        // set the content view
        setContentView(layoutResourceId);
        
        // listen to ok button
        Button btnOk = (Button) findViewById(R.id.btnOk);
        if (btnOk != null)
        	btnOk.setOnClickListener(this);
    }
    
    @Override
    protected void onPause() {
            super.onPause();
    }
}
