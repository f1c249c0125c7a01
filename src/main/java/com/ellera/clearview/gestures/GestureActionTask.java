/*
 * Runs one configured gesture action, choosing the behaviour from actionType and then using either
 * a built-in action numbered by actionId or the free-form data string. Types 0 to 2 use actionId
 * when it is above zero and hand it to AppUtils; at zero or below they fall back to data, as types
 * 3 to 6 always do. Most branches catch and log exceptions through AppUtils.logException, and
 * failures a user should notice are shown as toasts.
 */
package com.ellera.clearview.gestures;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

final class GestureActionTask implements Runnable
{
    /**
     * actionType picks the branch: 0 app, 1 shortcut, 2 call, 3 message, 4 toggle, 5 task, 6 URL.
     * For types 0 to 2, an actionId above zero selects a built-in action.
     */
    final int actionType, actionId;
    final Context context;
    final String data;
    /**
     * Passed on to the toggle helpers and to the torch service so they can suppress their own
     * toast.
     */
    final boolean hideToast;

    GestureActionTask(int actionType, int actionId, Context context, String data, boolean hideToast)
    {
        this.actionType = actionType;
        this.actionId = actionId;
        this.context = context;
        this.data = data;
        this.hideToast = hideToast;
    }

    @Override
    public void run()
    {
        switch (actionType)
        {
            //Launch an app
            case 0:
                try
                {
                    // For example, actionId 3 goes to performSystemGesture, while 0 means data
                    // holds a package name to launch.
                    if (actionId > 0)
                    {
                        // Uses the application context from AppUtils, not the context passed
                        // in.
                        AppUtils.performSystemGesture(AppUtils.appContext, actionId);
                    }
                    else
                    {
                        // Returns null when the package is not installed or has no launchable
                        // activity, and the null check turns that into a toast.
                        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(data);

                        if (intent != null)
                        {
                            // Android requires NEW_TASK when an activity is started from a context
                            // that is not an Activity; the other branches add it for the same
                            // reason.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        else
                        {
                            AppUtils.showToast(context, context.getString(R.string.errNoActivityFound), true);
                        }
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            //Launch a shortcut
            case 1:
                if (actionId > 0)
                {
                    // When actionId is zero or below, data is treated as a serialized intent URI
                    // instead.
                    AppUtils.launchSettingsPage(AppUtils.appContext, actionId);
                }
                else
                {
                    try
                    {
                        // parseUri throws URISyntaxException on malformed data, which lands in the
                        // general catch. A valid intent with no matching activity shows the
                        // not-found toast instead.
                        context.startActivity(Intent.parseUri(data, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        AppUtils.showToast(context, context.getString(R.string.errNoActivityFound),
                                              true);
                    }
                    catch (Exception e)
                    {
                        AppUtils.logException(context, e);
                    }
                }
                break;

            //Call a phone number
            case 2:
                try
                {
                    if (actionId > 0)
                    {
                        AppUtils.launchCallAction(context, actionId);
                    }
                    else
                    {
                        // ACTION_CALL dials straight away and needs the CALL_PHONE permission;
                        // without it Android throws SecurityException, which is logged. A data
                        // value of 123 becomes tel:123.
                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data)).addFlags
                                (Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            //Launch the messaging app
            case 3:
                try
                {
                    // data is appended after the sms: scheme, so it should hold the recipient
                    // address.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + data))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            //Toggles
            case 4:
                try
                {
                    // data holds the toggle index as text; a value that does not parse as an int
                    // throws NumberFormatException, which is logged. Indices 0 to 5 map to
                    // handlers, and -1 or any other value shows the no-handler toast.
                    switch (Integer.parseInt(data))
                    {
                        //1st toggle
                        case 0:
                            ToggleHelper.toggleBluetooth(context, hideToast);
                            break;

                        //2nd toggle
                        case 1:
                            ToggleHelper.toggleSound(context, hideToast);
                            break;

                        //3rd toggle
                        case 2:
                            ToggleHelper.toggleRotation(context, hideToast);
                            break;

                        //4th toggle
                        case 3:
                            ToggleHelper.toggleScreenTimeout(context, hideToast);
                            break;

                        //5th toggle
                        case 5:
                            ToggleHelper.toggleWifi(context, hideToast);
                            break;

                        //Flashlight torch
                        case 4:
                            // The torch runs in TorchService rather than through a helper call,
                            // with hideToast carried as an extra under the package-qualified key.
                            final Intent intent = new Intent(context, TorchService.class);
                            intent.putExtra("com.ellera.clearview.gestures.hideToast", hideToast);

                            context.startService(intent);
                            break;

                        default:
                            AppUtils.showToast(context, context.getString(R.string.togglesNoHandler),
                                             true);
                            break;

                        //No selected toggle
                        case -1:
                            AppUtils.showToast(context, context.getString(R.string.togglesNoHandler),
                                             true);
                            break;
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            //Run a Tasker task
            case 5:
                try
                {
                    // When the status check fails, this branch does nothing further and shows no
                    // toast.
                    if (AppUtils.checkTaskerStatus(context))
                    {
                        boolean foundMatch = false;

                        // Queries the task provider for all tasks and scans the name column for a
                        // case-insensitive match with data. A null cursor leaves foundMatch false,
                        // so the not-found toast is shown.
                        Cursor cursor = context.getContentResolver().query(
                                Uri.parse("content://net.dinglisch.android.tasker/tasks"),
                                null, null, null, null);

                        if (cursor != null)
                        {
                            final int nameCol = cursor.getColumnIndex("name");

                            while (cursor.moveToNext())
                            {
                                if (cursor.getString(nameCol).equalsIgnoreCase(data))
                                {
                                    foundMatch = true;
                                    break;
                                }
                            }

                            cursor.close();
                        }

                        if (foundMatch)
                        {
                            // TaskerChecker is built from the task name and passed to
                            // sendBroadcast, so it is an Intent.
                            context.sendBroadcast(new TaskerChecker(data));
                        }
                        else
                        {
                            AppUtils.showToast(context, context.getString(R.string.taskerNoTaskFound, data),
                                             true);
                        }
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            //Open a URL
            case 6:
                try
                {
                    // Uri.parse does little validation, so a string that no app can handle fails
                    // at startActivity, and the exception is logged.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e)
                {
                    AppUtils.logException(context, e);
                }
                break;

            // Any actionType outside 0 to 6 shows the no-handler toast.
            default:
                AppUtils.showToast(context, context.getString(R.string.noGestureHandler),
                                 true);
                break;
        }
    }
}
