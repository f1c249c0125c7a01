/*
 * Keeps a checkbox preference category in step with its checkbox. Each change of the check state
 * records the new state on the category and swaps the summary text between the on and off strings.
 * It then passes the state on to the category's setChecked.
 */
package com.ellera.clearview.gestures;

import android.widget.CompoundButton;

class CheckboxCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final CheckboxPrefCategory category;
    
    CheckboxCheckedListener(CheckboxPrefCategory category){
        this.category = category;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton check, boolean checked) {
        category.checked = checked;
        
        if(checked) {
            category.summaryView.setText(category.summaryOn);
        }
        else {
            category.summaryView.setText(category.summaryOff);
        }
        
        category.setChecked(checked);
    }    
}
