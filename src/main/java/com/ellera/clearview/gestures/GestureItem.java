package com.ellera.clearview.gestures;

import android.gesture.Gesture;

/**
 * The fields up to actionArg mirror the tab-separated entryName fields 0 to 4; actionText is
 * derived from them.
 */
class GestureItem {
    Gesture gesture;
    String prefix;
    String name;
    String actionLabel;
    String actionCode;
    String actionArg;
    String actionText;
    String entryName;

    /**
     * Rows are the same gesture when their gestures share an ID, as renameGesture matches them, so
     * a selection made before the screen was rebuilt still finds its row.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof GestureItem && ((GestureItem) other).gesture.getID() == gesture.getID();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(gesture.getID());
    }
}
