/*
 * Opens HelpManualActivity for the help page currently shown, passing the relevance flag and the
 * activity's edit mode as extras.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.view.View;

class HelpManualLauncher implements View.OnClickListener
{
    final HelpActivity activity;
    final boolean isRelevant;

    HelpManualLauncher(HelpActivity activity, boolean isRelevant)
    {
        this.activity = activity;
        this.isRelevant = isRelevant;
    }

    @Override
    public void onClick(View v)
    {
        int currentChild = activity.flipper.getDisplayedChild();

        final Intent intent = new Intent(activity.context, HelpManualActivity.class);
        // Page index 6 is sent as 10; any other index goes through unchanged, so page 2 sends 2.
        intent.putExtra("HELP", (currentChild == 6) ? 10 : currentChild);
        intent.putExtra("ISRELEVANT", isRelevant);
        intent.putExtra("EDITGESTURE", activity.editMode);

        activity.startActivity(intent);
    }
}
