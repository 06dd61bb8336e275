/*
 * List row with a title, a summary and a checkbox; it implements Checkable, so a list in choice
 * mode can read and set the row's state through the row itself.
 */
package org.qualevik.zwlib.config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.util.Logger;

public class LocalityListItem extends LinearLayout implements Checkable {
	private CheckBox checkBox;

	public LocalityListItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Looks up both text views on each call, so it works only after inflation has added them.
	 */
	public void setTitleAndSummary(String title, String summary) {
		((TextView)findViewById(IdRes.title)).setText(title);
		((TextView)findViewById(IdRes.summary)).setText(summary);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Until inflation finishes, checkBox is null: isChecked returns false, and setChecked and
		// toggle do nothing.
		checkBox = (CheckBox)findViewById(IdRes.check);
	}

	@Override
	public boolean isChecked() {
		if (checkBox != null)
			return checkBox.isChecked();
		else
			return false;
	}

	@Override
	public void setChecked(boolean checked) {
		if (checkBox != null)
			checkBox.setChecked(checked);
	}

	@Override
	public void toggle() {
		if (Logger.DEBUG)
			Logger.debug("ModuleListItem", "Toggle");

		if (checkBox != null)
			checkBox.toggle();
	}
}
