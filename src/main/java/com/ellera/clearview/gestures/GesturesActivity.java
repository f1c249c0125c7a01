package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Main screen on which gestures are drawn and the matching actions are run.
 * Preferences are read from the shared preferences and applied to the views.
 */
public class GesturesActivity extends Activity implements DialogConfirmListener, DialogOptionListener{

	/** 
	 * Predictions from which the user can select an action.
	 */
	static ArrayList<Prediction> predictions;
	
	/** Set when the settings have changed, so that the preferences are applied again on resume. */
	private static boolean settingsChanged=false;
	
	/** Determines if the screen theme is used. Read from the preferences in onCreate. */
	static boolean screenTheme;
	
	/** Determines if the Floating theme should be used. */
	static boolean floatingTheme;
	
	/** Tag of the currently shown dialog. Used by the dialog callbacks to decide
	 * which dialog has been answered.*/
	private static String dialogTag;

	/**Shared gesture library.*/
	static GestureLibrary gestureLibrary;
	
	GestureOverlayView gestureOverlay;
	Button addButton;
	Button restoreButton;
	ImageView settingsIcon;
	ImageView gesturesIcon;
	TextView messageView,notifyView;
	private SharedPreferences prefs;
	
	int noMatchCount=0;
	boolean lowerMatchPrompt=true;
	private boolean autoHide;
	boolean processGestures,showMessage,hideTogglesToasts,showPopup;
	private boolean gestureToasts;
	boolean actionInProgress=false;
	boolean restoredFromFile=false;
	boolean hideIcons=false;
	boolean viewsVisible=false;
	boolean gestureRecognized=false;
	int focusCount;
	
	private int vibrateMs=0;
	String[] actionData;
	int floatingWidth;
	float matchThreshold=0.0F;
	
	/**Stores a local context reference for application operations. */
	final Context context = ClearViewGestures.getAppContext();
	

	/**Handler for delayed work on the UI thread. */
	private final Handler handler=new Handler();
	
	@SuppressLint("NewApi")
	public void applyPreferences(){
		noMatchCount=0;
		
		boolean floatingThemedColors=prefs.getBoolean("ThemedFloating", false);
		String message = prefs.getString("MsgContent", getString(R.string.display_label));
		int translucent = prefs.getInt("Translucent", 40);
		String gestureColor = prefs.getString("DrawColor", "#2196F3");
		String backColorStr = prefs.getString("BackgroundColor", "#FFFFFF");
		showMessage=prefs.getBoolean("ShowMessage", true);
		processGestures=prefs.getBoolean("ProcessGestures", true);
		gestureToasts=prefs.getBoolean("GestureToasts", true);
		hideTogglesToasts=prefs.getBoolean("HideTogglesToasts", false);
		boolean usePrefsToastBackground=prefs.getBoolean("ThemedToasts", true);
		hideIcons=prefs.getBoolean("HideIcons", false);
		autoHide=prefs.getBoolean("AutoHide", true);
		showPopup=prefs.getBoolean("ShowPopup", true);
		
		int gestureStroke=prefs.getInt("GestureStroke", 6);
		vibrateMs=prefs.getInt("VibrateOnGesture", 50);
		// The stored integer is ten times the threshold, so the default 20 becomes 2.0 after the
		// division below; because matchThreshold is a float, 15 becomes 1.5 rather than 1.
		matchThreshold=prefs.getInt("GestureMatch", 20);
		//Convert to the original value (stored as an integer * 10)
		matchThreshold/=10;
		lowerMatchPrompt=prefs.getBoolean("LowerMatchPrompt", true);
		
		//Validate the gestural color
		gestureColor=AppUtils.validateColor(context, gestureColor);
		
		int gestureColorDynamic=Color.parseColor(gestureColor);
		
		//Work on visibility before main theme
		if(!showMessage)messageView.setVisibility(View.GONE);
		else{
			if(screenTheme && floatingTheme && floatingThemedColors) messageView.setTextColor(Color.WHITE);
			else messageView.setTextColor(gestureColorDynamic);
			if(message.isEmpty()){
				message=getString(R.string.display_label);
			}
			messageView.setText(message);
		}
		
		// The icons are only hidden here, never shown again.
		if(hideIcons){
			gesturesIcon.setVisibility(View.GONE);
			settingsIcon.setVisibility(View.GONE);
		}
		
		/*Set the gesture stroke color and the user selected gesture stroke size.
		 *A stroke size of 0 makes the stroke transparent.*/
		if(gestureStroke==0){
			gestureOverlay.setGestureColor(getResources().getColor(android.R.color.transparent));
			gestureOverlay.setUncertainGestureColor(getResources().getColor(android.R.color.transparent));
		}
		else{
			if(screenTheme && floatingTheme && floatingThemedColors){
				gestureOverlay.setGestureColor(Color.WHITE);
				gestureOverlay.setUncertainGestureColor(Color.WHITE);
			}
			else{
				gestureOverlay.setGestureColor(gestureColorDynamic);
				gestureOverlay.setUncertainGestureColor(Color.parseColor(gestureColor));
			}
			gestureOverlay.setGestureStrokeWidth(AppUtils.dpToPx(gestureStroke));
		}

		if(screenTheme && floatingTheme && floatingThemedColors){
			notifyView.setTextColor(Color.WHITE);
		}
		else{
			notifyView.setTextColor(Color.parseColor(AppUtils.validateColor(context, getString(R.color.gestureErrorNotify))));
		}
		
		// The notice is only shown here when processing is off; it is never hidden here.
		if(!processGestures){
			notifyView.setText(R.string.display_notify);
			notifyView.setVisibility(View.VISIBLE);
		}
		
		/*Apply the background and icon colors across the layout.*/
		if(screenTheme){
			if(floatingTheme){
				RelativeLayout layoutClearView=(RelativeLayout)findViewById(R.id.layoutClearView);
				GradientDrawable floatingDwr=
						(GradientDrawable)AppUtils.getDrawableCompat(context, R.drawable.shape_floating);
				if(floatingThemedColors){
					//Fetch the primary color
					floatingDwr.setColor(AppUtils.getThemeColor(context, "Primary"));
				}
				else{
					//Use the background color with the translucency
					floatingDwr.setColor(Color.parseColor(AppUtils.toHexWithAlpha(backColorStr, translucent)));
				}
				layoutClearView.setBackground(floatingDwr);
			}
			else{
				View decorView = getWindow().getDecorView();
				decorView.setBackgroundColor(Color.parseColor(AppUtils.toHexWithAlpha(backColorStr, translucent)));
			}
			if(floatingThemedColors && isFloatingTheme()){
				gestureColorDynamic=Color.WHITE;
			}
			Drawable gesturesDrawable = AppUtils.getDrawableCompat(context, R.drawable.ic_gestures);
			// mutate() keeps the color filter off other users of the same drawable resource.
			gesturesDrawable.mutate().setColorFilter(gestureColorDynamic,PorterDuff.Mode.SRC_IN);
			gesturesIcon.setImageDrawable(gesturesDrawable);
		
			Drawable settingsDrawable = AppUtils.getDrawableCompat(context, R.drawable.ic_settings);
			settingsDrawable.mutate().setColorFilter(gestureColorDynamic,PorterDuff.Mode.SRC_IN);
			settingsIcon.setImageDrawable(settingsDrawable);
		}
		else{
			if(!isScreenTheme()){
				View decorView = getWindow().getDecorView();
				decorView.setBackgroundColor(Color.parseColor(backColorStr));
			}
		}
		
		AppUtils.setCustomToasts(usePrefsToastBackground);
		
		// Cleared last, so onResume skips reapplying until markSettingsChanged is called again.
		settingsChanged=false;
	}
	
	public static void markSettingsChanged(){
		settingsChanged=true;
	}
	
	public static Boolean isScreenTheme(){
		return screenTheme;
	}
	
	public static Boolean isFloatingTheme(){
		return floatingTheme;
	}
	@SuppressLint("NewApi")@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The casts to ClearViewGestures below require the application context to be an instance
		// of that class.
		boolean isPro=AppUtils.isLicensed(context);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		screenTheme=prefs.getBoolean("ScreenTheme", true);
		floatingTheme=prefs.getBoolean("FloatingTheme", false);
		boolean isFirstRun=prefs.getBoolean("FirstRun", true);
		
		// The theme must be set before super.onCreate and setContentView, or the window is created
		// without it.
		if(screenTheme){
			if(floatingTheme){
				setTheme(R.style.AppThemeTransparentDlg);
			}
			else setTheme(R.style.AppThemeTransparent);
		}
		else{
			try {
				setTheme(R.style.AppTheme);
				//Set the action bar to the primary color
				ActionBar bar = getActionBar();
				if (bar != null) {
					bar.setBackgroundDrawable(new ColorDrawable(AppUtils.getThemeColor(context, "Primary")));
				}
				//Color the status bar
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					// draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					// finally change the color
					window.setStatusBarColor(AppUtils.getThemeColor(context, "PrimaryDark"));
				}
			}
			catch(Exception e){
				AppUtils.logException(context, e);
			}
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gestures);

		messageView=(TextView)findViewById(R.id.txtMsg);
		notifyView=(TextView)findViewById(R.id.txtNotify);
		gestureOverlay = (GestureOverlayView)findViewById(R.id.gestures);
		addButton=(Button)findViewById(R.id.btnAdd);
		restoreButton=(Button)findViewById(R.id.btnRestore);
		
		//Attach the gesture listeners
		gestureOverlay.addOnGestureListener(new GesturePerformHandler(this));
		gestureOverlay.addOnGesturePerformedListener(new GesturePerformHandler(this));
		
		addButton.setOnClickListener(new AddGestureClickListener(this));
		
		restoreButton.setOnClickListener(new RestoreClickListener(this));
		
		settingsIcon=(ImageView)findViewById(R.id.imgSetting);
		settingsIcon.setOnClickListener(new SettingsClickListener(this));
		gesturesIcon=(ImageView)findViewById(R.id.imgGestures);
		gesturesIcon.setOnClickListener(new GestureBuilderClickListener(this));
		
		/*Size the floating window relative to the display size, depending on the orientation.*/
       if(screenTheme && floatingTheme){
    	   //Init some variables
    	   int floatingMargin=(int)getResources().getDimension(R.dimen.clearViewFloatingMargin);
    	   int iconSize= (int)getResources().getDimension(R.dimen.clearViewFloatingIconSize);
    	   int floatingHeight;
    	   Point size=AppUtils.getDisplaySize(context);
    	   // On a 1920x1080 landscape display this gives a height of 1080/1.2 = 900 and a width of
    	   // 1920/1.7, cut to 1129. On a 1080x1920 portrait display it gives 1920/2 = 960 and
    	   // 1080*0.90 = 972.
    	   if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		   floatingHeight=(int)(size.y/1.2);
    		   floatingWidth=(int)(size.x/1.7);
    	   }
    	   else{
    		   floatingHeight=(int)(size.y/2);
    		   floatingWidth=(int)(size.x*0.90);
    	   }
    	   //Set the width of the Window itself
    	   WindowManager.LayoutParams params = getWindow().getAttributes();
    	   // The window width is set to the same value as the layout width below, so the floating
    	   // window fits the layout.
    	   params.width=floatingWidth;
    	   //Apply the layout params.
    	   getWindow().setAttributes(params);
    	   
    	   //Now set the view, to equivalent height
    	   RelativeLayout layoutClearView=(RelativeLayout)findViewById(R.id.layoutClearView);
    	   FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(floatingWidth,floatingHeight);
    	   layoutClearView.setLayoutParams(layoutParams);
    	   
    	   //Fine tune for the margin of the messageView
    	   RelativeLayout.LayoutParams messageLayoutParams=(RelativeLayout.LayoutParams) messageView.getLayoutParams();
    	   messageLayoutParams.setMargins(floatingMargin,floatingMargin,floatingMargin,floatingMargin);
    	   messageView.setLayoutParams(messageLayoutParams);
    	   //Fine tune for the margin of the notifyView
    	   RelativeLayout.LayoutParams notifyLayoutParams=(RelativeLayout.LayoutParams) notifyView.getLayoutParams();
    	   notifyLayoutParams.setMargins(floatingMargin,floatingMargin,floatingMargin,floatingMargin);
    	   notifyView.setLayoutParams(notifyLayoutParams);
    	   //Fine tune for the margin and the width/height of the gestures and settings icons
    	   //Use Linear layout params since its contained in a LL
    	   LinearLayout.LayoutParams icParams=(LinearLayout.LayoutParams)gesturesIcon.getLayoutParams();
    	   icParams.setMargins(floatingMargin, floatingMargin, floatingMargin, floatingMargin);
    	   icParams.height=iconSize;
    	   icParams.width=iconSize;
    	   gesturesIcon.setLayoutParams(icParams);
    	   // Both icons share the same params object, so later changes to it apply to both.
    	   settingsIcon.setLayoutParams(icParams);
    	   
    	   //Finalise the textView appearances
    	   messageView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    	   notifyView.setTextAppearance(context, android.R.style.TextAppearance_Small);
       }
       else{
    	   applyNotifyMargin();
       }
       
       if(!screenTheme){
    	   addButton.setTextColor(Color.BLACK);
    	   restoreButton.setTextColor(Color.BLACK);
       }

		// This must run after the views are found above, because it dereferences every one of
		// them.
		applyPreferences();
		//Signal that the gestures need to be reloaded
		AppUtils.setNeedsReload(true);
		
		boolean swipeSpotsEnabled=prefs.getBoolean("EnableSwipeSpots", true);
		
		// A pro user with swipe spots turned off falls into neither branch, so a running service
		// is left as it is.
		if(swipeSpotsEnabled && isPro){
			if(!((ClearViewGestures)context).isGesturesEnabled()){
				try{
					//Re-start the service
					startService(new Intent(context,SwipeSpotsService.class));
				}
				catch(Exception e){
					AppUtils.logException(context, e);
				}
			}
		}
		else{
			if(!isPro){
				//Not pro. Stop the Swipe spots service if it is running.
				if(((ClearViewGestures)context).isGesturesEnabled()){
					stopService(new Intent(context,SwipeSpotsService.class));
				}
			}
		}
		
		// The flag is cleared only after the activity is started, so the quick start screen is
		// shown on one create only.
		if(prefs.getBoolean("QuickStart", true)){
			try{
				if(!((ClearViewGestures)context).isPreviewEnabled()){
					//Start the service first.
					startService(new Intent(context,BootService.class));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			//Display the Quickstart screen.
			startActivity(new Intent(GesturesActivity.this, QuickStartActivity.class));
			//Show the Quickstart only once.
			Editor editor=prefs.edit();
			editor.putBoolean("QuickStart", false);
			editor.apply();
	   	}
		
		// The help screen opens on every create for as long as the FirstRun preference stays true;
		// this class never clears it.
		if(isFirstRun){
			//Display tutorial HelpActivity as Activity
			startActivity(new Intent(GesturesActivity.this, HelpActivity.class));
		}
		
		
		boolean isFirstProRun=prefs.getBoolean("FirstProRun", true);
		
		// The toast is shown once, because FirstProRun is cleared in the same step.
		if(isPro && isFirstProRun){
			//Remember that the first pro run has happened
			Editor editor=prefs.edit();
			editor.putBoolean("FirstProRun", false);
			editor.apply();
			//Show a confirmation toast.
			AppUtils.showToast(context, getString(R.string.proVersionFirstRun), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clear_view, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, so no delayed runnable touches
		// a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	/*
	 * Makes the menu icons visible in the action bar overflow menu.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
	    if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
	        // setOptionalIconsVisible is not public, so it is reached by reflection. Any failure
	        // is only printed, and the menu then opens without icons.
	        if(menu.getClass().getSimpleName().equals("MenuBuilder")){
	            try{
	                Method method = menu.getClass().getDeclaredMethod(
	                        "setOptionalIconsVisible", Boolean.TYPE);
	                method.setAccessible(true);
	                method.invoke(menu, true);
	            }
	            catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	    }
	    return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_gestures:
			intent=new Intent(this,GestureBuilder.class);
			startActivity(intent);
			break;
		case R.id.action_settings:
			intent=new Intent(this,SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_rate:
			AppUtils.rateApp(context);
			break;
		case R.id.action_share:
			AppUtils.shareApp(context);
			break;
		case R.id.action_help:
			intent=new Intent(this,HelpActivity.class);
			//Indicates the help activity was called from the action bar
			intent.putExtra("HELP", 1);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	 @Override
	    protected void onPause() {
	        super.onPause();
	        // gesturesScreenResumed is true only between onResume and onPause.
	        ClearViewGestures.gesturesScreenResumed=false;
	        /*Finish when auto hide is enabled and gestures are not processed.*/
	        if(autoHide && !processGestures) finish();
	    }

	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    	super.onRestoreInstanceState(savedInstanceState);
	    	// getInt returns 0 for a missing key, which matches the save below, where a count of
	    	// zero is not stored.
	    	noMatchCount=savedInstanceState.getInt("noMatchCount");
	    }
	    
	@Override
	protected void onResume() {
		super.onResume();
		ClearViewGestures.gesturesScreenResumed=true;
		//Apply the preferences again if the settings have changed
		if(settingsChanged){
			applyPreferences();
		}
		
		restoreViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
	       // Only a positive count is stored; restoring without the key gives 0.
	       if(noMatchCount>0)outState.putInt("noMatchCount",noMatchCount);
	    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pending posts are dropped on stop too, so delayed runs do not reach a hidden screen.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Animates the message and the gestures/settings icons in or out.
	 * 
	 * <p><b>Views Include:</b><br>
	 * - ImageView settingsIcon<br>
	 * - ImageView gesturesIcon<br>
	 * - TextView messageView<br>
	 * </p>
	 */
	final void animateViews(int visibility, Boolean keepIcons){
		
		/* visibility- effect
		 * 0: animate the views in
		 * otherwise: animate the views out
		 */
		int duration=getResources().getInteger(R.integer.aPushDownIn);
		// A 300 ms duration becomes 200 ms here.
		if(floatingTheme)duration=(int)(duration/1.5); //Reduce animation time for floating theme
		// A null keepIcons counts as true, so the icons below are animated in.
		if(keepIcons==null)keepIcons=true;
		//Message display
		//Doesn't need to be animated if it is invisible
		if(showMessage && messageView.getVisibility()!=View.INVISIBLE){
			if(visibility==View.VISIBLE){
				Animation animation=AnimationUtils.loadAnimation(context,R.anim.push_down_in);
				animation.setDuration(duration);
				messageView.setAlpha(0);
				messageView.startAnimation(animation);
				messageView.setAlpha(1);
				
				messageView.setVisibility(View.VISIBLE);
			}
			else{
				Animation animation=AnimationUtils.loadAnimation(context,R.anim.push_up_out);
				animation.setDuration(duration);
				
				// The view is made visible and opaque before the out animation starts;
				// HideProgressOnAnimationEnd hides it when the animation ends.
				messageView.setVisibility(View.VISIBLE);
				messageView.setAlpha(1);
				messageView.startAnimation(animation);
				
				//Set the animation listener
		    	animation.setAnimationListener(new HideProgressOnAnimationEnd(this));
			}
		}
		
		//Gestures/Settings icons
		if(screenTheme && !hideIcons)
			//Screen theme is used and the icons are not hidden.
			if(visibility!=View.VISIBLE && !keepIcons){
				Animation gesturesAnimation=AnimationUtils.loadAnimation(context,R.anim.push_right_out);
				gesturesAnimation.setDuration(duration);
				
				gesturesIcon.setVisibility(View.VISIBLE);
				gesturesIcon.setAlpha(1f);
				gesturesIcon.startAnimation(gesturesAnimation);
				
				Animation settingsAnimation=AnimationUtils.loadAnimation(context,R.anim.push_left_out);
				settingsAnimation.setDuration(duration);
				
				settingsIcon.setVisibility(View.VISIBLE);
				settingsIcon.setAlpha(1f);
				settingsIcon.startAnimation(settingsAnimation);
				
				//Listener instantiation
		    	settingsAnimation.setAnimationListener(new HideTwoViewsOnAnimationEnd(this));
			}
			else{
				Animation gesturesAnimation=AnimationUtils.loadAnimation(context,R.anim.push_right_in);
				gesturesAnimation.setDuration(duration);
				
				gesturesIcon.setVisibility(View.VISIBLE);
				settingsIcon.setVisibility(View.VISIBLE);
				gesturesIcon.setAlpha(0f);
				gesturesIcon.startAnimation(gesturesAnimation);
				gesturesIcon.setAlpha(1f);
				
				Animation settingsAnimation=AnimationUtils.loadAnimation(context,R.anim.push_left_in);
				settingsAnimation.setDuration(duration);
				settingsIcon.setAlpha(0f);
				settingsIcon.startAnimation(settingsAnimation);
				settingsIcon.setAlpha(1f);
			}
	}
	
	/**
	 * Animates the notify TextView in or out.
	 * @param visibility
	 * Indicates the effect to be shown. Possible values are
	 * 0 -> Slide in
	 * otherwise -> Slide out */
	final void animateNotify(int visibility){
		int duration=getResources().getInteger(R.integer.aPushUpIn);
		if(floatingTheme)duration=(int)(duration/1.5); //Reduce animation time for floating theme
		if(visibility==View.VISIBLE){
			Animation animation=AnimationUtils.loadAnimation(context,R.anim.push_up_in);
			animation.setDuration(duration);
			
			//Adopt the same methods as seen to iterate on the Message
			notifyView.setAlpha(0);
			notifyView.startAnimation(animation);
			notifyView.setAlpha(1);
			
			notifyView.setVisibility(View.VISIBLE);
		}
		else{
			Animation animation=AnimationUtils.loadAnimation(context,R.anim.push_down_out);
			animation.setDuration(duration);
			
			notifyView.setVisibility(View.VISIBLE);
			notifyView.setAlpha(1);
			notifyView.startAnimation(animation);
			
			//Set the animation listener -> Listener instantiation
	    	animation.setAnimationListener(new HideViewOnAnimationEnd(this));
		}
	}
	
	/**Runs the action stored in the name of a recognised gesture.
	 * The action is posted to the handler after a short delay.
	 * @param actionName The name of the gesture holding the action data.
	 * */
	void runAction(String actionName){
		actionInProgress=true;
		noMatchCount=0;
		//Extract the data part from the action
		actionData=AppUtils.splitActionData(actionName);
		//the extra field of the action
		int extra=0;
		// Indexes 3 and 4 are read, so data of fewer than five parts is refused below. An extra
		// marked with "<>" must be numeric once the marker is removed, so "<>3" gives 3; anything
		// else makes parseInt throw NumberFormatException.
		if(actionData.length>4 && actionData[4].startsWith("<>")){
			//Extract the extra information out of it, and set it to as int
			actionData[4]=actionData[4].replace("<>", "");
			extra=Integer.parseInt(actionData[4]);
		}
		// The name "DEFAULT" always takes the else branch, whatever the length of the split data.
		if(actionData.length<5 && !actionName.equals("DEFAULT")){
			AppUtils.showToast(context,"Invalid action data",false);
		}
		else{
			int actionType=Integer.parseInt(actionData[3]);
			if(vibrateMs>0){
				AppUtils.vibrate(context, vibrateMs);
			}
			// Action type 4 shows no toast and leaves viewsVisible unchanged; every other type clears
			// it.
			if(gestureToasts && actionType!=4)AppUtils.showToast(context, AppUtils.getActionLabel(context,actionType,actionData[2],extra),false);
			if(actionType!=4)viewsVisible=false;
			postAction(extra);
			// The action runs later on the handler, so finish() here comes before the posted
			// runnable has run.
			if(autoHide) finish();
		}
	}
	
	private void postAction(int extra){
		// The 25 ms delay runs the action on a later pass of the UI thread. Pending posts are
		// dropped in onStop and onDestroy.
		handler.postDelayed(new GestureActionRunnable(this,extra), 25);
	}
	
	/**
	 * Posts a runnable that shows the buttons and the message after the animation time.
	 *  */
	final void scheduleShowButtons(){
		// ShowButtonsRunnable is posted after the clearViewAnimateTime delay.
		int delayMs=getResources().getInteger(R.integer.clearViewAnimateTime);
		//Display the buttons and main text
		handler.postDelayed(new ShowButtonsRunnable(this), delayMs);
	}
	
	/** This method displays the reduce threshold dialog. It won't reduce the match,
	 * it only asks for confirmation. */
	final void showReduceThresholdDialog(){
		dialogTag="dlgConfirmReduceThreshold";
	   	ConfirmDialogFragment.newInstance(R.string.gesturesThresholdDlgTitle,
	   			R.string.gesturesThresholdDlgMessage,
				R.string.gesturesThresholdDlgPositive,
				R.string.gesturesThresholdDlgNegative).show(getFragmentManager(), dialogTag);
	}
	
	/** Displays the restore dialog, if and only if both the auto and user backup files are found. */
	final void restoreFromFile(){
		// With both files present, the user chooses in a dialog: positive restores with 1,
		// negative with 2. With only one file, restoreAutoBackup runs without asking.
		if(AppUtils.userBackupFile.exists() && AppUtils.autoBackupFile.exists()){
			//Both the backup files exist
			//Ask which one do the user want to restore from
			dialogTag="dlgConfirmRestoreGesture";
			ConfirmDialogFragment.newInstance(R.string.prefRestoreFileDlgTitle,
					R.string.prefRestoreFileDlgMessage,
					R.string.prefRestoreFileDlgPositive,
					R.string.prefRestoreFileDlgNegative).show(getFragmentManager(), dialogTag);
		}
		else{
			//Check for at least one of the backup files.
			if(AppUtils.hasBackup()){
				//Either user backup or automatic backup exists.
				AppUtils.restoreAutoBackup(context);
				viewsVisible=true;
				// restoredFromFile keeps onWindowFocusChanged from scheduling the views again.
				restoredFromFile=true;
				
				restoreViews();
			}
			else{
				AppUtils.showToast(context, getString(R.string.prefRestoreNoFile), true);
			}
		}
	}
	

	/*
	 * Runs the action of the prediction selected by the user.
	 */
	@Override
	public void onOptionChosen(int index) {
		//Index is >= 0 only if an action was selected
		if(index>=0){
			gestureRecognized=true;
			String name=predictions.get(index).name;
			runAction(name);
		}
	}
	
	/**
	 * Called when a dialog is accepted. Handles the dialog given by the current dialog tag.*/
	@Override
	public void onDialogPositive(){
		// dialogTag is static and must be set before the dialog is shown; it is null once a dialog
		// has been answered.
		if("dlgConfirmRestoreGesture".equals(dialogTag)){
			//User agreed to restore the file.
			AppUtils.restoreBackup(context, 1);	
			restoreViews();
		}
		else if("dlgConfirmReduceThreshold".equals(dialogTag)){
			//The user accepts to reduce the threshold, if it is > 1
			if(matchThreshold>1)matchThreshold-=1;
			//Save the threshold
			Editor editor=prefs.edit();
			// Written back on the same times-ten scale the read above uses, so 2.0 reduced to 1.0
			// is saved as 10. At 1.0 or below the value is not reduced but is still saved, so 1.5
			// is written again as 15.
			editor.putInt("GestureMatch", (int)(matchThreshold*10));
			editor.apply();
		}
		
		
		// Cleared so that a second callback for the same dialog cannot act on it again.
		dialogTag=null;
	}
	
	/*
	 * Called when a dialog is declined.
	 */
	@Override
	public void onDialogNegative(){
		if("dlgConfirmRestoreGesture".equals(dialogTag)){
			AppUtils.restoreBackup(context, 2);
			restoreViews();
		}
		
		dialogTag=null;
	}
	
	/**
	 * Shows the message again when no gesture has been recognised.
	 */
	@Override
	public void onDismiss() {
		// The message comes back only when the last gesture was not recognised.
		if(!gestureRecognized){
			if(showMessage)animateViews(View.VISIBLE,true);
		}
	}
	
	final void applyNotifyMargin(){
		Resources resources = getResources();
		int notifyExtraMargin = (int)resources.getDimension(R.dimen.clearViewNotifyExtraMargin);
		RelativeLayout.LayoutParams notifyParams=(RelativeLayout.LayoutParams)notifyView.getLayoutParams();
		notifyParams.setMargins(notifyExtraMargin,notifyExtraMargin,notifyExtraMargin,notifyExtraMargin);
		notifyView.setLayoutParams(notifyParams);
	}
	
	/**
	 * Reloads the gestures if needed, otherwise shows the views again if they were visible.
	 * */
	private void restoreViews(){
		// Reloading is left to LoadGesturesTask only when gestures are processed. Otherwise the
		// views are shown again if they were visible.
		if(processGestures && AppUtils.isNeedsReload()){
			new LoadGesturesTask(this).execute();
		}
		else{
			if(viewsVisible){
				if(showMessage)messageView.setVisibility(View.VISIBLE);
				if(screenTheme && !hideIcons){
					gesturesIcon.setVisibility(View.VISIBLE);
					settingsIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	
	

	/**Schedules showing the views when the window gains focus. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A focus change that does not schedule the views clears gestureRecognized, including loss
		// of focus.
		if(hasFocus && !viewsVisible && !restoredFromFile && !gestureRecognized){
			//Display the buttons and main text
			scheduleShowButtons();
			// viewsVisible and focusCount change only while the add button is GONE.
			if(addButton.getVisibility()==View.GONE){
                viewsVisible=true;
                //Increment the count of the focus
                focusCount+=1;
			}
		}
		else{
			gestureRecognized=false;
		}
	}

}
