package com.minolor.weather.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minolor.weather.LayoutIds;
import com.minolor.weather.ViewIds;

/**
 * Focusable popup that closes on an outside touch and lists labelled items, each reporting its id
 * to one listener.
 */
public final class OptionsPopup
{
  SelectionListener listener;
  PopupWindow popup;
  private LayoutInflater inflater;
  private LinearLayout content;

  public OptionsPopup(Context paramContext)
  {
    this.popup = new PopupWindow(paramContext);
    this.popup.setFocusable(true);
    this.popup.setAnimationStyle(android.R.style.Animation_Toast);
    this.popup.setOutsideTouchable(true);
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
    this.content = ((LinearLayout)this.inflater.inflate(LayoutIds.popupMenu, null));
  }

  /**
   * Sizes itself to its content, measured before placement so the width is known.
   */
  public final void show(View paramView)
  {
    this.popup.setWidth(-2);
    this.popup.setHeight(-2);
    this.popup.setContentView(this.content);
    int[] arrayOfInt = new int[2];
    paramView.getLocationOnScreen(arrayOfInt);
    this.content.measure(-2, -2);
    // right-align the popup with the anchor and place it just below it
    int i = arrayOfInt[0] + paramView.getWidth() - this.content.getMeasuredWidth();
    int j = arrayOfInt[1] + paramView.getHeight();
    // Gravity 0 means coordinates are absolute screen positions.
    this.popup.showAtLocation(paramView, 0, i, j);
  }

  public final void setListener(SelectionListener paramSelectionListener)
  {
    this.listener = paramSelectionListener;
  }

  /**
   * Items appear in the order added; every click goes to the listener set at that time.
   */
  public final void addItem(final PopupMenuItem item)
  {
    LinearLayout localLinearLayout1 = (LinearLayout)this.inflater.inflate(LayoutIds.popupMenuItem, null);
    final TextView localTextView = (TextView)localLinearLayout1.findViewById(ViewIds.popupItemText);
    localTextView.setText(item.getLabel());
    LinearLayout localLinearLayout2 = (LinearLayout)this.content.findViewById(ViewIds.popupItemList);
    localLinearLayout2.addView(localLinearLayout1);
    View.OnClickListener local1 = new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        // The listener must be set before any item is clicked. It is notified before the popup
        // closes.
        OptionsPopup.this.listener.select(item.getId());
        Animation localAnimation = AnimationUtils.loadAnimation(paramView.getContext(), 17432576);
        // Shortened to 10 ms so the fade does not delay closing.
        localAnimation.setDuration(10L);
        paramView.startAnimation(localAnimation);
        try
        {
          OptionsPopup.this.popup.dismiss();
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    };
    localTextView.setOnClickListener(local1);
  }
}
