/*
 * A preference row that keeps a color as a string and shows it as a tinted circle beside the row.
 * The starting value comes from the custom color attribute, else the default for the key, else
 * white; a persisted value replaces it when one exists. onCreateView adds the circle and click
 * listener, and onBindView and setColor tint it through applyColor. showColorDialog opens the
 * color grid dialog for this key.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ColorPreference extends Preference {
    private final Context context;
    private String colorValue, key;
    private RelativeLayout preview;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = getContext();
        initAttributes(context, attrs);
    }

    public ColorPreference(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        this.context = getContext();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The key is read from the android namespace and the color from the custom namespace, so a
        // missing color attribute falls back through the checks below.
        key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
        colorValue = attrs.getAttributeValue("http://clearview.com", "color");

        if (colorValue == null) {
            colorValue = AppUtils.getDefaultColor(key);
        }

        if (colorValue == null) {
            colorValue = "#FFFFFF";
        }
    }

    /**
     * Tints the preview's background drawable with the current string, such as "#FF0000" for red.
     * A null preview before onCreateView, or a string Color.parseColor rejects, raises an
     * exception that is logged here rather than thrown.
     */
    private void applyColor() {
        try {
            final GradientDrawable preview_drawable = (GradientDrawable) this.preview
                    .getBackground();
            preview_drawable.setColor(Color.parseColor(colorValue));
            preview.setBackground(preview_drawable);
        } catch (Exception ex) {
            AppUtils.logException(context, ex);
        }
    }

    public void showColorDialog() {
        // The context must be an Activity, or this cast fails. Any dialog already open under the
        // same tag is dismissed first, so only one is shown.
        final FragmentManager fm = ((Activity) context).getFragmentManager();
        final Fragment frag = fm.findFragmentByTag("DlgColorsFragment");
        if (frag != null) {
            ((DialogFragment) frag).dismiss();
        }

        final ColorGridDialogFragment dlgColors = ColorGridDialogFragment.newInstance(
                AppUtils.getColorPickerTitle(key), R.string.dlgColors_set,
                R.string.dlgColors_cancel, this.colorValue, key);
        dlgColors.show(fm, "DlgColorsFragment");
    }

    protected void updatePreview(View view) {
        applyColor();
    }

    /**
     * Only the field and the preview change here; nothing is persisted.
     */
    public void setColor(String color) {
        this.colorValue = color;
        applyColor();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        updatePreview(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);
        // mutate() gives each preference its own circle to tint.
        final Drawable preview_drawable = AppUtils.getDrawableCompat(context,
                R.drawable.shape_circle_color_pref).mutate();
        final int colorPreviewDimen = (int) context.getResources().getDimension(R.dimen.colorPreviewPrefDimen);

        // The row view from the superclass is treated as a LinearLayout so the circle can be
        // appended as its last child.
        final LinearLayout layout = (LinearLayout) view;
        preview = new RelativeLayout(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorPreviewDimen, colorPreviewDimen);
        // Only need to set the margins if it's prior to lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int margin = (int) context.getResources().getDimension(R.dimen.colorPreviewPrefMargin);
            params.setMargins(margin, margin, margin, margin);
        }
        preview.setLayoutParams(params);
        preview.setBackground(preview_drawable);
        layout.addView(preview);

        // The click listener is set here, when the row view is created.
        this.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

        return view;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        // The preview follows the enabled state of the dependency, and is skipped before its view
        // exists.
        if (this.preview != null) {
            this.preview.setEnabled(!disableDependent);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The defaultValue attribute is read as a string and passed to onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String value = null;
        if (restoreValue) {
            // The attribute-derived color is the fallback when nothing is stored yet.
            value = this.getPersistedString(colorValue);
            colorValue = value;
        } else {
            try {
                // A null default stays null; a value that is not a String throws
                // ClassCastException, and white is used instead.
                value = (String) defaultValue;
            } catch (final Exception e) {
                AppUtils.logException(context, e);
                value = "#FFFFFF";
            }
            // The chosen default is stored so later restores find it.
            persistString(value);
            colorValue = value;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The preview only exists once the view has been created
        if (preview != null) {
            preview.setEnabled(enabled);
        }
    }
}
