/*
 * Plain holder for one pad item: the fields split from a gesture entry name, plus its gesture and
 * action summary.
 */
package com.ellera.clearview.gestures;

import android.gesture.Gesture;

class PadEntry
{
    String id;
    String title;
    String subtitle;
    String entryName;
    String summary;
    Gesture gesture;
    String actionType;
    String actionData;
}
