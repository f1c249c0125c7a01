/*
 * Runs a floating launcher icon as an overlay window, plus a second full-screen overlay that holds
 * a close target. loadPreferences sets visibility, fading, tap behaviour, close-target placement
 * and per-orientation positions, and updateLauncherVisibility adds or removes the launcher to
 * match them. Touch, drag, animation and orientation handling live in helper listener classes,
 * which call back through package-visible fields and methods and the static call accessors. A
 * static instance, set in onCreate, lets other components reach the service.
 */
package com.ellera.clearview.gestures;

import android.animation.AnimatorListenerAdapter;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BootService extends Service 
{
  static final Context appContext = ClearViewGestures.getAppContext();

  /**
   * Chosen from preferences: 0 top, 1 bottom, 2 left, 3 right, 4 center. Any other value leaves
   * the close panel without placement rules and the icon without an initial offset.
   */
  int closePosition;
  WindowManager.LayoutParams layoutParams;
  WindowManager windowManager;
  RelativeLayout launcherView, closeView;
  ImageView launcherIcon, closeIcon;
  GestureDetector gestureDetector;

  /**
   * Launcher position in pixels for each orientation. saveLauncherPosition updates only the pair
   * for the current orientation.
   */
  int portraitX, portraitY;
  int landscapeX, landscapeY;

  private final String className = getClass().getSimpleName();
  private final Handler handler = new Handler();
  
  /**
   * Set elsewhere to swallow one launch; launchTarget clears it on every call, whether or not it
   * launched anything.
   */
  boolean skipNextLaunch = false;
  boolean 
          locked = false,
          vibrate = true,
          showPad = false,
          doubleTap = false,
          longPressed = false,
          translucent = true,
          touchFeedback = true,
          moveToastShown = false,
          hideMoveToasts = false;
  
  private boolean 
          running = false,
          showIcon = false,
          showNotification = true;
  /**
   * After loadPreferences this holds the fade's end alpha as a fraction, for example a stored 40
   * becomes 0.4.
   */
  private float opacity = 40;
  /**
   * After loadPreferences this is in milliseconds, for example a stored 5 becomes 5000.
   */
  private int fadeAfterMs = 5;
  
  /**
   * Registered in showLauncher and unregistered in removeLauncher, so those two calls must stay
   * paired.
   */
  public final BroadcastReceiver configChangeReceiver = new OrientationReceiver(this);
  final AnimatorListenerAdapter closeAnimListener = new ServiceAnimatorListener(this);
  private static BootService instance;


  /**
   * Pins the panel to the chosen edge, centred along it, with a margin of offset from that edge.
   * Center ignores the offset. It adds rules to the same params object it was given and returns
   * that object.
   */
  private RelativeLayout.LayoutParams applyClosePosition(RelativeLayout.LayoutParams relParams, int offset)
  {
    switch (closePosition)
    {
      case 0: // top
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relParams.topMargin = offset;
        break;
      case 1: // bottom
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relParams.bottomMargin = offset;
        break;
      case 2: // left
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relParams.leftMargin = offset;
        break;
      case 3: // right
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relParams.rightMargin = offset;
        break;
      case 4: // center
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        break;
    }
    
    return relParams;
  }


  /**
   * Null until this service's onCreate has run.
   */
  public static BootService getInstance()
  {
    return instance;
  }


  // accessors for the helper classes of this service
  static void callUpdateCloseView(BootService service, Boolean resetAnim)
  {
    service.updateCloseView(resetAnim);
  }


  static void callLaunchTarget(BootService service, boolean usePad, boolean vibrateOnLaunch)
  {
    service.launchTarget(usePad, vibrateOnLaunch);
  }


  @Override
  public IBinder onBind(Intent intent) 
  {
    return null;
  }
  

  /**
   * Builds the launcher view with an icon decoded at the launcher size, then adds it as a
   * non-focusable TYPE_PHONE overlay at x,y. It starts the fade, registers the configuration
   * receiver and marks the launcher as running. Callers such as updateLauncherVisibility check
   * that no launcher exists before calling it.
   */
  private void showLauncher(int x, int y)
  {
    int launcherSize = (int) getResources().getDimension(R.dimen.floatingLauncherWidth);
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(launcherSize, launcherSize);
    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(launcherSize, launcherSize);

    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    launcherView = new RelativeLayout(this);
    launcherView.setLayoutParams(frameParams);

    launcherIcon = new ImageView(this);
    launcherIcon.setLayoutParams(relParams);
    launcherView.addView(launcherIcon);

    Bitmap bmLauncherIcon = AppUtils.decodeSampledResource(getResources(), R.drawable.floating_launch, launcherSize, launcherSize); 
    launcherIcon.setImageBitmap(bmLauncherIcon);

    // FLAG_NOT_FOCUSABLE sends key input to the app underneath, not to the overlay.
    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    // With START|TOP gravity, x and y are offsets from the top-left corner, which is the same form
    // saveLauncherPosition stores.
    layoutParams.gravity = Gravity.START | Gravity.TOP;

    layoutParams.x = x;
    layoutParams.y = y;
    
    // add the launcher view to the root view of the window
    windowManager.addView(launcherView, layoutParams);
    // setFadeActive does nothing unless windowManager and launcherView are set, so it has to run
    // after the view is added.
    setFadeActive(true);

    // register for configuration changes
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

    registerReceiver(configChangeReceiver, filter);
    
    running = true;

    // handle touch, long touch, and move
    launcherView.setOnTouchListener(new OverlayTouchListener(this));
  }


  /**
   * If a close view already exists and resetAnim is false, this only animates the icon off-screen
   * and returns. Otherwise it builds a new full-screen overlay, places the panel with
   * applyClosePosition, puts the icon off-screen with positionCloseIcon and animates it in, then
   * attaches the drag and click listeners.
   */
  private void updateCloseView(Boolean resetAnim)
  {
    int closeSize = (int) getResources().getDimension(R.dimen.floatingCloseWidth);
    int closeCircleWidth = (int) getResources().getDimension(R.dimen.floatingCloseCircleWidth);
    int closePanelOffset = (int) getResources().getDimension(R.dimen.floatingCloseOffset);

    if (closeView != null && !resetAnim) {
      // move the existing close icon off-screen
      animateCloseIcon(false, closeCircleWidth, closePanelOffset);
      return;
    }
    
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // The panel is sized to the circle width, and the smaller icon is centred inside it by the
    // panel's gravity.
    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(closeCircleWidth, closeCircleWidth);
    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(closeSize, closeSize);

    closeView = new RelativeLayout(this);
    closeView.setLayoutParams(frameParams);

    LinearLayout llClosePanel = new LinearLayout(this);
    llClosePanel.setLayoutParams(applyClosePosition(relParams, closePanelOffset));

    closeIcon = new ImageView(this);
    closeIcon.setImageResource(R.drawable.overlay_close);
    closeIcon.setLayoutParams(llParams);

    llClosePanel.setGravity(Gravity.CENTER);

    // The icon has to start outside the panel so that the forward animation to translation 0
    // slides it into view.
    positionCloseIcon(closeCircleWidth, closePanelOffset);
    llClosePanel.addView(closeIcon);
    closeView.addView(llClosePanel);

    // A full-screen, non-focusable overlay laid out in screen coordinates, so the close target is
    // placed relative to the whole display.
    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    wmParams.gravity = Gravity.TOP;

    windowManager.addView(closeView, wmParams);

    // The two distance arguments are not used on the forward path, so zeros are passed.
    animateCloseIcon(true, 0, 0);

    // add a dragging listener
    closeView.setOnDragListener(new OverlayDragListener(this, closeSize));
    llClosePanel.setOnDragListener(new ClosePanelDragListener(this, llClosePanel));
    closeIcon.setOnClickListener(new RemoveOverlayClickListener(this));
  }


  /**
   * Forward moves the icon's translation back to 0, or plays a scale animation for center.
   * Backward slides the icon off past its edge by the circle width plus the offset and attaches
   * closeAnimListener. For example, a 100px circle with a 20px offset in the top position ends at
   * a translation of -120.
   */
  private void animateCloseIcon(boolean forward, int closeCircleWidth, int closePanelOffset)
  {
    if (forward) {
      switch (closePosition) {
        case 0:
          // top
          closeIcon.animate().translationY(0);
          break;
        case 1:
          // bottom
          closeIcon.animate().translationY(0);
          break;
        case 2:
          // left
          closeIcon.animate().translationX(0);
          break;
        case 3:
          // right
          closeIcon.animate().translationX(0);
          break;
        case 4:
          // center
          Animation scaleCenterOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_center_close);
          scaleCenterOut.setDuration(300);
          
          closeIcon.setAlpha(0f);
          closeIcon.startAnimation(scaleCenterOut);
          closeIcon.setAlpha(1f);
          break;
      }
    }
    else {
      switch (closePosition) {
        case 0:
          // top
          closeIcon.animate().translationY(-(closeCircleWidth + closePanelOffset)).setListener(closeAnimListener);
          break;
        case 1:
          // bottom
          closeIcon.animate().translationY(closeCircleWidth + closePanelOffset).setListener(closeAnimListener);
          break;
        case 2:
          // left
          closeIcon.animate().translationX(-(closeCircleWidth + closePanelOffset)).setListener(closeAnimListener);
          break;
        case 3:
          // right
          closeIcon.animate().translationX(closeCircleWidth + closePanelOffset).setListener(closeAnimListener);
          break;
        case 4:
          // center
          Animation scaleCenterIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_center_close);
          scaleCenterIn.setDuration(300);
          
          // For center, a view animation is used, so completion is reported through
          // ServiceAnimationListener instead of closeAnimListener.
          scaleCenterIn.setAnimationListener(new ServiceAnimationListener(this));
          closeIcon.startAnimation(scaleCenterIn);
          break;
      }
    }
  }


  /**
   * Unless a skip is pending or the gestures screen is already resumed, this chooses GesturesPad
   * or GesturesActivity, optionally vibrates and plays the press animation. It then posts the
   * start so it runs after clickAnimateTime ms, which lets the press animation show first.
   */
  private void launchTarget(boolean usePad, boolean vibrateOnLaunch)
  {
    int clickAnimateTime = getResources().getInteger(R.integer.clickAnimateTime);
    Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.press);
    int vibrateTime = getResources().getInteger(R.integer.floatingLaunchVibrate);
    
    if (!skipNextLaunch && !ClearViewGestures.gesturesScreenResumed) {
      Intent launchAppIntent;
      
      // FLAG_ACTIVITY_NEW_TASK is needed because these activities are started from a service
      // context.
      if (usePad)
        launchAppIntent = new Intent(appContext, GesturesPad.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      else
        launchAppIntent = new Intent(appContext, GesturesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      if (vibrateOnLaunch)
        AppUtils.vibrate(appContext, vibrateTime);
      
      if (touchFeedback)
        launcherIcon.startAnimation(anim);

      // A launch still pending is cancelled if removeLauncher clears the handler first.
      handler.postDelayed(new StartActivityRunnable(this, launchAppIntent), clickAnimateTime);
    }
    
    skipNextLaunch = false;
    
    // With touch feedback on, each tap restarts the fade cycle.
    if (touchFeedback)
      setFadeActive(true);
  }


  /**
   * Does nothing when no launcher is shown. Otherwise it also cancels every pending handler post,
   * including delayed launches and close-view removals, and unregisters the receiver that
   * showLauncher registered.
   */
  final void removeLauncher()
  {
    if (windowManager == null || launcherView == null)
      return;

    windowManager.removeView(launcherView);

    launcherIcon = null;
    launcherView = null;
    running = false;

    handler.removeCallbacksAndMessages(null);
    unregisterReceiver(configChangeReceiver);
  }


  /**
   * Fades the icon from fully opaque down to opacity after a delay of fadeAfterMs, and fillAfter
   * keeps it at that level. With the defaults loaded from preferences, it goes down to 0.4 after
   * 5000 ms.
   */
  final void fadeLauncherOut()
  {
    int fadeDuration = getResources().getInteger(R.integer.floatingLaunchFadeDuration);
    AlphaAnimation fadeOut = new AlphaAnimation(1, opacity);
    fadeOut.setInterpolator(new LinearInterpolator());
    fadeOut.setStartOffset(fadeAfterMs);
    fadeOut.setDuration(fadeDuration);
    fadeOut.setFillAfter(true);

    launcherIcon.setAnimation(fadeOut);
  }


  /**
   * Places the icon beyond its edge by the circle width plus the offset. Center (4) is left where
   * it is, because it appears by scaling instead of sliding.
   */
  private void positionCloseIcon(int closeCircleWidth, int closePanelOffset)
  {
    // initially position off-screen for animation
    switch (closePosition) {
      case 0: // top
        closeIcon.setY(-(closeCircleWidth + closePanelOffset));
        break;
      case 1: // bottom
        closeIcon.setY(closeCircleWidth + closePanelOffset);
        break;
      case 2: // left
        closeIcon.setX(-(closeCircleWidth + closePanelOffset));
        break;
      case 3: // right
        closeIcon.setX(closeCircleWidth + closePanelOffset);
        break;
    }
  }


  /**
   * Stores the overlay's current x/y under the preference keys for the current orientation and
   * updates the matching cached pair. It reads layoutParams, so it only works after showLauncher
   * has run. SettingsActivity.isRestoring is raised for the duration of the edit.
   */
  final void saveLauncherPosition()
  {
    SharedPreferences.Editor prefsEditor;

    SettingsActivity.isRestoring = true;
    prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

    String posXPref;
    String posYPref;

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      posXPref = "FloatingLaunchLandX";
      posYPref = "FloatingLaunchLandY";

      landscapeX = layoutParams.x;
      landscapeY = layoutParams.y;
    }
    else {
      posXPref = "FloatingLaunchX";
      posYPref = "FloatingLaunchY";

      portraitX = layoutParams.x;
      portraitY = layoutParams.y;
    }

    prefsEditor.putInt(posXPref, layoutParams.x);
    prefsEditor.putInt(posYPref, layoutParams.y);
    prefsEditor.apply();
    
    SettingsActivity.isRestoring = false;
  }


  /**
   * Clears showNotification, so onDestroy will not hide the notification, and shows a notification
   * whose intent targets this service.
   */
  final void showOverlayNotification()
  {
    int notificationId = 262626;
    
    showNotification = false;
    Intent intent = new Intent(appContext, BootService.class);
    
    AppUtils.showNotification(appContext, true, 0, getString(R.string.overlaySBNotifyTitle), 
      getString(R.string.overlaySBNotifyMsg), getString(R.string.overlaySBNotifyTicker), intent, notificationId);
  }


  /**
   * Posted so the removal runs after the current callback finishes instead of inside it.
   */
  final void removeCloseViewLater()
  {
    // This post is also dropped if removeLauncher clears the handler before it runs.
    handler.post(new RemoveOverlayRunnable(this));
  }

  
  /**
   * Applies a zero-length animation that fillAfter holds at opacity/100, for example 100 gives
   * fully opaque and 40 gives 0.4. launcherIcon must not be null.
   */
  public void setLauncherOpacity(int opacity)
  {
    AlphaAnimation fade = new AlphaAnimation(1, ((float)opacity) / 100);
    fade.setStartTime(0);
    fade.setDuration(0);
    fade.setFillAfter(true);
    
    launcherIcon.setAnimation(fade);
    launcherIcon.postInvalidate();
  }
  

  /**
   * Reloads preferences first. If the icon is enabled, no launcher exists and refresh is true, it
   * shows the launcher at the portrait position, using the default margins in place of negative
   * stored values. If the icon is disabled, it removes the launcher.
   */
  public void updateLauncherVisibility(boolean refresh)
  {
    loadPreferences();

    if (showIcon) {
      if (launcherView == null && refresh) {
        int defaultLauncherX = (int) getResources().getDimension(R.dimen.floatingLauncherMarginX);
        int defaultLauncherY = (int) getResources().getDimension(R.dimen.floatingLauncherMarginY);
        
        if (portraitX < 0) portraitX = defaultLauncherX;
        if (portraitY < 0) portraitY = defaultLauncherY;

        showLauncher(portraitX, portraitY);
      }
    }
    else {
      removeLauncher();
    }
  }
  
  
  /**
   * Only acts when the translucent preference is on and the launcher is shown. True restarts the
   * fade, and false resets the icon to fully opaque.
   */
  public void setFadeActive(boolean fadeOut)
  {
    if (translucent && windowManager != null && launcherView != null) {
      if (fadeOut) {
        fadeLauncherOut();
        launcherIcon.animate().start(); // start fading animation
      }
      else {
        setLauncherOpacity(100);
      }
    }
  }


  public boolean isLauncherShown()
  {
    return running;
  }


  /**
   * The landscape position falls back to the portrait position, so an orientation with no saved
   * position opens at the portrait spot.
   */
  public void loadPreferences()
  {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    showIcon = sharedPreferences.getBoolean("FloatingLaunchIcon", true);
    locked = sharedPreferences.getBoolean("FloatingLaunchLocked", false);
    vibrate = sharedPreferences.getBoolean("FloatingLaunchVibrate", true);
    showPad = sharedPreferences.getBoolean("FloatingLaunchPad", false);
    doubleTap = sharedPreferences.getBoolean("FloatingLaunchDoubleTap", false);
    translucent = sharedPreferences.getBoolean("FloatingLaunchTranslucent", true);
    hideMoveToasts = sharedPreferences.getBoolean("FloatingLaunchHideMoveToasts", false);
    touchFeedback = sharedPreferences.getBoolean("FloatingLaunchTouchFeedback", true);
    
    opacity = sharedPreferences.getInt("FloatingLaunchOpacity", 40) / 100.0f;
    fadeAfterMs = sharedPreferences.getInt("FloatingLaunchFadeAfter", 5) * 1000;
    
    closePosition = sharedPreferences.getInt("FloatingLaunchClosePosition", 0);

    int defaultLauncherX = (int) getResources().getDimension(R.dimen.floatingLauncherMarginX);
    int defaultLauncherY = (int) getResources().getDimension(R.dimen.floatingLauncherMarginY);
    
    portraitX = sharedPreferences.getInt("FloatingLaunchX", defaultLauncherX);
    portraitY = sharedPreferences.getInt("FloatingLaunchY", defaultLauncherY);

    landscapeX = sharedPreferences.getInt("FloatingLaunchLandX", portraitX);
    landscapeY = sharedPreferences.getInt("FloatingLaunchLandY", portraitY);
  }


  @Override
  public void onCreate() 
  {
    super.onCreate();
    // Assigned before the launcher is shown, so helpers created during that step can already find
    // the service.
    instance = this;

    // Previews are switched on in the application object here and switched off again in onDestroy.
    updateLauncherVisibility(true);  
    ((ClearViewGestures)appContext).setPreviewEnabled(true);
    
    gestureDetector = new GestureDetector(this, new GestureListener(this));
  }

  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    // Skipped once showOverlayNotification has cleared the flag.
    if (showNotification)
      ((ClearViewGestures)ClearViewGestures.getAppContext()).hideNotification();

    removeLauncher();
    ((ClearViewGestures)appContext).setPreviewEnabled(false);
  }
  
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The start intent's contents are not read; the value returned only asks the system to
    // recreate the service after it is killed.
    return START_STICKY; // service is restarted if killed
  }
  
}
