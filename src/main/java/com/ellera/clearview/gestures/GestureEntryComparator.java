/*
 * Orders pad entries alphabetically, ignoring case. It uses the title when the pad shows gesture
 * names and the subtitle otherwise. The raw compare casts both arguments to PadEntry.
 */
package com.ellera.clearview.gestures;

import java.util.Comparator;

class GestureEntryComparator implements Comparator
{
    final GesturesPad pad;

    GestureEntryComparator(GesturesPad gestPad)
    {
        this.pad = gestPad;
    }

    public int compareEntries(PadEntry entry1, PadEntry entry2)
    {
        // showGestureName is read on every comparison, so a sort done after the flag changes uses
        // the new key.
        if (pad.showGestureName)
            return entry1.title.compareToIgnoreCase(entry2.title);
        else
            return entry1.subtitle.compareToIgnoreCase(entry2.subtitle);
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareEntries((PadEntry) o1, (PadEntry) o2);
    }
}
