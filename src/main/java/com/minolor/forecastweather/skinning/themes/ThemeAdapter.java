/*
 * Shows one row per theme, with its title and a preview image loaded from the package that ships
 * the theme. Items stay in the list passed in, which getCount reads instead of the ArrayAdapter's
 * own store. While the list scrolls, up to five binds at a time go to LoadThemePreviewTask;
 * otherwise rows are bound at once, and holder.position lets a late bind skip a reused row.
 */
package com.minolor.forecastweather.skinning.themes;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.forecastweather.R;
import com.minolor.utilities.ResourceUtils;

import java.util.ArrayList;

public final class ThemeAdapter extends ArrayAdapter {

	Activity activity = null;
	public boolean scrolling = false;

	private ArrayList items;

	/**
	 * LoadThemePreviewTask raises this in its constructor and lowers it in onPostExecute; at five,
	 * getView binds directly.
	 */
	int loadingCount = 0;

	public ThemeAdapter(Activity a, ArrayList list) {

		super(a, R.layout.widget_themes_rowlayout);

		activity = a;
		items = list;
	}

	final void bindView(ThemeViewHolder holder, int position) {

		if (items.size() > position) {
			
			// Id 99 is the custom theme entry, titled from this app's strings instead of from the
			// item.
			if (((ThemeItem) items.get(position)).themeId == 99)
			{
				holder.descriptionView.setText(activity.getResources().getString(R.string.cw_title));
			}
			else
			{
               holder.descriptionView.setText(((ThemeItem) items.get(position)).title);
			}

            String packageName = ((ThemeItem) items.get(position)).packageName;

            // The preview is looked up by resource name inside the theme's own package, so themes
            // from other installed packages show their own previews.
            Drawable previewDrawable = ResourceUtils.getDrawableFromPackage(activity, ((ThemeItem) items.get(position)).previewResource, packageName);

			holder.previewImage.setImageDrawable(previewDrawable);
		}
	}

	public final void releaseItems() {

		try {
			items.clear();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.widget_themes_rowlayout, null, true);
			holder = new ThemeViewHolder();

			holder.descriptionView = (TextView) convertView.findViewById(R.id.txtDescription);
			holder.previewImage = (ImageView) convertView.findViewById(R.id.imgPreview);

			convertView.setTag(holder);
		}
		else {
			holder = (ThemeViewHolder) convertView.getTag();
		}

		holder.position = position;
		if (scrolling && loadingCount < 5) {
			LoadThemePreviewTask pv = new LoadThemePreviewTask(this, holder, position);
			pv.execute();			
		}
		else {
			bindView(holder, position);
		}

		return convertView;
	}

}
