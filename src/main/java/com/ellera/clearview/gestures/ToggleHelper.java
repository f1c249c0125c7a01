/*
 * Static helpers that each read one device setting, move it to its next state and report the
 * result through AppUtils.showToast. Bluetooth, Wi-Fi and rotation flip between two states, the
 * ringer cycles through three, and the screen timeout steps through screenTimeouts. All but the
 * timeout report through showState, which shows a fixed message. The class holds no state and has
 * only a private constructor.
 */
package com.ellera.clearview.gestures;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Flips the device settings behind the toggles, in the order of AppUtils' toggle labels and icons
 * (0 Bluetooth, 1 ringer, 2 auto-rotation, 3 screen timeout, 5 Wi-Fi; 4, the torch, is
 * TorchService). Each one shows a toast with the new state unless hideToast is set.
 */
final class ToggleHelper
{
    /** Screen timeouts in ms that toggleScreenTimeout steps through. */
    static final int[] screenTimeouts = {15000, 30000, 60000, 120000, 300000, 600000};

    private ToggleHelper()
    {
    }

    static void toggleBluetooth(Context context, boolean hideToast)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter.
        if (adapter == null)
            return;
        // The new state is worked out from the current one. enable and disable only start the
        // change, so the toast reports the requested state.
        boolean enable = !adapter.isEnabled();
        if (enable)
            adapter.enable();
        else
            adapter.disable();
        showState(context, hideToast, enable ? R.string.togglesBluetoothOn : R.string.togglesBluetoothOff);
    }

    /** Steps the ringer from sound to vibrate to silent and back to sound. */
    static void toggleSound(Context context, boolean hideToast)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode;
        int message;
        switch (audio.getRingerMode())
        {
            case AudioManager.RINGER_MODE_NORMAL:
                mode = AudioManager.RINGER_MODE_VIBRATE;
                message = R.string.togglesRingerVibrate;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                mode = AudioManager.RINGER_MODE_SILENT;
                message = R.string.togglesRingerSilent;
                break;
            // Silent, and any mode not listed above, both go back to normal.
            default:
                mode = AudioManager.RINGER_MODE_NORMAL;
                message = R.string.togglesRingerNormal;
                break;
        }
        audio.setRingerMode(mode);
        showState(context, hideToast, message);
    }

    static void toggleRotation(Context context, boolean hideToast)
    {
        // A missing setting reads as 0, which is off, so the first toggle turns rotation on.
        boolean enable = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
        showState(context, hideToast, enable ? R.string.togglesRotationOn : R.string.togglesRotationOff);
    }

    /** Sets the next longer screen timeout of screenTimeouts, after the longest the shortest. */
    static void toggleScreenTimeout(Context context, boolean hideToast)
    {
        int current = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, screenTimeouts[0]);
        // This relies on screenTimeouts being in ascending order, and the first larger entry wins.
        // For example, 30000 gives 60000, and an unlisted 45000 also gives 60000. A value of
        // 600000 or more finds no larger entry and falls back to 15000, as does a missing setting
        // read as 15000.
        int next = screenTimeouts[0];
        for (int timeout : screenTimeouts)
        {
            if (timeout > current)
            {
                next = timeout;
                break;
            }
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, next);
        // The message takes seconds, so 60000 ms is shown as 60.
        if (!hideToast)
            AppUtils.showToast(context, context.getString(R.string.togglesTimeoutSet, next / 1000), false);
    }

    static void toggleWifi(Context context, boolean hideToast)
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean enable = !wifi.isWifiEnabled();
        wifi.setWifiEnabled(enable);
        showState(context, hideToast, enable ? R.string.togglesWifiOn : R.string.togglesWifiOff);
    }

    private static void showState(Context context, boolean hideToast, int message)
    {
        if (!hideToast)
            AppUtils.showToast(context, context.getString(message), false);
    }
}
