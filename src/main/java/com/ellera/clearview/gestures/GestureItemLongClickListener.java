/*
 * Long-pressing a gesture row opens the context menu dialog and stores the row's gesture, read
 * from the tag on its txtGesture view, in GestureBuilder's static selectedGesture for the menu to
 * use.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.widget.AdapterView;

class GestureItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final GestureBuilder builder;

    GestureItemLongClickListener(GestureBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Show the context menu
        ContextMenuDialog
            .newInstance(null, builder.getResources().getStringArray(R.array.contextMenus))
            .show(builder.getFragmentManager(), "dlgContextMenu");

        // Pass the selected gesture to the context menu
        GestureBuilder.selectedGesture = (GestureItem)view.findViewById(R.id.txtGesture).getTag();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
