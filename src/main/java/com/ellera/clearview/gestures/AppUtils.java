/*
 * Static helpers for a gesture launcher. They cache a GestureLibrary read from a private file, map
 * gesture ids to stored tab-separated action records, and build icons, labels and summaries for
 * those records. They also launch the actions. splitActionData splits a record, and
 * performGestureAction reads field 3 as a type code and field 4 as the payload, which may be a
 * built-in id written as "<>" plus a number. All state sits in static fields shared by every
 * caller: setGesturesDirty(true) sets needsReload, so the next loadGestureLibrary, getGestureEntry
 * or getGestureName rereads the file and rebuilds the id maps. Restoring a backup copies it over
 * the gesture file and then forces a reload.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Every member is static and there is no instance state. The caches below last for the life of the
 * process until the reload flags or resetGestureFile make them rebuild.
 */
public class AppUtils {

    private static final File logFile = new File(Environment.getExternalStorageDirectory() + "/ClearView Gestures/Logs/log.log");
    /**
     * Maps a gesture id (field 0 of a stored entry) to the whole tab-separated entry.
     * loadGestureMaps fills it, and every reload in loadGestureLibrary empties it, which is what
     * makes getGestureEntry refill it.
     */
    private static final HashMap entriesById = new HashMap();
    /**
     * Maps a gesture id to field 1 of the same entry. It stays in step with entriesById because
     * both are cleared together and refilled in the same loop.
     */
    private static final HashMap namesById = new HashMap();
    /**
     * Maps an index to a theme colour prefix. The prefixes are copied once from the
     * themeColorsPrefix string array on the first getThemeColorPrefix call and are not refreshed
     * afterwards.
     */
    private static final SparseArray themeColorPrefixes = new SparseArray();
    /**
     * Cached path of the gesture store. getGestureFile builds it lazily, and resetGestureFile sets
     * it back to null so the next call rebuilds it from the given context.
     */
    private static File gestureFile;
    /**
     * The library most recently created from gestureFile; it is replaced on each reload and is
     * null only until the first creation succeeds.
     */
    private static GestureLibrary gestureLibrary;
    /**
     * Marks changed gestures. Setting it true through setGesturesDirty also raises needsReload;
     * setting it false leaves needsReload as it was.
     */
    private static boolean gesturesDirty = false;
    /**
     * When true, the next loadGestureLibrary call or map lookup reloads from the file. It is
     * cleared only after a load that did not throw.
     */
    private static boolean needsReload = false;

    /**
     * Fixed backup targets on external storage. restoreAutoBackup prefers autoBackupFile and uses
     * this one only when the auto file is missing; hasBackup reports whether either exists.
     */
    public static final File userBackupFile = new File(Environment.getExternalStorageDirectory() + "/ClearView Gestures/Backups/user_backup");
    public static final File autoBackupFile = new File(Environment.getExternalStorageDirectory() + "/ClearView Gestures/Backups/auto_backup");

    /**
     * When false, showToast shows the platform's plain toast without the themed background and
     * text colour; setCustomToasts changes it.
     */
    private static boolean customToasts = true;

    // Set by getActionIcon when the returned icon is a tinted built-in drawable
    public static boolean usesBuiltinIcon = false;

    /**
     * Read once when the class is initialised, not on each call. dpToPx and pxToDp take their
     * display metrics from it, and restoreBackup and the store openers use it for toasts and
     * logging.
     */
    static final Context appContext = ClearViewGestures.getAppContext();

    /**
     * Scales only the alpha channel and keeps red, green and blue. Example: factor 0.5 on
     * 0xFF112233 gives round(127.5) = 128, so the result is 0x80112233. A factor above 1 pushes
     * the channel past 255, so callers keep it between 0 and 1.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(
                Math.round(Color.alpha(color) * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }

    /**
     * Measures with a throwaway TextView that is never attached. The text size is taken in pixels,
     * and the width is capped at maxWidth so long text wraps and each wrapped line adds to the
     * returned height.
     */
    public static int measureTextHeight(Context context, String text, float textSize, int maxWidth) {
        TextView textView = new TextView(context);
        // Null text is measured as a one-word placeholder, so the result is the height of a single
        // line at this size.
        if (text == null)
            text = "Dummy";
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Measurement of text requires a defined width for wrapping measurement
        textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request, so the decoded image stays at least as large as requested. It reads outWidth and
     * outHeight from a bounds-only decode. Example: 4000 x 3000 with 1000 x 750 requested gives
     * halves of 2000 x 1500. Since 2000/1 > 1000 and 1500/1 > 750, the size becomes 2. Then 2000/2
     * = 1000 is not above 1000, so 2 is returned. An image already within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reloads when no library is cached, when forced, or when needsReload is set; otherwise it
     * returns the cached library without touching the file. A failed load is logged and toasted,
     * not thrown.
     */
    public static GestureLibrary loadGestureLibrary(Context context, boolean forceReload) {
        if (gestureLibrary == null || forceReload || isNeedsReload()) {
            try {
                gestureLibrary = GestureLibraries.fromFile(getGestureFile(context));
                gestureLibrary.load();
                // Reached only when load() did not throw. After a failure, needsReload keeps its
                // value, so if it was set the next call tries again.
                setNeedsReload(false);
            } catch (Exception ex) {
                logException(context, ex);
            }

            // Clear maps if library changed or reload forced
            namesById.clear();
            entriesById.clear();
        }

        // Both maps were cleared above even if the load threw, so the next getGestureEntry or
        // getGestureName refills them through loadGestureMaps. Returns null only if the very
        // first attempt threw before the library was assigned.
        return gestureLibrary;
    }

    /**
     * Draws the decoded resource through a SRC_IN colour filter onto a new ARGB_8888 bitmap of the
     * same size. Each pixel keeps its source alpha but takes the given colour, so transparent
     * areas stay transparent and the icon's shape is filled with one flat colour.
     */
    public static Bitmap tintedBitmap(Context context, int drawableResId, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        Canvas canvas = new Canvas(tinted);
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        return tinted;
    }

    /**
     * Decodes twice. The first pass only reads the image bounds into options; the second decodes
     * pixels with the sample size computed from them. Example: requesting 1000 x 750 from a 4000 x
     * 3000 resource yields a 2000 x 1500 bitmap.
     */
    public static Bitmap decodeSampledResource(Resources res, int id, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * Takes the shape from shapeResId when it is positive, or from the passed drawable otherwise;
     * either must be a GradientDrawable or the cast throws ClassCastException. Fill and stroke are
     * colour resource ids resolved here. The drawable is changed in place and returned.
     */
    public static Drawable buildStyledDrawable(Context context, int shapeResId, Drawable drawable, int fillColorResId, int strokeColorResId, int strokeWidthDp) {
        int fillColor = context.getResources().getColor(fillColorResId);
        // A stroke colour id of 0 is not looked up. The 0 itself is then used as the colour, which
        // is fully transparent ARGB.
        if (strokeColorResId != 0)
            strokeColorResId = context.getResources().getColor(strokeColorResId);
        GradientDrawable gradientDrawable = (GradientDrawable) (shapeResId > 0 ? getDrawableCompat(context, shapeResId) : drawable);
        // The stroke width is given in dp and converted through dpToPx, which truncates. Example:
        // 1 dp at density 2.625 becomes 2 px.
        gradientDrawable.setStroke(dpToPx(strokeWidthDp), strokeColorResId);
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    /**
     * Works like buildStyledDrawable, but the colours are given as names: each name is appended to
     * the current theme prefix and looked up as a colour resource. Example: with theme prefix P,
     * fill name "ToastPrimary" looks up "PToastPrimary". The literal "TRANSPARENT" skips the
     * lookup and uses 0. A name with no resource gets id 0 from getIdentifier, and getColor(0)
     * then throws Resources.NotFoundException.
     */
    public static Drawable buildThemedDrawable(Context context, int shapeResId, Drawable drawable, String fillColorName, String strokeColorName, int strokeWidthDp) {
        String themePrefix = ClearViewGestures.getAppTheme();

        int fillColor;
        if (fillColorName.equals("TRANSPARENT"))
            fillColor = 0;
        else {
            int colorResId = getColorResId(context, themePrefix + fillColorName);
            fillColor = context.getResources().getColor(colorResId);
        }

        int strokeColor;
        if (strokeColorName.equals("TRANSPARENT")) {
            strokeColor = 0;
        } else {
            int colorResId = getColorResId(context, themePrefix + strokeColorName);
            strokeColor = context.getResources().getColor(colorResId);
        }

        GradientDrawable gradientDrawable = (GradientDrawable) (shapeResId > 0 ? getDrawableCompat(context, shapeResId) : drawable);
        gradientDrawable.setStroke(dpToPx(strokeWidthDp), strokeColor);
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    /**
     * Picks an icon in three stages. First, the switch on the action type sets the icon directly,
     * names a package whose app icon to use, or picks a built-in drawable. Next, the package icon
     * is fetched. Last, if still no icon is set, the built-in drawable is tinted with the theme's
     * Primary colour. The result can be null, for example for a built-in app id other than 30 or a
     * toggle code outside 0 to 5.
     */
    public static Drawable getActionIcon(Context context, int type, String data) {
        Drawable icon = null;
        // A leading "<>" marks a built-in action id. Every "<>" is removed and the rest must parse
        // as an int: "<>76" gives 76, while "<>x" throws NumberFormatException.
        boolean isBuiltInShortcut = data.startsWith("<>");
        int builtInShortcutId = 0;
        String resolvedPackage = null;
        int builtInIconResId = -1;

        if (isBuiltInShortcut) {
            data = data.replace("<>", "");
            builtInShortcutId = Integer.parseInt(data);
        }

        // Reset on every call because the flag is static and shared, so a caller must read it
        // before any other getActionIcon call overwrites it. It becomes true for every type 2, 3
        // and 6 action and for some built-in, call and message entries of types 0 and 1. Toggle
        // icons are tinted but leave it false.
        usesBuiltinIcon = false;

        switch (type) {
            case 0: // App
                if (isBuiltInShortcut) {
                    // Only built-in id 30 has its own drawable here; other built-in app ids leave
                    // both the package and the drawable unset.
                    if (builtInShortcutId == 30) { // Recent Apps
                        usesBuiltinIcon = true;
                        builtInIconResId = R.drawable.ic_recent;
                    }
                    break; // Exit switch after handling built-in shortcut
                }
                // For regular apps, use the package name stored in data for lookup later.
                resolvedPackage = data;
                break;

            case 1: // Shortcut
                if (isBuiltInShortcut) {
                    // Built-in shortcut ids 70 to 103 inclusive are settings pages and share one
                    // drawable. Other built-in shortcut ids get no icon.
                    if (builtInShortcutId >= 70 && builtInShortcutId <= 103) { // Settings range
                        usesBuiltinIcon = true;
                        builtInIconResId = R.drawable.ic_settings_more;
                    }
                    break; // Exit switch after handling built-in shortcut
                }

                // The stored shortcut is an encoded intent URI. It is decoded so "tel:" and
                // "smsto:" are found even when percent-escaped, and those two get the call and
                // message drawables instead of a looked-up icon.
                String decodedShortcutUri = Uri.decode(data);
                if (decodedShortcutUri.contains("tel:")) {
                    usesBuiltinIcon = true;
                    builtInIconResId = R.drawable.ic_call;
                } else if (decodedShortcutUri.contains("smsto:")) {
                    usesBuiltinIcon = true;
                    builtInIconResId = R.drawable.ic_message;
                }

                // Try to get the icon directly from the intent URI if not built-in
                if (builtInIconResId == -1) {
                    // Only shortcuts that are neither call nor message ask the package manager for
                    // the icon of the activity the intent resolves to.
                    try {
                        Intent shortcutIntent = Intent.parseUri(data, 0);
                        icon = context.getPackageManager().getActivityIcon(shortcutIntent);
                        // If successful, no need to parse package name
                    } catch (Exception ignored) {
                        // parseUri or getActivityIcon failed, so a package name is taken from the
                        // decoded text instead. If none is found, the icon stays null.
                        Log.e(context.getClass().getSimpleName(), "Using fallback shortcut icon fetch...");
                        // Fallback logic: parse URI for package details
                        if (decodedShortcutUri.contains("action=com.android.contacts.action.QUICK_CONTACT"))
                            resolvedPackage = "com.android.contacts";

                        if (resolvedPackage == null) {
                            // Take the package from "component=pkg/.Activity"
                            int compStart = decodedShortcutUri.indexOf("component=");
                            // Example: "...;component=com.example.mail/.Inbox;end" puts compStart
                            // just after "component=" and compEnd at "/.", so the package is
                            // "com.example.mail". A component written with a full class name, such
                            // as "pkg/pkg.Inbox", contains no "/." and yields no package.
                            int compEnd = -1;
                            if (compStart != -1) {
                                compStart += "component=".length();
                                compEnd = decodedShortcutUri.indexOf("/.", compStart);
                            }
                            if (compEnd != -1) {
                                resolvedPackage = decodedShortcutUri.substring(compStart, compEnd);
                            }
                        }
                    }
                }
                break;

            case 2: // Phone Call
                usesBuiltinIcon = true;
                if (isBuiltInShortcut) {
                    // Built-in ids 50, 51 and 52 get the contacts, call log and dialpad drawables.
                    // Any other built-in id, including 53, and every plain phone number get the
                    // call drawable.
                    switch (builtInShortcutId) {
                        case 50: builtInIconResId = R.drawable.ic_contacts; break;
                        case 51: builtInIconResId = R.drawable.ic_calllogs; break;
                        case 52: builtInIconResId = R.drawable.ic_dialpad; break;
                        default: builtInIconResId = R.drawable.ic_call; break; // Standard Call or Redial
                    }

                } else {
                    builtInIconResId = R.drawable.ic_call;
                }
                break;

            case 3: // SMS
                usesBuiltinIcon = true;
                builtInIconResId = R.drawable.ic_message;
                break;

            case 4: // Toggle
                // Toggle data is the bare code, so it must parse as an int. Codes outside 0 to 5
                // set no drawable, and the method then returns null.
                int toggleCode = Integer.parseInt(data);
                switch (toggleCode) {
                    case 0:
                        builtInIconResId = R.drawable.ic_bluetooth_blue;
                        break;
                    case 1:
                        builtInIconResId = R.drawable.ic_ringer_blue;
                        break;
                    case 2:
                        builtInIconResId = R.drawable.ic_rotation_blue;
                        break;
                    case 3:
                        builtInIconResId = R.drawable.ic_30s_blue;
                        break;
                    case 4:
                        builtInIconResId = R.drawable.ic_torch_blue;
                        break;
                    case 5:
                        builtInIconResId = R.drawable.ic_wifi_blue;
                        break;
                }
                break;

            case 5: // Tasker
                // Starts with the first package name and switches to the second only when
                // getPackageInfo finds it installed. If the chosen package is not installed, the
                // lookup below falls back to the default action icon.
                String packageName = "net.dinglisch.android.tasker";
                try {
                    context.getPackageManager().getPackageInfo("net.dinglisch.android.taskerm", 0);
                    packageName = "net.dinglisch.android.taskerm";
                } catch (PackageManager.NameNotFoundException ignored) {}
                resolvedPackage = packageName;
                break;

            case 6: // URL
                usesBuiltinIcon = true;
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // A result of the chooser activity or the "android" package means no single
                // default handler is set, so a generic globe drawable is used; otherwise the
                // handler's app icon is fetched below.
                String handlerPackage = resolveInfo.activityInfo.packageName;

                // Check if the default handler is a chooser or the system
                if (resolveInfo.toString().contains("android/com.android.internal.app.ResolverActivity") || handlerPackage.equals("android")) {
                    builtInIconResId = R.drawable.ic_globe;
                } else {
                    resolvedPackage = handlerPackage; // Use the resolved app's package name
                }
                break;

            default:
                icon = getDrawableCompat(context, R.drawable.ic_action_default);
                break;
        }

        // --- Package Icon Retrieval ---
        if (resolvedPackage != null) {
            // A package that is not installed gets the default action icon. That icon is non-null,
            // so the tint stage below does not run.
            try {
                icon = context.getPackageManager().getApplicationIcon(resolvedPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(context.getClass().getSimpleName(), "Package not found, using default icon");
                // If package is missing, use the default custom action icon as a fallback
                icon = getDrawableCompat(context, R.drawable.ic_action_default);
            }
        }

        // --- Built-in Resource Icon Retrieval (Tinting) ---
        if (icon == null && builtInIconResId != -1) {
            // The tint colour is the current theme prefix plus "Primary", resolved by name. A
            // theme without that colour resource makes getColor throw.
            String primaryColorName = ClearViewGestures.getAppTheme() + "Primary";
            int colorResId = getColorResId(context, primaryColorName);
            int tintColor = context.getResources().getColor(colorResId);

            Bitmap tintedBitmap = tintedBitmap(context, builtInIconResId, tintColor);
            icon = new BitmapDrawable(context.getResources(), tintedBitmap);
        }

        return icon;
    }

    /**
     * The bitmap is decoded from the resources passed in, but wrapped with this context's
     * resources, so the drawable takes this app's display density.
     */
    public static Drawable getSampledDrawable(Context context, Resources resources, int id, int width, int height) {
        Bitmap bitmap = decodeSampledResource(resources, id, width, height);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Built once and cached as the file "gestures" inside the private directory from
     * getDir("gestures"). Later calls return the cached path whatever context they pass, until
     * resetGestureFile clears it.
     */
    public static File getGestureFile(Context context) {
        if (gestureFile == null)
            gestureFile = new File(context.getDir("gestures", Context.MODE_PRIVATE), "gestures");
        return gestureFile;
    }

    // Returns false if either string is null, but checks contains otherwise.
    public static Boolean stringContains(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        // An empty part matches any non-null text, because String.contains("") is true. The result
        // is returned boxed.
        return text.contains(part);
    }

    /**
     * Maps built-in ids 70 to 103 to settings intent action strings, one per id. Any other id
     * returns null, which launchSettingsPage treats as nothing to launch.
     */
    @SuppressLint("InlinedApi")
    public static String getSettingsAction(int actionId) {
        String action = null;

        switch (actionId) {
            case 70: action = "android.settings.SETTINGS"; break;
            case 71: action = "android.settings.ACCESSIBILITY_SETTINGS"; break;
            case 72: action = "android.settings.AIRPLANE_MODE_SETTINGS"; break;
            case 73: action = "android.settings.APN_SETTINGS"; break;
            case 74: action = "android.settings.APPLICATION_DEVELOPMENT_SETTINGS"; break;
            case 75: action = "android.settings.BATTERY_SAVER_SETTINGS"; break;
            case 76: action = "android.settings.BLUETOOTH_SETTINGS"; break;
            case 77: action = "android.settings.CAST_SETTINGS"; break;
            case 78: action = "android.settings.DATA_ROAMING_SETTINGS"; break;
            case 79: action = "android.settings.DATE_SETTINGS"; break;
            case 80: action = "android.settings.DEVICE_INFO_SETTINGS"; break;
            case 81: action = "android.settings.DISPLAY_SETTINGS"; break;
            case 82: action = "android.settings.DREAM_SETTINGS"; break;
            case 83: action = "android.settings.INPUT_METHOD_SETTINGS"; break;
            case 84: action = "android.settings.INTERNAL_STORAGE_SETTINGS"; break;
            case 85: action = "android.settings.LOCALE_SETTINGS"; break;
            case 86: action = "android.settings.LOCATION_SOURCE_SETTINGS"; break;
            case 87: action = "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS"; break;
            case 88: action = "android.settings.MANAGE_APPLICATIONS_SETTINGS"; break;
            case 89: action = "android.settings.MEMORY_CARD_SETTINGS"; break;
            case 90: action = "android.settings.NETWORK_OPERATOR_SETTINGS"; break;
            case 91: action = "android.settings.NFC_PAYMENT_SETTINGS"; break;
            case 92: action = "android.settings.NFC_SETTINGS"; break;
            case 93: action = "android.settings.ACTION_PRINT_SETTINGS"; break;
            case 94: action = "android.settings.PRIVACY_SETTINGS"; break;
            case 95: action = "android.settings.QUICK_LAUNCH_SETTINGS"; break;
            case 96: action = "android.search.action.SEARCH_SETTINGS"; break;
            case 97: action = "android.settings.SECURITY_SETTINGS"; break;
            case 98: action = "android.settings.SOUND_SETTINGS"; break;
            case 99: action = "android.settings.SYNC_SETTINGS"; break;
            case 100: action = "android.settings.USER_DICTIONARY_SETTINGS"; break;
            case 101: action = "android.settings.VOICE_INPUT_SETTINGS"; break;
            case 102: action = "android.settings.WIFI_SETTINGS"; break;
            case 103: action = "android.settings.WIRELESS_SETTINGS"; break;
        }

        return action;
    }

    /**
     * The first call fills the cache from the resource array, so later calls ignore their context.
     * An index with no prefix returns null.
     */
    public static String getThemeColorPrefix(Context context, int index) {
        if (themeColorPrefixes.size() == 0) {
            // Cache the prefixes on first use
            String[] prefixes = context.getResources().getStringArray(R.array.themeColorsPrefix);
            for (int i = 0; i < prefixes.length; i++)
                themeColorPrefixes.put(i, prefixes[i]);
        }
        return (String) themeColorPrefixes.get(index);
    }

    /**
     * Builds the text shown for an action, mostly a localised prefix with data appended. For type
     * 1, subType 71 to 103 formats data into the settings prefix. For type 2, subTypes 50 to 52
     * use the generic prefix and 53 uses the redial prefix. Toggles use data only as the code to
     * parse. An unknown type returns the empty string.
     */
    public static String getActionLabel(Context context, int type, String data, int subType) {
        String label = "";

        switch (type) {
            case 0: // App
                if (subType == 30) {
                    label = context.getString(R.string.pMenuMoreAppRecentsPrefix) +  data;
                } else {
                    label = context.getString(R.string.gestureDetailLaunchApp) +  data;
                }
                break;
            case 1: // Shortcut
                if (subType > 70 && subType <= 103) {
                    label = context.getString(R.string.pMenuMoreSettingsPrefix, data);
                } else {
                    label = context.getString(R.string.gestureDetailLaunchShortcut) + data;
                }
                break;
            case 2: // Call
                if (subType >= 50 && subType < 53) {
                    label = context.getString(R.string.pMenuMorePrefix) + data;
                } else if (subType == 53) {
                    label = context.getString(R.string.pMenuMoreRedialPrefix) + data;
                } else {
                    label = context.getString(R.string.gestureDetailLaunchCall) + data;
                }
                break;
            case 3: // SMS
                label = context.getString(R.string.gestureDetailLaunchMessage) + data;
                break;
            case 4: // Toggle
                int toggleCode = Integer.parseInt(data);
                switch (toggleCode) {
                    case 1:
                        label = context.getString(R.string.gestureDetailTogglesRinger);
                        break;
                    case 0:
                        label = context.getString(R.string.gestureDetailTogglesBT);
                        break;
                    case 2:
                        label = context.getString(R.string.gestureDetailTogglesRotate);
                        break;
                    case 3:
                        label = context.getString(R.string.gestureDetailTogglesTimeout);
                        break;
                    case 4:
                        label = context.getString(R.string.gestureDetailTogglesTorch);
                        break;
                    case 5:
                        label = context.getString(R.string.gestureDetailTogglesWIFI);
                        break;
                    default:
                        label = context.getString(R.string.gestureDetailLaunchToggles);
                        break;
                }
                break;
            case 5: // Tasker
                label = context.getString(R.string.gestureDetailLaunchTaskerTask) + data;
                break;
            case 6: // URL
                label = context.getString(R.string.gestureDetailLaunchURL) + data;
                break;
        }

        return label;
    }

    /**
     * Works from two forms of the payload. originalData decides whether it is a built-in "<>" id
     * and supplies the phone number or shortcut URI. data is what gets shown for plain apps, types
     * 5 and 6, and shortcuts whose number cannot be found.
     */
    public static String getActionSummary(Context context, int type, String data, String originalData) {
        String summary = "";
        boolean isBuiltInShortcut = originalData.startsWith("<>");

        switch (type) {
            case 0: // App
                if (isBuiltInShortcut) {
                    int subType = Integer.parseInt(originalData.replace("<>", ""));
                    // Id 30 gets its own prefix. Other built-in app ids pass "", which is not
                    // null, so getShortcutLabel adds no prefix text for ids up to 70.
                    summary = getShortcutLabel(context, subType, true, subType == 30 ? context.getString(R.string.pMenuMoreAppRecentsPrefix) : "");
                } else {
                    summary = getActionLabel(context, type, data, 0);
                }
                break;
            case 1: // Shortcut
                if (isBuiltInShortcut) {
                    int subType = Integer.parseInt(originalData.replace("<>", ""));
                    // A null prefix makes getShortcutLabel use the generic prefix for ids up to 70
                    // and the settings format for ids above 70.
                    summary = getShortcutLabel(context, subType, true, null);
                } else {
                    try {
                        // Pulls the number out of a call or message shortcut URI. Example: the
                        // decoded text "tel:5550100#Intent;end" has "tel:" at 0 and "#Intent" at
                        // 11, so the number is characters 4 to 11, "5550100", shown after the
                        // shortcut and call prefixes. Without "tel:", the code searches for
                        // "smsto:" and uses the message prefix instead.
                        String decodedData = Uri.decode(originalData);
                        int actionStart = decodedData.indexOf("tel:");
                        int dataEnd = decodedData.indexOf("#Intent");
                        String prefix = context.getString(R.string.gestureDetailLaunchCall);
                        int numberStart = actionStart + 4; // For "tel:" length 4

                        if (actionStart == -1) {
                            // Look for "smsto:" if "tel:" not found
                            actionStart = decodedData.indexOf("smsto:");
                            numberStart = actionStart + 6; // For "smsto:" length 6
                            prefix = context.getString(R.string.gestureDetailLaunchMessage);
                        }

                        // With neither marker, or no "#Intent", the plain shortcut label is used.
                        // The catch does the same when "#Intent" comes before the number start and
                        // substring throws.
                        if (actionStart != -1 && dataEnd != -1) {
                            String phoneNumber = decodedData.substring(numberStart, dataEnd);
                            summary = context.getString(R.string.gestureDetailLaunchShortcut) + prefix + phoneNumber;
                        } else {
                            summary = getActionLabel(context, type, data, 0);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        summary = getActionLabel(context, type, data, 0);
                    }
                }
                break;
            case 2: // Call
                if (isBuiltInShortcut) {
                    int subType = Integer.parseInt(originalData.replace("<>", ""));
                    // Id 53 gets the redial prefix. The contacts, call log and dialpad ids pass ""
                    // and so show the bare label.
                    summary = getShortcutLabel(context, subType, true, subType == 53 ? context.getString(R.string.pMenuMoreRedialPrefix) : "");
                } else {
                    summary = context.getString(R.string.gestureDetailLaunchCall) + originalData;
                }
                break;
            case 3: // SMS
                summary = context.getString(R.string.gestureDetailLaunchMessage) + originalData;
                break;
            case 4: // Toggle
                // Toggles pass originalData because getActionLabel parses it as the toggle code.
                summary = getActionLabel(context, type, originalData, 0);
                break;
            case 5: // Tasker
                summary = getActionLabel(context, type, data, 0);
                break;
            case 6: // URL
                summary = getActionLabel(context, type, data, 0);
                break;
        }

        return summary;
    }

    /**
     * Looks up the menu label for a built-in id; an id without a label returns "". With withPrefix
     * set, ids above 70 are formatted into the settings prefix string whatever prefix is passed.
     * Ids up to 70 get the prefix in front, or the generic prefix when prefix is null. Example: 76
     * gives its label inside the settings format; 53 with prefix "" gives the bare label.
     */
    public static String getShortcutLabel(Context context, int actionId, boolean withPrefix, String prefix) {
        String label = "";

        int resId = 0;
        switch (actionId) {
            case 30: resId = R.string.pMenuAppsRecent; break;
            case 50: resId = R.string.pMenuCallContacts; break;
            case 51: resId = R.string.pMenuCallLogs; break;
            case 52: resId = R.string.pMenuCallDialpad; break;
            case 53: resId = R.string.pMenuCallRedial; break;
            case 70: resId = R.string.pMenuShortcutSettings; break;
            case 71: resId = R.string.pMenuShortcutAccessibility; break;
            case 72: resId = R.string.pMenuShortcutAirplaneMode; break;
            case 73: resId = R.string.pMenuShortcutAPN; break;
            case 74: resId = R.string.pMenuShortcutDevelopment; break;
            case 75: resId = R.string.pMenuShortcutBatterySaver; break;
            case 76: resId = R.string.pMenuShortcutBluetooth; break;
            case 77: resId = R.string.pMenuShortcutCast; break;
            case 78: resId = R.string.pMenuShortcutRoaming; break;
            case 79: resId = R.string.pMenuShortcutDate; break;
            case 80: resId = R.string.pMenuShortcutDeviceInfo; break;
            case 81: resId = R.string.pMenuShortcutDisplay; break;
            case 82: resId = R.string.pMenuShortcutDream; break;
            case 83: resId = R.string.pMenuShortcutInput; break;
            case 84: resId = R.string.pMenuShortcutInternalStorage; break;
            case 85: resId = R.string.pMenuShortcutLocale; break;
            case 86: resId = R.string.pMenuShortcutLocation; break;
            case 87: resId = R.string.pMenuShortcutManageAllApps; break;
            case 88: resId = R.string.pMenuShortcutManageApps; break;
            case 89: resId = R.string.pMenuShortcutMemoryCard; break;
            case 90: resId = R.string.pMenuShortcutNetworkOperator; break;
            case 91: resId = R.string.pMenuShortcutNFCPayment; break;
            case 92: resId = R.string.pMenuShortcutNFC; break;
            case 93: resId = R.string.pMenuShortcutPrint; break;
            case 94: resId = R.string.pMenuShortcutPrivacy; break;
            case 95: resId = R.string.pMenuShortcutQuickLaunch; break;
            case 96: resId = R.string.pMenuShortcutQuickSearch; break;
            case 97: resId = R.string.pMenuShortcutSecurity; break;
            case 98: resId = R.string.pMenuShortcutSound; break;
            case 99: resId = R.string.pMenuShortcutSync; break;
            case 100: resId = R.string.pMenuShortcutDictionary; break;
            case 101: resId = R.string.pMenuShortcutVoice; break;
            case 102: resId = R.string.pMenuShortcutWIFI; break;
            case 103: resId = R.string.pMenuShortcutWireless; break;
        }

        if (resId != 0) {
            label = context.getString(resId);
            if (withPrefix) {
                if (prefix == null) {
                    prefix = context.getString(R.string.pMenuMorePrefix);
                }

                if (actionId > 70) // Check for Settings range > 70
                    label = context.getString(R.string.pMenuMoreSettingsPrefix, label);
                else
                    label = prefix + label;
            }
        }

        return label;
    }

    /**
     * Returns the name of the first prediction only when its score is above the threshold, and
     * null otherwise. Example: a stored setting of 25 gives a threshold of 2.0, and so does the
     * default 20. load() is called again on every recognition, and when it returns false the
     * result is null.
     */
    public static String recognizeGesture(Context context, Gesture gesture) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Integer division of the stored match setting gives the score threshold
        double matchThreshold = prefs.getInt("GestureMatch", 20) / 10;

        GestureLibrary library = loadGestureLibrary(context, false);
        String gestureName = null;

        if (library.load()) {
            ArrayList<Prediction> predictions = library.recognize(gesture);

            // Use the top prediction if it exists and meets the threshold
            if (predictions.size() > 0) {
                Prediction bestMatch = predictions.get(0);
                if (bestMatch.score > matchThreshold) {
                    gestureName = bestMatch.name;
                }
            }
        }

        return gestureName;
    }

    /**
     * Reads the "data1" column of the first row the URI returns; for a phone data row, this column
     * holds the number. Returns null when the query gives no cursor or no rows, and closes any
     * cursor it got.
     */
    public static String getContactPhone(Context context, Uri uri) {
        String[] projection = { "data1" };
        String number = null;

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                number = cursor.getString(cursor.getColumnIndex("data1"));
            cursor.close();
        }
        return number;
    }

    /**
     * Returns the input unchanged when Color.parseColor accepts it, such as "#FF0000" or "red".
     * Otherwise it shows a long toast and returns the default colour string.
     */
    public static String validateColor(Context context, String color) {
        try {
            Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            showToast(context, context.getString(R.string.invalidColor), true);
            color = "#2196F3"; // Reset to default color
        }
        return color;
    }

    /**
     * Prefixes a colour with an alpha byte given as a percentage. Example: alpha 50 gives 50 /
     * 100.0 * 100 = 50, rounded 50, / 100 = 0.5, * 255 = 127.5, rounded 128, hex "80", so
     * "#FF0000" becomes "#80FF0000". Alpha 4 gives 10.2, rounded 10, hex "A", padded to "0A". A
     * leading "#" is dropped first, and a null colour becomes "000000".
     */
    public static String toHexWithAlpha(String color, int alpha) {
        if (color == null) {
            color = "000000";
        } else if (color.startsWith("#")) {
            color = color.substring(1, color.length());
        }

        String alphaHex = Integer.toHexString((int) Math.round(Math.round(alpha / 100.0 * 100.0) / 100.0 * 255.0)).toUpperCase(Locale.ENGLISH);

        // Padding the alpha byte to ensure it's always 2 characters long (e.g., 0AFFFFFF)
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        return "#" + alphaHex + color;
    }

    // Runs the action after a short delay
    private static void postActionDelayed(Context context, int actionType, String data, boolean closeToastOnTrigger, int builtInActionId) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The GestureActionTask then runs on that
        // thread 25 ms later, after performGestureAction has returned.
        Handler handler = new Handler();
        GestureActionTask actionTask = new GestureActionTask(actionType, builtInActionId, context, data, closeToastOnTrigger);
        handler.postDelayed(actionTask, 25L);
    }

    /**
     * Writes the exception's class, cause, message and stack trace to the error log under the
     * context's class name, then shows the message in a long toast. It must therefore be called
     * where a toast can be shown.
     */
    public static void logException(Context context, Exception exception) {
        Log.e(context.getClass().getSimpleName(), "\nName:\n " + exception.getClass().getName() + "\nCause:\n " + exception.getCause() + "\nMessage:\n " + exception.getMessage() + "\nStack Trace:\n" + Arrays.toString(exception.getStackTrace()) + "\n");
        Toast.makeText(context, context.getString(R.string.exceptionMessage, exception.getMessage()), Toast.LENGTH_LONG).show();
    }

    /**
     * Null or empty messages are only logged. Otherwise the toast is built and themed when
     * customToasts is on and the toast has a view. It is shown for the platform's long or short
     * duration.
     */
    public static void showToast(Context context, String message, boolean longToast) {
        if (message == null || message.isEmpty()) {
            Log.e(context.getClass().getSimpleName(), "No message to show");
            return;
        }

        Toast toast =  Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

        View toastView = toast.getView();
        // Text toasts have no view on newer platforms; those show unthemed.
        if (customToasts && toastView != null) {
            // The theme colours ToastPrimary (fill) and ToastPrimaryDark (1 dp stroke) are looked
            // up under the current theme prefix.
            toastView.setBackground(buildThemedDrawable(context, R.drawable.shape_toast, null, "ToastPrimary", "ToastPrimaryDark", 1));

            // The standard toast layout holds its text in android.R.id.message. The colorText
            // resource sets the text colour to go with the themed background.
            TextView tv = toastView.findViewById(android.R.id.message);
            tv.setTextColor(context.getResources().getColor(R.color.colorText));
        }

        toast.show();
    }

    /**
     * Runs one action record. "DEFAULT" and "GESTURESPAD", in any letter case, open the gestures
     * screen or the gesture pad unless that screen is already resumed. Any other value is split on
     * tabs and needs fields 2, 3 and 4. Vibration comes first, then an optional toast, and then
     * the action itself is posted to run 25 ms later.
     */
    public static void performGestureAction(Context context, String actionData, boolean showToast, boolean closeToastOnTrigger, int vibrateDurationMs) {
        String[] actionParams = null;
        int builtInActionId = 0;

        if (!actionData.equalsIgnoreCase("DEFAULT") && !actionData.equalsIgnoreCase("GESTURESPAD")) {
            // Example: "g7\tHome\tHome\t1\t<>76" splits into five fields. Field 4 loses its "<>"
            // and gives builtInActionId 76, field 3 gives type 1, and the toast text is
            // getActionLabel(1, "Home", 76).
            actionParams = splitActionData(actionData);
            if (actionParams[4].startsWith("<>")) {
                actionParams[4] = actionParams[4].replace("<>", "");
                builtInActionId = Integer.parseInt(actionParams[4]);
            }

            if (actionParams.length < 2) {
                showToast(context, "Invalid action data", false);
                return;
            }
        }

        // Vibrates before any screen is opened or action is posted, including for the two special
        // values.
        if (vibrateDurationMs > 0) {
            vibrate(context, vibrateDurationMs);
        }

        if (actionData.equalsIgnoreCase("DEFAULT")) {
            // Launch the gestures screen
            if (!ClearViewGestures.gesturesScreenResumed) {
                if (showToast) {
                    showToast(context, context.getString(R.string.gestureScreenShowMsg), false);
                }
                Intent intent = new Intent(context, GesturesActivity.class);
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (actionData.equalsIgnoreCase("GESTURESPAD")) {
            // Launch the gesture pad
            if (!ClearViewGestures.gesturesPadResumed) {
                if (showToast) {
                    showToast(context, context.getString(R.string.gesturePadShowMsg), false);
                }
                Intent intent = new Intent(context, GesturesPad.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (actionParams != null) {
            // Field 3 is the action type; a non-numeric value throws NumberFormatException here.
            int actionType = Integer.parseInt(actionParams[3]);

            // Toggles show no toast here. Others use toast.
            switch (actionType) {
                case 4:
                    break;
                default:
                    if (showToast) {
                        showToast(context, getActionLabel(context, actionType, actionParams[2], builtInActionId), false);
                    }
                    break;
            }

            // Delayed Action
            postActionDelayed(context, actionType, actionParams[4], closeToastOnTrigger, builtInActionId);
        }
    }

    /**
     * Posts a notification, filling in defaults first: icon id 0 becomes the launcher notification
     * icon, a null ticker reuses the title, and a null intent opens GesturesActivity. The large
     * icon resource depends on whether the device runs Lollipop or later. Posting again with the
     * same notificationId replaces the earlier notification, and tapping it cancels it.
     */
    public static void showNotification(Context context, boolean withService, int iconResId, String contentTitle, String contentText, String tickerText, Intent actionIntent, int notificationId) {
        if (iconResId == 0) {
            iconResId = R.drawable.ic_launcher_notify;
        }

        if (tickerText == null) {
            tickerText = contentTitle;
        }

        Bitmap notifyIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_21);
        } else {
            notifyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_white);
        }

        PendingIntent pendingIntent;

        if (actionIntent == null) {
            actionIntent = new Intent(context, GesturesActivity.class);
        }

        // Both branches use request code 0, so an equal intent from another call gets the same
        // PendingIntent. The service branch passes FLAG_UPDATE_CURRENT, so the extras are
        // replaced. The activity branch passes no flags, so an existing PendingIntent keeps its
        // old extras.
        if (withService) {
            pendingIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, actionIntent, 0);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(iconResId)
                .setLargeIcon(notifyIcon)
                .setPriority(Notification.PRIORITY_MAX)
                .setTicker(tickerText)
                .setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static void setCustomToasts(boolean custom) {
        customToasts = custom;
    }

    public static boolean isNeedsReload() {
        return needsReload;
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, one that accepts
     * CATEGORY_DEFAULT and so can be started by an implicit startActivity.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<?> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Copies only when external storage is mounted and copyAllowed is true. With copyAllowed false nothing
     * is copied and false is returned. The destination is overwritten, not appended to. Its parent
     * folder is taken from the last '/' in the path and created if missing.
     */
    public static boolean copyFile(Context context, File source, File destination, boolean copyAllowed) {
        boolean success = false;
        // Allow only if storage is available
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Display Toast informing user about the need of storage device
            showToast(context, context.getString(R.string.noStorageError), true);
        } else if (copyAllowed) {
            // Make sure the destination folder exists
            File folders = new File(destination.getPath().substring(0, destination.getPath().lastIndexOf("/")));
            // The parent path is everything before the last '/', so
            // "/storage/x/Backups/user_backup" gives "/storage/x/Backups". mkdirs returns false
            // when the folder already exists, so isDirectory decides instead.
            folders.mkdirs();
            // The streams are opened only after the folder check. FileOutputStream truncates an
            // existing destination before writing.
            if (folders.isDirectory()) try (InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(destination)) {

                // Copy bytes from input file to output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, so the > 0 test ends the loop there.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();

                // Set only after the copy loop and the closes have finished. Any exception from
                // opening, reading or writing is logged and toasted and leaves the result false.
                success = true;
            } catch (IOException ex) {
                logException(context, ex);
            } catch (Exception ex) {
                logException(context, ex);
            }
            else {
                // Reached when the destination folder could not be created; no copy is attempted.
                showToast(context, context.getString(R.string.errMissingDir), true);
            }
        }
        return success;
    }

    /**
     * Reports whether actionData equals, ignoring case, fields 1 to 4 of any stored entry joined
     * by tabs. Example: the entry "g7\tHome\tHome\t1\t<>76" is compared as "Home\tHome\t1\t<>76",
     * so the id in field 0 takes no part. When currentEntry is given and its own fields 1 to 4
     * equal actionData, the match is cleared, so saving an entry again unchanged does not count as
     * a duplicate.
     */
    public static boolean isGestureDuplicate(Context context, String actionData, String currentEntry) {
        Boolean gestureMatch = false;

        // Load gesture library
        GestureLibrary library = loadGestureLibrary(context, false);
        Set<String> gestureEntries = library.getGestureEntries();
        String[] gestureStrings = new String[gestureEntries.size()];

        int i = 0;
        for (String entry : gestureEntries) {
            gestureStrings[i] = entry;
            // Each entry is split by splitActionData, which drops empty fields, so it must keep at
            // least five non-empty fields.
            String[] gestureParts = splitActionData(gestureStrings[i]);

            gestureStrings[i] = gestureParts[1] + "\t" + gestureParts[2] + "\t" + gestureParts[3] + "\t" + gestureParts[4];
            i++;
        }

        for (i = 0; i < gestureStrings.length; i++) {
            if (actionData.equalsIgnoreCase(gestureStrings[i])) {
                gestureMatch = true;
                break;
            }
        }

        if (currentEntry != null) {
            String[] passedGestureStrings = splitActionData(currentEntry);
            String passedGestureString = passedGestureStrings[1] + "\t" + passedGestureStrings[2] + "\t" + passedGestureStrings[3] + "\t" + passedGestureStrings[4];
            if (gestureMatch && passedGestureString.equalsIgnoreCase(actionData)) {
                gestureMatch = false;
            }
        }

        return gestureMatch;
    }

    /**
     * StringTokenizer merges runs of tabs and ignores leading and trailing ones, so empty fields
     * vanish. Example: "a\t\tb" gives ["a", "b"], two fields, and every later field moves down one
     * index. An empty string gives an empty array.
     */
    public static java.lang.String[] splitActionData(String data) {
        StringTokenizer tokenizer = new StringTokenizer(data, "\t");
        String[] parts = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            parts[i] = tokenizer.nextToken();
            i = i + 1;
        }
        return parts;
    }

    /**
     * Multiplies by the display density and truncates. Example: 3 dp at density 2.625 is 7.875,
     * returned as 7. It uses appContext, not a caller's context.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Looks the id up by name in this package's resources; 0 means no such id.
     */
    public static int getIdResourceId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }

    /**
     * From API 22, the context's own getDrawable is used, which applies the context's theme; older
     * versions use the Resources method.
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawableCompat(Context context, int drawableResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.getDrawable(drawableResId);
        } else {
            return context.getResources().getDrawable(drawableResId);
        }
    }

    /**
     * Bolds only the first occurrence of subString in data. Example: "Open Mail" with "Mail" finds
     * start 5 and end 9 and bolds those four characters. A null, empty or absent subString returns
     * the text without spans.
     */
    public static Spannable boldSubstring(String data, String subString) {
        int subStringLength = 0;
        SpannableString formattedText = new SpannableString(data);

        if (subString != null) {
            subStringLength = subString.length();
        }

        if (subStringLength > 0) {
            int start = data.indexOf(subString);
            if (start >= 0) {
                int end = start + subStringLength;
                formattedText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return formattedText;
    }

    /**
     * Queries all columns and reads "display_name" from the first row. Returns null when there is
     * no cursor or no row, and closes any cursor it got.
     */
    public static String getContactName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            cursor.close();
        }
        return name;
    }

    public static String trimUrlSpaces(String url) {
        int protocol;
        try {
            String scheme = "";

            int protocolEnd = 0;

            protocol = url.indexOf("://");
            if (protocol != -1) {
                protocolEnd = protocol + 3;
                scheme = url.substring(0, protocolEnd);
            }

            url = scheme + url.substring(protocolEnd).trim();
        } catch (IndexOutOfBoundsException ignored) {
        }
        return url;
    }

    public static void setNeedsReload(boolean reload) {
        needsReload = reload;
    }

    public static boolean isGesturesDirty() {
        return gesturesDirty;
    }

    /**
     * Maps each status from TaskerChecker.checkStatus to a message. Every listed status except OK
     * shows its message as a long toast and returns false. OK sets true and falls through into
     * default, which does nothing more. A status not listed keeps the empty message, so showToast
     * only logs it and no toast appears.
     */
    public static boolean checkTaskerStatus(Context context) {
        String errorMessage = "";
        boolean taskerReady = false;
        TaskerStatus status = TaskerChecker.checkStatus(context);

        switch (status) {
            case NotInstalled:
                errorMessage = context.getString(R.string.taskerStatutsNoInstall);
                taskerReady = false;
                break;
            case NoPermission:
                errorMessage = context.getString(R.string.taskerStatutsNoPerm);
                taskerReady = false;
                break;
            case NotEnabled:
                errorMessage = context.getString(R.string.taskerStatutsDisabeld);
                taskerReady = false;
                break;
            case AccessBlocked:
                errorMessage = context.getString(R.string.taskerStatutsNoExternal);
                taskerReady = false;
                break;
            case NoReceiver:
                errorMessage = context.getString(R.string.taskerStatutsNoListner);
                taskerReady = false;
                break;
            case OK:
                taskerReady = true;
            default:
                break;
        }

        if (!taskerReady) {
            showToast(context, errorMessage, true);
        }

        return taskerReady;
    }

    /**
     * Divides and truncates, so it does not exactly reverse dpToPx. Example: 7 px at density 2.625
     * is 2.67 and comes back as 2, although 3 dp gave 7 px.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * Resolves the colour named by the theme prefix plus colorName; a missing resource makes
     * getColor throw Resources.NotFoundException.
     */
    public static int getThemeColor(Context context, String colorName) {
        String themedName = ClearViewGestures.getAppTheme() + colorName;
        return context.getResources().getColor(getColorResId(context, themedName));
    }

    public static String getHostLabel(String url) {
        String label = "";

        try {
            // An empty string or a malformed URL returns "".
            if (!url.isEmpty()) {
                try {
                    label = new URL(url).getHost();
                } catch (MalformedURLException e) {
                    return label;
                }

                int start = label.startsWith("m.") ? 0 : -1;
                if (start == 0) {
                    start += 2; // "m." length
                }

                if (start == -1) {
                    start = label.startsWith("www.") ? 0 : -1;
                    if (start == 0) {
                        start += 4; // "www." length
                    }
                }

                if (start == -1) {
                    start = 0;
                }

                int end = label.indexOf(".", start);
                if (end == -1) {
                    end = label.length();
                }

                // An empty host makes substring(0, 1) throw; the catch then returns the already
                // emptied label.
                label = label.substring(start, end);
                label = label.substring(0,1).toUpperCase(Locale.ENGLISH) + label.substring(1, label.length());
            }
        } catch (IndexOutOfBoundsException e) {}

        return label;
    }

    /**
     * Only forgets the cached path. The library itself is reloaded only when needsReload is set or
     * a reload is forced.
     */
    public static void resetGestureFile() {
        gestureFile = null;
    }

    public static void restoreAutoBackup(Context context) {
        // Prefer the auto backup; use the user backup if only that one exists
        if (autoBackupFile.exists()) {
            restoreBackup(context, 2);
        } else if  (userBackupFile.exists()) {
            restoreBackup(context, 1);
        }
    }

    /**
     * A one-shot vibration of the given milliseconds through the system Vibrator service, which
     * requires the VIBRATE permission.
     */
    public static void vibrate(Context context, int vibrateDurationMs) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateDurationMs);
    }

    public static void setGesturesDirty(boolean dirty) {
        gesturesDirty = dirty;

        // Changed gestures force the gesture library to be reloaded
        if (gesturesDirty) {
            setNeedsReload(true);
        }
    }

    /**
     * Maps a built-in id to the view id of its menu item. Ids without one, including 30, return
     * -1.
     */
    public static int getShortcutViewId(int actionId) {
        int viewId = -1;
        switch (actionId) {
            case 50: viewId =R.id.pMenuCallContacts; break;
            case 51: viewId =R.id.pMenuCallLogs; break;
            case 52: viewId =R.id.pMenuCallDialpad; break;
            case 53: viewId =R.id.pMenuCallRedial; break;
            case 70: viewId = R.id.pMenuShortcutSettings; break;
            case 71: viewId = R.id.pMenuShortcutAccessibility; break;
            case 72: viewId = R.id.pMenuShortcutAirplaneMode; break;
            case 73: viewId = R.id.pMenuShortcutAPN; break;
            case 74: viewId = R.id.pMenuShortcutDevelopment; break;
            case 75: viewId = R.id.pMenuShortcutBatterySaver; break;
            case 76: viewId = R.id.pMenuShortcutBluetooth; break;
            case 77: viewId = R.id.pMenuShortcutCast; break;
            case 78: viewId = R.id.pMenuShortcutRoaming; break;
            case 79: viewId = R.id.pMenuShortcutDate; break;
            case 80: viewId = R.id.pMenuShortcutDeviceInfo; break;
            case 81: viewId = R.id.pMenuShortcutDisplay; break;
            case 82: viewId =R.id.pMenuShortcutDream; break;
            case 83: viewId =R.id.pMenuShortcutInput; break;
            case 84: viewId =R.id.pMenuShortcutInternalStorage; break;
            case 85: viewId = R.id.pMenuShortcutLocale; break;
            case 86: viewId =R.id.pMenuShortcutLocation; break;
            case 87: viewId =R.id.pMenuShortcutManageAllApps; break;
            case 88: viewId =R.id.pMenuShortcutManageApps; break;
            case 89: viewId = R.id.pMenuShortcutMemoryCard; break;
            case 90: viewId = R.id.pMenuShortcutNetworkOperator; break;
            case 91: viewId = R.id.pMenuShortcutNFCPayment; break;
            case 92: viewId = R.id.pMenuShortcutNFC; break;
            case 93: viewId = R.id.pMenuShortcutPrint; break;
            case 94: viewId = R.id.pMenuShortcutPrivacy; break;
            case 95: viewId = R.id.pMenuShortcutQuickLaunch; break;
            case 96: viewId = R.id.pMenuShortcutQuickSearch; break;
            case 97: viewId = R.id.pMenuShortcutSecurity; break;
            case 98: viewId = R.id.pMenuShortcutSound; break;
            case 99: viewId = R.id.pMenuShortcutSync; break;
            case 100: viewId = R.id.pMenuShortcutDictionary; break;
            case 101: viewId = R.id.pMenuShortcutVoice; break;
            case 102: viewId = R.id.pMenuShortcutWIFI; break;
            case 103: viewId = R.id.pMenuShortcutWireless; break;
        }
        return viewId;
    }

    /**
     * Returns 0 when no colour resource of that name exists in this package.
     */
    public static int getColorResId(Context context, String themeColorName) {
        return context.getResources().getIdentifier(themeColorName, "color", context.getPackageName());
    }

    /**
     * Gives the default colour string for each of four colour preference keys, matched ignoring
     * case. Any other key returns null.
     */
    public static String getDefaultColor(String colorKey) {
        String defaultColor = null;

        if (colorKey.equalsIgnoreCase("DrawColor")) {
            defaultColor = "#2196F3";
        } else if (colorKey.equalsIgnoreCase("BackgroundColor")) {
            defaultColor = "#FFFFFF";
        } else if (colorKey.equalsIgnoreCase("GesturePadBackColor")) {
            defaultColor = "#FFFFFF";
        } else if (colorKey.equalsIgnoreCase("GesturePadLabelColor")) {
            defaultColor = "#000000";
        }

        return defaultColor;
    }

    // Populate HashMaps from Gesture Library
    public static void loadGestureMaps(Context context) {
        GestureLibrary library;
        try {
            // This forced reload clears both maps before they are refilled here and resets
            // needsReload. That keeps getGestureEntry from reloading again on its next call.
            library = loadGestureLibrary(context, true);
            for (String entry : library.getGestureEntries()) {
                String[] gestureData = AppUtils.splitActionData(entry);
                // The key is field 0 of each entry. The entry map stores the whole entry and the
                // name map stores field 1. Two entries with the same field 0 leave the later one
                // in both maps.
                entriesById.put(gestureData[0], entry);
                namesById.put(gestureData[0], gestureData[1]);
            }
        } catch (ConcurrentModificationException e) {
            // If the entry set changes while it is being walked, both maps are emptied so neither
            // holds a partial copy. The next lookup then finds an empty map and loads again.
            entriesById.clear();
            namesById.clear();
            showToast(context, "Swipe spots action not loaded", false);
        }
    }

    /**
     * Source 2 copies the auto backup and source 1 the user backup over the gesture file. Any
     * other value copies nothing but still forces a reload. After a successful copy, needsReload
     * is raised again, after the forced reload cleared it, so the map getters and the next
     * loadGestureLibrary rebuild from the restored file.
     */
    public static void restoreBackup(Context context, int source) {
        boolean copied = false;
        File gesturesFile = getGestureFile(context);
        if (source == 2) {
            copied = copyFile(context, autoBackupFile, gesturesFile, true);
        } else if (source == 1) {
            copied = copyFile(context, userBackupFile, gesturesFile, true);
        }
        loadGestureLibrary(context, true);
        if (copied) {
            setNeedsReload(true);
            showToast(appContext, appContext.getString(R.string.prefRestoreSuccess), false);
        }
    }

    public static boolean hasBackup() {
        return autoBackupFile.exists() || userBackupFile.exists();
    }

    /**
     * Picks the colour picker title resource for a key, ignoring case; unknown keys get the
     * generic title.
     */
    public static int getColorPickerTitle(String colorKey) {
        int colorPickerTitleResId = R.string.colorPickerTitle;
        if (colorKey.equalsIgnoreCase("DrawColor")) {
            colorPickerTitleResId = R.string.colorPickerDrawTitle;
        } else if (colorKey.equalsIgnoreCase("BackgroundColor") ||
                colorKey.equalsIgnoreCase("GesturePadBackColor")) {
            colorPickerTitleResId = R.string.colorPickerBackTitle;
        } else if (colorKey.equalsIgnoreCase("GesturePadLabelColor")) {
            colorPickerTitleResId = R.string.colorPickerLabelTitle;
        }
        return colorPickerTitleResId;
    }

    /**
     * Fills a Point with the default display's size through Display.getSize: x is the width and y
     * the height, in pixels.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * labels and prefixes are parallel arrays matched by index, and the map is rebuilt on every
     * call. A label not in the array is returned unchanged. If a label appears twice, the prefix
     * at its last index wins.
     */
    public static String getShortcutPrefix(Context context, String shortcutLabel) {
        String shortcutPrefix = shortcutLabel; // Default to label itself if prefix not found

        String[] labels = context.getResources().getStringArray(R.array.shortcutLabel);
        String[] prefixes = context.getResources().getStringArray(R.array.shortcutPrefix);
        HashMap prefixMap = new HashMap();
        for (int i = 0; i < labels.length; i++) {
            prefixMap.put(labels[i], prefixes[i]);
        }

        if (prefixMap.containsKey(shortcutLabel)) {
            shortcutPrefix = (String) prefixMap.get(shortcutLabel);
        }

        return shortcutPrefix;
    }

    /**
     * Reaches the status bar service through hidden platform classes by reflection.
     * ServiceManager.getService("statusbar") gives a binder, and its interface descriptor names
     * the interface class. The first member class of that interface is used as the stub, whose
     * asInterface turns the binder into a proxy, and toggleRecentApps is invoked on that proxy.
     * Any failure along the way prints its stack trace and returns false.
     */
    public static boolean toggleRecentApps() {
        boolean toggled = true;
        try {
            // Get Hidden Class and Method
            Class ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", java.lang.String.class);
            IBinder serviceBinder = (IBinder) getService.invoke(ServiceManager, "statusbar");
            String descriptor = serviceBinder.getInterfaceDescriptor();
            Class serviceInterface = Class.forName(descriptor);

            Class stubClass = serviceInterface.getClasses()[0];
            Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
            Object serviceProxy = asInterface.invoke(null, serviceBinder);
            Method toggleRecentApps = serviceInterface.getMethod("toggleRecentApps");
            // Make the method accessible
            toggleRecentApps.setAccessible(true);
            // Call Method
            toggleRecentApps.invoke(serviceProxy);
        } catch (ClassNotFoundException e) {
            toggled = false;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            toggled = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            toggled = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            toggled = false;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            toggled = false;
            e.printStackTrace();
        } catch (RemoteException e) {
            toggled = false;
            e.printStackTrace();
        } catch (Exception e) {
            toggled = false;
            e.printStackTrace();
        }

        return toggled;
    }

    /**
     * Only id 30 is handled. It returns true even when toggleRecentApps fails and reports that
     * failure only by toast. Any other id shows the no-handler toast and returns false.
     */
    public static boolean performSystemGesture(Context context, int actionId) {
        boolean performed = true;

        switch (actionId) {
            case 30: // Show Recent Apps
                if (!toggleRecentApps()) {
                    showToast(context, context.getString(R.string.errRecentsApps), true);
                }
                break;
            default:
                showToast(context, context.getString(R.string.noGestureHandler), true);
                performed = false;
                break;
        }

        return performed;
    }

    /**
     * Returns 0 when the package info cannot be found.
     */
    public static int getAppVersionCode(Context context) {
        int appVersionCode = 0;
        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        return appVersionCode;
    }

    /**
     * Uses the first prefix in the array that the text starts with. replace removes every
     * occurrence of that prefix, not just the leading one. When nothing matched, or the text was
     * only the prefix, the input is returned unchanged.
     */
    public static String stripShortcutPrefix(Context context, String shortcutWithPrefix) {
        String strippedShortcut = "";

        String[] prefixes = context.getResources().getStringArray(R.array.shortcutPrefix);
        for (String prefix : prefixes) {
            if (shortcutWithPrefix.startsWith(prefix)) {
                strippedShortcut = shortcutWithPrefix.replace(prefix, "");
                break;
            }
        }

        if (strippedShortcut.isEmpty()) {
            strippedShortcut = shortcutWithPrefix;
        }

        return strippedShortcut;
    }

    /**
     * Builds an intent for built-in ids 50 to 53 and starts it only when an action was set. Each
     * failure shows a long toast and returns false. ACTION_CALL places the call directly and needs
     * the call permission; the dialpad id only opens the dialler.
     */
    public static boolean launchCallAction(Context context, int shortcutId) {
        boolean callAction = true;

        Intent intent = new Intent();

        switch (shortcutId) {
            case 50: // Contacts
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("content://contacts/people/"));
                break;
            case 51: // Call Logs
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType(CallLog.Calls.CONTENT_TYPE);
                break;
            case 52: // Dial Pad
                intent.setAction(Intent.ACTION_DIAL);
                break;
            case 53: // Redial Last Number
                // getLastOutgoingCall returns an empty string when no outgoing call exists, which
                // takes the toast branch. Otherwise a number such as " 5550100 " is trimmed into
                // "tel:5550100".
                String phoneNumber = android.provider.CallLog.Calls.getLastOutgoingCall(context);
                if (phoneNumber.length() > 0) {
                    phoneNumber = "tel:" + phoneNumber.trim();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(phoneNumber));
                } else {
                    callAction = false;
                    showToast(context, context.getString(R.string.noLastDialedNumber), true);
                }
                break;
            default:
                callAction = false;
                showToast(context, context.getString(R.string.noGestureHandler), true);
        }

        if (intent.getAction() != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        return callAction;
    }

    // Loads the maps when empty or after a change
    public static String getGestureEntry(Context context, String gestureId) {
        // An empty library leaves the map empty, so every call then reloads the file. An unknown
        // id returns null.
        if (entriesById.isEmpty() || isNeedsReload()) {
            loadGestureMaps(context);
        }
        return (String) entriesById.get(gestureId);
    }

    /**
     * Licensed means the other package is installed and signed with the same certificate as this
     * app. A missing package returns false without any message; any other failure shows a short
     * toast and also returns false.
     */
    public static boolean isLicensed(Context context) {
        boolean isLicensed = false;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.example.clearview.gesturespro",
                    PackageManager.GET_META_DATA);

            if(packageInfo != null ){
                if (pm.checkSignatures(context.getPackageName(),"com.example.clearview.gesturespro")
                        == PackageManager.SIGNATURE_MATCH) {
                    isLicensed =  true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            showToast(context, "License check failed", false);
        }

        return isLicensed;
    }

    /**
     * A null action (ids outside 70 to 103) launches nothing yet still returns true. If no screen
     * handles the action, the user gets a long toast and the method returns false; other errors
     * are logged and also give false.
     */
    public static boolean launchSettingsPage(Context context, int actionId) {
        String action = null;
        boolean launchSuccess = true;

        try {
            action = getSettingsAction(actionId);
            if (action != null) {
                context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            launchSuccess = false;
            showToast(context, context.getString(R.string.errNoSettingFound), true);
        } catch (Exception e) {
            launchSuccess = false;
            logException(context, e);
        }

        return launchSuccess;
    }

    /**
     * Follows the same reload rule as getGestureEntry but reads namesById. Either getter refills
     * both maps.
     */
    public static String getGestureName(Context context, String gestureId) {
        if (namesById.isEmpty() || isNeedsReload()) {
            loadGestureMaps(context);
        }
        return (String) namesById.get(gestureId);
    }

    /**
     * Opens the store this app was installed from, as judged by isPlayStoreInstall. A non-Play
     * installer sends the user to the Amazon store page.
     */
    public static void rateApp(Context context) {
        if (isPlayStoreInstall(context, "com.example.clearview.gestures")) {
            openPlayStore(context, "com.example.clearview.gestures");
        } else {
            openAmazonStore(context, "com.example.clearview.gestures");
        }
    }

    /**
     * Shares a text message through a chooser, naming the store the app came from along with its
     * page link. The app name comes from the label resource. Failures, including a label given as
     * a literal string with resource id 0, are logged and toasted instead of thrown.
     */
    public static void shareApp(Context context) {
        try {
            String appName = context.getString(context.getApplicationInfo().labelRes);

            String gotoText = "Play Store";
            String gotoURL = "https://play.google.com/store/apps/details?id=" + "com.example.clearview.gestures";

            if (!isPlayStoreInstall(context, "com.example.clearview.gestures")) {
                gotoText = "Amazon Appstore";
                gotoURL = "http://www.amazon.com/gp/mas/dl/android?p=" + "com.example.clearview.gestures";
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Try " + appName + ", a cool gesture launcher from " + gotoText + " -\n" + gotoURL);
            shareIntent = Intent.createChooser(shareIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            logException(context, e);
        }
    }

    /**
     * Removes the preference "GPAD" + gestureName. A null name does nothing, and apply writes to
     * disk in the background.
     */
    public static void clearGesturePreference(Context context, String gestureName) {
        if (gestureName != null) {
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                String gestureKey = "GPAD" + gestureName;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove(gestureKey);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 when the platform does
     * not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }

        return statusBarHeight;
    }

    /**
     * When gestures are enabled, get(i) is called on SwipeSpotsService.swipeActions for i from 1
     * to size(), matching ignoring case. Otherwise the saved corner preferences are checked.
     */
    public static boolean isActionEnabled(Context context, String content) {
        boolean enabled = false;
        // Null content returns false. appContext must be the ClearViewGestures application object,
        // since it is cast to that type to ask whether gestures are enabled.
        if (content != null) {
            // Check the loaded swipe spot actions, or the saved corner preferences otherwise
            if (((ClearViewGestures) appContext).isGesturesEnabled()) {
                enabled = false;
                // Iterate until enabled is set to true or until all swipeSpots checked
                for (int i=1; i<=SwipeSpotsService.swipeActions.size(); i++) {
                    String swipeAction = (String) SwipeSpotsService.swipeActions.get(i);
                    if (swipeAction != null && swipeAction.equalsIgnoreCase(content)) {
                        enabled = true;
                        break;
                    }
                }
            } else {
                enabled = isActionSetForAnyCorner(context, content);
            }
        }

        return enabled;
    }

    /**
     * Open the app page on Google Play.
     * Will try to open the Market App if it's installed on the device.
     * Will open the Google Play website link otherwise.
     */
    public static void openPlayStore(Context context, String packageName) {
        String url = "market://details?id=" + packageName;
        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Redirect to browser if Market app not installed
            url = "http://play.google.com/store/apps/details?id="
                    + packageName;
            uri = Uri.parse(url);
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            // Other errors are logged and toasted through appContext, not the passed context.
            logException(appContext, e);
        }
    }

    /**
     * Open the app page on Amazon Store.
     * Will try to open the Amazon store app if it's installed on the device.
     * Will open the Amazon website link otherwise.
     */
    public static void openAmazonStore(Context context, String packageName) {
        String url = "amzn://apps/android?p=" + packageName;
        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Redirect to browser if the store app is not installed
            url = "http://www.amazon.com/gp/mas/dl/android?p="
                    + packageName;
            uri = Uri.parse(url);
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            // Other errors are logged and toasted through appContext, not the passed context.
            logException(appContext, e);
        }
    }

    /**
     * Will determine whether the app was installed from the Play Store or a different store such as the Amazon App Store
     */
    public static boolean isPlayStoreInstall(Context context, String packageName) {
        String installStore = context.getPackageManager().getInstallerPackageName(packageName);

        // A null installer counts as a Play Store install;
        // an installer starting with com.amazon.venezia means the Amazon App Store

        boolean playStore;
        if (installStore == null) {
            playStore = true;
        } else if (installStore.startsWith("com.amazon.venezia")) {
            playStore = false;
        } else playStore = true;

        return playStore;
    }

    /**
     * The preference key is the corner name plus "Action", e.g. "LeftUpper" reads "LeftUpperAction".
     * The comparison ignores case.
     */
    private static boolean hasActionMatch(SharedPreferences sharedPrefs, String corner, String actionToMatch) {
        String cornerAction = sharedPrefs.getString(corner + "Action", null);
        return cornerAction != null && cornerAction.equalsIgnoreCase(actionToMatch);
    }

    /**
     * Checks whether any swipe corner's saved action matches the given action.
     *
     * @return true if any corner has the action assigned
     */
    private static boolean isActionSetForAnyCorner(Context context, String data) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Checks eight keys in a fixed order and stops at the first match: LeftUpper, LeftLower,
        // RightUpper, RightLower, BottomLeft, BottomRight, BottomLeftCorner and BottomRightCorner.
        // BottomLeft and BottomLeftCorner are separate preferences.
        boolean cornerFound = hasActionMatch(sharedPrefs, "LeftUpper", data);
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "LeftLower", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "RightUpper", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "RightLower", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "BottomLeft", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "BottomRight", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "BottomLeftCorner", data);
        }
        if (!cornerFound) {
            cornerFound = hasActionMatch(sharedPrefs, "BottomRightCorner", data);
        }

        return cornerFound;
    }
}
