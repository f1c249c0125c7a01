/*
 * Carries out one gesture action on the gestures screen. The action type comes from
 * activity.actionData[3] and its argument from actionData[4]. The actions are opening an app,
 * starting a parsed intent, calling, opening a message, toggling a setting, firing a Tasker task
 * or viewing a URI. When a launch fails, or an action opens no new screen, the screen's views are
 * animated back in and viewsVisible is set to true together with them. Exceptions thrown inside a
 * case are caught and logged through AppUtils.logException. actionData must therefore be filled
 * before this runnable runs.
 */
package com.ellera.clearview.gestures;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/**
 * Runs the action stored in activity.actionData for a matched gesture. For types 0, 1 and 2, a
 * positive builtInActionId selects a built-in system action instead of actionData[4].
 */
class GestureActionRunnable implements Runnable
{
    /**
     * The gestures screen that supplies the action fields, the context, the toast and log target
     * and the view animation helpers for every case.
     */
    final GesturesActivity activity;
    final int builtInActionId;

    /**
     * systemGestureValue is stored as builtInActionId; only values above zero take the AppUtils system
     * paths.
     */
    GestureActionRunnable(GesturesActivity act, int systemGestureValue)
    {
        this.activity = act;
        this.builtInActionId = systemGestureValue;
    }

    @Override
    public void run()
    {
        // actionData[3] holds the action type, actionData[4] its argument
        switch (Integer.parseInt(activity.actionData[3]))
        {
            case 0: // launch an app package
                try
                {
                    // A positive id replaces the package launch with the built-in gesture, and a
                    // false result brings the hidden views back instead of showing a toast.
                    if (builtInActionId > 0)
                    {
                        if (!AppUtils.performSystemGesture(activity.context, builtInActionId))
                        {
                            activity.animateViews(View.VISIBLE, true);
                            activity.viewsVisible = true;
                        }
                    }
                    else
                    {
                        // getLaunchIntentForPackage returns null when the package is missing or
                        // has no launcher activity, which leads to the error toast below.
                        Intent openApp = activity.getPackageManager().getLaunchIntentForPackage(activity.actionData[4]);
                        if (openApp != null)
                        {
                            activity.startActivity(openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        else
                        {
                            activity.animateViews(View.VISIBLE, true);
                            activity.viewsVisible = true;
                            AppUtils.showToast(activity.context, activity.getString(R.string.errNoActivityFound), true);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Other failures are only logged, so the views stay hidden.
                    AppUtils.logException(activity.context, e);
                }
            break;

            case 1: // start an intent given as URI
                if (builtInActionId > 0)
                {
                    // A false result from the settings page launcher restores the views, and no
                    // toast is shown for it.
                    if (!AppUtils.launchSettingsPage(activity.context, builtInActionId))
                    {
                        activity.animateViews(View.VISIBLE, true);
                        activity.viewsVisible = true;
                    }
                }
                else
                {
                    try
                    {
                        // A malformed URI string throws URISyntaxException and is only logged by
                        // the generic catch. An intent that no app can handle instead reaches the
                        // ActivityNotFoundException branch, which restores the views and toasts.
                        Intent intent = Intent.parseUri(activity.actionData[4], 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    catch (ActivityNotFoundException activityNotFoundException)
                    {
                        activity.animateViews(View.VISIBLE, true);
                        activity.viewsVisible = true;
                        AppUtils.showToast(activity.context, activity.getString(R.string.errNoActivityFound), true);
                    }
                    catch (Exception e)
                    {
                        AppUtils.logException(activity.context, e);
                    }
                }
            break;

            case 2: // phone call
                try
                {
                    if (builtInActionId > 0)
                    {
                        // As in the other built-in branches, a false result restores the views.
                        if (!AppUtils.launchCallAction(activity.context, builtInActionId))
                        {
                            activity.animateViews(View.VISIBLE, true);
                            activity.viewsVisible = true;
                        }
                    }
                    else
                    {
                        // ACTION_CALL dials the raw stored number at once and needs the CALL_PHONE
                        // permission. Without it the SecurityException is caught below and logged.
                        activity.startActivity(new Intent(Intent.ACTION_CALL,
                                            Uri.parse("tel:" + activity.actionData[4]))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(activity.context, e);
                }
            break;

            case 3: // text message
                try
                {
                    // Type 3 ignores builtInActionId and always opens a message to the number in
                    // actionData[4].
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("sms:" + activity.actionData[4]))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e)
                {
                    AppUtils.logException(activity.context, e);
                }
            break;

            case 4: // toggle a setting
                try
                {
                    // actionData[4] holds the toggle index here. Indexes 0 to 5 pick a toggle,
                    // while -1 and any other value show the no-handler toast.
                    switch (Integer.parseInt(activity.actionData[4]))
                    {
                        case -1:
                            AppUtils.showToast(activity.context, activity.getString(R.string.togglesNoHandler), true);
                            break;

                        case 0:
                            ToggleHelper.toggleBluetooth(activity.context, activity.hideTogglesToasts);
                            break;

                        case 1:
                            ToggleHelper.toggleSound(activity.context, activity.hideTogglesToasts);
                            break;

                        case 2:
                            ToggleHelper.toggleRotation(activity.context, activity.hideTogglesToasts);
                            break;

                        case 3:
                            ToggleHelper.toggleScreenTimeout(activity.context, activity.hideTogglesToasts);
                            break;

                        case 4:
                            // The torch goes through TorchService rather than ToggleHelper, and
                            // the hide-toast preference travels as an intent extra.
                            Intent intent = new Intent(activity, TorchService.class);
                            intent.putExtra("com.ellera.clearview.gestures.hideToast", activity.hideTogglesToasts);
                            activity.startService(intent);
                            break;

                        case 5:
                            ToggleHelper.toggleWifi(activity.context, activity.hideTogglesToasts);
                            break;

                        default:
                            AppUtils.showToast(activity.context, activity.getString(R.string.togglesNoHandler), true);
                            break;
                    }
                    // A toggle opens no new screen, so the views are restored after every toggle
                    // case, including the no-handler ones.
                    activity.animateViews(View.VISIBLE, true);
                    activity.viewsVisible = true;
                }
                catch (Exception e)
                {
                    AppUtils.logException(activity.context, e);
                }
            break;

            case 5: // Tasker task
                try
                {
                    // When checkTaskerStatus returns false, this case does nothing at all, and the
                    // views stay hidden.
                    if (AppUtils.checkTaskerStatus(activity.context))
                    {
                        boolean taskFound = false;
                        // The query asks Tasker's content provider for every task, with no
                        // projection, selection or sort.
                        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://net.dinglisch.android.tasker/tasks"), null, null, null, null);

                        if (cursor != null)
                        {
                            int nameCol = cursor.getColumnIndex("name");

                            // The scan stops at the first task whose name equals actionData[4]
                            // ignoring case. For example, a stored "wifi off" matches a task named
                            // "WiFi Off".
                            while (cursor.moveToNext())
                            {
                                if (cursor.getString(nameCol).equalsIgnoreCase(activity.actionData[4]))
                                {
                                    taskFound = true;
                                    break;
                                }
                            }
                            // The cursor is closed after the scan whether or not a match was
                            // found.
                            cursor.close();
                        }

                        if (taskFound)
                        {
                            // sendBroadcast takes an Intent, so TaskerChecker is an Intent built
                            // from the stored task name.
                            activity.sendBroadcast(new TaskerChecker(activity.actionData[4]));
                        }
                        else
                        {
                            // The missing task's name is formatted into the toast text.
                            AppUtils.showToast(activity.context, activity.getString(R.string.taskerNoTaskFound, activity.actionData[4]), true);
                        }
                        activity.animateViews(View.VISIBLE, true);
                        activity.viewsVisible = true;
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(activity.context, e);
                }
            break;

            case 6: // open a URL
                try
                {
                    // Type 6 ignores builtInActionId and hands actionData[4] to any app that can view it.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(activity.actionData[4]))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e)
                {
                    AppUtils.logException(activity.context, e);
                }
            break;

            default:
                AppUtils.showToast(activity.context, activity.getString(R.string.noGestureHandler), true);
            break;
        }
    }
}
