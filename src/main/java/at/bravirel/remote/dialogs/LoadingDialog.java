/*
 * Builds a title-less dialog from R.layout.loading_dialog and writes the message given to its
 * constructor into the R.id.loading text view once the dialog is created.
 */
package at.bravirel.remote.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import at.bravirel.remote.R;

/**
 * Dialog with no title bar that shows a progress indicator and the message it was made with.
 */
public class LoadingDialog extends Dialog {
	private String message;

	public LoadingDialog(final Context context, final String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; Android throws if content
		// was added first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);

		((TextView) findViewById(R.id.loading)).setText(this.message);
	}
}
