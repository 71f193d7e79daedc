/*
 * Gives the streaming service's track list the library list's adapter unchanged, taking the
 * TidalView as its owner.
 */
package at.bravirel.remote.adapter;

import android.content.Context;

import at.bravirel.remote.views.TidalView;

/**
 * The streaming service's track rows: the same rows as the library's.
 */
public class ContentListAdapterTidal extends ContentListAdapter {

	public ContentListAdapterTidal(Context context, TidalView tidalView) {
		super(context, tidalView);
	}
}
