/*
 * Shows a title-less dialog with message text and two buttons, and public setters switch which of
 * them show. onCreate loads the layout, stores the views in fields, hides the message and the OK
 * button, and sets a bold font from the assets on the text and both buttons. set_message,
 * setFolderInfo and setRestoreInfo then choose the mode. These setters and the two button-text
 * setters use the fields filled in onCreate, so they work only after the dialog has been created,
 * for example after show().
 */
package at.bravirel.remote.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bravirel.remote.R;

public class InformationDialog extends Dialog {
	/**
	 * Loaded once in the constructor and applied to the message and both buttons in onCreate.
	 */
	Typeface ReplicaBold;
	public EditText edittext;
	LinearLayout mainLayout;
	TextView msg;
	/**
	 * Exposed publicly; the dialog itself attaches no click listener to either button.
	 */
	public Button ok;
	public Button settings;
	private String title;

	public InformationDialog(final Context context, final String resTitle) {
		super(context);
		this.ReplicaBold = Typeface.createFromAsset(context.getAssets(),
				"fonts/ReplicaProBold.otf");
		this.title = resTitle;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_dialog);

		edittext = (EditText) findViewById(R.id.edit);
		this.setTitle(this.title);

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		this.msg = (TextView) findViewById(R.id.text1);
		this.msg.setVisibility(View.INVISIBLE);

		this.ok = (Button) findViewById(R.id.btn_ok);
		this.ok.setVisibility(View.INVISIBLE);
		this.settings = (Button) findViewById(R.id.btn_settings);
		this.msg.setTypeface(this.ReplicaBold);
		this.ok.setTypeface(this.ReplicaBold);
		this.settings.setTypeface(this.ReplicaBold);

	}

	public void set_message(final String resMessage) {
		this.ok.setVisibility(View.VISIBLE);
		this.msg.setText(resMessage);
		this.msg.setVisibility(View.VISIBLE);
	}

	public void setFolderInfo(final String text) {
		// Folder info shows only the text, and GONE takes both buttons out of the layout rather
		// than leaving empty space.
		this.ok.setVisibility(View.GONE);
		this.settings.setVisibility(View.GONE);
		this.msg.setText(text);
		this.msg.setTextColor(Color.WHITE);
		this.msg.setVisibility(View.VISIBLE);
	}

	public void setRestoreInfo() {
		this.settings.setText("Cancel");
		// The settings button becomes the cancel choice beside OK.
		this.msg.setText("All settings concerning this screen are reset to defaults");
		this.msg.setTextColor(Color.WHITE);
		this.msg.setVisibility(View.VISIBLE);
		this.ok.setVisibility(View.VISIBLE);
		this.settings.setVisibility(View.VISIBLE);
	}

	public void set_OKbutton_text(final String text) {
		this.ok.setText(text);
	}

	public void set_Settingsbutton_text(final String text) {
		this.settings.setText(text);
	}
}
