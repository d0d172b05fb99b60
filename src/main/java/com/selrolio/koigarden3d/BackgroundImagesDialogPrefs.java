/*
 * A preference dialog with five checkboxes that stores the chosen background images as a string of
 * digit positions under the "background images" key. When the dialog view is bound, the stored
 * string is read and each digit checks the box at that position. Pressing the positive button
 * writes the checked positions back as digits, with "0" when none is checked.
 */
package com.selrolio.koigarden3d;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import java.util.Vector;

public class BackgroundImagesDialogPrefs extends DialogPreference {

	private Vector<CheckBox> vector = new Vector<CheckBox>();
	private String indecies;

	public BackgroundImagesDialogPrefs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String result = "";
			int i = 0;
			for (CheckBox cb : vector) {
				if (cb.isChecked()) {
					// Each checked box appends its zero-based position as one digit, so checking
					// the first and third boxes stores "02".
					result = result + i;
				}
				i++;
			}
			if (result.length() == 0) {
				result = "0";
			}
			// The value is written only on the positive button; closing the dialog any other way
			// leaves the stored string unchanged.
			this.getPreferenceManager().getSharedPreferences().edit()
					.putString("background images", result).commit();
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Cleared on every bind so positions in the list always match a fresh view's five boxes,
		// which the stored digits index into.
		vector.clear();
		int[] ids = { R.id.first_checkbox, R.id.second_checkbox,
				R.id.third_checkbox, R.id.forth_checkbox, R.id.fifth_checkbox };
		for (int i = 0; i < ids.length; i++) {
			CheckBox checkBox = view.findViewById(ids[i]);
			vector.add(checkBox);
			checkBox.setChecked(false);
		}

		// Each character is read as one box position, matching the format onClick writes.
		indecies = this.getPreferenceManager().getSharedPreferences()
				.getString("background images", "0");
		int[] intIndecies = new int[indecies.length()];
		for (int i = 0; i < indecies.length(); i++) {
			intIndecies[i] = Integer.valueOf(indecies.charAt(i) + "");
		}

		for (int i = 0; i < intIndecies.length; i++) {
			CheckBox checkBox = vector.elementAt(intIndecies[i]);
			checkBox.setChecked(true);
			checkBox.invalidate();
		}

	}

}
