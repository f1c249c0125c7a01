/*
 * Shows a spinner under a standard preference row and keeps the selected position as this
 * preference's persisted int. onCreateView wraps the row and a new CVSpinner in a vertical
 * LinearLayout. onBindView finds the spinner as that layout's second child, gives it the adapter
 * and the stored position, then listens for selections. onItemSelected persists a changed position
 * once the change listener accepts it. setAdapter and setTextColor call notifyChanged so that the
 * row is bound again with the new state.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A preference showing a spinner under its title; the chosen position is stored as an int.
 */
public class SpinnerPreference extends Preference implements AdapterView.OnItemSelectedListener {
    private SpinnerAdapter adapter;
    /**
     * The selected position. It is set in onSetInitialValue and afterwards changed only by
     * onItemSelected.
     */
    private int value;
    private int textColor;
    /**
     * Tells a colour that was set apart from the default 0, so the shown item keeps its own colour
     * until setTextColor is called.
     */
    private boolean hasTextColor;

    public SpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        notifyChanged();
    }

    /**
     * Colour of the text of the item shown in the closed spinner.
     */
    public void setTextColor(int color) {
        textColor = color;
        hasTextColor = true;
        notifyChanged();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);

        // The spinner goes under the standard preference row.
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        layout.addView(new CVSpinner(getContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Index 1 depends on onCreateView: child 0 is the standard row and child 1 is the spinner.
        final CVSpinner spinner = (CVSpinner) ((ViewGroup) view).getChildAt(1);
        spinner.setOnItemSelectedListener(null);
        if (spinner.getAdapter() != adapter) {
            spinner.setAdapter(adapter);
        }
        // A stored position past the adapter's end is not passed to setSelection and leaves the
        // spinner's own selection; for example, 5 with 3 items.
        if (adapter != null && value < adapter.getCount()) {
            spinner.setSelection(value);
        }
        spinner.setEnabled(isEnabled());
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (hasTextColor && view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        // The spinner also reports the position it was bound with; only a new one is saved.
        if (position != value && callChangeListener(position)) {
            value = position;
            persistInt(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the stored int is read, falling back to the current value. Otherwise the
        // default from XML is taken and written at once.
        if (restoreValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }
}
