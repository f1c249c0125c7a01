/*
 * Tracks one stroke on the gesture overlay and, when it ends, recognizes it against the shared
 * gesture library and runs the matched action. onGestureStarted resets the two flags. onGesture
 * hides the screen on the first event and records movement, and onGestureEnded acts only for
 * strokes that moved. An ended stroke is ignored while processing is off, discarded below length
 * 120, or recognized, with the predictions kept in the static GesturesActivity.predictions. If
 * actionInProgress is still false after recognition, a no-match notice is shown and counted toward
 * a prompt to lower the threshold.
 */
package com.ellera.clearview.gestures;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.view.MotionEvent;
import android.view.View;

class GesturePerformHandler implements GestureOverlayView.OnGestureListener, GestureOverlayView.OnGesturePerformedListener
{
    /**
     * Set by the first onGesture call of a stroke, so the views are hidden only once per stroke.
     */
    boolean gestureStarted;
    /**
     * Becomes true only after an ACTION_MOVE event, so a plain tap never reaches recognition.
     */
    boolean gestureMoved;

    final GesturesActivity activity;

    GesturePerformHandler(GesturesActivity act)
    {
        this.activity = act;
        gestureStarted = false;
        gestureMoved = false;
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event)
    {
        if (!gestureStarted)
        {
            activity.animateViews(View.GONE, false);

            if (activity.notifyView.getVisibility() == View.VISIBLE)
            {
                activity.animateNotify(View.GONE);
            }
        }
        gestureStarted = true;

        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            gestureMoved = true;
        }
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event)
    {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event)
    {
        if (gestureMoved)
        {
            Gesture gesture = overlay.getGesture();

            // While processing is off, the stroke is cleared without animation and the notify
            // message is shown instead of recognizing anything.
            if (!activity.processGestures)
            {
                overlay.clear(false);
                activity.animateViews(View.VISIBLE, true);
                activity.notifyView.setText(R.string.display_notify);
                activity.animateNotify(View.VISIBLE);
            }
            else if (gesture.getLength() < 120.0f)
            {
                // too short to be a gesture
                overlay.cancelClearAnimation();
                overlay.clear(false);
                activity.animateViews(View.VISIBLE, true);
            }
            else
            {
                // recognize returns the predictions ordered by descending score, so index 0 holds
                // the best match.
                GesturesActivity.predictions = GesturesActivity.gestureLibrary.recognize(gesture);
                String matchedGesture = null;
                String matchedNames = "";
                int numPredictions = GesturesActivity.predictions.size();
                int numMatches = 0;

                // With no predictions, nothing runs and control falls through to the no-match
                // handling below.
                if (numPredictions > 0)
                {
                    if (activity.showPopup)
                    {
                        // Every prediction above the threshold sets matchedGesture, so it ends up
                        // as the last one, but only names containing a tab are counted and listed.
                        // Three such names give "a\tb\tc" and a three-item dialog; a name holds no
                        // tab, so a ':' in it stays in its own item.
                        for (int i = 0; i < numPredictions; i++)
                        {
                            Prediction prediction = GesturesActivity.predictions.get(i);
                            if (prediction.score > activity.matchThreshold)
                            {
                                matchedGesture = prediction.name;
                                if (AppUtils.stringContains(matchedGesture, "\t"))
                                {
                                    String entryInfo[] = AppUtils.splitActionData(matchedGesture);
                                    numMatches++;
                                    if (matchedNames.length() > 0)
                                        matchedNames = matchedNames + "\t" + entryInfo[1];
                                    else
                                        matchedNames = entryInfo[1];
                                }
                            }
                        }

                        // With two or more counted matches, the user picks one from a dialog.
                        // actionInProgress set to true keeps the no-match notice below from
                        // showing.
                        if (numMatches > 1)
                        {
                            activity.actionInProgress = true;
                            activity.gestureRecognized = false;
                            String data[] = matchedNames.split("\t");
                            ContextMenuDialog dialog = ContextMenuDialog.newInstance(activity.getString(R.string.gestureMatchesDlgTitle), data);
                            dialog.show(activity.getFragmentManager(), "dlgGestureMatches");
                        }
                        else if (matchedGesture != null)
                        {
                            // This branch is reached with zero or one counted match. For example,
                            // with threshold 2.0 and scores 4.0, 2.5 and 1.0, the 2.5 entry is the
                            // one that runs.
                            activity.runAction(matchedGesture);
                        }
                    }
                    else
                    {
                        // Without the popup, only the top prediction is tried. For example, a best
                        // score of 1.8 against a threshold of 2.0 runs nothing.
                        Prediction prediction = GesturesActivity.predictions.get(0);
                        if (prediction.score > activity.matchThreshold)
                        {
                            activity.runAction(prediction.name);
                        }
                    }

                }

                if (!activity.processGestures)
                {
                    activity.notifyView.setText(R.string.display_notify);
                    activity.animateNotify(View.VISIBLE);
                }

                // Reached when nothing set actionInProgress, which includes no prediction clearing
                // the threshold.
                if (!activity.actionInProgress)
                {
                    if (activity.showMessage)
                        activity.animateViews(View.VISIBLE, true);
                    else
                        activity.animateViews(View.GONE, true);
                    activity.notifyView.setText(activity.getString(R.string.noGestureMatch));
                    activity.animateNotify(View.VISIBLE);
                    activity.noMatchCount++;
                    // The prompt appears when the count reaches exactly 4 and is reset here. At a
                    // threshold of 1 or below, no prompt is offered.
                    if (activity.lowerMatchPrompt && activity.noMatchCount == 4 && activity.matchThreshold > 1f)
                    {
                        activity.noMatchCount = 0;
                        activity.showReduceThresholdDialog();
                    }
                }

                // Cleared so the next stroke starts with no pending action, even after the matches
                // dialog was shown.
                activity.actionInProgress = false;
                overlay.cancelClearAnimation();
                // clear(true) fades the recognized stroke out, unlike the immediate clear(false)
                // used on the rejected paths.
                overlay.clear(true);
            }
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
    {
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event)
    {
        // Every new stroke starts unhidden and unmoved until onGesture says otherwise.
        gestureStarted = false;
        gestureMoved = false;
    }
}
