/*
 * Shows a single-field editor for adding or updating a note on a lesson, and records the note
 * through Progress when it is submitted. onCreate reads the screen's extras: course, session,
 * lesson, optional note hash, initial body and position. An inner data source then loads course
 * sessions, and the form is shown only after that load succeeds and the content panel is visible.
 * Typed text is copied into body, so each UI refresh puts it back. On a valid submit the form is
 * replaced by a progress view and the screen closes two seconds later; only a new note returns a
 * result to the caller.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.ScreenDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.misc.Pair;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Progress;

import java.util.List;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class CourseContentNoteActivity extends ContentActivity {

  private static final String TAG = "CourseContentNoteActivity";
  /**
   * Upper bound on note length. The editor's input filter and the submit check both enforce it,
   * and it is the denominator of the counter label.
   */
  private static final Integer maxBodyTextLength = 800;

  @BindView(R.id.addButtonView)
  protected Button addButtonView;
  @BindView(R.id.progressView)
  protected View progressView;
  @BindView(R.id.formView)
  protected View formView;
  @BindView(R.id.bodyTextView)
  protected EditText bodyTextView;
  @BindView(R.id.counterLabelView)
  protected TextView counterLabelView;
  private Course course;
  private CourseSession courseSession;
  private Lesson lesson;
  /**
   * Current editor text. It starts as the "body" extra, is updated on every keystroke, and is
   * written back into the editor on each main-UI refresh.
   */
  private String body;
  /**
   * Read with Bundle.getLong, so a missing "position" extra gives 0; it is passed unchanged to
   * recordSubmitNote.
   */
  private Long position;
  /**
   * Null means a new note. A value means an existing note is being edited, which changes the
   * button label and means no result is set on close.
   */
  private String noteHash;

  public CourseContentNoteActivity() {
    super();
    this.activityLayout = R.layout.activity_course_content_note;
  }

  /**
   * Casts the inherited dataSource. It is valid only after initDataSource has run, which onCreate
   * does before any refresh.
   */
  private CourseContentNoteActivity.CourseContentNotesDataSource getDataSource() {
    return (CourseContentNoteActivity.CourseContentNotesDataSource) this.dataSource;
  }

  @OnClick(R.id.addButtonView)
  public void handleSendButtonTap(Button button) {
    String body = this.bodyTextView.getText().toString().trim();
    // Accepts 1 to maxBodyTextLength characters after trimming. Whitespace-only text trims to
    // length 0 and stops here with a dialog, so nothing is recorded.
    if (body.length() < 1 || body.length() > maxBodyTextLength) {
      new MaterialDialog.Builder(this)
        .title("Empty Note")
        .content("Can't save empty note, please enter some text.")
        .negativeText("Dismiss")
        .show();
      return;
    } else {
      dismissKeyboard();
    }
    // The returned Pair is placed in the result below. The notes fragment handles a
    // didCreateLessonNote payload as a Pair of CourseSession and NoteSession.
    Pair result = Progress.getInstance().recordSubmitNote(this.course, this.courseSession, this.lesson, this.noteHash, body, this.position);
    this.progressView.setVisibility(View.VISIBLE);
    this.formView.setVisibility(View.GONE);
    // Keeps the progress view on screen for two seconds before the screen is finished.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        // Only a new note sends a result. For an edit setResult is never called, so the caller
        // receives Android's default canceled result.
        if (CourseContentNoteActivity.this.noteHash == null) {
          Intent data = new Intent();
          data.putExtra("message", Messages.didCreateLessonNote.name());
          data.putExtra("data", result);
          CourseContentNoteActivity.this.setResult(RESULT_OK, data);
        }
        CourseContentNoteActivity.this.finish();
      }
    }, 2000);
  }

  @Override
  protected void initDataSource() {
    this.dataSource = new CourseContentNotesDataSource(this, this);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(this.toolbarView);

    // Assumes the intent carries extras; getExtras() is dereferenced directly for each value.
    this.noteHash = this.getIntent().getExtras().getString("noteHash");
    this.course = (Course) this.getIntent().getExtras().getSerializable("course");
    this.courseSession = (CourseSession) this.getIntent().getExtras().getSerializable("courseSession");
    this.lesson = (Lesson) this.getIntent().getExtras().getSerializable("lesson");
    this.body = this.getIntent().getExtras().getString("body");
    this.position = this.getIntent().getExtras().getLong("position");
    this.emptyPanelView.setMessage("");

    // Limits the editor to maxBodyTextLength characters as text is typed or pasted.
    this.bodyTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxBodyTextLength)});
    this.bodyTextView.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {
      }

      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Kept as typed, so a later refresh of the form puts back what was written
        CourseContentNoteActivity.this.body = charSequence.toString();
        CourseContentNoteActivity.this.updateCharCountUi();
      }
    });

    // The data source must exist before updateMainUi and onResume run, because both read it.
    this.initDataSource();
    this.updateMainUi();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Asks for course sessions again each time the screen returns. The data source's loading flag
    // drops the call if a request is still running.
    this.getDataSource().requestData();
  }

  /**
   * A retry tap replaces the data source, whose constructor schedules a fresh load. Every other
   * selection goes to the inherited delegate notification.
   */
  public void selected(String action, String type, Object value) {
    if (action.equals("tap") && type.equals("button") && value.equals("retry")) {
      this.initDataSource();
      return;
    }
    this.notifySelectionDelegate(action, type, value);
  }

  protected void updateCharCountUi() {
    // For example, 12 characters in the editor give "12/800".
    String label = this.bodyTextView.getText().length() + "/" + maxBodyTextLength;
    this.counterLabelView.setText(label);
  }

  @Override
  protected void updateMainUiDebounced() {
    super.updateMainUiDebounced();
    // Shows the form only when the content panel is visible and course sessions have loaded;
    // otherwise the editor stays hidden.
    if (this.contentPanelView.getVisibility() == View.VISIBLE && this.dataSource.canShowData()) {
      this.getSupportActionBar().setTitle(this.lesson.getTitle());
      this.progressView.setVisibility(View.GONE);
      this.formView.setVisibility(View.VISIBLE);
      // Fills the editor from body: the "body" extra, empty or null for a new note, until the
      // user types.
      this.bodyTextView.setText(body);
      this.showKeyboard(this.bodyTextView);
      this.updateNavbarUi();
      this.updateCharCountUi();
    }
  }

  protected void updateNavbarUi() {
    String label = "Add";
    // The label is "Add" for a new note and "Update" when a note hash was supplied.
    if (this.noteHash != null) {
      label = "Update";
    }
    this.addButtonView.setText(label);
  }

  /**
   * Loads the course session index so the screen knows when it can show the form. Its view model
   * builds no rows.
   */
  class CourseContentNotesDataSource extends ScreenDataSource {

    /**
     * Key for the single tracked request in the base class's loading, loaded and failed flags.
     */
    private static final int REQUEST_COURSE_SESSIONS = 1;
    protected List<CourseSession> courseSessions;

    public CourseContentNotesDataSource(ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
      super(delegate, selectionDelegate);
      Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
          CourseContentNotesDataSource.this.requestData();
        }
      };
      // Posted 10 ms later instead of run directly, so the request starts after the constructor
      // has returned.
      new Handler().postDelayed(requestRunnable, 10);
    }

    private void requestCourseSessions() {
      // Prevents overlapping loads from the constructor's posted call and from onResume.
      if (this.isLoading(REQUEST_COURSE_SESSIONS)) {
        return;
      }

      // Resets the flags so a new attempt is marked loading and neither loaded nor failed.
      this.setLoading(REQUEST_COURSE_SESSIONS);
      this.clearLoaded(REQUEST_COURSE_SESSIONS);
      this.clearFailed(REQUEST_COURSE_SESSIONS);

      this.notifyDelegateRequestStarted("course_sessions");
      // Fetches the session index with the XOR cache policy. The done and fail callbacks set the
      // matching flag, and the always callback reports that the request resolved in either case.
      CourseSession.index(null, Api.HTTPCachePolicy.XOR)
        .done(new DoneCallback() {
          public void onDone(Object result) {
            CourseContentNoteActivity.CourseContentNotesDataSource.this.clearLoading(REQUEST_COURSE_SESSIONS);
            CourseContentNoteActivity.CourseContentNotesDataSource.this.setLoaded(REQUEST_COURSE_SESSIONS);
            Api.ApiResponse response = (Api.ApiResponse) result;
            // Storing the list makes canShowData true, which the screen checks before it shows the
            // form.
            CourseContentNoteActivity.CourseContentNotesDataSource.this.processCourseSessionsResponse((List<CourseSession>) response.getResult());
            CourseContentNoteActivity.CourseContentNotesDataSource.this.notifyDelegateDataUpdated("course_sessions");
          }
        })
        .fail(new FailCallback() {
          public void onFail(Object error) {
            CourseContentNoteActivity.CourseContentNotesDataSource.this.clearLoading(REQUEST_COURSE_SESSIONS);
            // A failure leaves courseSessions unchanged, so if the first load fails the form stays
            // hidden.
            CourseContentNoteActivity.CourseContentNotesDataSource.this.setFailed(REQUEST_COURSE_SESSIONS);
          }
        })
        .always(new AlwaysCallback() {
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            CourseContentNoteActivity.CourseContentNotesDataSource.this.notifyDelegateRequestResolved("course_sessions");
          }
        });
    }

    private void requestData() {
      this.requestCourseSessions();
    }

    /**
     * True once a session list has been received, even an empty one.
     */
    public Boolean canShowData() {
      return (this.courseSessions != null);
    }

    public void generateViewModel() {
      if (this.canShowData()) {
      }
    }

    protected void processCourseSessionsResponse(List<CourseSession> courseSessions) {
      this.courseSessions = courseSessions;
      this.generateViewModel();
    }

  }

  /**
   * The constant's name is the message string sent back to the caller and matched by the notes
   * fragment.
   */
  enum Messages {
    didCreateLessonNote
  }

}
