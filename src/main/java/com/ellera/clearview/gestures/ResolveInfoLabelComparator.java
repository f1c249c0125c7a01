/*
 * Orders ResolveInfo entries alphabetically by their displayed label, ignoring case, using the
 * owning activity's package manager.
 */
package com.ellera.clearview.gestures;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

class ResolveInfoLabelComparator implements Comparator
{
    final AppsListActivity activity;

    ResolveInfoLabelComparator(AppsListActivity activity)
    {
        this.activity = activity;
    }

    public int compareLabels(ResolveInfo a, ResolveInfo b)
    {
        return a.loadLabel(activity.packageManager).toString()
                .compareToIgnoreCase(b.loadLabel(activity.packageManager).toString());
    }

    @Override
    public int compare(Object resolveInfoLhs, Object resolveInfoRhs)
    {
        // As a raw Comparator, this throws ClassCastException for items that are not ResolveInfo.
        // Labels are loaded again on every comparison.
        return compareLabels((ResolveInfo) resolveInfoLhs, (ResolveInfo) resolveInfoRhs);
    }
}
