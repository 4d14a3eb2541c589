/*
 * Renders one lesson row: title, description, time range, thumbnail, viewing progress and a
 * completed button. Its content comes from the inherited data map, which holds "lesson",
 * "lessonSession", "canPlayVideo" and "tap" entries. updateMainUi dims every child to 30% opacity
 * when the lesson can't be played, fills in the texts, scales the session's viewed fraction to a
 * 0–100 progress value, and loads the thumbnail from a local resource file when one exists, else
 * from its URL. Taps on the row or its description send the strings stored under "tap" to the
 * selection delegate. The completed button sends a set or unset request for the lesson hash
 * instead.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.LessonSession;
import in.mjg.frontendmasters.services.Resource;

import java.io.File;
import java.util.Map;

/**
 * A lesson within the course.
 */
public class CourseLessonCellView extends ItemView {

    private static final String TAG = "CourseLessonCellView";

    @BindView(R.id.titleView)
    public TextView titleView;
    @BindView(R.id.userCompletedButtonView)
    public Button userCompletedButtonView;
    @BindView(R.id.imageView)
    public ImageView imageView;
    @BindView(R.id.descriptionView)
    public TextView descriptionView;
    @BindView(R.id.progressView)
    public ProgressBar progressView;
    @BindView(R.id.rangeView)
    public TextView rangeView;

    public CourseLessonCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    private void postSelectNotification() {
        // The "tap" entry is itself a map whose action, type and value entries are cast to strings
        // before being sent.
        Map tap = (Map) data.get("tap");
        notifySelectionDelegate((String) tap.get("action"), (String) tap.get("type"), (String) tap.get("value"));
    }

    @Override
    public void setSelected(boolean selected) {
        // The parent's selected state is updated first; the override only adds a background swap,
        // using the selected colour when selected and white otherwise.
        super.setSelected(selected);
        int backgroundColor;
        if (selected) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.colorSelectedBackground);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.md_white_1000);
        }
        setBackgroundColor(backgroundColor);
    }

    /**
     * Called when the view is initially constructed.
     *
     * @param context The application context.
     */
    @Override
    protected void setupUI(Context context) {
        // Inflates view_course_lesson_cell through the parent's two-argument setupUI, which must
        // bind descriptionView, since it is used right after.
        super.setupUI(context, R.layout.view_course_lesson_cell);

        // Taps on the description and on the row itself both send the same "tap" notification.
        descriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                postSelectNotification();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postSelectNotification();
            }
        });
    }

    /**
     * Called when the button is clicked to toggle the completed state of the lesson.
     */
    @OnClick(R.id.userCompletedButtonView)
    public void toggleUserCompleted(Button button) {
        Lesson lesson = (Lesson) data.get("lesson");
        LessonSession lessonSession = (LessonSession) data.get("lessonSession");
        String hash;
        String action;
        // A missing session counts as not completed, so it yields "set-user-complete". Both
        // branches send the same lesson hash, and only the action differs.
        if (lessonSession != null && lessonSession.getUserCompleted()) {
            hash = lesson.getHash();
            action = "unset-user-complete";
        } else {
            hash = lesson.getHash();
            action = "set-user-complete";
        }
        notifySelectionDelegate(action, "lesson", hash);
    }

    @Override
    public void updateMainUi() {
        Lesson lesson = (Lesson) data.get("lesson");
        LessonSession lessonSession = (LessonSession) data.get("lessonSession");
        Boolean canPlayVideo = (Boolean) data.get("canPlayVideo");

        // 1.0 is fully opaque and 0.3 dimmed; unplayable lessons stay visible and clickable.
        titleView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
        userCompletedButtonView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
        imageView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
        descriptionView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
        progressView.setAlpha(canPlayVideo ? 1.0f : 0.3f);
        rangeView.setAlpha(canPlayVideo ? 1.0f : 0.3f);

        titleView.setText(lesson.getTitle());

        // The maximum of 100 matches the value set below, which multiplies the session's viewed
        // fraction by 100 and truncates it: 0.426 becomes 42.
        progressView.setMax(100);

        descriptionView.setText(lesson.getDescription());
        rangeView.setText(lesson.getRange());

        // Without a session, the progress bar shows zero.
        progressView.setProgress(lessonSession == null ? 0 : (int)(lessonSession.getPercentViewed() * 100.0));

        // Accent text colour marks a lesson the user has completed, grey otherwise; a missing
        // session counts as not completed.
        if (lessonSession != null && lessonSession.getUserCompleted()) {
            userCompletedButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            userCompletedButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_400));
        }

        String url;
        // A null or empty thumbnail both leave url null.
        if (lesson.getThumbnail() != null && lesson.getThumbnail().length() > 0) {
            url = lesson.getThumbnail();
        } else {
            url = null;
        }
        // Resource is asked for a local copy of the thumbnail; when it returns a file, the image
        // loads from that file's URI, otherwise from the URL.
        File file = Resource.getInstance().getResourceLocation(url);
        RequestCreator requestCreator;
        if (file != null) {
            requestCreator = Picasso.with(getContext()).load(Uri.fromFile(file));
        } else {
            requestCreator = Picasso.with(getContext()).load(url);
        }
        // Width is resized to 300 pixels; a height of 0 lets Picasso keep the image's aspect
        // ratio.
        requestCreator.resize(300, 0).into(imageView);
    }

}
