/*
 * Shows a course's title, a download button, a bookmark button and a course state view, all filled
 * from a map passed to setData that holds a "course" and a "courseSession" entry. setData stores
 * the map and calls updateMainUi, which sets the title, shows the state view only for courses
 * whose state type is updated, and then recolours both buttons. The download button is coloured by
 * whether the Downloader holds the course hash. The bookmark button is coloured by the course
 * permissions and the session's bookmarked flag. Taps change nothing here; they are reported as
 * action, type and value strings to a weakly held selection delegate, which is also handed to the
 * nested state view.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.services.Downloader;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The header for a specific course.
 */
public class CourseHeaderView extends LinearLayout {

    private static final String TAG = "CourseHeaderView";

    /**
     * Weak so this view does not keep the delegate alive; stays null until setSelectionDelegate
     * runs.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    /**
     * Raw map keyed by "course" and "courseSession"; null until setData, and updateMainUi does
     * nothing while it is null.
     */
    private Map data;

    @BindView(R.id.titleView)
    public TextView titleView;
    @BindView(R.id.downloadButtonView)
    public Button downloadButtonView;
    @BindView(R.id.bookmarkButtonView)
    public Button bookmarkButtonView;
    @BindView(R.id.courseStateView)
    public CourseStateView courseStateView;

    @SuppressWarnings("UnusedDeclaration")
    public CourseHeaderView(Context context) {
        super(context);
        setupUI(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CourseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CourseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    private void updateDownloadsUi() {
        Course course = (Course) data.get("course");

        // Accent colour when the Downloader has this course's hash, grey otherwise; only the
        // colour changes and the button stays enabled either way.
        if (Downloader.getInstance().has(course.getHash())) {
            downloadButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            downloadButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_400));
        }
    }

    private void updateFavoriteUi() {
        Course course = (Course) data.get("course");
        // Bookmarking is allowed by default, and only an explicit "bookmark" entry overrides it: a
        // permissions map of {"bookmark": false} hides the button, while a null map or one without
        // that key leaves it shown.
        Boolean canBookmark = true;
        Map<String, Boolean> permissions = course.getPermissions();
        if (permissions != null && permissions.get("bookmark") != null) {
            canBookmark = permissions.get("bookmark");
        }
        bookmarkButtonView.setEnabled(canBookmark);
        // GONE rather than INVISIBLE, so a hidden bookmark button takes no space in the layout.
        bookmarkButtonView.setVisibility(canBookmark ? VISIBLE : GONE);

        // Assume the type is a CourseSession
        CourseSession courseSession = (CourseSession) data.get("courseSession");
        if (courseSession.getBookmarked()) {
            bookmarkButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            bookmarkButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_400));
        }
    }

    protected void notifySelectionDelegate(String action, String type, Object value) {
        // With no delegate set yet, the tap is dropped silently.
        if (selectionDelegateRef == null) {
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        // The delegate may have been garbage collected since it was only weakly held; the tap is
        // then dropped as well.
        if (selectionDelegate == null) {
            return;
        }
        selectionDelegate.selected(action, type, value);
    }

    /**
     * Sets the data for the view.
     *
     * @param data A map holding the course and the courseSession.
     */
    public void setData(Map data) {
        this.data = data;

        updateMainUi();
    }

    /**
     * Sets a weak reference to the selection delegate.
     *
     * @param selectionDelegate The selection delegate.
     */
    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        // Each call replaces the earlier reference, and the state view receives the same delegate
        // directly.
        this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
        courseStateView.setSelectionDelegate(selectionDelegate);
    }

    /**
     * Called when the view is initially constructed.
     *
     * @param context The application context.
     */
    protected void setupUI(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this LinearLayout makes the layout's views its children, so bind can find
        // them by id and they are assigned before any data arrives.
        View view = inflater.inflate(R.layout.view_course_header, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Called when the download button is clicked.
     */
    @OnClick(R.id.downloadButtonView)
    public void showDownloads(Button button) {
        // Sends action "tapped", type "button" and value "show-downloads".
        notifySelectionDelegate("tapped", "button", "show-downloads");
    }

    /**
     * Called when the button is clicked to toggle the course bookmark.
     */
    @OnClick(R.id.bookmarkButtonView)
    public void toggleBookmarked(Button button) {
        Course course = (Course) data.get("course");

        // Assume the type is a CourseSession
        CourseSession courseSession = (CourseSession) data.get("courseSession");
        String action;
        // The action is chosen from the current flag, not the new one: a bookmarked session yields
        // "unset-bookmarked". The flag and button colour change only after new data is passed to
        // setData.
        if (courseSession.getBookmarked()) {
            action = "unset-bookmarked";
        } else {
            action = "set-bookmarked";
        }
        notifySelectionDelegate(action, "course", course.getHash());
    }

    public void updateMainUi() {
        if (data == null) {
            return;
        }

        Course course = (Course) data.get("course");
        titleView.setText(course.getTitle());

        courseStateView.setCourse(course);
        // Hidden first, so a view that showed the state for an earlier course hides it again
        // unless this course's state type is updated.
        courseStateView.setVisibility(GONE);
        if (course.getState() != null && course.getState().getType() == Course.StateType.updated) {
            courseStateView.setVisibility(VISIBLE);
        }

        // Both helpers read the same map, so they run only after the null check above has passed.
        updateDownloadsUi();
        updateFavoriteUi();
    }

}
