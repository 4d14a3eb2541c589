/*
 * Lists every note in a course session in chapter and lesson order, and passes note actions to a
 * weakly held selection delegate. prepare() supplies the course and session, and onCreateView
 * supplies the list view; a data source is built only when all three exist, so either can come
 * first. The data source turns the session's per-lesson note lists into one section of rows.
 * Messenger messages keep it current: a connectivity change resyncs rows, and a session update
 * with a matching hash replaces the session. A created-note message refreshes the list and scrolls
 * to the new row.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldafen.services.Messenger;
import com.tonyodev.fetch2.Download;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.misc.Pair;
import in.mjg.frontendmasters.common.receivers.NetworkChangeReceiver;
import in.mjg.frontendmasters.common.views.ScreenEmptyView;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.NoteSession;
import in.mjg.frontendmasters.screens.courses.views.CourseContentNoteCellView;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Progress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseContentNotesFragment extends Fragment implements SelectionDelegate, ScreenDataSourceDelegate, Messenger.Observer {

  private static final String TAG = "CourseContentNotesFragm";

  @BindView(R.id.emptyPanelView)
  protected ScreenEmptyView emptyPanelView;
  @BindView(R.id.listView)
  protected RecyclerView listView;

  private Course course;
  private CourseSession courseSession;
  /**
   * Held weakly so the fragment does not keep its delegate alive. Once the delegate is gone, calls
   * are only logged.
   */
  private WeakReference<SelectionDelegate> selectionDelegateRef;
  /**
   * Null until the course, the session and the list view are all available.
   */
  private CourseContentNotesDataSource dataSource;

  private CourseContentNotesFragment.CourseContentNotesDataSource getDataSource() {
    return this.dataSource;
  }

  /**
   * Every request event from the data source just re-checks whether the list or the empty panel
   * should show.
   */
  public void didResolveRequest(String operation) {
    this.updateMainUi();
  }

  public void didStartRequest(String operation) {
    this.updateMainUi();
  }

  public void didUpdateData(String operation) {
    this.updateMainUi();
  }

  public CourseSession getCourseSession() {
    return this.courseSession;
  }

  /**
   * Assumes setSelectionDelegate has been called; before that the reference is null.
   */
  public SelectionDelegate getSelectionDelegate() {
    return this.selectionDelegateRef.get();
  }

  @OnClick(R.id.addButtonView)
  protected void handleAddButtonTap() {
    // Forwarded through the two-argument selected path with a null value.
    this.notifySelectionDelegate(Messages.addNoteButtonPressed.name(), null, null);
  }

  public void handleMessage(String message, Object data) {
    // Each row stores the connectivity state, so rows are rebuilt when it changes.
    if (message.equals("services::network::connectivity::changed")) {
      if (this.dataSource != null && this.courseSession != null) {
        this.getDataSource().synchronizeViewModel();
      }
    } else if (message.equals("services::progress::updated::session")) {
      if (this.dataSource != null && this.courseSession != null) {
        CourseSession courseSession = (CourseSession) data;
        // Updates for other sessions are ignored; sessions are matched by hash.
        if (!courseSession.getHash().equals(this.courseSession.getHash())) {
          return;
        }
        this.courseSession = courseSession;
        this.getDataSource().setCourseSession(courseSession);
      }
    } else {
      // A note-created message is handled as a selection, so it follows the same
      // refresh-and-scroll path below.
      if (message.equals(CourseContentNoteActivity.Messages.didCreateLessonNote.name())) {
        this.selected(CourseContentNoteActivity.Messages.didCreateLessonNote.name(), null, data);
      }
    }
  }

  protected void initDataSource() {
    // Called from both prepare and onCreateView. The first call that finds all three values
    // creates the data source, and any later call replaces it.
    if (this.course != null && this.courseSession != null && this.listView != null) {
      this.dataSource = new CourseContentNotesDataSource(this.listView, this, this, this.course, this.courseSession);
    }
  }

  /**
   * With no delegate set, or with the delegate collected, the action is only logged.
   */
  protected void notifySelectionDelegate(String action, Object value) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, action + ":" + value);
      return;
    }
    SelectionDelegate delegate = this.selectionDelegateRef.get();
    if (delegate == null) {
      Log.i(TAG, action + ":" + value);
      return;
    }
    delegate.selected(action, value);
  }

  protected void notifySelectionDelegate(String action, String type, Object value) {
    if (this.selectionDelegateRef == null) {
      Log.i(TAG, action + ":" + type + ":" + value);
      return;
    }
    SelectionDelegate delegate = this.selectionDelegateRef.get();
    if (delegate == null) {
      Log.i(TAG, action + ":" + type + ":" + value);
      return;
    }
    delegate.selected(action, type, value);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_course_content_notes, container, false);
    ButterKnife.bind(this, view);

    // All three registrations are removed in onDestroyView, so messages reach the fragment only
    // while its view exists.
    Messenger.getInstance().register("services::network::connectivity::changed", this);
    Messenger.getInstance().register("services::progress::updated::session", this);
    Messenger.getInstance().register(CourseContentNoteActivity.Messages.didCreateLessonNote.name(), this);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity().getApplicationContext());
    this.listView.setLayoutManager(linearLayoutManager);
    this.listView.setItemAnimator(new DefaultItemAnimator());

    this.initDataSource();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Messenger.getInstance().unregister(this);
  }

  /**
   * Stores the models and builds the data source now if the view already exists.
   */
  public void prepare(Course course, CourseSession courseSession) {
    this.course = course;
    this.courseSession = courseSession;
    this.initDataSource();
  }

  public void selected(String action, Object value) {
    this.notifySelectionDelegate(action, value);
  }

  public void selected(String action, String event, Object value) {
    // The value is a Pair of the updated CourseSession and the new NoteSession. The session is
    // broadcast to observers, this fragment included, and then set directly. The new note's row
    // index is then looked up for scrolling; an index of -1 skips the scroll. The message is
    // dropped when there is no data source with a course and session.
    if (action.equals(CourseContentNoteActivity.Messages.didCreateLessonNote.name())) {
      if (this.getDataSource() != null && this.getDataSource().hasData()) {
        Pair data = (Pair) value;
        Messenger.getInstance().trigger("services::progress::updated::session", data.first);
        this.getDataSource().setCourseSession((CourseSession) data.first);
        Integer noteIndex = this.getDataSource().getRowIndex((NoteSession) data.second);
        this.getDataSource().scrollToIndex(noteIndex);
        this.updateMainUi();
      }
    } else if (action.equals(CourseContentNoteCellView.Messages.deleteLessonNote.name())) {
      NoteSession noteSession = (NoteSession) value;
      // Deletes through Progress using the current course and session plus the note's own lesson
      // hash and note hash.
      Progress.getInstance().recordDeletedNote(this.course, this.courseSession, noteSession.getLessonHash(), noteSession.getHash());
      this.updateMainUi();
    } else if (action.equals(CourseContentNoteCellView.Messages.editLessonNote.name())) {
      // An edit request is passed up as editNoteButtonPressed with the same value.
      this.notifySelectionDelegate(Messages.editNoteButtonPressed.name(), null, value);
    } else {
      this.notifySelectionDelegate(action, event, value);
    }
  }

  public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
    this.selectionDelegateRef = new WeakReference<SelectionDelegate>(selectionDelegate);
  }

  /**
   * The extras use the keys CourseContentNoteActivity reads, and a null noteHash opens it for a
   * new note. The host activity starts it, not the fragment, so the result returns to that
   * activity under MESSAGE_DELEGATE_REQUEST_CODE.
   */
  public void showNoteEditor(String noteHash, Lesson lesson, String body, Long position) {
    Intent intent = new Intent(getActivity(), CourseContentNoteActivity.class);
    intent.putExtra("course", this.course);
    intent.putExtra("courseSession", this.courseSession);
    intent.putExtra("noteHash", noteHash);
    intent.putExtra("lesson", lesson);
    intent.putExtra("body", body);
    intent.putExtra("position", position);
    getActivity().startActivityForResult(intent, ContentActivity.MESSAGE_DELEGATE_REQUEST_CODE);
  }

  public void updateMainUi() {
    if (emptyPanelView != null && listView != null) {
      // The list shows only when at least one lesson has a note. A course and session with no
      // notes show the empty panel.
      if (this.dataSource.canShowData()) {
        emptyPanelView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
      } else {
        emptyPanelView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      }
    }
  }

  public enum Messages {
    addNoteButtonPressed,
    editNoteButtonPressed
  }

  /**
   * Adapter source for the notes list. It keeps its own course and session, and setCourseSession
   * replaces the session.
   */
  class CourseContentNotesDataSource extends CollectionDataSource {

    private Course course;
    private CourseSession courseSession;

    public CourseContentNotesDataSource(RecyclerView listView, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate, Course course, CourseSession courseSession) {
      super(listView, delegate, selectionDelegate);
      this.course = course;
      this.courseSession = courseSession;
      Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
          CourseContentNotesDataSource.this.requestData();
        }
      };
      // The first build is posted 10 ms later instead of running inside the constructor.
      new Handler().postDelayed(requestRunnable, 10);
    }

    private void requestData() {
      // Rebuilds the rows, tells the adapter that every item may have changed, then tells the
      // fragment to update its panels.
      this.generateViewModel();
      this.adapter.notifyDataSetChanged();
      this.notifyDelegateDataUpdated(null);
    }

    private void setCourseSession(CourseSession courseSession) {
      this.courseSession = courseSession;
      // Resyncs through the fragment's current data source, which is this instance while it is in
      // use.
      CourseContentNotesFragment.this.getDataSource().synchronizeViewModel();
    }

    /**
     * True once any lesson in any chapter has a non-empty note list in the session's map, which is
     * keyed by lesson hash. For example, a single note on a single lesson is enough.
     */
    public Boolean canShowData() {
      if (this.course == null || this.courseSession == null) {
        return false;
      }
      for (Chapter chapter : this.course.getChapters()) {
        for (Lesson lesson : chapter.getLessons()) {
          List<NoteSession> noteSessions = this.courseSession.getNoteSessions().get(lesson.getHash());
          if (noteSessions != null && noteSessions.size() > 0) {
            return true;
          }
        }
      }
      return false;
    }

    public void generateViewModel() {
      // Skipped when there are no notes or no context, which leaves the previous sections in
      // place.
      if (this.canShowData() && this.getContext() != null) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // Checked once per build and shared by every row.
        Boolean connected = NetworkChangeReceiver.getConnectivityStatus(this.getContext()) != NetworkChangeReceiver.TYPE_NOT_CONNECTED;
        for (Chapter chapter : this.course.getChapters()) {
          for (Lesson lesson : chapter.getLessons()) {
            // Looked up once per lesson and shared by that lesson's note rows.
            Download download = Downloader.getInstance().get(this.course.getHash(), lesson.getHash());
            if (this.courseSession.getNoteSessions().get(lesson.getHash()) != null) {
              for (NoteSession noteSession : this.courseSession.getNoteSessions().get(lesson.getHash())) {
                // One row per note, in chapter, lesson and note order. For example, lesson A with
                // two notes, lesson B with none and lesson C with one give rows A0, A1 and C0 at
                // indexes 0, 1 and 2.
                rows.add(new HashMap<String, Object>() {{
                  put("type", CourseContentNoteCellView.class);
                  put("course", CourseContentNotesDataSource.this.course);
                  put("lesson", lesson);
                  put("noteSession", noteSession);
                  put("download", download);
                  put("connected", connected);
                  // The tap payload is action "selected", type "note" and the note hash as value,
                  // which the data source's selected method matches.
                  put("tap", new HashMap<String, Object>() {{
                    put("action", "selected");
                    put("type", "note");
                    put("value", noteSession.getHash());
                  }});
                }});
              }
            }
          }
        }
        // All rows go into a single section, and getRowIndex relies on that.
        this.sections = new ArrayList<Map<String, Object>>();
        this.sections.add(new HashMap<String, Object>() {{
          put("rows", rows);
        }});
        super.generateViewModel();
      }
    }

    public Course getCourse() {
      return this.course;
    }

    public CourseSession getCourseSession() {
      return this.courseSession;
    }

    /**
     * Searches section 0 linearly by note hash, and returns -1 when there are no sections, no rows
     * or no match. With rows A0, A1 and C0, asking for C0 returns 2.
     */
    public Integer getRowIndex(NoteSession noteSession) {
      if (this.sections == null || this.sections.size() < 1) {
        return -1;
      }
      List<Map<String, Object>> rows = (List<Map<String, Object>>) this.sections.get(0).get("rows");
      if (rows == null || rows.size() < 1) {
        return -1;
      }
      for (int i = 0; i < rows.size(); i++) {
        NoteSession _noteSession = (NoteSession) rows.get(i).get("noteSession");
        if (_noteSession.getHash().equals(noteSession.getHash())) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Unlike canShowData, this is true even when the session has no notes.
     */
    public Boolean hasData() {
      return (this.course != null && this.courseSession != null);
    }

    /**
     * Asks each visible cell to close its action buttons, and returns true if any cell did.
     */
    protected Boolean hideActionButtons() {
      Boolean hidden = false;
      for (int i = 0; i < listView.getChildCount(); i++) {
        CourseContentNoteCellView cell = (CourseContentNoteCellView) listView.getChildAt(i);
        // Every cell is asked, even after one has closed its buttons
        hidden = (cell.hideActionButtons() || hidden);
      }
      return hidden;
    }

    public void notifyItemInserted(Integer index) {
      // -1 is getRowIndex's not-found value, so it is ignored here instead of being passed to the
      // adapter.
      if (index == -1) {
        return;
      }
      this.adapter.notifyItemInserted(index);
    }

    public void notifyItemRemoved(Integer index) {
      if (index == -1) {
        return;
      }
      this.adapter.notifyItemRemoved(index);
    }

    public void scrollToIndex(Integer index) {
      RecyclerView.SmoothScroller smoothScroller = new CourseNotesSmoothScroller(this.getContext());
      // Scrolls only to an index inside the adapter's item count; -1 and out-of-range indexes are
      // ignored.
      if (index != -1 && index < CourseContentNotesFragment.this.getDataSource().getItemCount()) {
        smoothScroller.setTargetPosition(index);
        listView.getLayoutManager().startSmoothScroll(smoothScroller);
      }
    }

    public void selected(String action, String event, Object value) {
      // A tap on a cell's actions button closes any action buttons that are open.
      if (action.equals("tapped") && event.equals("button") && value.equals("actions")) {
        this.hideActionButtons();
      } else if (action.equals("selected") && event.equals("note")) {
        // A note tap first closes any open action buttons. The selection is passed on only when
        // none were open, so a tap that closes buttons goes no further.
        if (!this.hideActionButtons()) {
          this.notifySelectionDelegate(action, event, value);
        }
      } else {
        this.notifySelectionDelegate(action, event, value);
      }
    }

  }

  /**
   * Scroller used to bring a note row into view.
   */
  public class CourseNotesSmoothScroller extends LinearSmoothScroller {

    public CourseNotesSmoothScroller(Context context) {
      super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
      // Scrolls just far enough to bring the row fully into view, aligning it to the start or end
      // edge depending on where it lies.
      return LinearSmoothScroller.SNAP_TO_ANY;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      // The value is milliseconds per pixel, so this is 75 ms per inch at any density. At 420 dpi
      // that is about 0.18 ms per pixel, so a 1000-pixel scroll takes about 179 ms.
      return 75f / displayMetrics.densityDpi;
    }

  }

}
