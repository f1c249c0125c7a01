/*
 * Wraps a ColorPickerView in an AlertDialog so that one colour can be picked for a preference key.
 * newInstance stores the key under "title". onCreateDialog copies that key into the static prefKey
 * and keeps the fragment manager statically, so that ColorPickerView can close the picker through
 * dismissPicker when its centre is tapped. Confirming, cancelling and the negative button all
 * reset the view's shared indicator paint, so the next picker starts from its initial colour.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * <p>Shows a colour picker that allows users to select a colour.</p>
 * <b>Dependencies:</p>
 * <li>ColorPickerView.java</li>
 * 
 */
public class ColorPickerDialogFragment extends DialogFragment {

    ColorPickerView colorView;
    /**
     * Static so the view and the confirm listener can pass it back in onColorPicked. Set from the
     * arguments in onCreateDialog, so it belongs to the picker created last.
     */
    static String prefKey;
    /**
     * Set in onCreateDialog; dismissPicker needs it to be set, that is, a picker dialog must
     * already have been created.
     */
    private static FragmentManager fragmentManager;
    
    // Create an instance of the dialog with the supplied arguments
    public static ColorPickerDialogFragment newInstance(final String prefKey, int initialColor, int positiveText, int negativeText){
        final ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("initialColor", initialColor);
        bundle.putInt("positive", positiveText);
        bundle.putInt("negative", negativeText);
        // Stored under "title"; onCreateDialog reads it back both as prefKey and as the input to
        // getColorPickerTitle.
        bundle.putString("title", prefKey);
        
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public static void dismissPicker(){
        // Finds the picker only if it was shown with the tag "ColorPicker"; under any other tag
        // nothing is found and nothing is dismissed.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("ColorPicker");
        
        if(fragment != null){
            fragment.dismiss();
        }
    }
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof ColorPickedListener)) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement onColorChanged Listener");
        }        
    }
   
    @Override
    public void onCancel(DialogInterface dialog){
        // Resetting here as well means that backing out also lets the next picker take its initial
        // colour rather than the last colour chosen.
        ColorPickerView.resetIndicatorPaint();
        dismiss();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        fragmentManager = getFragmentManager();
        final int initialColor = getArguments().getInt("initialColor");
        final int positiveText = getArguments().getInt("positive");
        final int negativeText = getArguments().getInt("negative");
        prefKey = getArguments().getString("title");
        final int margin = AppUtils.dpToPx(10);
        
        RelativeLayout relative = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(margin, margin, margin, margin);
        // The view reuses the static indicator paint if one is left over, so initialColor takes
        // effect only after a reset.
        colorView = new ColorPickerView(activity, initialColor);

        relative.addView(colorView, params);
        return new AlertDialog.Builder(activity)
                   .setView(relative)
                   .setTitle(AppUtils.getColorPickerTitle(prefKey))
                   .setPositiveButton(positiveText, new ColorPickerConfirmListener(this, activity))
                   .setNegativeButton(negativeText, new ColorPickerCancelListener(this))
                   .create();
    }    
}
