/*
 * Handles a tap on a pad item. It reads the entry name from the label tag that PadAdapter set and
 * plays the click animation with a duration from resources. It then posts a PadItemLaunchRunnable
 * on the pad's handler, delayed by that same duration, so the action starts after the animation.
 * Any exception along the way is logged rather than thrown.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

class PadItemClickListener implements AdapterView.OnItemClickListener
{
    final GesturesPad pad;
    final Animation animation;

    PadItemClickListener(GesturesPad gestPad, Animation clickAnim)
    {
        this.pad = gestPad;
        this.animation = clickAnim;
    }

    @Override
    public void onItemClick(AdapterView view, View itemLayout, int pos, long itemId)
    {
        PadViewHolder holder = (PadViewHolder) itemLayout.getTag();
        String entryName = (String) holder.label.getTag();

        try
        {
            animation.setDuration(pad.getResources().getInteger(R.integer.lvClickTime));
            itemLayout.startAnimation(animation);
            pad.handler.postDelayed(new PadItemLaunchRunnable(this, entryName), animation.getDuration());
        }
        catch (Exception e)
        {
            AppUtils.logException(pad.context, e);
        }
    }
}
