package org.qualevik.zwlib.config;

import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.fragment.SummaryProvider;
import org.qualevik.zwlib.locality.Locality;
import org.qualevik.zwlib.util.StreamUtils;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * Picks the widget's location: row 0 is the automatic locality, then the saved ones. The choice is
 * kept in the widget's template file under the preference key, as the serialized locality, or ""
 * for the automatic one.
 */
public class LocalityListFragment extends ListFragment implements SummaryProvider {
	private final List<Locality> localities = new ArrayList<Locality>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.config_localitylist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
				if (position == 0) {
					title = locality.getLocalityId() != null && locality.getLocalityId().length() > 0 ? automatic + " (" + title + ")" : automatic;
				}
				item.setTitleAndSummary(title, StreamUtils.formatCoordinate(locality.getLatitude()) + ", " + StreamUtils.formatCoordinate(locality.getLongitude()));
				return item;
			}
		});
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String stored = getTemplatePreferences().getString(getArguments().getString("key"), "");
		for (int i = 0; i < localities.size(); i++) {
			if (i == 0 ? stored.length() == 0 : stored.equals(localities.get(i).serialize())) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String value = position == 0 ? "" : localities.get(position).serialize();
		getTemplatePreferences().edit().putString(getArguments().getString("key"), value).commit();
	}

	private SharedPreferences getTemplatePreferences() {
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
