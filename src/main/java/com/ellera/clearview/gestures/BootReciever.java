/*
 * On a received broadcast, starts BootService, and also SwipeSpotsService when the
 * EnableSwipeSpots preference (default true) is on and the app is licensed. Failures are printed
 * and logged. If starting BootService throws, the second service is not attempted.
 */
package com.ellera.clearview.gestures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReciever extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    boolean enableSwipeSpots = sharedPreferences.getBoolean("EnableSwipeSpots", true);
    
    try {  
      context.startService(new Intent(context, BootService.class));
      
      if (enableSwipeSpots && AppUtils.isLicensed(context))
        context.startService(new Intent(context, SwipeSpotsService.class));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      
      AppUtils.logException(context, ex);
    }
  }
  
}
