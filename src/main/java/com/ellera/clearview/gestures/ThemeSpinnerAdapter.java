/*
 * Supplies the theme spinner's rows from the themeColorsPrefix array, which is read once in the
 * constructor. getView and getDropDownView share bindRow and differ only in layout: one for the
 * closed spinner, one for the open list. Each row is a TextView holding the capitalised theme
 * name, with a circle on its left tinted with the colour resource named after the theme plus
 * Primary.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

/**
 * One row per themeColorsPrefix entry: the theme's name beside a circle in its Primary colour.
 * The position is the theme index stored as AppTheme.
 */
public class ThemeSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] themes;

    public ThemeSpinnerAdapter(Context context) {
        this.context = context;
        themes = context.getResources().getStringArray(R.array.themeColorsPrefix);
    }

    @Override
    public int getCount() {
        return themes.length;
    }

    @Override
    public Object getItem(int position) {
        return themes[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, matching the theme index that is stored.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, R.layout.spinner_current_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, R.layout.spinner_item_pref);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layoutId) {
        // A recycled row is reused as it is. Both layouts must have a TextView as their root for
        // this cast to work.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // "blue" is shown as "Blue".
        String theme = themes[position];
        row.setText(theme.substring(0, 1).toUpperCase(Locale.ENGLISH) + theme.substring(1));

        // Each row tints its own copy of the circle.
        GradientDrawable circle = (GradientDrawable) AppUtils.getDrawableCompat(context,
                R.drawable.shape_circle).mutate();
        // The colour name is built from the array entry; for example, blue gives bluePrimary. So
        // every entry must name an existing colour resource.
        circle.setColor(context.getResources().getColor(AppUtils.getColorResId(context,
                theme + "Primary")));
        row.setCompoundDrawablesWithIntrinsicBounds(circle, null, null, null);
        return row;
    }
}
