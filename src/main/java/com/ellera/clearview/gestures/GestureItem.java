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
    String actionId;
    String actionCode;
    String actionArg;
    String actionText;
    String entryName;
}
