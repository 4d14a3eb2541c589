/*
 * A swipeable list cell for one lesson note that shows the lesson title, a timestamp and the note
 * body, dimmed when the lesson cannot be played. updateMainUi reads its values from the inherited
 * data map, and the subscription from the current user. Taps on the content or the body forward
 * the "tap" entry to the selection delegate and flash the background. The edit and delete buttons
 * send the NoteSession to the delegate under the Messages names. A swipe that starts to open is
 * turned into an "actions" notification and closed at once. isRevealingActions tracks that swipe
 * so hideActionButtons leaves it alone.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.NoteSession;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;

import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class CourseContentNoteCellView extends ItemView {

    private final static String TAG = "CourseNoteCellView";

    /**
     * The constant names are used as the action strings sent by the delete and edit handlers, so
     * the delegate compares against these names.
     */
    public enum Messages {
        deleteLessonNote, editLessonNote
    }

    public CourseContentNoteCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.swipeLayoutView)
    public SwipeLayout     swipeLayoutView;
    @BindView(R.id.contentLayoutView)
    public ViewGroup       contentLayoutView;
    @BindView(R.id.titleLabelView)
    public TextView        titleLabelView;
    @BindView(R.id.timestampLabelView)
    public TextView        timestampLabelView;
    @BindView(R.id.bodyLabelView)
    public TextView        bodyLabelView;

    /**
     * Set to true when a swipe starts to open and back to false once the layout reports it is
     * open. hideActionButtons reads it.
     */
    private Boolean isRevealingActions = false;

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_course_content_note_cell);

        // Only start-open and open are handled; the other callbacks are deliberately empty.
        this.swipeLayoutView.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                isRevealingActions = true;
                // A swipe does not reveal buttons here; the delegate gets a "tapped", "button",
                // "actions" message and the layout is closed again right away.
                notifySelectionDelegate("tapped", "button", "actions");
                swipeLayoutView.close();
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Reaching the fully open state ends the reveal, so hideActionButtons may close
                // the layout again.
                isRevealingActions = false;
            }
        });
    }

    private void postSelectNotification() {
        // The data map must hold a "tap" map whose "action", "type" and "value" are all Strings;
        // any other type makes the cast throw. The annotation cell passes only two of them.
        Map tap = (Map) this.data.get("tap");
        notifySelectionDelegate((String) tap.get("action"), (String) tap.get("type"), (String) tap.get("value"));
    }

    private void flashBackgroundColor() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int                    fromColor    = getResources().getColor(R.color.colorSelectedBackground);
        int                    toColor      = Color.WHITE;

        // Animates backgroundColor from the highlight color to white over 1000 ms, slowing toward
        // the end, and leaves the cell white.
        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(this, "backgroundColor", new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(1000);
        colorAnimation.setInterpolator(interpolator);
        colorAnimation.start();
    }

    @OnClick(R.id.contentLayoutView)
    void handleContentLayoutTap() {
        postSelectNotification();
        flashBackgroundColor();
    }

    @OnClick(R.id.bodyLabelView)
    void handleBodyLabelTap() {
        postSelectNotification();
        flashBackgroundColor();
    }

    /**
     * Returns true and closes the layout only when no reveal is in progress and the layout is not
     * fully closed. For example, between onStartOpen and onOpen it returns false and leaves the
     * layout alone.
     */
    public Boolean hideActionButtons() {
        Boolean hideActionButtons = !this.isRevealingActions && this.swipeLayoutView.getOpenStatus() != SwipeLayout.Status.Close;

        // hide the action buttons, if necessary
        if (hideActionButtons) this.swipeLayoutView.close();

        return hideActionButtons;
    }

    @OnClick(R.id.deleteButtonView)
    void handleDeleteButtonTap() {
        // The data map must hold the NoteSession under "noteSession"; it is passed through with a
        // null type.
        NoteSession noteSession = (NoteSession) this.data.get("noteSession");
        notifySelectionDelegate(Messages.deleteLessonNote.name(), null, noteSession);
    }

    @OnClick(R.id.editButtonView)
    void handleEditButtonTap() {
        NoteSession noteSession = (NoteSession) this.data.get("noteSession");
        // Same as delete except for the action name, so the delegate tells the two apart only by
        // that string.
        notifySelectionDelegate(Messages.editLessonNote.name(), null, noteSession);
    }

    @Override
    public void updateMainUi() {
        Course         course    = (Course) this.data.get("course");
        Lesson         lesson    = (Lesson) this.data.get("lesson");
        // The data map must hold non-null "course", "lesson", "noteSession" and "connected"
        // entries, because unboxing and the calls below throw on a null. "download" may be absent.
        NoteSession    noteSession    = (NoteSession) this.data.get("noteSession");
        Download       download  = (Download) this.data.get("download");
        Boolean        connected = (Boolean) this.data.get("connected");
        Boolean downloaded = (download != null) && (download.getStatus() == Status.COMPLETED);
        Boolean premium    = lesson.getPremium();
        Boolean onTrial    = course.isCurrentlyOnTrial();

        Subscription subscription = User.getCurrent(getContext()).getSubscription();
        Boolean      subscribed   = (subscription != null) && subscription.isActive();
        // The lesson must be free, subscribed to or on trial, and also be reachable online or
        // downloaded. A premium lesson without a subscription or trial stays dimmed even when
        // online.
        Boolean      available    = ((!premium || subscribed || onTrial)) && (connected || downloaded);

        // determine the position
        PeriodFormatter formatter     = new PeriodFormatterBuilder().appendHours().appendSuffix(":").minimumPrintedDigits(2).printZeroAlways().appendMinutes().appendSuffix(":").appendSeconds().toFormatter();
        // The note's position in seconds is turned into milliseconds and normalized: 125 prints
        // "02:05", and 3725 prints "1:02:05" because a zero hour is omitted.
        String          timestampText = formatter.print(new Period(noteSession.getPosition().longValue() * 1000L).normalizedStandard());

        // configure UI
        this.titleLabelView.setAlpha((float) ((available) ? 1f : 0.3));
        this.timestampLabelView.setAlpha((float) ((available) ? 1f : 0.3));
        this.bodyLabelView.setAlpha((float) ((available) ? 1f : 0.3));

        this.titleLabelView.setText(lesson.getTitle());
        this.timestampLabelView.setText(timestampText);
        // Unlike the annotation cell, the note body is set as plain text.
        this.bodyLabelView.setText(noteSession.getBody());
    }

}
