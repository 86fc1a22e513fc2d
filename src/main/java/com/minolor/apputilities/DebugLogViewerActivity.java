/*
 * Shows the app's debug log in a scrolling text view and lets the user refresh it, send it, delete
 * it, or reload it every five seconds. Each of these paths ends in loadLog, which reads the log
 * file into the view and then scrolls to the bottom. The refresh handler and runnable are shared
 * by the checkbox handler, stopAutoRefresh and onPause, which cancels the repeat.
 */
package com.minolor.apputilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DebugLogViewerActivity extends Activity implements View.OnClickListener 
{
	//UI Controls
	private TextView logView = null;
	private Button refreshButton = null,
			emailButton = null,
			deleteButton = null;
	
	private CheckBox autoUpdateCheckBox = null;
	
	Handler refreshHandler = null;
	Runnable refreshRunnable = null;
	ScrollView scrollView;
	
	private void stopAutoRefresh()
	{
		if (refreshHandler != null)
			refreshHandler.removeCallbacks(refreshRunnable);
	}
	
	/**
	 * Reads at most 500 lines of the current log file, cuts the first 11 characters from each and
	 * shows them. If the read fails, the lines read so far are still shown, or an empty view if
	 * none were read.
	 */
	public final void loadLog()
	{
		File logFile = DebugLog.getLogFile();
		StringBuilder text = new StringBuilder();

		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			String line;
			int count = 0;
			
			while ((line = br.readLine()) != null  &&  count < 500) 
			{
				//Drop the first 11 characters of the line
				try
				{
					// A line shorter than 11 characters throws here, and the catch lets it be
					// appended whole.
					line = line.substring(11, line.length());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				count++;
				text.append(line);
				text.append('\n');
			}
			br.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		logView.setText(text);
		
		//Code to scroll to the end
		//Auto Scroll
		final Handler handler = new Handler();
		 
		// The handler belongs to the calling thread. The background thread waits 100 ms and then
		// posts the scroll back to that thread, so the scroll runs after the new text has had time
		// to lay out.
		Thread t =  new Thread(new Runnable() 
		{
			public final void run() 
			{
				try 
				{
					Thread.sleep(100);
				} 
				catch (InterruptedException e) 
				{
				}
	            
				handler.post(new Runnable() 
				{
					public final void run()
					{
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
 
		t.start();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnRefresh:
			loadLog();
			break;
			
		case R.id.btnEmail:
			// The log is rotated first and the backup file is what gets sent. The reload then
			// shows the log as it is after rotation.
			DebugLog.rotateLogFile();
			FeedbackSender.sendFeedback(this, DebugLog.getLogBackupFile());
			loadLog();
			break;
			
		case R.id.btnDelete:
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
			{
			    @Override
			    public final void onClick(DialogInterface dialog, int which)
			    {
			        switch (which)
			        {
			        case DialogInterface.BUTTON_POSITIVE:
			            // Only the positive button deletes: the file is removed, one entry is
			            // written and the view is reloaded.
			            DebugLog.getLogFile().delete();
			            DebugLog.writeLog("Log deleted...");
			            loadLog();
			            break;

			        default:
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
			break;
			
		case R.id.checkAutoUpdate:
			CheckBox autoUpdate = (CheckBox) v;
			if (autoUpdate.isChecked())
			{
				// Each check creates a new handler and runnable. The runnable loads the log and
				// reposts itself every 5000 ms, and its first run happens at once. Unchecking
				// removes the pending post of the current runnable.
				refreshHandler = new Handler();
				refreshRunnable = new Runnable() 
				{
					public final void run() 
					{
						loadLog();
						
						refreshHandler.postDelayed(refreshRunnable, 5000);
					}
				};

				refreshRunnable.run();
			}
			else
			{ stopAutoRefresh(); }
			break;
			
		default:
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_log);
		
		logView = (TextView) this.findViewById(R.id.log);
		
		refreshButton = (Button) this.findViewById(R.id.btnRefresh);
		if (refreshButton != null)
			refreshButton.setOnClickListener(this);
		
		emailButton = (Button) findViewById(R.id.btnEmail);
		if (emailButton != null)
			emailButton.setOnClickListener(this);
		
		deleteButton = (Button) findViewById(R.id.btnDelete);
		if (deleteButton != null)
			deleteButton.setOnClickListener(this);
		
		autoUpdateCheckBox = (CheckBox) this.findViewById(R.id.checkAutoUpdate);
		if (autoUpdateCheckBox != null)
			autoUpdateCheckBox.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		//Load Log
		loadLog();
	}
	
	public void onPause() 
	{
		super.onPause();
		
		// Pausing cancels auto-refresh, but the checkbox keeps its checked state.
		stopAutoRefresh();
	}

	public void onResume() 
	{
		super.onResume();
	}
}
