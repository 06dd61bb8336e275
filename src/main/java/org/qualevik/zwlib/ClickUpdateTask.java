/*
 * Runs a forced UpdateService.performUpdates pass for a ClickActivity off the UI thread, then
 * shows the update-complete toast and finishes that activity.
 */
package org.qualevik.zwlib;

import android.os.AsyncTask;
import android.widget.Toast;

import org.qualevik.zwlib.util.Logger;

class ClickUpdateTask extends AsyncTask<Void, Void, Boolean> {
	final ClickActivity activity;

	ClickUpdateTask(ClickActivity qualevikClick) {
		activity = qualevikClick;
	}

	@Override
	protected void onPreExecute() {
		if (Logger.DEBUG)Logger.verbose("ClickActivity", "Requested forced weather update");
	}

	@Override
	protected void onCancelled() {
		if (Logger.DEBUG)Logger.verbose("ClickActivity", "UpdateTask cancelled");
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (Logger.DEBUG)Logger.verbose("ClickActivity", "UpdateTask background job started");
		// Passing true makes performUpdates queue every registered widget first. The false
		// returned below is never read by onPostExecute.
		UpdateService.performUpdates(activity.getApplicationContext(), true);
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (Logger.DEBUG)Logger.verbose("ClickActivity", "UpdateTask finished");
		Toast.makeText(activity, activity.getString(StringRes.text_update_complete), Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
