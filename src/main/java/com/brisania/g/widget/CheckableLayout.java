/*
 * A LinearLayout that meets the Checkable contract by forwarding every call to its child CheckBox,
 * so the box holds the only checked state.
 */
package com.brisania.g.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.brisania.g.R;

/**
 * A row that a multiple-choice ListView can check; the state lives in its child CheckBox
 * (id checkbox).
 */
public class CheckableLayout extends LinearLayout implements Checkable {
	public CheckableLayout(Context context) {
		super(context);
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks the box up again on every call, so the child must already be inflated before a list
	 * calls any Checkable method.
	 */
	private CheckBox getCheckBox() {
		return (CheckBox) findViewById(R.id.checkbox);
	}

	public void setChecked(boolean checked) {
		getCheckBox().setChecked(checked);
	}

	public boolean isChecked() {
		return getCheckBox().isChecked();
	}

	public void toggle() {
		setChecked(!isChecked());
	}
}
