package com.ellera.clearview.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

/**
 * Rows come from GestureItem objects. Thumbnails are kept by gesture ID and filled by
 * GestureLoadTask before each item is published.
 */
class GestureAdapter extends ArrayAdapter {
    final GestureBuilder builder;
    /**
     * Position of the row bound most recently; -1 until getView first runs. The next position is
     * compared with it to pick an animation direction.
     */
    private int lastBoundPosition = -1;
    private final LongSparseArray thumbnails = new LongSparseArray();
    private final LayoutInflater inflater;

    public GestureAdapter(GestureBuilder builder, Context context) {
        super(context, 0);
        this.builder = builder;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void addThumbnail(Long id, Bitmap thumbnail) {
        thumbnails.put(id, new BitmapDrawable(builder.getResources(), thumbnail));
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they change when the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        boolean animate = true;
        int animationResource = R.anim.push_up_in;
        final int lvAnimationDuration = builder.getResources().getInteger(R.integer.lvAnimateTime);
        GestureViewHolder gestureHolder;

        // The layout is chosen only on inflation; recycled views keep the layout they were built
        // with.
        if (row == null) {
            // Build the list item
            if (builder.gridMode && !builder.landscape) {
                row = inflater.inflate(R.layout.gestures_item_grid, parent, false);
            } else {
                row = inflater.inflate(R.layout.gestures_item, parent, false);
            }
            gestureHolder = new GestureViewHolder();
            gestureHolder.nameView = row.findViewById(R.id.txtGesture);
            gestureHolder.actionView = row.findViewById(R.id.txtGestureAction);
            gestureHolder.thumbnail = row.findViewById(R.id.imgGesture);
            row.setTag(gestureHolder);
        } else {
            gestureHolder = (GestureViewHolder)row.getTag();
        }

        // Retrieve the item at the position
        final GestureItem gestureItem = (GestureItem)getItem(position);

        // Apply the border to the thumbnails
        gestureHolder.thumbnail.setBackground(AppUtils.buildThemedDrawable(GestureBuilder.appContext, R.drawable.shape_border, null, "TRANSPARENT", "Primary", 1));

        // Update the view
        gestureHolder.thumbnail.setImageDrawable((Drawable)thumbnails.get(gestureItem.gesture.getID()));
        // nameView's tag holds the GestureItem read by the item click listeners.
        gestureHolder.nameView.setTag(gestureItem);
        gestureHolder.nameView.setText(gestureItem.name);
        gestureHolder.actionView.setTag(gestureItem.actionLabel);
        gestureHolder.actionView.setText(gestureItem.actionText);

        // Push slightly different animations depending on the situation
        if (builder.suppressReload) {
            // Check if the item is the last displayed item
            if (position == lastBoundPosition) {
                // Rebinding the same row returns without animating and leaves lastBoundPosition
                // unchanged.
                return row;
            } else {
                if (builder.gridMode) {
                    if (builder.scrollDirection == 1) { // up
                        animate = true;
                        animationResource = R.anim.push_up_in;
                    } else if (builder.scrollDirection == 2) { // down
                        animate = true;
                        animationResource = R.anim.push_down_in;
                    } else {
                        animate = false;
                        animationResource = -1;
                    }
                    // Items already on screen in the scroll direction do not animate
                    if ((builder.scrollDirection == 1) && (builder.gridView.getLastVisiblePosition() > position)) {
                        animate = false;
                    } else if ((builder.scrollDirection == 2) && (builder.gridView.getFirstVisiblePosition() < position)) {
                        animate = false;
                    }
                } else {
                    animationResource = -1;
                    animate = true;
                }
            }

            // Example: with lastBoundPosition 10, position 11 pushes up and position 9 pushes down.
            if (animate && animationResource == -1) {
                // Animate onto the screen with the transition depending on scroll direction
                if (position > lastBoundPosition) {
                    animationResource = R.anim.push_up_in;
                } else {
                    animationResource = R.anim.push_down_in;
                }
            }
        }

        // New row - start the animation
        if (animate) {
            // Load the animation for the row; a row that does not animate has no resource (-1).
            final Animation listAnimation = AnimationUtils.loadAnimation(GestureBuilder.appContext, animationResource);
            listAnimation.setDuration(lvAnimationDuration);
            // Each row animation marks the grid as having transient state for its duration.
            listAnimation.setAnimationListener(new AdapterAnimationListener(this));
            // Without suppressReload, every bound row animates with push_up_in.
            row.startAnimation(listAnimation);
        }

        // Save the position of the last displayed item in the list
        lastBoundPosition = position;

        // Return the completed row
        return row;
    }
}
