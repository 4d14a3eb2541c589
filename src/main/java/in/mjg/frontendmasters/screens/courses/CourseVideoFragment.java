/*
 * Hosts a course video player and turns its menu-button event into bottom-sheet menus for playback
 * speed and video quality. Every other player selection goes on to a weakly held outer delegate.
 * Once onCreateView has bound playerView and subscribed to session-progress messages, prepare
 * hands the course and session to the player. Progress updates for the same session replace the
 * stored one and are pushed to the player again. Both selectors fill a shared list layout by
 * finding tagged rows with getViewsByTag, map each row's position to an option, and hand the
 * chosen value back to the player view.
 */
package in.mjg.frontendmasters.screens.courses;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldafen.services.Messenger;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.collect.Ordering;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerExoCanvasView;
import in.mjg.frontendmasters.screens.courses.views.CoursePlayerView;
import in.mjg.frontendmasters.services.CourseVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CourseVideoFragment extends Fragment implements SelectionDelegate, Messenger.Observer {
    private static final String TAG = "CourseVideoFragment";

    /**
     * Walks the tree depth first and returns each descendant whose tag equals the given string; a
     * nested group's matches are added before the group itself. The selectors rely on this order,
     * because a row's index in the returned list picks the option it shows.
     */
    private static List<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for(int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if(child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            Object tagObj = child.getTag();
            if(tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    @BindView(R.id.playerView)
    protected CoursePlayerView playerView;

    /**
     * Held weakly so the fragment does not keep its delegate alive; when it is unset or has been
     * collected, notifications are only logged.
     */
    protected WeakReference<SelectionDelegate> selectionDelegateRef;
    private Course course;
    private CourseSession courseSession;

    public CourseSession getCourseSession() {
        return this.courseSession;
    }

    public CoursePlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Requires setSelectionDelegate to have run first; returns null once the delegate has been
     * collected.
     */
    public SelectionDelegate getSelectionDelegate() {
        return this.selectionDelegateRef.get();
    }

    @Override
    public void handleMessage(String key, Object object) {
        // Only session-progress updates are handled. An update is ignored before prepare has
        // stored a session, or when its hash names a different session; otherwise it replaces the
        // stored one and the player is given the new progress.
        if(key.equals("services::progress::updated::session")) {
            if(this.courseSession == null) {
                return;
            }
            CourseSession session = (CourseSession)object;
            if(!session.getHash().equals(this.courseSession.getHash())) {
                return;
            }
            this.courseSession = session;
            this.playerView.setCourseSession(this.courseSession);
        }
    }

    /**
     * Logs the event instead of forwarding it when no delegate was set or the delegate has been
     * collected.
     */
    protected void notifySelectionDelegate(String type, Object object) {
        if(this.selectionDelegateRef == null) {
            Log.i(TAG, type + ":" + object);
            return;
        }
        SelectionDelegate delegate = this.selectionDelegateRef.get();
        if(delegate == null) {
            Log.i(TAG, type + ":" + object);
            return;
        }
        delegate.selected(type, object);
    }

    /**
     * Same fallback as the two-argument form, with the subtype included in both the log line and
     * the call.
     */
    protected void notifySelectionDelegate(String type, String subtype, Object object) {
        if(this.selectionDelegateRef == null) {
            Log.i(TAG, type + ":" + subtype + ":" + object);
            return;
        }
        SelectionDelegate delegate = this.selectionDelegateRef.get();
        if(delegate == null) {
            Log.i(TAG, type + ":" + subtype + ":" + object);
            return;
        }
        delegate.selected(type, subtype, object);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_video, container, false);
        // Binding fills playerView, which the delegate hookup below and every later call to
        // prepare depend on.
        ButterKnife.bind(this, view);

        // Released by the unregister call in onDestroyView.
        Messenger.getInstance().register("services::progress::updated::session", this);

        // Routes player events into this fragment's selected methods, where the menu button is
        // handled and everything else is forwarded.
        this.playerView.setSelectionDelegate(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Messenger.getInstance().unregister(this);
    }

    /**
     * Must run after onCreateView, since it calls the bound playerView; the session stored here is
     * what later progress messages are matched against.
     */
    public void prepare(Course course, CourseSession courseSession) {
        this.course = course;
        this.courseSession = courseSession;
        this.playerView.prepare(courseSession, course);
    }

    @Override
    public void selected(String type, Object object) {
        // The menu button opens the main sheet; any other type skips this branch and goes to the
        // outer delegate.
        if(type.equals(CoursePlayerExoCanvasView.Messages.menuButtonPressed.name())) {
            Float rate = CourseVideo.loadPlaybackRate();
            // A rate of 1 is labelled Normal; any other, such as 1.5, is formatted to one decimal
            // as 1.5x.
            String rateText = rate == 1f ? "Normal" : String.format("%.01fx", rate);

            final BottomSheetDialog menu = new BottomSheetDialog(getActivity());
            View menuView = getActivity().getLayoutInflater().inflate(R.layout.menu_course_player_main, null);

            TextView currentSpeedTextView = (TextView)menuView.findViewById(R.id.currentSpeedTextView);
            currentSpeedTextView.setText("Playback speed (" + rateText + ")");
            menuView.findViewById(R.id.speedOptionLineView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The speed row opens the rate list with the rate read when this sheet was
                    // built, then closes this sheet.
                    showPlaybackRateSelector(rate);
                    menu.dismiss();
                }
            });

            final View resolutionOptionLineView = menuView.findViewById(R.id.resolutionOptionLineView);
            final Lesson.LessonPlaylist playlist = this.playerView.getCurrentLesson().getPlaylist();
            // The quality row is shown only when the current lesson has a playlist with at least
            // one variant; otherwise it is hidden and gets no click handler.
            if(playlist != null && playlist.getVariants().size() >= 1) {
                final Integer resolution = Lesson.preferredVideoResolution();
                // A null preferred resolution means automatic selection and reads Auto, while 720
                // reads 720p.
                String resolutionText = "Video quality (" + (resolution == null ? "Auto" : resolution + "p") + ")";
                TextView currentResolutionTextView = (TextView)menuView.findViewById(R.id.currentResolutionTextView);
                currentResolutionTextView.setText(resolutionText);
                resolutionOptionLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showVideoResolutionSelector(playlist.getVariants(), resolution);
                        menu.dismiss();
                    }
                });
            }
            else {
                resolutionOptionLineView.setVisibility(View.GONE);
            }

            menu.setContentView(menuView);
            menu.show();
            return;
        }
        notifySelectionDelegate(type, object);
    }

    @Override
    public void selected(String type, String subtype, Object object) {
        notifySelectionDelegate(type, subtype, object);
    }

    public void setSelectionDelegate(SelectionDelegate delegate) {
        this.selectionDelegateRef = new WeakReference<SelectionDelegate>(delegate);
    }

    /**
     * Builds a ten-step speed list on the shared selector layout. Row i stands for rate 0.2 × (i +
     * 1), so row 0 is 0.2x, row 4 is Normal at 1.0 and row 9 is 2.0x; rows beyond the ten labels
     * are hidden.
     */
    public void showPlaybackRateSelector(Float currentRateValue) {
        final BottomSheetDialog menu = new BottomSheetDialog(getActivity());
        View menuView = getActivity().getLayoutInflater().inflate(R.layout.menu_course_player_list_selector, null);

        TextView titleTextView = (TextView)menuView.findViewById(R.id.titleTextView);
        titleTextView.setText("Change Playback Speed");

        final IconicsDrawable checkmarkDrawable = new IconicsDrawable(this.getContext(), "gmd_check");
        final List<View> optionLineViews = getViewsByTag((ViewGroup) menuView, "line");
        final List<String> optionLabels = Arrays.asList(
                "0.2x",
                "0.4x",
                "0.6x",
                "0.8x",
                "Normal",
                "1.2x",
                "1.4x",
                "1.6x",
                "1.8x",
                "2.0x");

        for(int i = 0; i < optionLineViews.size(); i++) {
            final int lineIndex = i;
            final View lineView = optionLineViews.get(i);
            if (lineIndex >= optionLabels.size()) {
                lineView.setVisibility(View.GONE);
                continue;
            }

            lineView.setVisibility(View.VISIBLE);

            IconicsImageView imageView = (IconicsImageView)lineView.findViewWithTag("image");
            // The checkmark goes on the row whose computed rate equals the current rate as a
            // Float; if no row's rate equals it, no row is marked.
            imageView.setImageDrawable(Float.valueOf(0.2f * (lineIndex + 1f)).equals(currentRateValue) ? checkmarkDrawable : null);

            TextView textView = (TextView)lineView.findViewWithTag("text");
            textView.setText(optionLabels.get(lineIndex));

            // A tap applies the new rate at once and moves the checkmark across all rows in place;
            // unlike the quality list, this sheet stays open.
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Float newRateValue = 0.2f * (lineIndex + 1f);
                    CourseVideoFragment.this.playerView.updatePlaybackRate(newRateValue);

                    for(int i = 0; i < optionLineViews.size(); i++) {
                        IconicsImageView imageView = (IconicsImageView)optionLineViews.get(i).findViewWithTag("image");
                        Float optionRateValue = 0.2f * (i + 1f);
                        imageView.setImageDrawable(newRateValue.equals(optionRateValue) ? checkmarkDrawable : null);
                    }
                }
            });
        }

        menu.setContentView(menuView);
        menu.show();
    }

    /**
     * Lists Auto first, then the variant heights from highest to lowest. It marks the row of the
     * available variant closest to the given resolution.
     */
    public void showVideoResolutionSelector(final Map<Integer, String> variants, final Integer resolution) {
        final BottomSheetDialog menu = new BottomSheetDialog(getActivity());
        View menuView = getActivity().getLayoutInflater().inflate(R.layout.menu_course_player_list_selector, null);

        TextView titleTextView = (TextView)menuView.findViewById(R.id.titleTextView);
        titleTextView.setText("Change Video Quality");


        Integer preferredResolution = null;
        if(resolution != null) {
            // Find the quality closest to the one being used automatically (or manually!)
            Ordering<Integer> ordering = new Ordering<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    Integer a_diff = Math.abs(resolution - a);
                    Integer b_diff = Math.abs(resolution - b);
                    return a_diff.compareTo(b_diff);
                }
            };
            // The variant with the smallest distance to the given resolution wins. With 720 and
            // variants 1080 and 480, the distances are 360 and 240, so 480 is marked. A null
            // resolution leaves preferredResolution null, which marks the Auto row.
            preferredResolution = ordering.min(variants.keySet());
        }

        List<Integer> sortedVariants = new ArrayList<Integer>(variants.keySet());
        Collections.sort(sortedVariants, Collections.reverseOrder());

        // Label order matches the row mapping below: row 0 is Auto and row k is sortedVariants[k −
        // 1], for example 1080p then 480p for the variants above.
        List<String> optionLabels = new ArrayList<>();
        optionLabels.add("Auto");
        for(Integer variant : sortedVariants) {
            optionLabels.add(variant + "p");
        }

        final IconicsDrawable checkmarkDrawable = new IconicsDrawable(this.getContext(), "gmd_check");

        final List<View> optionLineViews = getViewsByTag((ViewGroup) menuView, "line");

        for(int i = 0; i < optionLineViews.size(); i++) {
            final int lineIndex = i;
            final View lineView = optionLineViews.get(i);
            // Only as many options as the layout has tagged rows can appear; surplus rows are
            // hidden.
            if (lineIndex >= optionLabels.size()) {
                lineView.setVisibility(View.GONE);
                continue;
            }

            lineView.setVisibility(View.VISIBLE);

            IconicsImageView imageView = (IconicsImageView)lineView.findViewWithTag("image");
            imageView.setImageDrawable(preferredResolution == (lineIndex == 0 ? null : sortedVariants.get(lineIndex - 1)) ? checkmarkDrawable : null);

            TextView textView = (TextView)lineView.findViewWithTag("text");
            textView.setText(optionLabels.get(lineIndex));

            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 passes null to select automatic quality, and any other row passes its
                    // variant height; the sheet then closes.
                    Integer newResolution = lineIndex == 0 ? null : sortedVariants.get(lineIndex - 1);
                    CourseVideoFragment.this.playerView.updateVideoResolution(newResolution);
                    menu.dismiss();
                }
            });
        }
        menu.setContentView(menuView);
        menu.show();
    }
}
