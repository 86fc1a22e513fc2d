/*
 * Feeds a list of ResolveInfo entries into rows that show each activity's label and its
 * application's icon, both looked up through the given PackageManager. Each row view is inflated
 * once and keeps an AppRowViewHolder in its tag, so recycled rows only rebind text and icon. Every
 * item must be a ResolveInfo, because getView casts without checking.
 */
package com.minolor.forecastweather;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class ApplicationListAdapter extends ArrayAdapter {

    protected boolean showIcons;
    private Activity activity = null;
    List applications;
    boolean busy;
    PackageManager packageManager;

    public ApplicationListAdapter(Activity activity, PackageManager packageManager, List items) {
        super(activity, R.layout.applications_rowlayout, items);
        this.activity = activity;
        this.applications = items;
        this.packageManager = packageManager;
    }

    // Returns the number of applications.
    @Override
    public final int getCount() {
        // Counts the same list object handed to the superclass, so adding to or removing from that
        // list changes the row count.
        return this.applications.size();
    }

    // Creates the view for the specified row.
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppRowViewHolder holder = null;
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.applications_rowlayout, null, true);
            holder = new AppRowViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txtApplication);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgAppIcon);
            // Storing the holder in the tag lets recycled views skip findViewById on later getView
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (AppRowViewHolder) convertView.getTag();
        }

        holder.label.setText(((ResolveInfo) this.applications.get(position)).activityInfo.loadLabel(packageManager));

        try {
            // The icon is found by package name; if the package is gone the exception is printed
            // and a recycled row keeps the icon it already showed.
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(((ResolveInfo) this.applications.get(position)).activityInfo.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
