/*
 * Builds one named entry of the quick remote; a click selects the page at that entry's position
 * and closes the drawer.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.BoxControl;
import at.bravirel.remote.R;

public class QuickRemoteItemView extends LinearLayout {

    private TextView title;
    private static Context ctx;

    /**
     * Constructor.
     *
     * @param context
     */
    public QuickRemoteItemView(Context context, final String name) {
        super(context);
        // The context is kept in a static field and cast to BoxControl below, so it must be that
        // activity.
        ctx = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quick_remote_item, this, true);
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(((BoxControl) ctx).Replica);
        title.setText(name);

        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                // The entry's position among its parent's children is used as the viewFlow page
                // index; the sliding drawer then closes.
                int index = parent.indexOfChild(QuickRemoteItemView.this);

                ((BoxControl) ctx).viewFlow.setSelection(index);

                ((BoxControl) ctx).remoteSlidingDrawer.animateClose();
            }
        });
    }
}
