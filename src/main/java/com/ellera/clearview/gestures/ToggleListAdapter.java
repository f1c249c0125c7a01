/*
 * Binds ToggleItem entries to rows of the toggles layout, showing each toggle's name, description
 * and icon. Rows are recycled through ToggleViewHolder tags, and every icon is tinted with the
 * primary color of the current app theme.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

//A custom adapter to display UX-relevant data for available toggles
public class ToggleListAdapter extends ArrayAdapter
{
    final Context context;

    //Constructs a new ToggleListAdapter
    public ToggleListAdapter(final Context context, final int resource, final List toggleList)
    {
        super(context, resource, toggleList);
        this.context = context;
    }

    //Builds the row view for a toggle
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        //Get the toggle for this row
        final ToggleItem toggle = (ToggleItem) getItem(position);

        ToggleViewHolder wrapper;

        //Inflate the view on the first pass
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                                                                                        .LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_toggles, parent, false);

            wrapper = new ToggleViewHolder(this);
            wrapper.nameView = (TextView) convertView.findViewById(R.id.toggle_name);
            wrapper.icon = (ImageView) convertView.findViewById(R.id.toggle_icon);
            wrapper.descriptionView = (TextView) convertView.findViewById(R.id.toggle_desc);

            // The holder is stored as the view tag so that a recycled convertView can skip
            // findViewById.
            convertView.setTag(wrapper);
        }
        else
        {
            //Reuse the existing view holder
            wrapper = (ToggleViewHolder) convertView.getTag();
        }

        final Resources resources = getContext().getResources();
        // The color resource is found by name from the theme plus Primary, so a theme named Dark
        // looks up DarkPrimary. It is resolved again on every call.
        final int color = resources.getColor(AppUtils.getColorResId(getContext(), ClearViewGestures
                .getAppTheme() + "Primary"));

        //Update name
        wrapper.nameView.setText(toggle.getName());

        // A tinted bitmap is built on every bind, even for recycled rows.
        Bitmap tintedIcon = AppUtils.tintedBitmap(context, toggle.getIcon(), color);

        wrapper.icon.setImageBitmap(tintedIcon);

        //Update description
        wrapper.descriptionView.setText(toggle.getDescription());

        return convertView;
    }
}
