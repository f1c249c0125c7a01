/*
 * Places up to eight thin, touch-sensitive overlay windows along the left, right and bottom screen
 * edges and runs a configured action when a quick outward swipe starts on one of them. onCreate
 * measures the screen, then refreshSpotViews reads preferences, adds or removes each spot window
 * to match its enabled flag, and resizes them all through layoutSpots. Each spot carries a tag
 * from 1 to 8, and that tag is also its key in swipeActions. onTouch first passes every event to a
 * GestureDetector; otherwise it tracks time and distance and calls performSpotAction. The static
 * flags gestureArmed, swipeMoved and fullscreenDetected are shared with the gesture and overlay
 * listeners, and the one-pixel overlay view is attached only while spots should stay inactive over
 * fullscreen apps.
 */
package com.ellera.clearview.gestures;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class SwipeSpotsService extends Service implements View.OnTouchListener {
    /**
     * Read once when the class initializes. The casts to ClearViewGestures in onCreate and
     * onDestroy throw unless this is that application object.
     */
    final static Context context = ClearViewGestures.getAppContext();

    //------------------------
    // marks the spots' colors to be applied on the next spot refresh
    private static boolean spotsColorStale = false;
    /**
     * Only sets the flag. The new colors appear at the end of the next refreshSpotViews, which
     * calls applySpotColors(true), and that call clears the flag again.
     */
    public static void markSpotColorsStale() {
        spotsColorStale = true;
    }
    //------------------------

    private static SwipeSpotsService instance = null;
    // make this service instance accessible globally...
    public static SwipeSpotsService getInstance() {
        // Holds the service assigned in onCreate, so it is null until the service has been
        // created.
        return instance;
    }

    // convenience variables for storing screen dimensions
    private int screenWidth;
    /**
     * Screen height minus the status bar, as set by measureScreen. It is used for the spot heights
     * and for the bottom spots' swipe-distance check in onTouch.
     */
    int screenHeight;

    // variables storing spot view sizes (spotWidth is expressed in dp)
    int spotWidth;
    /**
     * Both are pixel sizes derived in loadPreferences. spotSize is half of spotWidth, converted
     * from dp, and cornerSize adds 10 dp to it. For example, spotWidth 25 gives 25/2 = 12 dp after
     * integer division, so spotSize = dpToPx(12) and cornerSize = dpToPx(12) + dpToPx(10).
     */
    private int spotSize, cornerSize;

    // the window manager holding the spot views
    private WindowManager windowManager;

    /**
     * Built in onCreate around SwipeGestureListener. onTouch gives it each event first, and the
     * swipe tracking runs only for events it does not consume.
     */
    private GestureDetector gestureDetector;

    // left/right upper/lower spots, bottom spots and bottom corners
    private LinearLayout leftUpperSpot, rightUpperSpot;
    /**
     * Each spot view is null while its spot is disabled or has not been added yet.
     * refreshSpotViews creates these views and nulls them again, and layoutSpots, applySpotColors
     * and removeSpotViews skip any that are null.
     */
    private LinearLayout leftLowerSpot, rightLowerSpot;
    private LinearLayout bottomLeftSpot, bottomRightSpot;
    private LinearLayout bottomLeftCornerSpot, bottomRightCornerSpot;

    // a one pixel wide overlay view watched through a global layout listener
    View overlayView;

    // booleans indicating individual spot enable state, vibrate on gesture,
    // toast display and whether spots stay active in fullscreen mode
    static boolean fullscreenDetected = false;  // true while the probe shows an app in fullscreen
    /**
     * loadPreferences loads this from "SwipeSpotsActiveFS", but toggleOverlay overwrites it:
     * attaching the overlay sets it false and detaching sets it true. performSpotAction reads it
     * to decide whether a detected fullscreen app blocks actions.
     */
    private boolean activeInFullscreen = false;
    private boolean hideToggleToasts = false, showToasts = true;
    private boolean vibrateEnabled = true;
    /**
     * Reloaded only while vibrateEnabled is true, so otherwise it keeps its previous value.
     * performSpotAction passes 0 instead whenever vibration is off.
     */
    private int vibrateDuration = 0;
    /**
     * These initial values match the preference defaults read in loadPreferences, which overwrites
     * all eight on every refresh.
     */
    private boolean
            leftUpperEnabled = false,
            leftLowerEnabled = true,
            rightUpperEnabled = false,
            rightLowerEnabled = false,
            bottomLeftEnabled = false,
            bottomRightEnabled = false,
            bottomLeftCornerEnabled = false,
            bottomRightCornerEnabled = false;

    // variables used to record touch gesture's time for purposes of
    // restricting them to events spanning less than 700ms & to
    // capture swipes of at least 100px...
    static boolean gestureArmed = false;
    /**
     * Set on ACTION_DOWN in onTouch and subtracted from the time of ACTION_UP, so the elapsed time
     * is measured from the last down that the detector did not consume. The static gestureArmed
     * above is read at ACTION_UP together with swipeMoved.
     */
    private long touchDownTime;
    /**
     * Static and shared with the gesture flow. It is cleared on each unconsumed ACTION_DOWN and
     * set once a move passes 100 px from the spot's edge.
     */
    private static boolean swipeMoved = false;

    // an array to hold swipe spot actions for each of the
    // eight implemented swipe spots - keys are the swipe
    // spots' tags (numbered 1-8), and each key points to
    // the action loaded from preferences for that spot...
    public static final SparseArray swipeActions = new SparseArray();


    /**
     * The service is only started, never bound, so returning null rejects binding.
     */
    @Override
    public IBinder onBind (Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns this service from here on.
        instance = SwipeSpotsService.this;

        // stopSelf only asks for the service to stop. The rest of onCreate still runs, and
        // onDestroy later removes the views and unregisters the receiver.
        if (!AppUtils.isLicensed(context)) {
            // show a toast and stop the service if PRO version is not installed.
            AppUtils.showToast(context, getString(R.string.noProVersionMsg), false);
            stopSelf();
        }

        // configReceiver is a field initialized when the service is constructed, so it already
        // exists here. It is unregistered in onDestroy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(configReceiver, intentFilter);

        // Must be set before measureScreen and refreshSpotViews, because both call into the window
        // manager.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        gestureDetector = new GestureDetector(this, new SwipeGestureListener(SwipeSpotsService.this));

        // Runs before refreshSpotViews because every spot size is derived from screenWidth and
        // screenHeight.
        measureScreen();

        // Also loads the preferences, so activeInFullscreen below holds the preference value at
        // this point.
        refreshSpotViews();

        ((ClearViewGestures) context).setGesturesEnabled(true);

        // If the preference is false, an overlay is attached and activeInFullscreen stays false,
        // so a detected fullscreen app blocks actions. If it is true, no overlay exists yet and
        // the call changes nothing.
        toggleOverlay(!activeInFullscreen);

        AppUtils.loadGestureMaps(context);
    }

    // get the measurements of device's screen
    final void measureScreen() {
        // getSize gives the display size in pixels. Only the height is corrected for the status
        // bar. For example, a 1080x1920 size with a 75 px status bar gives screenWidth 1080 and
        // screenHeight 1845.
        final Display display = windowManager.getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        screenHeight = screenSize.y - AppUtils.getStatusBarHeight(context);  // compensate for statusbar height!!!
        screenWidth = screenSize.x;
    }

    @Override
    public void onDestroy() {
        // Removes the spot windows before the gestures-enabled flag is cleared and the receiver is
        // dropped, undoing the setup steps of onCreate.
        super.onDestroy();

        removeSpotViews();

        ((ClearViewGestures) context).setGesturesEnabled(false);

        // just remove the configuration broadcast receiver
        unregisterReceiver(configReceiver);
    }

    /**
     * Removes every spot that is non-null and the overlay view too. The fields still refer to the
     * removed views afterwards.
     */
    private void removeSpotViews() {
        if (windowManager != null) {
            if (leftUpperSpot != null)
                windowManager.removeView(leftUpperSpot);
            if (leftLowerSpot != null)
                windowManager.removeView(leftLowerSpot);
            if (rightUpperSpot != null)
                windowManager.removeView(rightUpperSpot);
            if (rightLowerSpot != null)
                windowManager.removeView(rightLowerSpot);
            if (bottomLeftSpot != null)
                windowManager.removeView(bottomLeftSpot);
            if (bottomRightSpot != null)
                windowManager.removeView(bottomRightSpot);
            if (bottomLeftCornerSpot != null)
                windowManager.removeView(bottomLeftCornerSpot);
            if (bottomRightCornerSpot != null)
                windowManager.removeView(bottomRightCornerSpot);
            if (overlayView != null)
                windowManager.removeView(overlayView);
        }
    }

    /**
     * Called at the start of each refreshSpotViews, so setShowToasts and setVibrateEnabled only
     * last until the next refresh. The key names here are the contract with the settings screens.
     */
    public void loadPreferences() {
        SharedPreferences swipePrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // width
        spotWidth = swipePrefs.getInt("SwipeSpotsWidth", 25);
        // Integer division drops half a dp on odd widths, so 25 and 24 both give 12 dp.
        spotSize = AppUtils.dpToPx(spotWidth / 2);
        cornerSize = spotSize + AppUtils.dpToPx(10);

        // toasts and vibrate
        showToasts = swipePrefs.getBoolean("SwipeSpotsToasts", true);
        hideToggleToasts = swipePrefs.getBoolean("SwipeSpotsHideTogglesToasts", false);
        vibrateEnabled = swipePrefs.getBoolean("SwipeSpotsVibrate", true);
        activeInFullscreen = swipePrefs.getBoolean("SwipeSpotsActiveFS", true);
        // When vibration is disabled, the duration is not read at all.
        if(vibrateEnabled)
            vibrateDuration = swipePrefs.getInt("VibrateOnGesture", 50);

        // interactive spot status
        leftUpperEnabled = swipePrefs.getBoolean("LeftUpper", false);
        leftLowerEnabled = swipePrefs.getBoolean("LeftLower", true);
        rightUpperEnabled = swipePrefs.getBoolean("RightUpper", false);
        rightLowerEnabled = swipePrefs.getBoolean("RightLower", false);
        bottomLeftEnabled = swipePrefs.getBoolean("BottomLeft", false);
        bottomRightEnabled = swipePrefs.getBoolean("BottomRight", false);
        bottomLeftCornerEnabled = swipePrefs.getBoolean("BottomLeftCorner", false);
        bottomRightCornerEnabled = swipePrefs.getBoolean("BottomRightCorner", false);

        // spot actions
        String leftUpperAction = swipePrefs.getString("LeftUpperAction", "DEFAULT");
        // Keys 1 to 8 are the same numbers set as tags on the spot views, which is how onTouch and
        // performSpotAction find a spot's action. A missing preference yields "DEFAULT".
        swipeActions.put(1, leftUpperAction);
        String leftLowerAction = swipePrefs.getString("LeftLowerAction", "DEFAULT");
        swipeActions.put(2, leftLowerAction);
        String rightUpperAction = swipePrefs.getString("RightUpperAction", "DEFAULT");
        swipeActions.put(3, rightUpperAction);
        String rightLowerAction = swipePrefs.getString("RightLowerAction", "DEFAULT");
        swipeActions.put(4, rightLowerAction);
        String bottomLeftAction = swipePrefs.getString("BottomLeftAction", "DEFAULT");
        swipeActions.put(5, bottomLeftAction);
        String bottomRightAction = swipePrefs.getString("BottomRightAction", "DEFAULT");
        swipeActions.put(6, bottomRightAction);
        String bottomLeftCornerAction = swipePrefs.getString("BottomLeftCornerAction", "DEFAULT");
        swipeActions.put(7, bottomLeftCornerAction);
        String bottomRightCornerAction = swipePrefs.getString("BottomRightCornerAction", "DEFAULT");
        swipeActions.put(8, bottomRightCornerAction);
    }

    /**
     * Resizes and repositions only the spot views that exist, through updateViewLayout. It adds
     * and removes nothing. The width is in dp. Unlike refreshSpotViews, which checks the enabled
     * flags, it decides the adjacent-corner adjustments by whether the corner views exist.
     */
    public void layoutSpots(int width) {
        // local variables used to keep the code more manageable
        final int
                sHeightHalf = screenHeight / 2,
                sWidthHalf = screenWidth / 2;

        // A width under 10 dp falls back to 25. For example, 6 becomes 25, which gives a thickness
        // of dpToPx(12).
        if (width < 10) {
            width = 25;
        }
        // For a width of at least 10, spotThickness equals spotSize and gap + spotThickness equals
        // cornerSize from loadPreferences.
        int
                spotThickness = AppUtils.dpToPx(width / 2),
                gap = AppUtils.dpToPx(10);

        // errors while updating the spot views are logged
        try {
            // refresh left upper spot...
            if (leftUpperSpot != null) {
                // The view's LinearLayout params and its window params get the same size,
                // spotThickness wide and half the screen height tall. The window params decide the
                // on-screen placement, anchored top-left here.
                LinearLayout.LayoutParams leftUpperParams = new LinearLayout.LayoutParams(spotThickness, sHeightHalf);
                leftUpperSpot.setLayoutParams(leftUpperParams);
                leftUpperSpot.setTag(1);
                WindowManager.LayoutParams leftUpperWindowParams = new WindowManager.LayoutParams(spotThickness, sHeightHalf, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                leftUpperWindowParams.gravity = Gravity.TOP | Gravity.START;
                windowManager.updateViewLayout(leftUpperSpot, leftUpperWindowParams);
            }

            // refresh left lower spot...
            if (leftLowerSpot != null) {
                // A bottom-left corner square takes its height from the lower spot. With
                // sHeightHalf 922, a thickness of 30 px and a gap of 26 px, the corner is 56 px,
                // so the spot is 922 - 56 = 866 px tall.
                int leftLowerHeight = sHeightHalf;
                if (bottomLeftCornerSpot != null) {
                    leftLowerHeight -= (gap + spotThickness);
                }
                LinearLayout.LayoutParams leftLowerParams = new LinearLayout.LayoutParams(spotThickness, leftLowerHeight);
                leftLowerSpot.setLayoutParams(leftLowerParams);
                leftLowerSpot.setTag(2);
                WindowManager.LayoutParams leftLowerWindowParams = new WindowManager.LayoutParams(spotThickness, leftLowerHeight, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                leftLowerWindowParams.gravity = Gravity.BOTTOM | Gravity.START;
                if (bottomLeftCornerSpot != null) {
                    // With bottom gravity, y is the offset up from the bottom edge, so the spot
                    // sits directly above the corner square.
                    leftLowerWindowParams.y = gap + spotThickness;
                }
                windowManager.updateViewLayout(leftLowerSpot, leftLowerWindowParams);
            }

            // refresh rightUpperSpot...
            if (rightUpperSpot != null) {
                LinearLayout.LayoutParams rightUpperParams = new LinearLayout.LayoutParams(spotThickness, sHeightHalf);
                rightUpperSpot.setLayoutParams(rightUpperParams);
                rightUpperSpot.setTag(3);
                WindowManager.LayoutParams rightUpperWindowParams = new WindowManager.LayoutParams(spotThickness, sHeightHalf, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                rightUpperWindowParams.gravity = Gravity.TOP | Gravity.END;
                // This is the mirror of the left upper spot, anchored top-right through
                // Gravity.END.
                windowManager.updateViewLayout(rightUpperSpot, rightUpperWindowParams);
            }

            // refresh rightLowerSpot...
            if (rightLowerSpot != null) {
                int rightLowerHeight = sHeightHalf;
                if (bottomRightCornerSpot != null) {
                    // The height is reduced the same way as for the left lower spot, by the size
                    // of the bottom-right corner square.
                    rightLowerHeight -= (gap + spotThickness);
                }
                LinearLayout.LayoutParams rightLowerParams = new LinearLayout.LayoutParams(spotThickness, rightLowerHeight);
                rightLowerSpot.setLayoutParams(rightLowerParams);
                rightLowerSpot.setTag(4);
                WindowManager.LayoutParams rightLowerWindowParams = new WindowManager.LayoutParams(spotThickness, rightLowerHeight, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                rightLowerWindowParams.gravity = Gravity.BOTTOM | Gravity.END;
                if (bottomRightCornerSpot != null) {
                    rightLowerWindowParams.y = gap + spotThickness;
                }
                windowManager.updateViewLayout(rightLowerSpot, rightLowerWindowParams);
            }

            // refresh bottomLeftSpot...
            if (bottomLeftSpot != null) {
                // The bottom-left spot spans half the screen width, minus whatever occupies the
                // bottom-left corner. For example, with screenWidth 1080, sWidthHalf is 540. A 56
                // px corner leaves 484 px placed at x = 56. With no corner but a 30 px left lower
                // spot, it is 510 px at x = 30. With neither, it is 540 px at x = 0.
                int bls_width = sWidthHalf;
                if (bottomLeftCornerSpot != null) {
                    bls_width -= (gap + spotThickness);  // width reduced by potential corner spot or...
                } else if (leftLowerSpot != null) {
                    bls_width -= spotThickness;  // width reduced by left low spot...
                }
                LinearLayout.LayoutParams bls = new LinearLayout.LayoutParams(bls_width, spotThickness);
                bottomLeftSpot.setLayoutParams(bls);
                bottomLeftSpot.setTag(5);
                WindowManager.LayoutParams bls_wmLP = new WindowManager.LayoutParams(bls_width, spotThickness, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bls_wmLP.gravity = Gravity.BOTTOM | Gravity.START;
                if (bottomLeftCornerSpot != null) {
                    bls_wmLP.x = gap + spotThickness;  // put the bottomLeftSpot just next to bottomLeftCornerSpot...
                } else if (leftLowerSpot != null) {
                    bls_wmLP.x = spotThickness;
                }
                windowManager.updateViewLayout(bottomLeftSpot, bls_wmLP);
            }

            // refresh bottomRightSpot...
            if (bottomRightSpot != null) {
                // This mirrors the bottom-left case. With END gravity, x counts inward from the
                // right edge, so the same offsets keep the spot clear of the right corner or the
                // right lower spot.
                int brs_width = sWidthHalf;
                if (bottomRightCornerSpot != null) {
                    brs_width -= (gap + spotThickness);  // width reduced by potential corner spot or...
                } else if (rightLowerSpot != null) {
                    brs_width -= spotThickness;  // width reduced by right low spot...
                }
                LinearLayout.LayoutParams brs = new LinearLayout.LayoutParams(brs_width, spotThickness);
                bottomRightSpot.setLayoutParams(brs);
                bottomRightSpot.setTag(6);
                WindowManager.LayoutParams brs_wmLP = new WindowManager.LayoutParams(brs_width, spotThickness, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                brs_wmLP.gravity = Gravity.BOTTOM | Gravity.END;
                if (bottomRightCornerSpot != null) {
                    brs_wmLP.x = gap + spotThickness;  // put the bottomRightSpot just next to bottomRightCornerSpot...
                } else if (rightLowerSpot != null) {
                    brs_wmLP.x = spotThickness;
                }
                windowManager.updateViewLayout(bottomRightSpot, brs_wmLP);
            }

            // refresh bottomLeftCornerSpot
            if (bottomLeftCornerSpot != null) {
                // A corner is a square whose side is gap + spotThickness, the same amount the side
                // and bottom spots give up next to it.
                LinearLayout.LayoutParams bottomLeftCornerParams = new LinearLayout.LayoutParams(gap + spotThickness, gap + spotThickness);
                bottomLeftCornerSpot.setLayoutParams(bottomLeftCornerParams);
                bottomLeftCornerSpot.setTag(7);
                WindowManager.LayoutParams bottomLeftCornerWindowParams = new WindowManager.LayoutParams(gap + spotThickness, gap + spotThickness, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bottomLeftCornerWindowParams.gravity = Gravity.BOTTOM | Gravity.START;
                windowManager.updateViewLayout(bottomLeftCornerSpot, bottomLeftCornerWindowParams);
            }

            // refresh bottomRightCornerSpot
            if (bottomRightCornerSpot != null) {
                LinearLayout.LayoutParams bottomRightCornerParams = new LinearLayout.LayoutParams(gap + spotThickness, gap + spotThickness);
                bottomRightCornerSpot.setLayoutParams(bottomRightCornerParams);
                bottomRightCornerSpot.setTag(8);
                WindowManager.LayoutParams bottomRightCornerWindowParams = new WindowManager.LayoutParams(gap + spotThickness, gap + spotThickness, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bottomRightCornerWindowParams.gravity = Gravity.BOTTOM | Gravity.END;
                windowManager.updateViewLayout(bottomRightCornerSpot, bottomRightCornerWindowParams);
            }

        } catch (Exception exc) {
            // One try covers all eight updates, so a failure on one spot is logged and every spot
            // after it in this order keeps its old layout.
            AppUtils.logException(context, exc);
        }
    }

    /**
     * Takes effect at once but is overwritten by the preference on the next loadPreferences.
     */
    public void setShowToasts(boolean show) {
        showToasts = show;
    }

    /**
     * Like setShowToasts, it lasts only until the next loadPreferences. vibrateDuration is left at
     * whatever value it last had.
     */
    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    // method takes a boolean param indicating whether swipe spots should be drawn in the theme's
    // colors or (re)set to their default (invisible) state...
    public void applySpotColors(boolean on) {
        // Cleared on both branches, so a later refreshSpotViews does not reapply colors unless
        // markSpotColorsStale is called again.
        spotsColorStale = false;
        if(on) {
            // Color resources are looked up by the theme name plus a suffix, and each color gets
            // 0.6f alpha through withAlpha. Upper spots and the bottom-left spot use the dark
            // shade, lower spots and the bottom-right spot use the light shade, and both corners
            // use the edge shade.
            final int
                    darkColor = getResources().getColor(AppUtils.getColorResId(context, ClearViewGestures.getAppTheme() + "SwipeSpotDark")),
                    lightColor = getResources().getColor(AppUtils.getColorResId(context, ClearViewGestures.getAppTheme() + "SwipeSpotLight")),
                    edgeColor = getResources().getColor(AppUtils.getColorResId(context, ClearViewGestures.getAppTheme() + "SwipeSpotEdge")),
                    swipeSpotDarkColor = AppUtils.withAlpha(darkColor, 0.6f),
                    swipeSpotLightColor = AppUtils.withAlpha(lightColor, 0.6f),
                    swipeSpotEdgeColor = AppUtils.withAlpha(edgeColor, 0.6f);

            if(leftUpperSpot != null)
                leftUpperSpot.setBackgroundColor(swipeSpotDarkColor);
            if(leftLowerSpot != null)
                leftLowerSpot.setBackgroundColor(swipeSpotLightColor);
            if(rightUpperSpot != null)
                rightUpperSpot.setBackgroundColor(swipeSpotDarkColor);
            if(rightLowerSpot != null)
                rightLowerSpot.setBackgroundColor(swipeSpotLightColor);
            if(bottomLeftSpot != null)
                bottomLeftSpot.setBackgroundColor(swipeSpotDarkColor);
            if(bottomRightSpot != null)
                bottomRightSpot.setBackgroundColor(swipeSpotLightColor);
            if(bottomLeftCornerSpot != null)
                bottomLeftCornerSpot.setBackgroundColor(swipeSpotEdgeColor);
            if(bottomRightCornerSpot != null)
                bottomRightCornerSpot.setBackgroundColor(swipeSpotEdgeColor);
        } else {
            // Hides the spots without removing them, so they still receive touches and run
            // actions.
            if(leftUpperSpot != null)
                leftUpperSpot.setBackgroundColor(Color.TRANSPARENT);
            if(leftLowerSpot != null)
                leftLowerSpot.setBackgroundColor(Color.TRANSPARENT);
            if(rightUpperSpot != null)
                rightUpperSpot.setBackgroundColor(Color.TRANSPARENT);
            if(rightLowerSpot != null)
                rightLowerSpot.setBackgroundColor(Color.TRANSPARENT);
            if(bottomLeftSpot != null)
                bottomLeftSpot.setBackgroundColor(Color.TRANSPARENT);
            if(bottomRightSpot != null)
                bottomRightSpot.setBackgroundColor(Color.TRANSPARENT);
            if(bottomLeftCornerSpot != null)
                bottomLeftCornerSpot.setBackgroundColor(Color.TRANSPARENT);
            if(bottomRightCornerSpot != null)
                bottomRightCornerSpot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reconciles each of the eight spots with its enabled flag. An enabled spot with no view is
     * created and added, and a disabled spot with a view is removed and nulled. An enabled spot
     * that already exists is not rebuilt here, and layoutSpots at the end resizes it.
     */
    public void refreshSpotViews() {
        loadPreferences();

        final int
                sHeightHalf = screenHeight / 2,
                sWidthHalf = screenWidth / 2;

        // One try covers the whole pass, so an exception while adding or removing one spot skips
        // the later spots, the final layout pass and the color update.
        try {
            // setup left upper spot...
            if (leftUpperEnabled && leftUpperSpot == null) {
                leftUpperSpot = new LinearLayout(this);
                LinearLayout.LayoutParams leftUpperParams = new LinearLayout.LayoutParams(spotSize, sHeightHalf);
                leftUpperSpot.setLayoutParams(leftUpperParams);
                leftUpperSpot.setTag(1);
                // All spots share this service as their touch listener, and onTouch tells them
                // apart by the tag.
                leftUpperSpot.setOnTouchListener(this);

                // FLAG_NOT_FOCUSABLE keeps key input with the app underneath and lets touches
                // outside the strip reach it.
                WindowManager.LayoutParams leftUpperWindowParams = new WindowManager.LayoutParams(spotSize, sHeightHalf,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                leftUpperWindowParams.gravity = Gravity.TOP | Gravity.START;
                windowManager.addView(leftUpperSpot, leftUpperWindowParams);
            }
            // remove left upper spot
            else if (!leftUpperEnabled && leftUpperSpot != null) {
                windowManager.removeView(leftUpperSpot);
                // Nulling the field lets a later refresh add the spot again and makes the other
                // methods skip it.
                leftUpperSpot = null;
            }

            // setup left lower spot...
            if (leftLowerEnabled && leftLowerSpot == null) {
                int leftLowerHeight = sHeightHalf;
                // Checks the corner's enabled flag, not its view, because the corner is added
                // later in this same pass.
                if (bottomLeftCornerEnabled) {
                    leftLowerHeight -= cornerSize;
                }

                leftLowerSpot = new LinearLayout(this);
                LinearLayout.LayoutParams leftLowerParams = new LinearLayout.LayoutParams(spotSize, leftLowerHeight);
                leftLowerSpot.setLayoutParams(leftLowerParams);
                leftLowerSpot.setTag(2);
                leftLowerSpot.setOnTouchListener(this);

                WindowManager.LayoutParams leftLowerWindowParams = new WindowManager.LayoutParams(spotSize,
                        leftLowerHeight, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                leftLowerWindowParams.gravity = Gravity.BOTTOM | Gravity.START;
                if (bottomLeftCornerEnabled) {
                    leftLowerWindowParams.y = cornerSize;
                }
                windowManager.addView(leftLowerSpot, leftLowerWindowParams);
            }
            // kill left lower spot...
            else if (!leftLowerEnabled && leftLowerSpot != null) {
                windowManager.removeView(leftLowerSpot);
                leftLowerSpot = null;
            }

            // setup right upper spot...
            if (rightUpperEnabled && rightUpperSpot == null) {
                rightUpperSpot = new LinearLayout(this);
                LinearLayout.LayoutParams rightUpperParams = new LinearLayout.LayoutParams(spotSize, sHeightHalf);
                rightUpperSpot.setLayoutParams(rightUpperParams);
                rightUpperSpot.setTag(3);
                rightUpperSpot.setOnTouchListener(this);

                WindowManager.LayoutParams rightUpperWindowParams = new WindowManager.LayoutParams(spotSize, sHeightHalf,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                rightUpperWindowParams.gravity = Gravity.TOP | Gravity.END;
                windowManager.addView(rightUpperSpot, rightUpperWindowParams);
            }
            // remove right upper spot
            else if (!rightUpperEnabled && rightUpperSpot != null) {
                windowManager.removeView(rightUpperSpot);
                rightUpperSpot = null;
            }

            // setup right lower spot...
            if (rightLowerEnabled && rightLowerSpot == null) {
                // The height is reduced by cornerSize when the bottom-right corner is enabled,
                // matching the left lower spot.
                int rightLowerHeight = sHeightHalf;
                if (bottomRightCornerEnabled)
                    rightLowerHeight -= cornerSize;
                rightLowerSpot = new LinearLayout(this);
                LinearLayout.LayoutParams rightLowerParams = new LinearLayout.LayoutParams(spotSize, rightLowerHeight);
                rightLowerSpot.setLayoutParams(rightLowerParams);
                rightLowerSpot.setTag(4);
                rightLowerSpot.setOnTouchListener(this);

                WindowManager.LayoutParams rightLowerWindowParams = new WindowManager.LayoutParams(spotSize,
                        rightLowerHeight, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                rightLowerWindowParams.gravity = Gravity.BOTTOM | Gravity.END;
                if (bottomRightCornerEnabled) {
                    rightLowerWindowParams.y = cornerSize;
                }
                windowManager.addView(rightLowerSpot, rightLowerWindowParams);
            }
            // kill the right lower spot...
            else if (!rightLowerEnabled && rightLowerSpot != null) {
                windowManager.removeView(rightLowerSpot);
                rightLowerSpot = null;
            }

            // setup bottomLeftSpot...
            if (bottomLeftEnabled && bottomLeftSpot == null) {
                // This follows the same width rule as layoutSpots, using cornerSize and spotSize
                // with enabled flags. For example, with sWidthHalf 540 and a cornerSize of 56 px,
                // the spot is 484 px wide at x = 56.
                int bls_width = sWidthHalf;
                if (bottomLeftCornerEnabled) {
                    bls_width -= cornerSize;
                } else if (leftLowerEnabled) {
                    bls_width -= spotSize;
                }
                bottomLeftSpot = new LinearLayout(this);
                LinearLayout.LayoutParams bls = new LinearLayout.LayoutParams(bls_width, spotSize);
                bottomLeftSpot.setLayoutParams(bls);
                bottomLeftSpot.setTag(5);
                bottomLeftSpot.setOnTouchListener(this);

                WindowManager.LayoutParams bls_wmLP = new WindowManager.LayoutParams(bls_width, spotSize,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bls_wmLP.gravity = Gravity.BOTTOM | Gravity.START;
                if (bottomLeftCornerEnabled) {
                    bls_wmLP.x = cornerSize;  // put the bottomLeftSpot just next to bottomLeftCornerSpot...
                } else if (leftLowerEnabled) {
                    bls_wmLP.x = spotSize;
                }
                windowManager.addView(bottomLeftSpot, bls_wmLP);
            }
            // kill bottomLeftSpot
            else if (!bottomLeftEnabled && bottomLeftSpot != null) {
                windowManager.removeView(bottomLeftSpot);
                bottomLeftSpot = null;
            }

            // setup bottomRightSpot
            if (bottomRightEnabled && bottomRightSpot == null) {
                // This mirrors the bottom-left spot, counting x from the right edge.
                int brs_width = sWidthHalf;
                if (bottomRightCornerEnabled) {
                    brs_width -= cornerSize;
                } else if (rightLowerEnabled) {
                    brs_width -= spotSize;
                }
                bottomRightSpot = new LinearLayout(this);
                LinearLayout.LayoutParams brs = new LinearLayout.LayoutParams(brs_width, spotSize);
                bottomRightSpot.setLayoutParams(brs);
                bottomRightSpot.setTag(6);
                bottomRightSpot.setOnTouchListener(this);

                WindowManager.LayoutParams brs_wmLP = new WindowManager.LayoutParams(brs_width, spotSize,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                brs_wmLP.gravity = Gravity.BOTTOM | Gravity.END;
                if (bottomRightCornerEnabled) {
                    brs_wmLP.x = cornerSize;  // put the bottomRightSpot just next to bottomRightCornerSpot...
                } else if (rightLowerEnabled) {
                    brs_wmLP.x = spotSize;
                }
                windowManager.addView(bottomRightSpot, brs_wmLP);
            }
            // kill bottomRightSpot...
            else if (!bottomRightEnabled && bottomRightSpot != null) {
                windowManager.removeView(bottomRightSpot);
                bottomRightSpot = null;
            }

            // setup bottomLeftCornerSpot
            if (bottomLeftCornerEnabled && bottomLeftCornerSpot == null) {
                // Added after the side and bottom spots, which already left room for it based on
                // bottomLeftCornerEnabled.
                bottomLeftCornerSpot = new LinearLayout(this);
                LinearLayout.LayoutParams bottomLeftCornerParams = new LinearLayout.LayoutParams(cornerSize, cornerSize);
                bottomLeftCornerSpot.setLayoutParams(bottomLeftCornerParams);
                bottomLeftCornerSpot.setTag(7);
                bottomLeftCornerSpot.setOnTouchListener(this);

                WindowManager.LayoutParams bottomLeftCornerWindowParams = new WindowManager.LayoutParams(cornerSize, cornerSize,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bottomLeftCornerWindowParams.gravity = Gravity.BOTTOM | Gravity.START;
                windowManager.addView(bottomLeftCornerSpot, bottomLeftCornerWindowParams);
            }
            // kill bottomLeftCornerSpot
            else if (!bottomLeftCornerEnabled && bottomLeftCornerSpot != null) {
                windowManager.removeView(bottomLeftCornerSpot);
                bottomLeftCornerSpot = null;
            }

            // setup bottomRightCornerSpot
            if (bottomRightCornerEnabled && bottomRightCornerSpot == null) {
                bottomRightCornerSpot = new LinearLayout(this);
                LinearLayout.LayoutParams bottomRightCornerParams = new LinearLayout.LayoutParams(cornerSize, cornerSize);
                bottomRightCornerSpot.setLayoutParams(bottomRightCornerParams);
                bottomRightCornerSpot.setTag(8);
                bottomRightCornerSpot.setOnTouchListener(this);

                WindowManager.LayoutParams bottomRightCornerWindowParams = new WindowManager.LayoutParams(cornerSize, cornerSize,
                        TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                bottomRightCornerWindowParams.gravity = Gravity.BOTTOM | Gravity.END;
                windowManager.addView(bottomRightCornerSpot, bottomRightCornerWindowParams);
            }
            // kill bottomRightCornerSpot
            else if (!bottomRightCornerEnabled && bottomRightCornerSpot != null) {
                windowManager.removeView(bottomRightCornerSpot);
                bottomRightCornerSpot = null;
            }

            // with everything in place, do one more pass over the layout to update
            // spot dimensions according to the user-entered swipe width...
            layoutSpots(spotWidth);  // make sure everything still fits after swipe spot resizing...

            // Newly added views get the theme colors only when the colors were marked stale, and
            // applySpotColors then clears the mark.
            if(spotsColorStale) {
                applySpotColors(true);
            }

        } catch (Exception exc) {
            AppUtils.logException(context, exc);
        }
    }

    // touch listener shared by all spot views; runs a spot's action after a quick, long enough swipe
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, and the timing and distance tracking below run only
        // for events it does not consume.
        if (!gestureDetector.onTouchEvent(event)) {  // only go on if event wasn't captured by gestureDetector
            int touchAction = event.getAction();
            if (touchAction == MotionEvent.ACTION_DOWN) {
                // Each new touch starts a fresh time window and movement state.
                touchDownTime = System.currentTimeMillis();
                swipeMoved = false;
            }

            // spot identifier tells us which swipe spot view was touched
            int spot_identifier = (Integer.parseInt(v.getTag().toString()));

            // while moving, note whether the finger got more than 100px away from the spot's screen edge
            if (v.getTag() != null && touchAction == MotionEvent.ACTION_MOVE) {
                // Left-edge spots (1, 2, 7) need the raw X to pass 100 px from the left.
                // Right-edge spots (3, 4, 8) need 100 px from screenWidth. Bottom spots (5, 6)
                // need 100 px up from screenHeight. For example, with screenHeight 1845 a raw Y of
                // 1700 gives 145, which counts as moved. Raw Y includes the status bar while
                // screenHeight excludes it.
                switch (spot_identifier) {
                    case 1:
                        if (event.getRawX() > 100)
                            swipeMoved = true;
                        break;
                    case 2:
                        if (event.getRawX() > 100)
                            swipeMoved = true;
                        break;
                    case 3:
                        if ((screenWidth - event.getRawX()) > 100)
                            swipeMoved = true;
                        break;
                    case 4:
                        if ((screenWidth - event.getRawX()) > 100)
                            swipeMoved = true;
                        break;
                    case 5:
                        if ((screenHeight - event.getRawY()) > 100)
                            swipeMoved = true;
                        break;
                    case 6:
                        if ((screenHeight - event.getRawY()) > 100)
                            swipeMoved = true;
                        break;
                    case 7:
                        if (event.getRawX() > 100)
                            swipeMoved = true;
                        break;
                    case 8:
                        if ((screenWidth - event.getRawX()) > 100)
                            swipeMoved = true;
                        break;
                }
            }

            // upTime is the time since the last recorded ACTION_DOWN, in milliseconds.
            if (touchAction == MotionEvent.ACTION_UP) {
                long upTime = System.currentTimeMillis() - touchDownTime;
                // Called on every ACTION_UP that reaches here, whether or not an action runs.
                v.performClick();

                // act only on an armed gesture that moved far enough and took less than 700ms
                if (gestureArmed && swipeMoved && upTime < 700) {
                    // Both flags are static: reset here when an action runs, and when a touch goes
                    // down (swipeMoved above, gestureArmed in SwipeGestureListener.onDown).
                    gestureArmed = false;
                    swipeMoved = false;
                    // Clearing both flags first means one gesture runs its action at most once.
                    performSpotAction(spot_identifier);
                }
            }
            // Returning false lets the view's own click and long-click handling still run.
            return false;  // tell system the event wasn't handled (so that actual clicks and long clicks still go through)
        } else {  // gestureDetector DID capture the event, so tell the system (and rest of app) so...
            // A consumed event updates neither touchDownTime nor swipeMoved.
            return true;
        }
    }

    /**
     * Runs the action stored under the spot's key. This happens only when spots are active in
     * fullscreen or no app runs in fullscreen.
     */
    private void performSpotAction(int spot_identifier) {
        // If spots are active in fullscreen, actions always run. Otherwise they run only while the
        // overlay listener has not set fullscreenDetected.
        if (activeInFullscreen || (!fullscreenDetected)) {
            // loadPreferences fills keys 1 to 8, so any tag set by this service finds a string
            // here.
            final String selected_action = (String) swipeActions.get(spot_identifier);
            // The vibration length is 0 when vibration is off and the loaded duration otherwise,
            // and it is passed to performGestureAction.
            int cycleVibrate;
            if (vibrateEnabled) {
                cycleVibrate = vibrateDuration;
            } else {
                cycleVibrate = 0;
            }
            // DEFAULT and GESTURESPAD actions are run as they are,
            // any other action is first resolved to its gesture entry
            if ((!selected_action.equalsIgnoreCase("DEFAULT")) &&
                    (!selected_action.equalsIgnoreCase("GESTURESPAD"))) {
                // Other names are mapped to their gesture entry. An unknown name shows an error toast and
                // runs nothing.
                final String gestureEntry = AppUtils.getGestureEntry(context, selected_action);
                // getGestureEntry returns null when the name has no gesture entry.
                if (gestureEntry != null) {
                    AppUtils.performGestureAction(context, gestureEntry, showToasts, hideToggleToasts, cycleVibrate);
                } else {
                    AppUtils.showToast(context, getString(R.string.swipeSpotLaunchError), false);
                }
            } else {
                // Passes "DEFAULT" or "GESTURESPAD" directly to performGestureAction, with no
                // lookup.
                AppUtils.performGestureAction(context, selected_action, showToasts, hideToggleToasts, cycleVibrate);
            }
        }
    }

    /**
     * Created with the service at construction, registered in onCreate and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver configReceiver = new ConfigChangeReceiver(this);

    /**
     * A call with attach true and an overlay already present, or attach false and none present,
     * changes nothing.
     */
    public void toggleOverlay(boolean attach) {
        // detach the overlay, or attach one when none is attached yet
        if (!attach && overlayView != null) {
            // Detaching stops fullscreen detection, so the flag is cleared and activeInFullscreen
            // is forced true, letting every spot act regardless of fullscreen apps.
            windowManager.removeView(overlayView);
            fullscreenDetected = false;
            activeInFullscreen = true;
            overlayView = null;
        } else if (attach && overlayView == null) {
            // Attaching makes a detected fullscreen app block spot actions again.
            activeInFullscreen = false;
            WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams();
            // The overlay is one pixel wide, as tall as the parent, transparent and not focusable,
            // so it covers almost nothing on screen while still being laid out with the screen.
            overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            overlayParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            overlayParams.width = 1;
            overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            overlayParams.format = PixelFormat.TRANSPARENT;
            overlayView = new View(this);
            // The layout listener is attached only after the view is added, and it then receives
            // every global layout pass of this overlay.
            windowManager.addView(overlayView, overlayParams);
            // setup overlay layout listener
            overlayView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new OverlayLayoutListener(SwipeSpotsService.this)
            );
        }
    }
}
