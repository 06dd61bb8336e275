/*
 * Dialog that shows a bundled help page from the app's assets in a WebView, with a title and an OK
 * button that dismisses it; the arguments are read when the view is built and applied once the
 * activity exists.
 */
package org.qualevik.zwlib.config;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.util.Logger;

public class HelpDialog extends DialogFragment {
	
	/**
	 * Path relative to the assets root, taken from the helpurl argument; when it is null the page
	 * stays blank.
	 */
	String helpUrl;
    String helpTitle;

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.btn_ok) {
                getDialog().dismiss();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Logger.DEBUG)
			Logger.debug("HelpDialog", "onCreateView");

		// Missing arguments leave both fields unchanged, and a missing title falls back to the
		// generic help string.
		Bundle args = getArguments();
		if (args != null) {
			helpUrl = args.getString("helpurl", null);
			helpTitle = args.getString("helptitle", null);
		}

		if (helpTitle == null)
			helpTitle = getActivity().getResources().getString(StringRes.dialog_help);

		View view = inflater.inflate(LayoutIds.dialog_help, container, false);
		
		return view;
	}
	
	/**
	 * Title, button listener and page are applied here because the dialog and the inflated view
	 * both exist by now. The asset path is prefixed with the assets root, so helpurl help.html
	 * loads help.html from the assets.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setTitle(helpTitle);
        getView().findViewById(IdRes.btn_ok).setOnClickListener(closeClickListener);
		
		if (helpUrl != null)
			((WebView)getView().findViewById(IdRes.text)).loadUrl("file:///android_asset/" + helpUrl);
		else
			Logger.error("HelpDialog", "Help url not found");
	}
}
