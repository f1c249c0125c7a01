package com.ellera.clearview.gestures;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Toggles the flash as a torch. A camera already held by the application means the torch is on, so
 * the next intent turns it off. Intents are handled one at a time on a worker thread.
 */
public class TorchService extends IntentService {
    /*
     * Toggles the camera flash as a torch, showing a notification
     * while the torch is on.
     */

    final private Handler handler = new Handler();

    // drop any toast still queued on the handler
    @Override
    public void onDestroy() {
         super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public TorchService() {
        super("TorchService");
    }

    /**
     * Static, and kept in step with the camera stored on the application object.
     */
    static Camera camera = null;

    @Override
    protected void onHandleIntent(Intent intent) {
        // determine in advance whether these toasts might need to be displayed or not...
        boolean suppressToasts = false;
        if (intent.getExtras() != null) {
            suppressToasts = intent.getExtras().getBoolean("com.ellera.clearview.gestures.hideToast", false);
        }
        // text of the toast shown at the end, if any
        String resultToast = null;

        PackageManager pm = getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // no camera? no flash either? bail out...
            Log.e("TorchService", getString(R.string.noHardwareCameraError));
        } else {
            try {
                // take the camera held by the application, or open one...
                camera = ((ClearViewGestures) getApplication()).getCamera();
                boolean justStarted = false;
                if (camera == null) {
                    // Opening the camera here is what makes this call switch the torch on.
                    camera = Camera.open();
                    justStarted = true;
                    ((ClearViewGestures) getApplication()).setCamera(camera);
                }

                // ...and if anything goes wrong, catch it below :)
                Camera.Parameters cameraParams = camera.getParameters();

                // check for flash presence...
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    // no flash? let the camera go and bail out...
                    Log.e("TorchService", getString(R.string.noHardwareFlashError));
                    camera.release();
                    camera = null;
                    ((ClearViewGestures) getApplication()).setCamera(null);
                } else {
                    // turn the torch ON (with a notification) if the camera was just opened,
                    // otherwise turn it OFF and release the camera
                    if (justStarted) {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParams);
                        camera.startPreview();
                        resultToast = getString(R.string.togglesTorchOn);

                        // The notification sends this service another intent with the same toast
                        // setting, which switches the torch off while the camera is held.
                        Intent torchOffIntent = new Intent(this, TorchService.class);
                        torchOffIntent.putExtra("com.ellera.clearview.gestures.hideToast", suppressToasts);

                        AppUtils.showNotification(
                                this,
                                true,
                                R.drawable.ic_statusbar_torch,
                                getString(R.string.togglesTorchNotifyTitle),
                                getString(R.string.togglesTorchNotifyMsg),
                                null,
                                torchOffIntent,
                                2626
                        );
                    } else {  // flash off, stop camera stream and then close it...
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        camera.stopPreview();
                        // Released only after the preview has stopped. Both references are cleared
                        // so the next intent opens the camera again.
                        camera.release();
                        camera = null;
                        ((ClearViewGestures) getApplication()).setCamera(null);
                        resultToast = getString(R.string.togglesTorchOff);

                        ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(2626);

                    }
                    if (!suppressToasts) {
                        handler.post(new MessageRunnable(this, resultToast));
                    }
                }
            } catch (Exception exception) {
                // release the camera if anything went wrong
                if (camera != null) {
                    // Any failure frees the camera and clears the application's reference, so the
                    // next intent starts from off.
                    camera.release();
                    camera = null;
                    ((ClearViewGestures) getApplication()).setCamera(null);
                }
                Log.e("TorchService", String.valueOf(exception.getMessage()));
            }
        }
    }
}
