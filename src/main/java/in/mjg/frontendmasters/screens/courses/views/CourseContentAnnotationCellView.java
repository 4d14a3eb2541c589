/*
 * A list cell for one lesson annotation that shows the lesson title, a timestamp and a markdown
 * body. The cell is dimmed when the lesson cannot be played. updateMainUi reads everything from
 * the inherited data map, except the subscription, which comes from the current user. Tapping the
 * content area or the body forwards the "tap" entry of that map to the selection delegate and
 * flashes the background. setSelected sets the resting background color.
 */
package in.mjg.frontendmasters.screens.courses.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.common.views.MarkdownTextView;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;

import java.util.Map;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class CourseContentAnnotationCellView extends ItemView {

    private final static String TAG = "CourseContentAnnotationCellView";

    public CourseContentAnnotationCellView(Context context, SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate);
    }

    @BindView(R.id.titleLabelView)
    public TextView          titleLabelView;
    @BindView(R.id.timestampLabelView)
    public TextView          timestampLabelView;
    @BindView(R.id.bodyLabelView)
    public MarkdownTextView bodyLabelView;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected cells use the selection color and all others use white, and both colors are
        // resolved from the view's context.
        setBackgroundColor(ContextCompat.getColor((selected) ? getContext() : getContext(), (selected) ? R.color.colorSelectedBackground : R.color.md_white_1000));
    }

    @Override
    protected void setupUI(Context context) {
        super.setupUI(context, R.layout.view_course_content_annotation_cell);
    }

    private void postSelectNotification() {
        // The data map must hold a "tap" map; its "action" must be a String, while "value" is
        // passed on uncast through the two-argument notify form.
        Map tap = (Map) this.data.get("tap");
        notifySelectionDelegate((String) tap.get("action"), tap.get("value"));
    }

    private void flashBackgroundColor() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int                    fromColor    = getResources().getColor(R.color.colorSelectedBackground);
        int                    toColor      = Color.WHITE;

        // The view's backgroundColor property is animated through setBackgroundColor.
        // ArgbEvaluator blends each color channel from the highlight color to white over 1000 ms,
        // slowing toward the end, so the cell finishes white whatever setSelected chose.
        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(this, "backgroundColor", new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(1000);
        colorAnimation.setInterpolator(interpolator);
        colorAnimation.start();
    }

    @OnClick(R.id.contentLayoutView)
    void handleContentLayoutTap() {
        // The delegate is notified before the flash starts, and both taps run the same two steps.
        postSelectNotification();
        flashBackgroundColor();
    }

    @OnClick(R.id.bodyLabelView)
    void handleBodyLabelTap() {
        postSelectNotification();
        flashBackgroundColor();
    }

    @Override
    public void updateMainUi() {
        // The data map must hold non-null "lessonAnnotation", "course", "lesson" and "connected"
        // entries; unboxing and the calls below throw on a null. "download" may be absent.
        Lesson.LessonAnnotation lessonAnnotation = (Lesson.LessonAnnotation) this.data.get("lessonAnnotation");
        Course           course           = (Course) this.data.get("course");
        Lesson           lesson           = (Lesson) this.data.get("lesson");
        Download         download         = (Download) this.data.get("download");
        Boolean          connected        = (Boolean) this.data.get("connected");

        // determine the availability
        Boolean downloaded = (download != null) && (download.getStatus() == Status.COMPLETED);
        Boolean premium    = lesson.getPremium();
        Boolean onTrial    = course.isCurrentlyOnTrial();

        // The subscription is read from the current user rather than from the data map.
        Subscription subscription = User.getCurrent(getContext()).getSubscription();
        Boolean      subscribed   = (subscription != null) && subscription.isActive();
        // Both access and reachability must hold. For example, a premium lesson with no active
        // subscription and no trial is unavailable even when connected, while a free lesson that
        // is downloaded is available offline.
        Boolean      available    = ((!premium || subscribed || onTrial)) && (connected || downloaded);

        // determine the position
        PeriodFormatter formatter     = new PeriodFormatterBuilder().appendHours().appendSuffix(":").minimumPrintedDigits(2).printZeroAlways().appendMinutes().appendSuffix(":").appendSeconds().toFormatter();
        // The position is in seconds and is scaled to milliseconds. normalizedStandard carries the
        // overflow into larger units, so 125 prints "02:05" and 3725 prints "1:02:05".
        String          timestampText = formatter.print(new Period(lessonAnnotation.getPosition().longValue() * 1000L).normalizedStandard());

        // configure UI
        this.titleLabelView.setAlpha((float) ((available) ? 1f : 0.3));
        this.timestampLabelView.setAlpha((float) ((available) ? 1f : 0.3));
        this.bodyLabelView.setAlpha((float) ((available) ? 1f : 0.3));

        this.titleLabelView.setText(lesson.getTitle());
        this.timestampLabelView.setText(timestampText);
        // The body goes through MarkdownTextView.setMarkdownText, not plain setText.
        this.bodyLabelView.setMarkdownText(lessonAnnotation.getBody());
    }

}
