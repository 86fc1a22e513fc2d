/*
 * Shows each LocationData of a caller-owned list as a row with its name, a remove icon and an edit
 * icon, and lets the user delete or rename entries. Row 0 is the current location: it gets a
 * location icon and no remove action, and its edit icon is hidden when the useMyLocation
 * preference is on. One shared click listener reads the location name from the clicked icon's tag
 * and finds its index with indexOfLocation. It applies the change at that same index to both this
 * list and MyLocation.locations and then saves through LocationStorage, so the two lists must stay
 * index-aligned.
 */
package com.minolor.weatherinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.location.LocationData;
import com.minolor.location.LocationStorage;
import com.minolor.location.MyLocation;

import java.util.ArrayList;

public final class LocationListAdapter extends ArrayAdapter {
	Activity activity = null;

	ArrayList locations = null;
	LocationRemovalListener listener = null;
	public LocationListAdapter(Activity activity, ArrayList locations,LocationRemovalListener listener) {
		super(activity, R.layout.widget_themes_rowlayout);
		this.activity = activity;
		this.locations = locations;
		this.listener = listener;
	}

	/**
	 * Linear scan that returns the first entry whose name equals name, or -1. With names Here,
	 * Paris and Rome, "Rome" gives 2; when names repeat, only the first can be reached.
	 */
	final int indexOfLocation(ArrayList list, String name) {
		for (int i = 0; i < list.size(); i++) {
			LocationData r = (LocationData) list.get(i);
			if (r.name.equals(name))
				return (i);
		}
		return (-1);
	}

	/**
	 * The superclass constructor got no items, so ArrayAdapter's own store is empty and the row
	 * count must come from locations.
	 */
	@Override
	public final int getCount() {
		return locations.size();
	}

	/**
	 * Reuses convertView through its RowViewHolder tag when one is given. The name, tags and
	 * listeners are set on every call, because a reused view still carries the last position's
	 * values.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		RowViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			convertView = inflater.inflate(R.layout.my_locations_rowlayout,
					null, true);

			holder = new RowViewHolder();

			holder.locationText = (TextView) convertView
					.findViewById(R.id.txtLocation);

			holder.removeButton = (ImageView) convertView
					.findViewById(R.id.btnRemoveLocation);

			holder.editButton = (ImageView) convertView
					.findViewById(R.id.btnEdit);

			// Only runs when a row is inflated, and the view is then reused for any position. A
			// recycled row-0 view keeps the location icon and hidden edit button.
			if (position == 0) {
				holder.removeButton.setImageResource(R.drawable.ic_cur_location);
				if (AppState.AppPreferences.getBoolean2("useMyLocation",
						true)) {
					holder.editButton.setVisibility(View.GONE);
				}
			}

			convertView.setTag(holder);

		} else {
			holder = (RowViewHolder) convertView.getTag();
		}

		holder.locationText.setText(((LocationData) locations.get(position)).name);
		LocationData location = (LocationData) locations.get(position);
		
		// the first row is the current location and cannot be removed
		if (position != 0) {

			holder.removeButton.setOnClickListener(clickListener);
			// The click listener finds the entry by this name, not by row position, so a recycled
			// view acts on the row it now shows.
			holder.removeButton.setTag(location.name);

		} else {
			// Clears any listener a recycled view kept from a removable row, so tapping the row-0
			// icon does nothing.
			holder.removeButton.setOnClickListener(null);
		}
		
		holder.editButton.setOnClickListener(clickListener);
		holder.editButton.setTag(location.name);

		return convertView;
	}

	/**
	 * Shared by every remove and edit icon: the branch is chosen by the icon's view id, and the
	 * target entry by the name in its tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public final void onClick(final View v) {
			final String location = (String) v.getTag();

			switch (v.getId()) {
			case R.id.btnRemoveLocation:
				try {
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
							activity);
					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog,
								final int choice) {
							switch (choice) {
							case DialogInterface.BUTTON_POSITIVE:

								try {
									int index = indexOfLocation(locations, location);

									// If the name is not found, index is -1, remove throws, and the
									// storage update and listener call are skipped.
									locations.remove(index);
									notifyDataSetChanged();

									MyLocation.locations.remove(index);
									
									
									LocationStorage.save(MyLocation.locations,
											false);

									listener.onLocationRemoved(index);
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}

								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								break;
							}
						}
					};
					// The message is the confirm_delete_location text with the location name
					// filled in; Yes and No share dialogListener, which branches on the button
					// pressed.
					confirmDialog
							.setMessage(
									String.format(
											activity.getResources().getString(
													R.string.confirm_delete_location,
											location)))
							.setPositiveButton(
									activity.getResources().getString(
											R.string.ls_yes), dialogListener)
							.setNegativeButton(
									activity.getResources().getString(
											R.string.ls_no), dialogListener)
							.show();

					// Set as soon as the dialog is shown, because show() returns without waiting
					// for a choice, so it is set even when the user answers No.
					MyWeatherLocationsActivity.resultOk = true;
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.btnEdit:

				try {

					AlertDialog.Builder alert = new AlertDialog.Builder(activity);

					alert.setTitle(activity.getResources().getString(
							R.string.edit_location));
					alert.setMessage("");

					final EditText input = new EditText(activity);
					input.setText(location);

					// Taken when the dialog opens; the OK handler later renames whatever entry
					// sits at this index in both lists.
					final int index = indexOfLocation(locations, location);
					

					alert.setView(input);

					alert.setPositiveButton(activity.getResources().getString(R.string.btnOk),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
									Editable value = input.getText();

									LocationData data = (LocationData) locations.get(index);
									data.name = value.toString();

									MyLocation.locations.get(index).name = value.toString();
									
									LocationStorage.save(MyLocation.locations,  false);
								
									notifyDataSetChanged();
								}
							});

					alert.setNegativeButton(activity.getResources().getString(R.string.btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// Canceled.
								}
							});

					alert.show();

				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				}
				
				// With no break here, control falls into default, which only breaks.
				MyWeatherLocationsActivity.resultOk = true;
				
			default:
				break;
			}
		}
	};

}
