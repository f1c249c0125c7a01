/*
 * Fixtures for the tests. resetGestures clears gesture state between tests and is called by
 * freshApp. stroke builds the one-stroke shapes that line and ell return, and addGesture saves
 * such shapes into the app's gesture file. installLicenceKey makes the licence check pass.
 */
package com.ellera.clearview.gestures;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;

import java.util.ArrayList;

/** Shared set-up of the tests: a clean gesture library and backups, strokes, the licence key. */
final class TestSupport {

    private TestSupport() {
    }

    /** Forgets the cached library file of an earlier test and deletes both backups. */
    static void resetGestures() {
        AppUtils.resetGestureFile();
        AppUtils.setNeedsReload(true);
        AppUtils.setGesturesDirty(false);
        AppUtils.userBackupFile.delete();
        AppUtils.autoBackupFile.delete();
    }

    /** A one-stroke gesture through the given x,y pairs, 10 ms apart. */
    static Gesture stroke(float... xy) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        // The floats are read as x,y pairs and a trailing odd value is dropped. The timestamp i *
        // 5 gives 0, 10 and 20 ms for i = 0, 2 and 4.
        for (int i = 0; i + 1 < xy.length; i += 2) {
            points.add(new GesturePoint(xy[i], xy[i + 1], i * 5L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** A straight horizontal line, left to right. */
    static Gesture line() {
        // Seven points along y = 100 with x from 0 to 300, timed 0 to 60 ms.
        return stroke(0, 100, 50, 100, 100, 100, 150, 100, 200, 100, 250, 100, 300, 100);
    }

    /** An L: down, then right. */
    static Gesture ell() {
        // Nine points: five going down x = 0 to y = 300, then four more to the right, ending at x
        // = 300; the corner point is counted once.
        return stroke(0, 0, 0, 75, 0, 150, 0, 225, 0, 300, 75, 300, 150, 300, 225, 300, 300, 300);
    }

    /** Saves an entry "id\tname\tlabel\ttype\tpayload" with three samples, as the editor does. */
    static void addGesture(Context context, String entry, Gesture gesture) {
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(context));
        // Loads the existing file first, so that save keeps the entries added earlier in the same
        // test.
        library.load();
        for (int i = 0; i < 3; i++) {
            // The same gesture object is added three times under one entry name.
            library.addGesture(entry, gesture);
        }
        library.save();
        // The file changed outside the app's own code, so a reload is flagged, as resetGestures
        // also does.
        AppUtils.setNeedsReload(true);
    }

    /**
     * Installs the pro key package with this app's signature, which AppUtils.isLicensed checks.
     * Only tests call this.
     */
    static void installLicenceKey(Context context) {
        // The app's package and the key package are given this same single signature.
        Signature signature = new Signature("0123456789abcdef");
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {signature};
        PackageInfo key = new PackageInfo();
        key.packageName = "com.example.clearview.gesturespro";
        key.signatures = new Signature[] {signature};
        shadowOf(context.getPackageManager()).installPackage(key);
    }
}
