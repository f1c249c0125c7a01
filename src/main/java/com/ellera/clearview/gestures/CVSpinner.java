package com.ellera.clearview.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CVSpinner extends Spinner
{

  public CVSpinner(Context context) 
  {
    super(context);
  }
  
  
  public CVSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  

  public CVSpinner(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  

  /**
   * Spinner does not report a reselection of the current position, so this reports it by hand. A
   * listener must be set, or reselecting throws.
   */
  @Override
  public void setSelection(int position, boolean animate)
  {
    // if setting to same position in the spinner, we need to call the listener manually
    boolean samePositionSelected = position == getSelectedItemPosition();
    
    super.setSelection(position, animate);
    
    if (samePositionSelected) {
      // spinner did not call the callback
      getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
  }
  
}
