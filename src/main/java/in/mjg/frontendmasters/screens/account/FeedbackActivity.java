/*
 * Collects a free-text feedback message of up to 500 characters and records it as an app event
 * together with the user's first course session id. The activity owns a FeedbackDataSource that
 * loads the course sessions through CourseSession.index and reports progress to the base
 * ContentActivity through the delegate callbacks. The send button routes through selected(), which
 * writes the event, triggers an upload and closes the screen. Loading is requested both shortly
 * after the data source is built and on every onResume, and the loading flag keeps these requests
 * from overlapping.
 */
package in.mjg.frontendmasters.screens.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.ScreenDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Event;
import in.mjg.frontendmasters.services.Review;

import java.util.List;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class FeedbackActivity extends ContentActivity {
    private static final String TAG                        = "FeedbackActivity";
    /**
     * Upper bound enforced by the send handler and shown in the live counter label.
     */
    private static final Integer maxFeedbackTextLength     = 500;

    // Views
    @BindView(R.id.feedbackCounterLabelView) protected TextView feedbackCounterLabelView;
    @BindView(R.id.feedbackTextView) protected EditText feedbackTextView;

    public FeedbackActivity() {
        super();
        activityLayout = R.layout.activity_feedback;
    }

    /**
     * Narrows the base class's dataSource field; only valid after initDataSource has run.
     */
    private FeedbackDataSource getDataSource() {
        return (FeedbackDataSource) dataSource;
    }

    @OnClick(R.id.sendButtonView)
    public void handleSendButtonTap(Button sendButtonView) {
        String text = feedbackTextView.getText().toString();
        // Empty or over-long text is silently ignored: 501 characters does nothing, while anything
        // from 1 to 500 characters is posted.
        if (text.length() < 1 || text.length() > maxFeedbackTextLength) return;
        selected("post", "feedback", text);
    }

    @Override
    protected void initDataSource() {
        dataSource = new FeedbackDataSource(this, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbarView);
        emptyPanelView.setMessage("");

        feedbackTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the limit, e.g. 12 typed characters gives
                // 12/500; the counter keeps counting past 500 and does not block typing.
                String counterText = s.length() + "/" + maxFeedbackTextLength;
                feedbackCounterLabelView.setText(counterText);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        initDataSource();
        updateMainUi();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume runs this right after onCreate, before the constructor's delayed
        // request; that later request is then dropped by the isLoading check if this one is still
        // in flight.
        getDataSource().requestData();
    }

    @Override
    public void selected(String action, String type, Object data) {
        // Retry
        if (action.equals("tap") && type.equals("button") && data.equals("retry")) {
            // Replaces the data source with a fresh one, whose constructor schedules a new
            // request.
            initDataSource();
            return;
        }

        // Send the feedback
        if (action.equals("post") && type.equals("feedback")) {
            // Record a negative decision for the passive review solicitation
            Review.getInstance().pushSolicitationDecision(Review.SolicitationType.Passive, false);

            // Record the feedback event and upload it
            JSONObject feedbackEvent = new JSONObject() {{
                // Requires courseSessions to be loaded. vsId comes from entry 0, and is left out
                // when the user has no course sessions yet.
                List<CourseSession> sessions = getDataSource().courseSessions;
                put("vsId", sessions.isEmpty() ? null : sessions.get(0).getSessionId());
                put("feedback", data);
            }};
            Event.getInstance().pushAppFeedback(feedbackEvent);
            Event.getInstance().upload();

            finish();
            return;
        }

        // Any other action falls through to ContentActivity's handling.
        super.selected(action, type, data);
    }

    @Override
    protected void updateMainUiDebounced() {
        super.updateMainUiDebounced();

        // The keyboard is shown only once the content panel is visible.
        if (contentPanelView.getVisibility() != View.VISIBLE) return;
        showKeyboard(feedbackTextView);
    }


    class FeedbackDataSource extends ScreenDataSource {
        /**
         * Key for this request's loading, loaded and failed flags in the base data source.
         */
        private static final int REQUEST_COURSE_SESSIONS      = 1;

        protected List<CourseSession> courseSessions;

        public FeedbackDataSource(ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
            super(delegate, selectionDelegate);

            // Request the data shortly after construction
            Runnable processNextRunloop = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };
            // Posting defers the first request until the constructor has returned and the activity
            // has assigned dataSource.
            new Handler().postDelayed(processNextRunloop, 10);
        }

        private void requestCourseSessions() {
            // Guards against overlapping requests: a call while one is pending returns without
            // effect.
            if (isLoading(REQUEST_COURSE_SESSIONS)) return;

            setLoading(REQUEST_COURSE_SESSIONS);
            // Both result flags are reset so a retry starts neutral; exactly one of them is set
            // again when the promise settles.
            clearLoaded(REQUEST_COURSE_SESSIONS);
            clearFailed(REQUEST_COURSE_SESSIONS);

            notifyDelegateRequestStarted("course_sessions");
            CourseSession.index(null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    clearLoading(REQUEST_COURSE_SESSIONS);
                    setLoaded(REQUEST_COURSE_SESSIONS);

                    // The cast assumes the API resolves with an ApiResponse whose result is a list
                    // of CourseSession.
                    Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                    processCourseSessionsResponse((List<CourseSession>) apiResponse.getResult());
                    notifyDelegateDataUpdated("course_sessions");
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object error) {
                    clearLoading(REQUEST_COURSE_SESSIONS);
                    setFailed(REQUEST_COURSE_SESSIONS);
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    // Runs after either done or fail, so the delegate is told the request ended in
                    // both cases.
                    notifyDelegateRequestResolved("course_sessions");
                }
            });
        }

        private void requestData() {
            requestCourseSessions();
        }

        /* HELPERS */
        @Override
        public Boolean canShowData() {
            // An empty list still counts as data; only a list that has never arrived keeps this
            // false.
            return (courseSessions != null);
        }

        @Override
        public void generateViewModel() {
            if (!canShowData()) return;
        }

        /* CALLBACKS */
        protected void processCourseSessionsResponse(List<CourseSession> courseSessions) {
            this.courseSessions = courseSessions;
            generateViewModel();
        }
    }
}
