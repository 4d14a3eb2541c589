/*
 * Downloads-list cell for one lesson: it shows the title, a circular progress ring with a pause,
 * resume or retry label, and download and remove buttons. It turns taps into selection-delegate
 * actions keyed by the lesson hash. setData caches course, lesson, download and canPlayVideo from
 * the map, consumes the one-shot "animate" flag, then calls updateMainUi. That call picks one of
 * three states: premium-locked, not downloaded, or with a download record. The click handlers
 * re-check the cached download so each sends only the action that fits its status.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;

import java.util.Map;

public class CourseDownloadsLessonCellView extends ItemView {

	private static final String TAG = "CourseDownloadsLessonCellView";

	private Course course;
	private Lesson lesson;
	/**
	 * Null when the lesson has no download record; this null check chooses the visible buttons and
	 * gates every tap handler.
	 */
	private Download download;
	private boolean canPlayVideo;
	/**
	 * Whether the next progress update animates; read once per setData.
	 */
	private boolean animate;

	@BindView(R.id.titleView)
	public TextView titleView;

	@BindView(R.id.progressWrapperView)
	public ViewGroup progressWrapperView;

	@BindView(R.id.progressView)
	public CircleProgressView progressView;

	@BindView(R.id.pauseLabelView)
	public TextView pauseLabelView;

	@BindView(R.id.resumeLabelView)
	public TextView resumeLabelView;

	@BindView(R.id.retryLabelView)
	public TextView retryLabelView;

	@BindView(R.id.downloadButtonView)
	public Button downloadButtonView;

	@BindView(R.id.removeButtonView)
	public Button removeButtonView;

	public CourseDownloadsLessonCellView(Context context, SelectionDelegate selectionDelegate) {
		super(context, selectionDelegate);
	}

	@Override
	public void setData(Map data) {
		// Local data
		this.data = data;

		// Extract data
		this.course = (Course) data.get("course");
		this.lesson = (Lesson) data.get("lesson");
		this.download = (Download) data.get("download");
		// These are unboxed casts, so a missing "canPlayVideo" or "animate" entry throws
		// NullPointerException.
		this.canPlayVideo = (boolean) data.get("canPlayVideo");

		// Should animate
		this.animate = (boolean) data.get("animate");
		// Writing false back into the same map means only the first setData after the flag is set
		// animates; later calls with that map jump straight to the value.
		data.put("animate", false);

		// Update UI
		updateMainUi();
	}

	@Override
	protected void setupUI(Context context) {
		super.setupUI(context, R.layout.view_download_course_lesson_cell);
	}

	@Override
	public void updateMainUi() {
		// Adjust clickability
		titleView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
		// When the video can't be played the title is dimmed to 30% opacity and the cell stops
		// taking clicks.
		setClickable(canPlayVideo);

		// Set title
		titleView.setText(lesson.getTitle());

		// Is premium?
		User user = User.getCurrent(getContext());
		Subscription subscription = user.getSubscription();
		// The lesson counts as accessible if the user has an active subscription or the course is
		// currently on trial.
		Boolean isSubscribed = subscription != null && subscription.isActive();
		Boolean isOnTrial = this.course.isCurrentlyOnTrial();

		// Hide download & remove button for premium content
		if (this.lesson.getPremium() && !isSubscribed && !isOnTrial) {
			// hide controls
			progressWrapperView.setVisibility(View.INVISIBLE);
			// Locked premium content hides the progress and download controls, then falls through
			// to hide the remove button too.
			downloadButtonView.setVisibility(View.INVISIBLE);
		}
		// Show download button if not yet downloaded
		else if (download == null) {
			// show the download button
			progressWrapperView.setVisibility(View.INVISIBLE);
			downloadButtonView.setVisibility(View.VISIBLE);
		}
		// Show download progress
		else {
			// show the status view
			progressWrapperView.setVisibility(View.VISIBLE);
			downloadButtonView.setVisibility(View.INVISIBLE);
			// This branch returns early below, so it is the only one that leaves the remove button
			// visible.
			removeButtonView.setVisibility(View.VISIBLE);

			// Update circle progress view
			int progress = Math.max(this.download.getProgress(), 0);
			if (this.animate) {
				progressView.setValueAnimated(progress);
			} else {
				progressView.setValue(progress);
			}
			// The centre text reads "100" only for COMPLETED; every other status leaves it blank.
			progressView.setText(this.download.getStatus() == Status.COMPLETED ? "100" : "");

			// Hide all labels
			pauseLabelView.setVisibility(View.GONE);
			resumeLabelView.setVisibility(View.GONE);
			retryLabelView.setVisibility(View.GONE);

			// Determine which one to show
			TextView visibleLabelView = null;
			// PAUSED shows resume, DOWNLOADING shows pause, FAILED shows retry; any other status
			// returns with all three labels hidden.
			if (this.download.getStatus() == Status.PAUSED) {
				visibleLabelView = resumeLabelView;
			} else if (this.download.getStatus() == Status.DOWNLOADING) {
				visibleLabelView = pauseLabelView;
			} else if (this.download.getStatus() == Status.FAILED) {
				visibleLabelView = retryLabelView;
			} else {
				return;
			}

			// Show label
			visibleLabelView.setVisibility(View.VISIBLE);

			return;
		}

		// hide remove button
		removeButtonView.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.downloadButtonView)
	public void addDownload(Button downloadButtonView) {
	    if (this.download == null) {
            // Acts only when no download exists, matching the state in which the download button
            // is shown.
            notifySelectionDelegate("add-download", "lesson", lesson.getHash());
        }
	}

	@OnClick(R.id.pauseResumeButtonView)
	public void pauseResumeDownload(Button pauseResumeButtonView) {
	    // The action follows the cached status: DOWNLOADING sends pause-download, PAUSED sends
	    // resume-download, FAILED sends retry-download; a null download or any other status sends
	    // nothing.
	    if (this.download != null && this.download.getStatus() == Status.DOWNLOADING) {
	        notifySelectionDelegate("pause-download", "lesson", lesson.getHash());
        } else if (this.download != null && this.download.getStatus() == Status.PAUSED) {
            notifySelectionDelegate("resume-download", "lesson", lesson.getHash());
        }
        if (this.download != null && this.download.getStatus() == Status.FAILED) {
            notifySelectionDelegate("retry-download", "lesson", lesson.getHash());
        }
    }

	@OnClick(R.id.removeButtonView)
	public void removeDownload(Button removeButtonView) {
		// Sends remove-download only when a download record exists.
		if (this.download != null) {
			notifySelectionDelegate("remove-download", "lesson", lesson.getHash());
		}
	}
}
