/*
 * Builds one row of the queue list. It inflates the row layout, fills title, artist and duration
 * from a TrackItem, and marks the playing or paused track. A delete icon opens and closes an
 * inline delete button: the icon rotates, the button layout changes width, and the deleteVisible
 * flag and the owning QueueView's list lock are kept in step. Pressing the delete button shrinks
 * the row's height to zero and then asks the QueueView to remove the track by name. The two static
 * helpers build these width and height animations for any view whose parent is a View.
 */
package at.bravirel.remote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.bravirel.remote.AppSettings;
import at.bravirel.remote.R;
import at.bravirel.remote.items.TrackItem;

import java.lang.reflect.Method;

public class QueueItemView extends LinearLayout {
	private static final String TAG = QueueItemView.class.getSimpleName();

	private ImageView drag_icon;
	public ImageView titleSpacer;
	public ImageView photo;
	private TextView title;
	private TextView album;
	private TextView trackTime;
	public ImageView playing;

	/**
	 * Item last passed to setItem with a non-null value; its name identifies the row when it is
	 * deleted.
	 */
	TrackItem track;
	private Context ctx;

	/**
	 * True while the delete button is open; flipped by the delete icon and reset to false by
	 * setItem.
	 */
	boolean deleteVisible = false;
	/**
	 * Owning queue; its content list is locked and unlocked as the delete controls open and close,
	 * and it performs the removal.
	 */
	QueueView queueView;

	private ImageView delete_image;
	private Button delete_button;
	LinearLayout delete_button_layout;
	Typeface Replica;
	Typeface ReplicaBold;
	LinearLayout delete_image_layout;
	RelativeLayout main_layout;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public QueueItemView(Context context, QueueView queueView) {
		super(context);
		this.ctx = context;
		this.queueView = queueView;
		init();
	}

	/**
	 * Inflates view and obtains references to subviews.
	 */
	private void init() {
		// Both typefaces are loaded from the app's assets for each row that is built; the first
		// goes on all three text fields, the bold one on the title in setItem.
		Replica = Typeface.createFromAsset(ctx.getAssets(), "fonts/ReplicaProLight.otf");
		ReplicaBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/ReplicaProBold.otf");
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the layout's views become children of this row and
		// the findViewById calls below find them.
		inflater.inflate(R.layout.queue_item, this, true);
		drag_icon = (ImageView) findViewById(R.id.icon);
		titleSpacer = (ImageView) findViewById(R.id.titlespacer);
		photo = (ImageView) findViewById(R.id.avatar);
		title = (TextView) findViewById(R.id.title);
		album = (TextView) findViewById(R.id.album);
		playing = (ImageView) findViewById(R.id.playingicon);
		trackTime = (TextView) findViewById(R.id.time);
		delete_button_layout = (LinearLayout) findViewById(R.id.delete_button_layout);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		delete_image = (ImageView) findViewById(R.id.delete_icon);
		delete_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening turns the icon from 0° to 90° over 350 ms and holds it there through
				// fillAfter, grows the button layout from width 0, locks the list and hides the
				// drag handle; closing undoes each step.
				if (deleteVisible == false) {
					// Rotation
					RotateAnimation rot = new RotateAnimation(0, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rot.setFillAfter(true);
					rot.setDuration(350);
					// Expand
					Animation expandAnim = expandWidth(delete_button_layout, true);
					delete_button_layout.startAnimation(expandAnim);
					delete_image.startAnimation(rot);
					deleteVisible = true;
					queueView.content.setLocked(true);
					drag_icon.setVisibility(View.GONE);
				} else {
					// Rotation
					RotateAnimation rot = new RotateAnimation(90f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rot.setFillAfter(true);
					rot.setDuration(350);
					// Collapse
					Animation expand = expandWidth(delete_button_layout, false);
					delete_button_layout.startAnimation(expand);
					delete_image.startAnimation(rot);
					deleteVisible = false;

					queueView.content.setLocked(false);
					drag_icon.setVisibility(View.VISIBLE);
				}
			}
		});
		delete_button = (Button) findViewById(R.id.delete_button);
		delete_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapse the row, then remove it from the queue
				Animation delete = expandHeight(QueueItemView.this, false);
				// preRemove is sent to the list before the row starts shrinking; the removal
				// itself waits until the 350 ms height animation has ended.
				QueueItemView.this.queueView.preRemove();
				QueueItemView.this.startAnimation(delete);
				delete.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						delete_image.setVisibility(View.GONE);
						delete_button_layout.setVisibility(View.GONE);
						// Removal is by track name, so QueueView removes the first queued item
						// with that name.
						queueView.remove(track.getTrackName());
					}
				});
			}
		});

		title.setTypeface(Replica);
		album.setTypeface(Replica);
		trackTime.setTypeface(Replica);
		queueView.content.setLocked(true);
	}

	/**
	 * Shows the delete icon and drag handle, unlocks the list and hides the play or pause marker;
	 * setItem hides the icon and handle again.
	 */
	public void showDelete() {
		delete_image.setVisibility(View.VISIBLE);
		drag_icon.setVisibility(View.VISIBLE);
		queueView.content.setLocked(false);
		playing.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fill a ListTrack item with data.
	 * 
	 * @param trackItem
	 *            The data to use.
	 */

	public void setItem(TrackItem trackItem) {
		// A null item leaves the text fields as they were but still runs the reset of the delete
		// controls below.
		if (trackItem != null) {

			try {
				this.track = trackItem;
				title.setText(trackItem.getTrackName());

				// The selector background is set first, replacing any yellow left from an earlier
				// playing or paused item; the branches below turn it yellow again for the current
				// track.
				main_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));

				if (trackItem.getTrackDuration().length() > 0) {
					trackTime.setVisibility(View.VISIBLE);
					trackTime.setText(trackItem.getTrackDuration());
				} else {
					trackTime.setVisibility(View.GONE);
				}
				if (trackItem.getArtist().length() > 0) {
					album.setVisibility(View.VISIBLE);
					album.setText(trackItem.getArtist());
				} else {
					album.setVisibility(View.GONE);
				}
				// playing is checked before paused, so an item with both flags shows the play
				// icon.
				if (trackItem.playing) {
					playing.setVisibility(View.VISIBLE);
					playing.setImageResource(R.drawable.play);
					main_layout.setBackgroundColor(Color.YELLOW);
				} else if (trackItem.paused) {
					playing.setVisibility(View.VISIBLE);
					playing.setImageResource(R.drawable.pause);
					main_layout.setBackgroundColor(Color.YELLOW);
				} else {
					playing.setVisibility(View.INVISIBLE);
				}
				title.setTextSize(18);
				title.setTypeface(ReplicaBold);
				titleSpacer.setVisibility(View.GONE);

			} catch (Exception e) {
				// Any exception while filling the fields, such as from a null duration or artist,
				// skips the remaining updates and is logged only when AppSettings.LOGGING is set.
				if (AppSettings.LOGGING) {
					Log.d(TAG, "setItemError: " + e.getMessage());
				}
			}
		}
		this.delete_image.setVisibility(View.GONE);
		this.delete_button_layout.setVisibility(View.GONE);
		this.drag_icon.setVisibility(View.GONE);

		// A 0° to 0° rotation with fillAfter replaces any 90° turn kept from the delete toggle, so
		// the icon is upright when shown again.
		RotateAnimation rot = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rot.setFillAfter(true);
		rot.setDuration(10);
		this.delete_image.startAnimation(rot);
		deleteVisible = false;
	}

	/**
	 * Measures the view at its natural width, then returns a 350 ms animation that moves
	 * layoutParams.width between 0 and that width. Example: natural width 120 and interpolatedTime
	 * 0.25 give 30 when expanding and 90 when collapsing.
	 */
	public static Animation expandWidth(final View v, final boolean expand) {
		try {
			// getDeclaredMethod finds onMeasure only when the view's runtime class declares it
			// itself; otherwise the exception is printed and the width from the last layout pass
			// is used.
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			m.invoke(v, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(((View) v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int initialWidth = v.getMeasuredWidth();

		// The width is set before the view is made visible, so an expanding view starts at 0
		// instead of showing at full size.
		if (expand)
			v.getLayoutParams().width = 0;
		else
			v.getLayoutParams().width = initialWidth;
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (expand)
					v.getLayoutParams().width = (int) (initialWidth * interpolatedTime);
				else
					v.getLayoutParams().width = (int) (initialWidth * (1 - interpolatedTime));
				v.requestLayout();
				// Only a finished collapse sets GONE, so the collapsed view then takes no space.
				if (expand == false && interpolatedTime == 1.0f) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(350);

		return a;
	}

	/**
	 * Same scheme as expandWidth on the height axis, with the width bounded by the parent's width.
	 * A finished collapse leaves the view visible at height 0; the delete listener removes the row
	 * afterwards.
	 */
	public static Animation expandHeight(final View v, final boolean expand) {
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			m.invoke(v, MeasureSpec.makeMeasureSpec(((View) v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int initialHeight = v.getMeasuredHeight();

		if (expand)
			v.getLayoutParams().height = 0;
		else
			v.getLayoutParams().height = initialHeight;
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (expand)
					v.getLayoutParams().height = (int) (initialHeight * interpolatedTime);
				else
					v.getLayoutParams().height = (int) (initialHeight * (1 - interpolatedTime));
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration(350);

		return a;
	}

}
