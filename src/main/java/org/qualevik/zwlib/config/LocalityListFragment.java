/*
 * Lists the automatic locality and the saved ones from the widget registry, marks the one stored
 * in the widget's template preferences, and writes a new choice there as soon as a row is tapped.
 * The options menu opens a name dialog whose search goes through Android's geocoder and adds the
 * picked place to the saved list, and the context menu deletes saved rows. fill() rebuilds both
 * the backing list and the adapter from the registry, so every add or delete is followed by it.
 * The "key" and "widgetId" arguments must be set before the fragment is used.
 */
package org.qualevik.zwlib.config;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.ViewIds;
import org.qualevik.zwlib.fragment.SummaryProvider;
import org.qualevik.zwlib.locality.Locality;
import org.qualevik.zwlib.locality.LocalityList;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * Picks the widget's location: row 0 is the automatic locality, then the saved ones, which the
 * menu adds and the context menu deletes. The choice is kept in the widget's template file under
 * the preference key, as the serialized locality, or "" for the automatic one.
 */
public class LocalityListFragment extends ListFragment implements SummaryProvider {
	/**
	 * Backs the adapter: index 0 is the automatic locality, and index p holds the saved locality
	 * at p - 1 in LocalityList.getList(). Delete relies on that offset.
	 */
	private final List<Locality> localities = new ArrayList<Locality>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.config_localitylist, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here, once the list view exists, so that long presses reach
		// onCreateContextMenu.
		registerForContextMenu(getListView());
		fill();
	}

	private void fill() {
		WidgetRegistry registry = WidgetRegistry.getInstance(getActivity());
		localities.clear();
		localities.add(registry.getLocalities().getCurrent());
		localities.addAll(registry.getLocalities().getList());
		final String automatic = getString(StringRes.locality_automatic);
		setListAdapter(new ArrayAdapter<Locality>(getActivity(), LayoutIds.config_localitylist_item, localities) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LocalityListItem item = (LocalityListItem) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(LayoutIds.config_localitylist_item, parent, false));
				Locality locality = getItem(position);
				String title = Locality.toDisplayName(locality.serialize());
				// Row 0 shows the automatic label, followed by the resolved place in parentheses
				// only once the automatic locality has a non-empty id.
				if (position == 0) {
					title = locality.getLocalityId() != null && locality.getLocalityId().length() > 0 ? automatic + " (" + title + ")" : automatic;
				}
				item.setTitleAndSummary(title, StreamUtils.formatCoordinate(locality.getLatitude()) + ", " + StreamUtils.formatCoordinate(locality.getLongitude()));
				return item;
			}
		});
		// In single choice mode each setItemChecked clears the previous check, so if the same
		// serialized locality is saved twice, the later row ends up checked.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An empty stored value stands for row 0. Any other value is compared with each saved
		// row's serialized form, and a value that matches nothing leaves no row checked.
		String stored = getTemplatePreferences().getString(getArguments().getString("key"), "");
		for (int i = 0; i < localities.size(); i++) {
			if (i == 0 ? stored.length() == 0 : stored.equals(localities.get(i).serialize())) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is stored as "" rather than serialized, so fill() maps it back to row 0 whatever
		// the automatic locality holds at that time.
		String value = position == 0 ? "" : localities.get(position).serialize();
		getTemplatePreferences().edit().putString(getArguments().getString("key"), value).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(ViewIds.localitylist_main, menu);
	}

	/**
	 * Add asks for a place by name; the search offers what Android's geocoder finds.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != IdRes.menu_add) {
			return super.onOptionsItemSelected(item);
		}
		// The name dialog stays open during the search and is dismissed only after a result is
		// picked, so a failed search can be retried with another name.
		final View view = LayoutInflater.from(getActivity()).inflate(LayoutIds.dialog_locality_picker, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(StringRes.locality_add).setView(view)
				.setNegativeButton(android.R.string.cancel, null).show();
		view.findViewById(IdRes.btn_lcheck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(((EditText) view.findViewById(IdRes.edt_lcity)).getText().toString().trim(), dialog);
			}
		});
		return true;
	}

	/**
	 * Offers the places found under that name; the one picked is saved and listed. No name, or
	 * nothing found, is told in a message.
	 */
	private void search(String name, final AlertDialog dialog) {
		final List<Locality> found = new ArrayList<Locality>();
		List<String> titles = new ArrayList<String>();
		if (name.length() > 0) {
			try {
				Geocoder geocoder = new Geocoder(getActivity(), WidgetRegistry.getInstance(getActivity()).getGlobalPreset().getLocale());
				// At most five addresses are requested. Those without a city or country come back
				// null from fromAddress and are dropped, which keeps found and titles
				// index-aligned.
				for (Address address : geocoder.getFromLocationName(name, 5)) {
					Locality locality = LocalityList.fromAddress(address);
					if (locality != null) {
						found.add(locality);
						titles.add(Locality.toDisplayName(locality.serialize()));
					}
				}
			} catch (IOException e) {
				// An IOException is only logged; found stays empty, so the user then sees the
				// not-found message.
				Logger.error("LocalityListFragment", "Geocoder failed: " + e);
			}
		}
		if (found.isEmpty()) {
			// An empty name skips the geocoder entirely, so it gets the no-name message instead of
			// not-found.
			Toast.makeText(getActivity(), name.length() == 0 ? getString(StringRes.locality_noname) : getString(StringRes.locality_notfound, name), Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface chooser, int which) {
				// which indexes found directly, because titles were filled in the same order.
				WidgetRegistry.getInstance(getActivity()).getLocalities().add(found.get(which));
				dialog.dismiss();
				fill();
			}
		}).show();
	}

	/**
	 * Saved localities can be deleted; the automatic one, in row 0, can't.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Row 0 gets no menu items, so the automatic locality can't be deleted.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).position > 0) {
			getActivity().getMenuInflater().inflate(ViewIds.localitylist_context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != IdRes.menu_delete) {
			return super.onContextItemSelected(item);
		}
		// Converts the list row to the saved-list index: row 3 removes the third saved locality,
		// at index 2.
		WidgetRegistry.getInstance(getActivity()).getLocalities().remove(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1);
		fill();
		return true;
	}

	private SharedPreferences getTemplatePreferences() {
		// Reads "widgetId" from the arguments and looks the template up again on every call, so it
		// needs getActivity() and works only while attached.
		return WidgetRegistry.getInstance(getActivity()).getTemplate(getArguments().getInt("widgetId")).getPreferences();
	}

	/**
	 * Needs no activity: "" (automatic) gives null, so the preference's own summary shows.
	 */
	@Override
	public CharSequence getSummaryFor(String value) {
		return value.length() == 0 ? null : Locality.toDisplayName(value);
	}
}
