package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

class GestureItemClickListener implements AdapterView.OnItemClickListener {
    final GestureBuilder builder;
    final Animation animation;

    GestureItemClickListener(GestureBuilder builder, Animation animation) {
        this.builder = builder;
        this.animation = animation;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // focusHandled blocks further clicks until something else clears it, so rapid taps launch
        // only one editor.
        if (!builder.focusHandled) {
            builder.focusHandled = true;
            // Disable new actions when an editing activity is running
            try {
                // Show a pressed effect to indicate the click is being received
                animation.setDuration(builder.getResources().getInteger(R.integer.lvClickTime));
                view.startAnimation(animation);

                // Launch the gesture editor
                builder.handler.postDelayed(new EditGestureRunnable(this, view), animation.getDuration());
            } catch (Exception ex) {
                // Log and/or display the exception
                AppUtils.logException(GestureBuilder.appContext, ex);
            }
        }
    }
}
