/*
 * Mixed helpers for logging, formatting and small device actions. writeLog appends timestamped
 * lines to log.ldx in a TransparentClockWeather folder on external storage while
 * AppState.loggingEnabled is set, rotating into logb.ldx past 1 MiB; logException and
 * rotateLogFile work on the same files. The rest parse colours and signed numbers, format elapsed
 * update time, save skin images to the skins folder, launch activities with fallbacks and play the
 * hour beep.
 */
package com.minolor.forecastweather.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

public class DebugLog {

  private static int fileCount=0;
  
  public static File getLogFile()
  {
	  return new File(getLogDirectory(),
			  "log.ldx");  
  }
  	
  public static File getLogBackupFile()
  {
	  return new File(getLogDirectory(),
			  "logb.ldx");  
  }  
  
  /**
   * Pads to at least two digits: 5 gives "05", 12 stays "12", and 123 keeps all three digits.
   */
  public static String formatTwoDigits(int value) {
      char[] zeros = new char[2];
      Arrays.fill(zeros, '0');
      DecimalFormat sdf = new DecimalFormat(String.valueOf(zeros));
      return sdf.format(value);
  } 
  
	public static String getAppVersion(Context context)
	{
    	// Returned when the package lookup fails.
    	String retValue = "0.01";
    	
    	try
    	{    		
    		retValue = context.getPackageManager().getPackageInfo("com.minolor.forecastweather", 0).versionName;
    	} 
    	catch (Exception e) {
    		
    	}
    	
    	return retValue;
	}    
  
  /**
   * An update 3725000 ms ago gives 1 hour and 2 minutes, and under one minute gives the "updated
   * now" string.
   */
  public static String formatTimeSince(Context context, long updateTime)
  {
	  String retValue = "";
	  
	  Calendar cal = Calendar.getInstance();
	  long elapsedMillis = (cal.getTimeInMillis() - updateTime);
	  
	  long hours = 0;
	  
	  try
	  {
		  hours = (elapsedMillis / 3600000);
		  if (hours > 0)
		  {
			  retValue = retValue + String.format(context.getResources().getString(R.string.update_hours_short), hours);
		  }
		  		  
		  // Minutes are what remains after whole hours; exactly 7200000 ms gives 2 hours and 0
		  // minutes, which still shows minutes instead of the updated-now text.
		  long minutes = (elapsedMillis - (hours * 60 * 60 * 1000)) / 60000;
		  
	      if (!retValue.equals(""))
	      {
	          retValue += ", ";        	
	      }
	      
	      if (hours == 0 && minutes == 0)
	      {
	    	  return context.getResources().getString(R.string.updated_now);		  
	      } else 
	      {
	          retValue = retValue + String.format(context.getResources().getString(R.string.update_minutes_short), minutes);		  	    	  
	      }	      
	      	  	      	  
	  } catch (Exception ex)
	  {
		  ex.printStackTrace();
	  }
	  
	  return String.format(context.getResources().getString(R.string.time_since_last_update_short, retValue), new Object[0]);
  }
	
  public static void showToast(Context context, String message)
  {
	  Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);				
	  toast.show();
  }

  public static void logException(Exception ex)
  {
	  ex.printStackTrace();
	  
	  if (AppState.loggingEnabled == true)
	  {
		  // The stack trace reaches the log file only when logging is on; printStackTrace runs
		  // either way.
		  DebugLog.writeLog(ex.toString());
		  DebugLog.writeLog(Arrays.toString(ex.getStackTrace()));
	  }			    
  }

  public static void writeLog(String value)
  {
	  if (!AppState.loggingEnabled)
		  return;
	  
	  // Goes to logcat as well as the file; the file part also needs mounted external storage.
	  Log.d("transwclock", value);
	  
	  try
	  {
		  if (AppState.loggingEnabled)
		  {
			  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			  {
		  		  File file = getLogFile();
				  
		  		  {
		  			  File directory = getLogDirectory();
					  
					  if (!directory.exists())
					  {
						  directory.mkdirs();
					  }		
					  
					    // Past 1048576 bytes the log becomes the backup, replacing any older
					    // backup; if that old backup cannot be deleted, no rename happens and
					    // writing continues into the large file.
					    if (file.length() > 1048576L)
					    {
				            File backupFile = getLogBackupFile();		          
					            
				            if (backupFile.exists())
				            {
				            	if (backupFile.delete())
				            	{
				            		file.renameTo(backupFile);
				            	}
				            } else
				            {
				            	file.renameTo(backupFile);
				            }		            
					    }

				  
					  // Timestamps have minute resolution, so lines within the same minute share
					  // one stamp.
					  Time today = new Time();
			    	  today.setToNow();		    	  
					  String dateString = today.format("%Y.%m.%d %H:%M");
					  
				      FileWriter writer;
				      // Opens in append mode and closes on every call, so each line is written and
				      // flushed before returning.
				      writer = new FileWriter(file, true);
					  writer.write(dateString + " - " + value + '\n');			  				    	  	  			  				  
				      writer.flush();		    	  	    	  
				      writer.close();		    	  	    			    		  	  
		  		  }	
			  }
		  }
	  } catch (Exception ex)
	  {
		  ex.printStackTrace();
	  }	  	
  }
	    
  /**
   * Same folder as getAppDirectoryPath but not created here; writeLog creates it before writing.
   */
  private static File getLogDirectory()
  {
	  return new File(Environment.getExternalStorageDirectory().toString() + File.separator + "TransparentClockWeather");
  }	 
 
  // Attempts to start an Intent - after three attempts, returns false
  public static boolean startActivityWithFallback(Context context, Intent... ints)
  {	  
	  
		// Tries ints[0], ints[1] and ints[2] in order and stops at the first that starts; with
		// fewer than three intents, the missing slots throw inside the try and count as failed
		// tries.
		for (int i = 0; i < 3; i++) {
			try {
				context.startActivity(ints[i]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (i + 1 == 3) {
					Log.e("transwclock", "Error launching activity", e);
				}
			}
		}
		
		return false;
  }
    
  public static boolean saveBitmap(Bitmap skinImage, String fileName)
  {
	  String filepath = getSkinsDirectory();
	  
	  File file = new File(filepath, fileName);

	  boolean result = true;
	  
	  try{
	    FileOutputStream fOut = new FileOutputStream(file);

	    // PNG is lossless, so the quality value 100 has no effect.
	    skinImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	  
	    fOut.flush();
	    fOut.close();
	  } catch (Exception ex)
	  {
		  ex.printStackTrace();
		  result = false;
	  }
	  
	  return result;
  }
  
  public static Uri getSkinUri(String skinFileName)
  {
	  String filepath = getSkinsDirectory();	      		  
	  return Uri.fromFile(new File(filepath, skinFileName));				  
  }
  
  // Plays a short beep unless the ringer is silent or on vibrate
  public static void playBeep(Context context)
  {
	    boolean silent = false;
	    
	    AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    
	    switch (am.getRingerMode()) {
	        case AudioManager.RINGER_MODE_SILENT:
	            silent = true;
	            break;
	        case AudioManager.RINGER_MODE_VIBRATE:
	        	silent = true;
	            break;
	        case AudioManager.RINGER_MODE_NORMAL:        	
	        	silent = false;
	            break;
		default:			
			break;	     
	    }
		
    	if (!silent)
        {
	           // create can return null, in which case no beep plays; the completion listener
	           // releases each player once it finishes.
	           MediaPlayer beep = MediaPlayer.create(context, R.raw.time_beep);
	           if (beep != null)
	           {
	        	   beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        		   public void onCompletion(MediaPlayer player) {
	        			   player.release();
	        		   }
	        	   });
	        	   beep.start();
	           }
        }    	
  }	  
  
  
  /**
   * Drops a leading "+" before parsing, so "+12" and "12" give 12 and "-12" gives -12;
   * unparsable input gives 0.
   */
  public static int parseSignedInt(String txtInt)
  {
	  int retValue = 0;
	  
	  try
	  {
		  // A null argument throws an exception that is not caught here and reaches the caller.
		  txtInt = txtInt.trim();
		  		  
		  if (txtInt.startsWith("+"))
		  {
			  txtInt = txtInt.substring(1, txtInt.length());
		  }
		  
		  retValue = Integer.parseInt(txtInt);		  
	  } catch (NumberFormatException ex)
	  {
		  ex.printStackTrace();
	  }
	  
	  return retValue;
  }
  
 public static void rotateLogFile()
  {
	  // Unlike writeLog, this rotates whatever the file size, using the same delete-then-rename
	  // steps.
	  File file = getLogFile();
	  File backupFile = getLogBackupFile();
	  
	  try
	  {	  
          if (backupFile.exists())
          {
          	if (backupFile.delete())
          	{
          		file.renameTo(backupFile);
          	}
          } else
          {
          	file.renameTo(backupFile);
          }
	      
	  } catch (Exception ex)
	  {
		  ex.printStackTrace();
	  }
	  	  
  }
    
  public static int parseColor(String txtColor)
  {
	  int retValue;
	  
	  txtColor = txtColor.trim();    		  
	  
	  if (txtColor.toLowerCase().equals("black"))		    		  
	  {
	     retValue = Color.rgb(00, 00, 00);
	  } else if (txtColor.toLowerCase().equals("white"))
	  {
		  retValue = Color.rgb(0xFF, 0xFF, 0xFF);
	  } else
	  {
                  	
      	  // Other text must start with eight hex digits in AARRGGBB order, so "80FF0000" gives red
      	  // at alpha 128; shorter text throws to the caller.
      	  retValue = Color.argb(
        		  Integer.parseInt(txtColor.substring(0, 2), 16), 
        		  Integer.parseInt(txtColor.substring(2, 4), 16), 
        		  Integer.parseInt(txtColor.substring(4, 6), 16), 
        		  Integer.parseInt(txtColor.substring(6, 8), 16));    	  
	  }    	  

	return retValue;  		
  }

 public static String getExternalStorageRoot() {
	  return Environment.getExternalStorageDirectory().toString();	  	  
 }
  
 public static int parseInvertedColor(String txtColor)
  {
	  int retValue;
	  
	  txtColor = txtColor.trim();    		  
	  
	  if (txtColor.toLowerCase().equals("black"))		    		  
	  {
	     retValue = Color.rgb(0xFF, 0xFF, 0xFF);
	  } else if (txtColor.toLowerCase().equals("white"))
	  {
		  retValue = Color.rgb(00, 00, 00);
	  } else
	  {
                  	
      	  // Alpha is kept and each colour channel is inverted: "80FF0000" gives alpha 128 with red
      	  // 0, green 255 and blue 255.
      	  retValue = Color.argb(
        		  Integer.parseInt(txtColor.substring(0, 2), 16), 
        		  0xFF - Integer.parseInt(txtColor.substring(2, 4), 16), 
        		  0xFF - Integer.parseInt(txtColor.substring(4, 6), 16), 
        		  0xFF - Integer.parseInt(txtColor.substring(6, 8), 16));    	  
	  }    	  

	return retValue;  		
  }
    
  public static String getAppDirectoryPath() {
    String retValue = Environment.getExternalStorageDirectory() + "/TransparentClockWeather";
 	  
    try
    {
  	  File f = new File(retValue);
  	  if (!f.exists()) 
  	  {
  		  f.mkdirs();
  	  }
    } catch (Exception ex)
    {
  	  retValue = Environment.getExternalStorageDirectory().toString();
    }
 		  	  	  
 	return retValue;
  }
  
  /**
   * On an exception this falls back to the storage root, not the skins folder, so saved skins then
   * land there.
   */
  public static String getSkinsDirectory() {
	    String retValue = Environment.getExternalStorageDirectory() + "/TransparentClockWeather/skins";
	 	  
	    try
	    {
	  	  File f = new File(retValue);
	  	  if (!f.exists()) 
	  	  {
	  		  f.mkdirs();
	  	  }
	    } catch (Exception ex)
	    {
	  	  retValue = Environment.getExternalStorageDirectory().toString();
	    }
	 		  	  	  
	 	return retValue;  
	  }
  
}
