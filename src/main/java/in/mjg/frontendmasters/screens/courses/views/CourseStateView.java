/*
 * Inflates view_course_state into itself, binds two labels and a button, and fills the labels from
 * the course given to setCourse. Only a course whose state has type updated gets text; any other
 * course, or none, clears both labels. A tap on the button sends a show-updated selection with the
 * state's target id to a weakly held delegate.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;

import java.lang.ref.WeakReference;

/**
 * Shows the course's state (for an updated course: its description and the newer course's title)
 * and offers to open the newer course.
 */
public class CourseStateView extends LinearLayout {

    private static final String TAG = "CourseStateView";

    /**
     * Held weakly so this view does not keep its delegate alive; once the delegate is collected,
     * notifications are dropped.
     */
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    private Course course;

    @BindView(R.id.descriptionLabelView)
    public TextView descriptionLabelView;
    @BindView(R.id.targetTitleLabelView)
    public TextView targetTitleLabelView;
    @BindView(R.id.showButtonView)
    public Button showButtonView;

    @SuppressWarnings("UnusedDeclaration")
    public CourseStateView(Context context) {
        super(context);
        setupUI(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CourseStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CourseStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUI(context);
    }

    /**
     * Does nothing if no delegate was ever set or if the delegate has been collected.
     */
    protected void notifySelectionDelegate(String action, String type, Object value) {
        if (selectionDelegateRef == null) {
            return;
        }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) {
            return;
        }
        selectionDelegate.selected(action, type, value);
    }

    public void setCourse(Course course) {
        this.course = course;

        // Refreshes the labels at once, so passing null clears them.
        updateMainUi();
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegateRef = new WeakReference<>(selectionDelegate);
    }

    protected void setupUI(Context context) {
        // With attachToRoot true the layout is added under this view and the returned view is this
        // view, so binding finds the ids inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_course_state, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Sends the target course's id. CourseActivity reads the target from the course's state.
     */
    @OnClick(R.id.showButtonView)
    public void showUpdated(Button button) {
        Course.State state = course == null ? null : course.getState();
        // No course or no state means nothing to open, so the tap is ignored. The state type is
        // not checked here, so a state of another type still sends its target id.
        if (state == null) {
            return;
        }
        notifySelectionDelegate("show-updated", "course", state.getTargetId());
    }

    public void updateMainUi() {
        Course.State state = course == null ? null : course.getState();
        // Both labels are cleared rather than left as they were, so a reused view shows no text
        // from an earlier course.
        if (state == null || state.getType() != Course.StateType.updated) {
            descriptionLabelView.setText(null);
            targetTitleLabelView.setText(null);
            return;
        }

        descriptionLabelView.setText(state.getDescription());
        targetTitleLabelView.setText(state.getTargetTitle());
    }
}
