/*
 * Handles a tap on the picker circle in the colour grid dialog. It plays the press animation and
 * posts ShowColorPickerRunnable on the dialog's handler after animateTime; onDismiss removes that
 * post if it is still pending. positiveId and negativeId are only stored here.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.AnimationUtils;

class ColorPickerClickListener implements View.OnClickListener{

    final ColorGridDialogFragment dialog;
    final int positiveId;
    final int negativeId;
    final int animateTime;
    
    ColorPickerClickListener(final ColorGridDialogFragment dialog, int positiveId, int negativeId, int animateTime){
        this.dialog = dialog;
        this.positiveId = positiveId;
        this.negativeId = negativeId;
        this.animateTime = animateTime;
    }
    
    @Override
    public void onClick(final View view) {
        view.startAnimation(AnimationUtils.loadAnimation(dialog.context, R.anim.press ));
        dialog.handler.postDelayed(new ShowColorPickerRunnable(this), animateTime);        
    }    
}
