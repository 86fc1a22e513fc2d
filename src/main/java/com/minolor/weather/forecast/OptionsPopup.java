/*
 * Shows a focusable popup list below an anchor view and reports the id of the tapped entry. The
 * content layout is inflated once in the constructor. addItem appends a labelled row to it, show
 * sizes and places the popup, and a tap calls the listener's select before dismissing. setListener
 * must be called before any tap, because the click handler calls the listener directly.
 */
package com.minolor.weather.forecast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minolor.weather.LayoutIds;
import com.minolor.weather.ViewIds;

public final class OptionsPopup
{
  SelectionListener listener;
  PopupWindow popup;
  private LayoutInflater inflater;
  private LinearLayout content;

  public OptionsPopup(Context context)
  {
    this.popup = new PopupWindow(context);
    this.popup.setFocusable(true);
    this.popup.setAnimationStyle(android.R.style.Animation_Toast);
    this.popup.setOutsideTouchable(true);
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    // Inflated with no parent and reused on every show, so items added earlier remain.
    this.content = ((LinearLayout)this.inflater.inflate(LayoutIds.popupMenu, null));
  }

  public final void show(View anchor)
  {
    this.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.popup.setContentView(this.content);
    int[] anchorLocation = new int[2];
    anchor.getLocationOnScreen(anchorLocation);
    // Measured before showing, so its width is known when computing x.
    this.content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // right-align the popup with the anchor and place it just below it
    int x = anchorLocation[0] + anchor.getWidth() - this.content.getMeasuredWidth();
    // Example: an anchor at (600, 100) that is 80 wide and 48 high, with content 300 wide, gives x
    // 380 and y 148.
    int y = anchorLocation[1] + anchor.getHeight();
    // No gravity: the coordinates are absolute screen positions.
    this.popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
  }

  public final void setListener(SelectionListener listener)
  {
    this.listener = listener;
  }

  public final void addItem(final PopupMenuItem item)
  {
    LinearLayout itemLayout = (LinearLayout)this.inflater.inflate(LayoutIds.popupMenuItem, null);
    final TextView itemText = (TextView)itemLayout.findViewById(ViewIds.popupItemText);
    itemText.setText(item.getLabel());
    LinearLayout itemList = (LinearLayout)this.content.findViewById(ViewIds.popupItemList);
    itemList.addView(itemLayout);
    View.OnClickListener clickListener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // The selection is reported first. A short animation then starts on the tapped view and
        // the popup is dismissed; dismiss failures are only logged.
        OptionsPopup.this.listener.select(item.getId());
        Animation fade = AnimationUtils.loadAnimation(view.getContext(), 17432576);
        fade.setDuration(10L);
        view.startAnimation(fade);
        try
        {
          OptionsPopup.this.popup.dismiss();
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    };
    itemText.setOnClickListener(clickListener);
  }
}
