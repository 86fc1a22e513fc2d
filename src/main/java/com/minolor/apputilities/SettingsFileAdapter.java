/*
 * List adapter for settings files that shows each item's name with a delete icon. The icon's tag
 * carries the item name. Tapping the icon asks for confirmation and, on yes, deletes the matching
 * .set file from a fixed folder on external storage, removes the first list item with that name,
 * and refreshes the list.
 */
package com.minolor.apputilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.R;
import com.minolor.utilities.SettingsFileItem;

import java.io.File;
import java.util.List;

public final class SettingsFileAdapter extends ArrayAdapter
{
	List items;
	Activity activity;
	
	/**
	 * One listener is shared by every row, and the tag read at click time tells it which file to
	 * delete.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v) 
		{
			final String tag = (String) v.getTag();
			
			switch (v.getId())
			{
			case R.id.btnDelete:
				try
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
					{
					    @Override
					    public final void onClick(DialogInterface dialog, int which)
					    {
					        switch (which)
					        {
					        case DialogInterface.BUTTON_POSITIVE:
					            try
					            {
					            	String settingsDirPath = Environment.getExternalStorageDirectory().toString() +
					        			File.separator + "TransparentClockWeather";
					            	
					            	// The file name is the row's name plus .set, matching how
					            	// SettingsSelectionActivity strips that extension. The folder
					            	// path is rebuilt here rather than taken from the item's path.
					            	new File(settingsDirPath, tag + ".set").delete();
					            	
					            	//Refresh List
					            	for (int i = 0; i < items.size(); i++)
					            	{
					            		SettingsFileItem sfi = (SettingsFileItem) items.get(i);
					            		if (sfi.getName().equals(tag))
					            		{
					            			items.remove(i);
					            			// Setting i past the end stops the loop after the
					            			// first match, so only one item named tag is removed
					            			// even if names repeat.
					            			i = items.size() + 1;
					            		}
					            	}
					            	
					            	notifyDataSetChanged();
					            }
					            catch (Exception e)
					            { e.printStackTrace(); }
					            break;

					        default:
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFileAdapter.this.activity);
					// The confirmation text comes from getString, with the tag passed as its
					// format argument.
					builder.setMessage(String.format(
							SettingsFileAdapter.this.activity.getResources().getString(R.string.msg_confirm_delete_file, tag)))
							.setPositiveButton(SettingsFileAdapter.this.activity.getResources().getString(R.string.ls_yes), dialogClickListener)
					    	.setNegativeButton(SettingsFileAdapter.this.activity.getResources().getString(R.string.ls_no), dialogClickListener).show();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			}
		}
	};
	
	public SettingsFileAdapter(Activity activity, List items)
	{
		super(activity, R.layout.settings_file_view, items);
		this.activity = activity;
		this.items = items;
	}
	
	public final SettingsFileItem getSettingsFile(int position)
	{
		// Casts the list entry; an index outside the list throws from List.get.
		return (SettingsFileItem) this.items.get(position);
	}
	
	@Override
	public final Object getItem(int position)
	{
		return this.getSettingsFile(position);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		// Rows are reused. A new row is inflated and its holder stored as the view tag, while a
		// recycled row gets its holder back from that tag. Each non-null item rebinds the name and
		// the delete icon's tag, so a recycled row shows the current item's name.
		SettingsFileViewHolder holder = null;
		//Reuse views
		if (convertView == null)
		{
			LayoutInflater inflator = activity.getLayoutInflater();
			convertView = inflator.inflate(R.layout.settings_list_item, null, true);
			
			holder = new SettingsFileViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtSettingsFile);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.btnDelete);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.btnEdit);
            convertView.setTag(holder);
		}
		else
		{ holder = (SettingsFileViewHolder) convertView.getTag(); }
		
		SettingsFileItem item = (SettingsFileItem) this.items.get(position);
		if (item != null)
		{
			holder.nameView.setText(item.getName());
			
			//Set Button event listeners
			holder.deleteIcon.setOnClickListener(this.deleteClickListener);
			holder.deleteIcon.setTag(item.getName());
		}
	
		return convertView;
	}
}
