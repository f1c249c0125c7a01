/*
 * Shows a dialog for choosing a preference colour: a grid of 20 colour swatches from the
 * colorCodes array, a picker circle and a hex text field. onCreateDialog builds and sizes the
 * views, ticks the swatch that matches the initial colour and wires the listeners. Tapping a
 * swatch moves the tick, then posts NotifyColorSelectedRunnable after the press-animation delay.
 * Fields such as selectedColor, pickerColor, prefKey, context and handler are shared with the
 * helper listener and runnable classes. The host activity must implement ColorDialogCallback,
 * which onAttach checks, and onDismiss drops any post still pending.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Show a dialog containing colours that users can select from.
public class ColorGridDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The grid holds 20 swatches; onCreateDialog copies this length into colorCount. The layout
     * must therefore hold imgColor0 to imgColor19, and colorCodes must have at least 20 entries,
     * or loadColors indexes past its end.
     */
    private final ImageView[] swatches = new ImageView[20];
    /**
     * Maps a swatch index to its hex string; colorAt falls back to #2196F3 for any index that was
     * never put.
     */
    private SparseArray colorMap;
    private String[] colorCodes;
    private int colorCount;
    Pattern hexPattern;
    Matcher hexMatcher;
    /**
     * Hex string of the swatch tapped last. onClick sets it to #2196F3 before the search, so a
     * click whose id matches no swatch leaves that default.
     */
    String selectedColor;
    /**
     * Colour of the picker circle. It is restored from the saved state across recreation and
     * otherwise starts as the initial colour.
     */
    String pickerColor;
    String prefKey;
    
    /**
     * Index of the ticked swatch: first the one matching the initial colour (-1 if none), then the
     * one last tapped.
     */
    private int selectedIndex = -1;
    Context context;
    /**
     * Shared with ColorPickerClickListener for delayed posts; onDismiss removes every callback and
     * message still queued on it.
     */
    final Handler handler = new Handler();
    
    // Create an instance of the dialog with the supplied arguments.
    public static ColorGridDialogFragment newInstance(int title, int positiveText, int negativeText, final String color, final String key){
        final ColorGridDialogFragment fragment = new ColorGridDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("positive", positiveText);
        bundle.putInt("negative", negativeText);
        bundle.putString("color", color);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    // Returns 1 for dark colours (or null) and 0 for light ones
    int isDarkColor(final String color){
        boolean result = true;
        
        if(color != null) {
            final Integer[] rgb = new Integer[3];
            // The first character, such as '#', is skipped. Non-hex text throws
            // NumberFormatException. Parsing as long and narrowing keeps eight-digit values from
            // overflowing, and the masks below read only the low 24 bits, so any alpha is ignored.
            int colorValue = (int) Long.parseLong(color.substring(1), 16);
            rgb[0] = (colorValue >> 16) & 0xFF;
            rgb[1] = (colorValue >> 8) & 0xFF;
            rgb[2] = (colorValue >> 0) & 0xFF;
    
            Double luminance = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
            
            if(luminance > 186) result = false;
        }
        
        return result ? 1 : 0;
    }
    
    private String colorAt(int index){
        return (String) colorMap.get(index, "#2196F3");
    }
    
    /**
     * Must run after colorCount is set. With colorCount still 0 the map stays empty and every
     * colorAt returns the default.
     */
    private void loadColors(final Resources resources) {
        colorCodes = resources.getStringArray(R.array.colorCodes);
        colorMap = new SparseArray();

        for (int index = 0; index < colorCount; index++) {
            colorMap.put(index, colorCodes[index]);
        }
    }
    
    @Override
    public void onAttach(final Activity activity){
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof ColorDialogCallback)) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement Positive & Negative Listener");
        }
    }
    
    @Override
    public void onCancel(final DialogInterface dialog){
        dismiss();
    }
    
    @Override
    public void onClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.press ));
        
        selectedColor = "#2196F3";
        
        for (int index = 0; index < colorCount; index++) {
            if (swatches[index].getId() == view.getId()) {
                selectedColor = colorAt(index);
                
                // Clearing the previous tick first keeps at most one swatch ticked. A value of -1
                // means no swatch matched the initial colour. Tapping the ticked swatch again
                // clears the tick and sets it back.
                if(selectedIndex != -1)  swatches[selectedIndex].setImageResource(0);
                
                // A light swatch (0) gets the dark tick and a dark one gets the regular tick, so
                // the mark contrasts with its colour.
                if (isDarkColor(selectedColor) == 0) {
                    swatches[index].setImageResource(R.drawable.ic_done_dark);
                } else {
                    swatches[index].setImageResource(R.drawable.ic_done);
                }
                selectedIndex = index;
            }
        }
        
        final int animateTime = context.getResources().getInteger(R.integer.clickAnimateTime);
        handler.postDelayed(new NotifyColorSelectedRunnable(this), animateTime);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        
        final int title = getArguments().getInt("title");
        final int positiveText = getArguments().getInt("positive");
        final int negativeText = getArguments().getInt("negative");
        final String color = getArguments().getString("color");
        prefKey = getArguments().getString("key");
        final View dialogView = View.inflate(context, R.layout.color_pref_dlg, null);
        
        // colorCount must be set before loadColors and the swatch loop, which both bound their
        // loops by it.
        colorCount = swatches.length;
        GradientDrawable swatchDrawable[] = new GradientDrawable[colorCount];
        final String currentColor = color != null ? color : "#2196F3";
        final EditText editColor = (EditText) dialogView.findViewById(R.id.editColor);
        
        Resources resources = context.getResources();
        GradientDrawable pickerDrawable = (GradientDrawable) AppUtils.getDrawableCompat(context, R.drawable.shape_circle_picker).mutate();

        final int animateTime = resources.getInteger(R.integer.clickAnimateTime);
        final int size;

        // Displays 480 px wide or narrower get the smaller size, which applies to the picker and
        // to every swatch.
        if(AppUtils.getDisplaySize(context).x <= 480) size = (int) resources.getDimension(R.dimen.dlgColorsLowDPI);
        else  size = (int) resources.getDimension(R.dimen.dlgColorsNormalDPI);

        loadColors(resources);
        
        // Color.parseColor below throws IllegalArgumentException if the saved or initial colour
        // string is malformed.
        if(savedInstanceState != null) pickerColor = savedInstanceState.getString("pickerColor");
        if(pickerColor == null) pickerColor = currentColor;
        pickerDrawable.setColor(Color.parseColor(pickerColor));

        // The text watcher is added only at the end of this method, so this initial text does not
        // trigger it.
        editColor.append(currentColor);

        final ImageView pickerView = (ImageView) dialogView.findViewById(R.id.imgPicker);
        pickerView.setBackground(pickerDrawable);
        if (isDarkColor(currentColor) == 0){
            pickerView.setImageResource(R.drawable.ic_dots_dark);
        }
        else {
            pickerView.setImageResource(R.drawable.ic_dots);
        }
        
        // Accepts '#' plus exactly six hex digits in either case: #2196f3 passes, while #FFF and
        // #FF2196F3 do not.
        hexPattern = Pattern.compile("^#([A-Fa-f0-9]{6})$");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pickerView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        
        pickerView.setLayoutParams(layoutParams);
        pickerView.setOnClickListener(new ColorPickerClickListener(this, positiveText, negativeText, animateTime));
        
        for (int index = 0; index < colorCount; index++) {
            final String swatchColor = colorAt(index);
            // Swatch views are found by resource name, so the ids must follow the imgColor0 to
            // imgColor19 pattern.
            swatches[index] = (ImageView) dialogView.findViewById(AppUtils.getIdResourceId(context, "imgColor" + index));            
            GridLayout.LayoutParams colorLayoutParams = (GridLayout.LayoutParams) swatches[index].getLayoutParams();
            colorLayoutParams.height = size;
            colorLayoutParams.width = size;
            
            swatches[index].setLayoutParams(colorLayoutParams);
            swatches[index].setOnClickListener(this);
            // mutate() gives each swatch its own state, so setColor tints only this one.
            swatchDrawable[index] = (GradientDrawable) AppUtils.getDrawableCompat(context, R.drawable.shape_circle).mutate();
            swatches[index].setBackground(swatchDrawable[index]);
            swatchDrawable[index].setColor(Color.parseColor(swatchColor));
            
            // The comparison ignores case, so #2196f3 matches #2196F3. If several swatches share
            // the colour, each gets a tick but selectedIndex keeps the last one.
            if (currentColor.equalsIgnoreCase(swatchColor)) {
                selectedIndex = index;
                if (isDarkColor(swatchColor) == 0){
                    swatches[index].setImageResource(R.drawable.ic_done_dark);
                }
                else {
                    swatches[index].setImageResource(R.drawable.ic_done);
                }
                
                swatches[index].setFocusable(true);
                swatches[index].setFocusableInTouchMode(true);
                swatches[index].requestFocus();
            }
        }
        
        editColor.addTextChangedListener(new HexColorTextWatcher(this, editColor, pickerDrawable, pickerView));
        
        return new AlertDialog.Builder(context)
                            .setView(dialogView)
                            .setTitle(title)
                            .setPositiveButton(positiveText, new ConfirmColorClickListener(this))
                            .setNegativeButton(negativeText, new CancelColorClickListener(this))
                            .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // Removes a pending NotifyColorSelectedRunnable or ShowColorPickerRunnable so that neither
        // runs after the dialog has closed.
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle instanceState){
        super.onSaveInstanceState(instanceState);
        
        // Only a non-null colour is saved; a missing key reads back as null, and onCreateDialog
        // then falls back to the initial colour.
        if(pickerColor != null) instanceState.putString("pickerColor", pickerColor);
    }
}
