/*
 * Shows the help footer for one page, looking up its HTML text by the resource name footer plus
 * the page number, and labels the skip button Finish for pages above 5.
 */
package com.ellera.clearview.gestures;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;

class HelpFooterUpdater implements Runnable
{
    final HelpActivity activity;
    final int page;

    HelpFooterUpdater(HelpActivity activity, int page)
    {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run()
    {
        activity.footerView.setVisibility(View.VISIBLE);

        final Resources resources = activity.getResources();
        final String packageName = activity.getPackageName();
        // Page 3 resolves footer3. A name with no matching resource makes getIdentifier return 0,
        // and getString then throws Resources.NotFoundException.
        final String footerString = activity.getString(resources.getIdentifier("footer" + page, "string",
                packageName));

        activity.footerView.setText(Html.fromHtml(footerString));

        if (page > 5)
        {
            activity.skipView.setText(R.string.helpFinish);
        }
        else
        {
            activity.skipView.setText(R.string.helpSkip);
        }
    }
}
