/*
 * Caches one row's name, action and thumbnail views; it is stored as the row's tag so recycled
 * rows skip the lookups.
 */
package com.ellera.clearview.gestures;

import android.widget.ImageView;
import android.widget.TextView;

class GestureViewHolder {
    TextView nameView;
    TextView actionView;
    ImageView thumbnail;
}
