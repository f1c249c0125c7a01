/*
 * Shows a preference category header with its own checkbox and summary line, and stores a single
 * boolean. checked starts from a defaultValue attribute in a custom XML namespace, and
 * onSetInitialValue then replaces it with the persisted value or the supplied default.
 * onCreateView attaches the click and check listeners, and each bind makes the checkbox and
 * summary text match checked. setChecked updates the field and persists it, but the views only
 * change on the next bind.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

public class CheckboxPrefCategory extends PreferenceCategory
{
  /**
   * Never null once the constructor has run; an empty string is used when the attribute is
   * missing.
   */
  String summaryOn, summaryOff;
  boolean checked;

  TextView summaryView;
  CheckBox checkBox;
  private final Context prefContext = getContext();


  public CheckboxPrefCategory(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
    
    readAttributes(context, attrs);
    setLayoutResource(R.layout.checkbox_pref_category);
  }
  
  
  public CheckboxPrefCategory(Context context, AttributeSet attrs, int defStyle) 
  {
    super(context, attrs, defStyle);
    
    readAttributes(context, attrs);
    setLayoutResource(R.layout.checkbox_pref_category);
  }
  
  
  private void readAttributes(Context context, AttributeSet attrs) 
  {
    readXmlAttributes(attrs);
  }
  
  
  private void readXmlAttributes(AttributeSet attrs)
  {
    // The attributes are read by namespace string and name, not through a declared styleable.
    summaryOn = attrs.getAttributeValue("http://clearview.com", "summaryOn");
    summaryOff = attrs.getAttributeValue("http://clearview.com", "summaryOff");
    
    checked = attrs.getAttributeBooleanValue("http://clearview.com", "defaultValue", false);
    
    if (summaryOn == null)
      summaryOn = "";
    
    if (summaryOff == null)
      summaryOff = "";
  }
  
  
  /**
   * The checkbox is looked up only when it is not yet known, but the summary view is looked up
   * again on every bind. Setting the checkbox here can fire its checked-change listener when the
   * state differs.
   */
  protected void bindViews(View view)
  {
    if (checkBox == null)
      checkBox = (CheckBox) view.findViewById(R.id.chkPref);
    
    summaryView = (TextView) view.findViewById(R.id.txtSummary);
    
    if (checked) {
      checkBox.setChecked(true);
      summaryView.setText(summaryOn);
    
    }
    else {
      checkBox.setChecked(false);
      summaryView.setText(summaryOff);
    }
  }


  public void setChecked(boolean setChecked)
  {
    checked = setChecked;
    // Only the field and the stored value change here; the checkbox and summary keep their old
    // state until the next bind.
    persistBoolean(checked);
  }
  
  
  public boolean isChecked()
  {
    return checked;
  }
  
  
  @Override
  public void onBindView(View view) 
  {
    super.onBindView(view);
    
    bindViews(view);
  }


  @Override
  protected View onCreateView(ViewGroup parent) 
  {
    View layout = super.onCreateView(parent);
    
    summaryView = (TextView) layout.findViewById(R.id.txtSummary);
    checkBox = (CheckBox) layout.findViewById(R.id.chkPref);

    // handle clicks on the summary text
    summaryView.setOnClickListener(new CheckboxToggleClickListener(this));
    
    checkBox.setOnCheckedChangeListener(new CheckboxCheckedListener(this));
    
    return layout;
  }
  
  
  @Override
  public void onDependencyChanged(Preference dependency, boolean disableDependent) 
  {
    super.onDependencyChanged(dependency, disableDependent);
    
    // The checkbox is null until a view has been created, so the change is only applied when it
    // exists.
    if (checkBox != null)
      checkBox.setEnabled(!disableDependent);
  }


  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) 
  {
    return a.getBoolean(index, false);
  }


  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) 
  {
    // When restoring, the XML default held in checked is the fallback if nothing has been stored
    // yet.
    if (restoreValue)
      checked = this.getPersistedBoolean(checked);
    else {
      boolean value = false;
      
      try {
        // A null or non-Boolean default throws here, is logged, and false is stored instead.
        value = (Boolean)defaultValue;
      }
      catch (Exception ex) {
        AppUtils.logException(prefContext, ex);
      }
      
      this.persistBoolean(value);
      checked = value;
    }
  }


  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    
    // Keeps the embedded checkbox enabled or disabled together with the category, once its view
    // exists.
    if (checkBox != null)
      checkBox.setEnabled(enabled);
  }
  
}
