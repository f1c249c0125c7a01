/*
 * Caches a pad cell's views. iconLabel stays null for list-style cells.
 */
package com.ellera.clearview.gestures;

import android.widget.ImageView;
import android.widget.TextView;

class PadViewHolder
{
    ImageView icon;
    TextView label;
    TextView iconLabel;
}
