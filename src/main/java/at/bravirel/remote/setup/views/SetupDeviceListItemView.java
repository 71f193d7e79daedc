/*
 * Row view for the device list: a title and a checkbox image. setItem copies an item's title and
 * selected flag into the view. setChecked then flips that local flag and reports the resulting
 * choice as a string.
 */
package at.bravirel.remote.setup.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;

public class SetupDeviceListItemView extends LinearLayout {
	private TextView title;
	private ImageView checked;
	/**
	 * Local copy of the checked state, set from the item in setItem and flipped by setChecked; the
	 * item itself is not updated here.
	 */
	private boolean selected = false;
	private Context context;

	public SetupDeviceListItemView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.setup_device_list_item, this, true);

		title = (TextView) findViewById(R.id.title);
		
		checked = (ImageView) findViewById(R.id.checkbox);
		Typeface Replica = Typeface.createFromAsset(context.getAssets(),	"fonts/ReplicaProRegular.otf");
		title.setTypeface(Replica);

	}

	public void setItem(ListItem item) {
		if (item != null) {
			try {
				// A failure setting the title is swallowed and the checkbox is still updated
				// below.
				title.setText(item.getTitle());
			} catch (Exception e) {
			}
			// The image and the view's own selected field follow the item's flag, so setChecked
			// toggles from the state shown.
			selected = item.isSelcted();
			if(!item.isSelcted())
				checked.setImageResource(R.drawable.checkbox_setup);
			else
				checked.setImageResource(R.drawable.checkbox_setup_checked);
			
		}
	}
	
	public String getName() {
		return title.getText().toString();
	}

	// Toggles the checkbox; returns the title when checked, "---" when unchecked
	public String setChecked() {

		String result;

		// E.g. an unchecked row titled "Player" becomes checked and returns "Player"; a second
		// call unchecks it and returns "---".
		if (!selected) {
			checked.setImageResource(R.drawable.checkbox_setup_checked);
			selected = true;
			result = title.getText().toString();
		} else {
			checked.setImageResource(R.drawable.checkbox_setup);
			selected = false;
			result = "---";
		}
		return result;

	}

}
