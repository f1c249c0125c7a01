/*
 * Orders gesture items alphabetically by name without regard to case; compare simply casts both
 * arguments to GestureItem.
 */
package com.ellera.clearview.gestures;

import java.util.Comparator;

class GestureNameComparator implements Comparator {
    final GestureBuilder activity;

    GestureNameComparator(GestureBuilder activity) {
        this.activity = activity;
    }

    /**
     * Names differing only in case compare equal, so "Home" and "home" give 0; a null name on
     * either side throws.
     */
    public int compareGestures(GestureItem o1, GestureItem o2) {
        return o1.name.compareToIgnoreCase(o2.name);
    }
    
    @Override 
    public int compare(Object o1, Object o2) {
        return compareGestures((GestureItem)o1, (GestureItem)o2);
    }
}
