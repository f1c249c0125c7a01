/*
 * Lists the toggles defined in three parallel resource arrays and returns the tapped row to the
 * caller.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListTogglesActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView listView;
	List toggles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		String[] toggleNames = getResources().getStringArray(R.array.togglesName);
		String[] toggleDesc = getResources().getStringArray(R.array.togglesDesc);
		TypedArray typedToggleImg = getResources().obtainTypedArray(R.array.togglesImgs);
		toggles = new ArrayList();
		// The names array sets the count, so the description and image arrays need at least as
		// many entries; an image entry with no resource id gives -1.
		for (int i = 0; i < toggleNames.length; i++) {
			ToggleItem toggle = new ToggleItem(typedToggleImg.getResourceId(i, -1), toggleNames[i], toggleDesc[i]);
			toggles.add(toggle);
		}
		listView = (ListView) findViewById(android.R.id.list);
		ToggleListAdapter adapter = new ToggleListAdapter(this, R.layout.activity_toggles, toggles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Recycled only after the loop, because getResourceId needs the array still valid.
		typedToggleImg.recycle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		// The row position equals the array index, since items are added in order; the result is
		// set before finish() so the caller receives it.
		result.putExtra("toggleSelected", position);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
