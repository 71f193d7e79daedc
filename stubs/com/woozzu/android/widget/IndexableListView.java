/*
 * Small replacement of the outside widget library's IndexableListView, written from its callers:
 * they use only ListView's own calls, so it is a plain ListView.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
