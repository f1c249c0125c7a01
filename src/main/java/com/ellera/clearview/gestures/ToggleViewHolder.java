/*
 * Caches one toggle row's name, description and icon views, with a link to the adapter that
 * created it.
 */
package com.ellera.clearview.gestures;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View info holder.
 */
class ToggleViewHolder
{
    final ToggleListAdapter adapter;
    TextView nameView, descriptionView;
    ImageView icon;

    ToggleViewHolder(ToggleListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
