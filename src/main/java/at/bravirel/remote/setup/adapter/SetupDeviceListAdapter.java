/*
 * Reuses DeviceListAdapter's list and single-check logic and changes only the row view, building a
 * SetupDeviceListItemView for each device.
 */
package at.bravirel.remote.setup.adapter;

import android.view.View;
import android.view.ViewGroup;

import at.bravirel.remote.adapter.DeviceListAdapter;
import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.setup.views.SetupDeviceListItemView;

/**
 * The setup wizard's list of found devices: the same list, with the wizard's rows.
 */
public class SetupDeviceListAdapter extends DeviceListAdapter {

	public SetupDeviceListAdapter(SetupActivity main) {
		// The setup activity is the Context the parent keeps for building rows.
		super(main);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SetupDeviceListItemView feed = new SetupDeviceListItemView(context);
		// The parent's list is private, so the item is read through getItem.
		feed.setItem(getItem(position));
		return feed;
	}
}
