package at.bravirel.remote.boxcontrolwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;

/**
 * Home-screen widget whose prev, next, play and pause buttons send broadcasts, and which redraws
 * itself from the track and play-state broadcasts it receives.
 */
public class BoxControlWidget extends AppWidgetProvider {

	// Each update replaces the widget's whole view, so the last track broadcast and play state are
	// kept: a track update shows the play state as well, and a play-state update the track.
	private static Intent track;
	private static String playState = "";

	public BoxControlWidget(){
	}

	/**
	 * Sets only the click handlers; the track labels keep the layout's text until an
	 * ACTION_WIDGET_RECEIVER broadcast fills them in.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Get the layout for the App Widget and attach the on-click listeners
		// to the buttons
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.activity_box_control_widget);
		updateButtons(context, views);

		// Tell the AppWidgetManager to perform an update on all app widgets
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * Call this on every new RemoteViews before updateAppWidget, because each update replaces the
	 * widget's whole view state, click handlers included.
	 */
	public void updateButtons(Context context, RemoteViews remoteViews) {
		Intent active = new Intent();
		active.setAction("at.boxcontrol.widget.action.next");
		// Every button uses request code 0, but each action string differs, so each button still
		// gets its own PendingIntent rather than sharing one.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				0, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.next, actionPendingIntent);

		active = new Intent();
		active.setAction("at.boxcontrol.widget.action.prev");
		actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.prev, actionPendingIntent);

		active = new Intent();
		active.setAction("at.boxcontrol.widget.action.play");
		actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.play, actionPendingIntent);

		active = new Intent();
		active.setAction("at.boxcontrol.widget.action.pause");
		actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.pause, actionPendingIntent);

		// Clicking the track title starts the application

		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The activity is named explicitly, so a tap on the title opens it directly.
		intent.setComponent(ComponentName
				.unflattenFromString("at.bravirel.remote/at.bravirel.remote.Starter"));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.track_title_label, pending);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (AppSettings.LOGGING)
			Log.d("Widget", "intent: " + intent.toString());
		if (AppSettings.LOGGING)
			Log.d("Widget", "dataString: " + intent.getDataString());
		if (AppSettings.LOGGING)
			Log.d("Widget", "intent: " + intent.getAction());

		// This branch does not call super.onReceive, so onDeleted runs only here and only for a
		// valid id.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			if (intent.getAction().equals("ACTION_WIDGET_RECEIVER")) {
				// A NullPointerException anywhere in here is logged, and the widget is then left
				// as it was.
				try {
					String trackTitle = intent.getStringExtra("trackTitle");
					String interpret = intent.getStringExtra("interpret");
					String album = intent.getStringExtra("album");
					String kbps = intent.getStringExtra("kbps");
					String khz = intent.getStringExtra("khz");

					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(context);
					ComponentName thisAppWidget = new ComponentName(
							context.getPackageName(), BoxControlWidget.class
									.getName());
					int[] appWidgetIds = appWidgetManager
							.getAppWidgetIds(thisAppWidget);

					// Get the layout for the App Widget and fill in the track info
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.activity_box_control_widget);
					remoteViews.setTextViewText(R.id.track_title_label, trackTitle);
					remoteViews.setTextViewText(R.id.interpret_title_label, interpret);
					remoteViews.setTextViewText(R.id.album_title_label, album);
					remoteViews.setTextViewText(R.id.kbps_label, kbps);
					remoteViews.setTextViewText(R.id.KHz_label, khz);
					track = intent;
					remoteViews.setViewVisibility(R.id.play, playState.equals("playing") ? View.GONE : View.VISIBLE);
					remoteViews.setViewVisibility(R.id.pause, playState.equals("playing") ? View.VISIBLE : View.GONE);
					// Without this the fresh RemoteViews would leave the buttons with no click
					// handlers.
					updateButtons(context, remoteViews);

					// Tell the AppWidgetManager to perform an update on all app
					// widgets
					appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

				} catch (NullPointerException e) {
					if (AppSettings.LOGGING)
						Log.d("Widget", "Error: null");
				}
			} else if (intent.getAction().equals("ACTION_WIDGET_RECEIVER_STATE")) {
				String state = intent.getStringExtra("state");
				if (AppSettings.LOGGING)Log.d("Widget", "state: " + state);
				playState = state;
				// A track already shown is drawn again, now in this play state.
				if (track != null) {
					onReceive(context, track);
					return;
				}

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(), BoxControlWidget.class
								.getName());
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);

				// Get the layout for the App Widget and toggle play/pause
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.activity_box_control_widget);

				// Any other state leaves play and pause as the layout defines them.
				if (state.equals("playing")) {
					remoteViews.setViewVisibility(R.id.play,View.GONE);
					remoteViews.setViewVisibility(R.id.pause,View.VISIBLE);
				}
				if (state.equals("paused")) {
					remoteViews.setViewVisibility(R.id.play,View.VISIBLE);
					remoteViews.setViewVisibility(R.id.pause,View.GONE);
				}

				updateButtons(context, remoteViews);

				// Tell the AppWidgetManager to perform an update on all app
				// widgets
				appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
			}

			// Passes standard widget broadcasts, such as the update broadcast that reaches
			// onUpdate, to the base class.
			super.onReceive(context, intent);
		}
	}
}
