/*
 * Small replacement of the outside change-log library's ChangeLog, written from its callers:
 * getFullLogDialog() is a dialog showing the text of res/raw/changelog.
 */
package sheetrock.panda.changelog;

import android.app.AlertDialog;
import android.content.Context;

import at.bravirel.remote.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ChangeLog {

	private final Context context;

	public ChangeLog(Context context) {
		this.context = context;
	}

	public AlertDialog getFullLogDialog() {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_full_title)
				.setMessage(readLog())
				.setPositiveButton(R.string.changelog_ok_button, null)
				.create();
	}

	private String readLog() {
		try (InputStream in = context.getResources().openRawResource(R.raw.changelog)) {
			// Shows the file's raw text, where the library renders the changelog's markup as HTML
			// in a WebView.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
