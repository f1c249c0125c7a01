package com.ellera.clearview.gestures;

import android.view.View;

/**
 * Toggles the checked state of a checkbox when the associated text is pressed.
 */
class CheckboxToggleClickListener implements View.OnClickListener{

    final CheckboxPrefCategory category;
    
    CheckboxToggleClickListener(CheckboxPrefCategory category){
        this.category = category;
    }
    
    @Override
    public void onClick(View view) {
        // Changing the state fires any change listener on the checkbox, just as a direct tap
        // would.
        category.checkBox.setChecked(!category.checkBox.isChecked());
    }
}
