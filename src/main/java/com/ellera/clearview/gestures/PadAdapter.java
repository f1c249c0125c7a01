/*
 * Builds grid or list cells for pad entries and reuses inflated layouts through a PadViewHolder
 * kept in each view's tag. Cell size, colors, text size and label visibility are read from the pad
 * on every bind. The icon and built-in flag come from the ID-keyed caches that LoadPadTask fills.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for pad entries. Icons and built-in icon flags live in side caches keyed by gesture ID, and
 * LoadPadTask fills them before each entry is added.
 */
class PadAdapter extends ArrayAdapter<PadEntry>
{
    /**
     * Supplies the display settings read on each bind, such as useGridView, iconSize, labelColor
     * and the label flags.
     */
    final GesturesPad pad;
    /**
     * Keyed by Gesture.getID(). A lookup for an ID never put returns null, which leaves the cell's
     * image empty.
     */
    private final LongSparseArray<Drawable> iconCache = new LongSparseArray<Drawable>();
    private final LongSparseArray<Boolean> builtinIconFlags = new LongSparseArray<Boolean>();
    private final LayoutInflater inflater;

    public PadAdapter(GesturesPad gestPad, Context context)
    {
        super(context, 0);
        this.pad = gestPad;
        // The inflater is fetched once and reused for every new cell.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void putIcon(Long id, Drawable iconDrawable)
    {
        iconCache.put(id, iconDrawable);
    }

    public void putUsesBuiltinIcon(Long id, boolean usesBuiltinIcon)
    {
        builtinIconFlags.put(id, usesBuiltinIcon);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PadViewHolder holder;
        View itemLayout;

        // A new layout and holder are made only when no recycled view is offered. Otherwise the
        // tag's holder is reused.
        if (convertView == null)
        {
            // The layout is chosen at inflate time, so a recycled view keeps whichever layout it
            // was first inflated with.
            if (pad.useGridView)
                itemLayout = inflater.inflate(R.layout.pad_gridview_item, parent, false);
            else
                itemLayout = inflater.inflate(R.layout.pad_listview_item, parent, false);

            holder = new PadViewHolder();
            holder.icon = (ImageView) itemLayout.findViewById(R.id.padItemIcon);
            // Sizing is written straight into the inflated layout params before the first layout
            // pass.
            holder.icon.getLayoutParams().height = pad.iconSize;
            holder.icon.getLayoutParams().width = pad.iconSize;
            holder.label = (TextView) itemLayout.findViewById(R.id.padItemLabel);
            holder.label.setTextColor(pad.labelColor);

            if (pad.useGridView)
            {
                // setTextSize treats iconSpacing as scaled pixels, for both text views.
                holder.label.setTextSize(pad.iconSpacing);
                // iconLabel is looked up only for grid cells. List cells leave it null, and every
                // later use sits inside a useGridView check.
                holder.iconLabel = (TextView) itemLayout.findViewById(R.id.iconLabel);
                holder.iconLabel.setTextSize(pad.iconSpacing);
                holder.iconLabel.setTextColor(pad.labelColor);
            }
            itemLayout.setTag(holder);
        }
        else
        {
            itemLayout = convertView;
            holder = (PadViewHolder) itemLayout.getTag();
        }

        PadEntry entry = getItem(position);
        boolean usesBuiltinIcon;
        String subtitle;

        holder.icon.setImageDrawable(iconCache.get(entry.gesture.getID()));
        // The label's tag holds the entry name, which PadItemClickListener reads to know which
        // entry was tapped.
        holder.label.setTag(entry.entryName);

        // action type 1 subtitles carry a prefix that is not shown
        if (Integer.parseInt(entry.actionType) == 1)
        {
            subtitle = AppUtils.stripShortcutPrefix(pad.context, entry.subtitle);
        }
        else
        {
            subtitle = entry.subtitle;
        }

        if (pad.useGridView)
        {
            // The text under the icon is shown only when the main label is off, icon labels are on
            // and the icon is a built-in one.
            if (!pad.showLabel && pad.showIconLabel)
            {
                // Unboxes the cached flag, so every entry needs a putUsesBuiltinIcon call before it is
                // bound.
                usesBuiltinIcon = builtinIconFlags.get(entry.gesture.getID());

                if (usesBuiltinIcon)
                {
                    holder.iconLabel.setText(subtitle);
                    holder.iconLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.iconLabel.setVisibility(View.GONE);
                }
            }
            else
                holder.iconLabel.setVisibility(View.GONE);
        }

        // A shown label uses the title or the possibly stripped subtitle, the same key
        // GestureEntryComparator sorts by.
        if (pad.showLabel)
        {
            holder.label.setVisibility(View.VISIBLE);

            if (pad.showGestureName)
                holder.label.setText(entry.title);
            else
                holder.label.setText(subtitle);
        }
        else
        {
            holder.label.setVisibility(View.GONE);

            // With labels hidden, the grid's columns are narrowed to the no-label width on every
            // bind.
            if (pad.useGridView)
                ((GridView) pad.gesturesView).setColumnWidth((int) pad.getResources().getDimension(R.dimen.gesturePadColumnNoLabel));
        }

        return itemLayout;
    }
}
