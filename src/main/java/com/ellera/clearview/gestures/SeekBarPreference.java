package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An int preference shown with a seek bar under its title and summary. The range is android:max
 * and the custom "min" attribute; the value is stored as it is shown, e.g. min 10 and progress 5
 * store 15.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int minValue, maxValue, value;
    private boolean tracking;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        minValue = attrs.getAttributeIntValue("http://clearview.com", "min", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    public int getValue() {
        return value;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);

        // The seek bar goes under the standard preference row.
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        layout.addView(new SeekBar(getContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A drag is saved once, when it ends; a key press is saved at once.
        if (fromUser && !tracking) {
            saveValue(progress + minValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        saveValue(seekBar.getProgress() + minValue);
    }

    private void saveValue(int newValue) {
        if (newValue != value && callChangeListener(newValue)) {
            value = newValue;
            persistInt(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }
}
