/*
 * One row of the remotes list: a title, a checkbox image and a lock image, all filled from a bound
 * ListItem. Tapping the checkbox flips that item's selected flag, swaps the image to match, and
 * writes the title and new flag to the activity's settings through setRemote.
 */
package at.bravirel.remote.setup.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;
import at.bravirel.remote.items.ListItem;
import at.bravirel.remote.setup.SetupActivity;

public class RemoteItemView extends LinearLayout{
	
	private static final String TAG = RemoteItemView.class.getSimpleName();
	private TextView title;
	private ImageView checked;
	boolean isLocked = false;
	boolean selected = false;
	/**
	 * Item bound by setItem; the checkbox listener reads and changes it directly.
	 */
	private ListItem sel;
	private SetupActivity con;
	private ImageView locked;
	
	public RemoteItemView(SetupActivity con) {
		super(con);
		this.con = con;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.setup_remote_list_item, this, true);

		title = (TextView) findViewById(R.id.title);
		checked = (ImageView) findViewById(R.id.checkbox);
		locked = (ImageView) findViewById(R.id.lock);
		
		checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs setItem to have bound a non-null item first; a tap before that meets a
				// null sel.
				if(!sel.isSelcted()){
					checked.setImageResource(R.drawable.checkbox_setup_checked);	
					sel.setSelected(true);
				}else{
					checked.setImageResource(R.drawable.checkbox_setup);
					sel.setSelected(false);
				}
				// Written after the flip, so settings get the state now shown.
				con.MySettings.setRemote(sel.getTitle(),sel.isSelcted());
			}
		});

		Typeface Replica = Typeface.createFromAsset(con.getAssets(), "fonts/ReplicaProRegular.otf");
		title.setTypeface(Replica);

	}
	
	public String getName(){
		return title.getText().toString();
	}

	public void setItem(ListItem item) {
		if (item != null) {
			// Bound before the try, so a failure while filling the views still leaves the item
			// attached for the checkbox.
			sel = item;
			try {
				title.setText(item.getTitle());
				if (!item.isSelcted())
					checked.setImageResource(R.drawable.checkbox_setup);
				else
					checked.setImageResource(R.drawable.checkbox_setup_checked);
				
				// Lock image only reflects the flag here; this view does not stop toggling a
				// locked item.
				isLocked = item.isLocked();
				
				if(isLocked){
					locked.setImageResource(R.drawable.lock_locked);
				}else{
					locked.setImageResource(R.drawable.lock_opend);
				}
					
			} catch (Exception e) {
				// Failures are only logged when logging is on; otherwise the row stays partly
				// filled with no trace.
				if (AppSettings.LOGGING)
					Log.d(TAG, "setItem: " + e.getMessage());
			}
		}
	}

}
