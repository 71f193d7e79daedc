/*
 * Shows a progress bar while an IR code is learned, and close() swaps it for an OK icon. Leaving
 * with the back button also ends learning through IrHandler. close() uses views looked up in
 * onCreate, so it works only once the dialog has been created.
 */
package at.bravirel.remote.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import at.bravirel.remote.R;
import at.bravirel.remote.ir.IrHandler;

public class IrDialog extends Dialog {
	AlphaAnimation IN;

	AlphaAnimation OUT;
	Context context;
	ProgressBar progress;
	ImageView ok;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so backing out closes the dialog and stops
		// learning.
		IrHandler.learnClose();
	}

	public IrDialog(final Context context, final String resTitle) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_ir_dialog);

		this.progress = (ProgressBar) findViewById(R.id.progress_bar);
		this.ok = (ImageView) findViewById(R.id.ok_icon);

	}

	// Hides the progress bar and shows the ok icon
	public void close() {
		this.progress.setVisibility(View.GONE);
		this.ok.setVisibility(View.VISIBLE);
	}
}
