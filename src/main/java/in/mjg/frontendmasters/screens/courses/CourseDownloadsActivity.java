/*
 * Shows a course's lessons with their download state and lets the user queue, remove, pause,
 * resume or retry downloads. The inner DownloadsDataSource fetches the course and builds one
 * section of rows: each chapter row is followed by its lesson rows. It then attaches each lesson's
 * current Download from the Downloader. While the screen is resumed, downloader events arrive
 * through Messenger; an event for this course refreshes the download models and redraws the
 * affected lesson cell and the course header. Taps from cells and the header reach selected, which
 * picks navigation or a Downloader call based on action and type.
 */
package in.mjg.frontendmasters.screens.courses;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.beldafen.services.Messenger;
import com.tonyodev.fetch2.Download;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.common.views.ItemView;
import in.mjg.frontendmasters.models.Chapter;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.Lesson;
import in.mjg.frontendmasters.models.Subscription;
import in.mjg.frontendmasters.models.User;
import in.mjg.frontendmasters.screens.courses.views.CourseDownloadsChapterCellView;
import in.mjg.frontendmasters.screens.courses.views.CourseDownloadsLessonCellView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Downloader;
import in.mjg.frontendmasters.services.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class CourseDownloadsActivity extends ContentActivity implements Messenger.Observer {
  private static final String TAG = "CourseDownloadsActivity";

  private LinearLayoutManager layoutManager;
  private String courseHash;

  @BindView(R.id.courseView) protected ItemView courseView;
  @BindView(R.id.listView) protected RecyclerView listView;

  public CourseDownloadsActivity() {
    this.activityLayout = R.layout.activity_course_downloads;
  }

  /**
   * The cast holds because initDataSource in this class always stores a DownloadsDataSource.
   */
  private CourseDownloadsActivity.DownloadsDataSource getDataSource() {
    return (CourseDownloadsActivity.DownloadsDataSource) this.dataSource;
  }

  private void setCustomTransition() {
    // Called right after startActivity and after back, so both ways of leaving use the same
    // animation pair.
    overridePendingTransition(R.anim.anim_stay, R.anim.anim_slide_out_right);
  }

  @Override
  public void handleMessage(String eventName, Object event) {
    // Example: "services::downloader::download::progress::abc:l1" gives the last component
    // "abc:l1", course hash "abc" and lesson hash "l1". Events for any other course are ignored.
    if (eventName.startsWith("services::downloader::download")) {
      // The last component of the event name is "<courseHash>:<lessonHash>"
      String[] components = eventName.split("::");
      String courseAndLessonHash = components[components.length - 1];
      String courseHash = courseAndLessonHash.split(":")[0];

      if (courseHash.equals(this.courseHash)) {
        // The lesson hash is the text between the first and second colon of the last component.
        String lessonHash = courseAndLessonHash.split(":")[1];

        // The models are refreshed first, so the redrawn cell sees the new Download object.
        this.getDataSource().updateDownloadStatusModels();
        this.refreshLessonCell(
          lessonHash, eventName.startsWith("services::downloader::download::progress")
        );

        this.updateMainUi();
      }
    } else {
      // Events that are not downloader events are handled by the base class.
      super.handleMessage(eventName, event);
    }
  }

  @Override
  protected void initDataSource() {
    this.dataSource = new CourseDownloadsActivity
                                          .DownloadsDataSource(this.listView, this, this, this.courseHash);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.setCustomTransition();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSupportActionBar(this.toolbarView);

    // The launching Intent must carry a "courseHash" extra. It is read before initDataSource
    // because the data source fetches the course by this hash.
    this.courseHash = this.getIntent().getExtras().getString("courseHash");

    this.emptyPanelView.setMessage("No downloads found");
    this.courseView.setSelectionDelegate(this);

    this.layoutManager = new LinearLayoutManager(getApplicationContext());
    this.listView.setLayoutManager(this.layoutManager);
    this.listView.setItemAnimator(new DefaultItemAnimator());

    // Needs listView to be bound and courseHash to be set, both done above.
    this.initDataSource();
    this.updateMainUi();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Paired with the registrations in onResume, so downloader events reach this screen only while
    // it is resumed.
    Messenger.getInstance().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Each pattern ends in "::.+" so it matches any "<course>:<lesson>" suffix; handleMessage then
    // filters by course.
    Messenger.getInstance().register("services::downloader::download::queued::.+", this);
    Messenger.getInstance().register("services::downloader::download::completed::.+", this);
    Messenger.getInstance().register("services::downloader::download::error::.+", this);
    Messenger.getInstance().register("services::downloader::download::progress::.+", this);
    Messenger.getInstance().register("services::downloader::download::paused::.+", this);
    Messenger.getInstance().register("services::downloader::download::resumed::.+", this);
    Messenger.getInstance().register("services::downloader::download::cancelled::.+", this);
    Messenger.getInstance().register("services::downloader::download::removed::.+", this);
    Messenger.getInstance().register("services::downloader::download::deleted::.+", this);

    // Refetches the course so download state catches up with events missed while paused. The
    // constructor's posted request that follows is dropped by the isLoading guard if this one is
    // still in flight.
    this.getDataSource().requestData();
  }

  /**
   * Updates the first item view whose lesson hash matches. Rows with no data or no "lesson" entry,
   * such as chapter rows, are skipped. Calling setData again with the changed map makes the view
   * redraw.
   */
  protected void refreshLessonCell(String lessonHash, boolean reload) {
    for(ItemView itemView : this.getDataSource().getItemViews()) {
      Map<String, Object> data = (Map<String, Object>) itemView.getData();
      if (data == null) continue;

      Lesson lesson = (Lesson) data.get("lesson");
      if (lesson == null) continue;

      if (lesson.getHash().equals(lessonHash)) {
        data.put("animate", reload);
        itemView.setData(data);

        break;
      }
    }
  }

  @Override
  public void selected(String action, String type, Object value) {
    // Building a new data source starts a fresh course fetch.
    if (action.equals("tap") && type.equals("button") && value.equals("retry")) {
      this.initDataSource();
    } else

    if (action.equals("selected") && type.equals("course")) {
      Intent intent = new Intent(this, CourseActivity.class);
      intent.putExtra("courseHash", this.courseHash);
      startActivity(intent);
      this.setCustomTransition();
    } else

    if (action.equals("selected") && type.equals("lesson")) {
      Intent intent = new Intent(this, CourseActivity.class);
      intent.putExtra("courseHash", this.courseHash);
      intent.putExtra("lessonHash", (String) value);
      startActivity(intent);
      this.setCustomTransition();
    } else

    if (action.equals("add-download") && type.equals("lesson")) {
      Course course = this.getDataSource().getCourse();
      Subscription currentSubscription = User.getCurrent(this).getSubscription();
      Boolean subscribed = currentSubscription != null && currentSubscription.isActive();
      // A lesson may be downloaded if it is not premium, if the user has an active subscription,
      // or if the course is currently on trial.
      Boolean viewable = course.isCurrentlyOnTrial();

      for(Chapter chapter : course.getChapters()) {
        for(Lesson lesson : chapter.getLessons()) {
          String thumbnailURL = lesson.getThumbnail();
          // A thumbnail is queued for every lesson the loop reaches, not only the tapped one.
          if (StringUtils.isNotEmpty(thumbnailURL)) Resource.getInstance().add(thumbnailURL);

          if (lesson.getHash().equals(value)) {
            if (!lesson.getPremium() || subscribed || viewable) {
              Downloader.getInstance().add(course.getHash(), (String) value);

              String transcriptURL = lesson.getTranscriptURL();
              if (StringUtils.isNotEmpty(transcriptURL))
                Resource.getInstance().add(transcriptURL);
            } else {
              // When the tapped lesson is not allowed, the rest of that chapter's lessons are
              // skipped and their thumbnails are not queued; later chapters are still walked.
              break;
            }
          }
        }
      }
    } else

    if (action.equals("remove-download") && type.equals("lesson")) {
      Course course = this.getDataSource().getCourse();
      Downloader.getInstance().remove(course.getHash(), (String) value);
    } else

    if (action.equals("pause-download") && type.equals("lesson")) {
      Course course = this.getDataSource().getCourse();
      Downloader.getInstance().pause(course.getHash(), (String) value);
    } else

    if (action.equals("resume-download") && type.equals("lesson")) {
      Course course = this.getDataSource().getCourse();
      Downloader.getInstance().resume(course.getHash(), (String) value);
    } else

    if (action.equals("retry-download") && type.equals("lesson")) {
      Course course = this.getDataSource().getCourse();
      Downloader.getInstance().retry(course.getHash(), (String) value);
    } else

    if (action.equals("add-downloads") && type.equals("course")) {
      // Queues every allowed lesson in all chapters, along with its transcript and thumbnail;
      // lessons that are not allowed are skipped without notice.
      Course course = this.getDataSource().getCourse();
      Subscription currentSubscription = User.getCurrent(this).getSubscription();
      Boolean subscribed = currentSubscription != null && currentSubscription.isActive();
      Boolean viewable = course.isCurrentlyOnTrial();

      for(Chapter chapter : course.getChapters()) {
        for(Lesson lesson : chapter.getLessons()) {
          if (!lesson.getPremium() || subscribed || viewable) {
            String lessonHash = lesson.getHash();
            String transcriptURL = lesson.getTranscriptURL();
            String thumbnailURL = lesson.getThumbnail();

            Downloader.getInstance().add(this.courseHash, lessonHash);
            if (StringUtils.isNotEmpty(transcriptURL)) Resource.getInstance().add(transcriptURL);
            if (StringUtils.isNotEmpty(thumbnailURL)) Resource.getInstance().add(thumbnailURL);
          }
        }
      }
    } else

    if (action.equals("remove-downloads") && type.equals("course")) {
      // Removes the download for every lesson, whether or not it was ever allowed.
      Course course = this.getDataSource().getCourse();
      for(Chapter chapter : course.getChapters()) {
        for(Lesson lesson : chapter.getLessons()) {
          String lessonHash = lesson.getHash();
          Downloader.getInstance().remove(this.courseHash, lessonHash);
        }
      }
    }
  }

  @Override
  protected void updateMainUiDebounced() {
    super.updateMainUiDebounced();
    // The header is rebuilt only while the content panel is visible.
    if (this.contentPanelView.getVisibility() != View.VISIBLE) return;

    final CourseDownloadsActivity self = this;
    // The nested maps are payloads that courseView sends back to selected: "tap" opens the course,
    // and "download" and "remove" map to add-downloads and remove-downloads.
    Map<String, Object> courseData = new HashMap<String, Object>() {{
      put("course", self.getDataSource().getCourse());
      put("tap", new HashMap<String, Object>() {{
        put("action", "selected");
        put("type", "course");
        put("value", self.courseHash);
      }});
      put("download", new HashMap<String, Object>() {{
        put("action", "add-downloads");
        put("type", "course");
        put("value", self.courseHash);
      }});
      put("remove", new HashMap<String, Object>() {{
        put("action", "remove-downloads");
        put("type", "course");
        put("value", self.courseHash);
      }});
    }};

    this.courseView.setData(courseData);
  }

  class DownloadsDataSource extends CollectionDataSource {
    /**
     * Request id for this source's loading, loaded and failed flags.
     */
    private static final int DATA_SOURCE_REQUEST_COURSE = 1;

    private Course course;
    private String courseHash;

    public DownloadsDataSource(RecyclerView recyclerView,
                           ScreenDataSourceDelegate delegate,
                           SelectionDelegate selectionDelegate,
                           String courseHash) {
      super(recyclerView, delegate, selectionDelegate);
      this.courseHash = courseHash;

      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          requestData();
        }
      };

      // Same deferred start as the outer screen's data sources: requestData runs about 10 ms after
      // construction.
      new Handler().postDelayed(runnable, 10);
    }

    private void processCourseResponse(Course course) {
      this.course = course;
      this.generateViewModel();
    }

    private void requestCourse() {
      if (isLoading(DATA_SOURCE_REQUEST_COURSE)) return;

      setLoading(DATA_SOURCE_REQUEST_COURSE);
      clearLoaded(DATA_SOURCE_REQUEST_COURSE);
      clearFailed(DATA_SOURCE_REQUEST_COURSE);
      notifyDelegateRequestStarted("course");

      Course
        .show(this.courseHash, null, Api.HTTPCachePolicy.PriorityCache)
        .done(new DoneCallback() {
          @Override
          public void onDone(Object result) {
            clearLoading(DATA_SOURCE_REQUEST_COURSE);
            setLoaded(DATA_SOURCE_REQUEST_COURSE);

            Api.ApiResponse response = (Api.ApiResponse) result;
            processCourseResponse((Course) response.getResult());
            notifyDelegateDataUpdated("course");
          }})
        .fail(new FailCallback() {
          @Override
          public void onFail(Object error) {
            clearLoading(DATA_SOURCE_REQUEST_COURSE);
            setFailed(DATA_SOURCE_REQUEST_COURSE);
            }
          })
        .always(new AlwaysCallback() {
          @Override
          public void onAlways(Promise.State state, Object resolved, Object rejected) {
            notifyDelegateRequestResolved("course");
            }
          });
    }

    private void requestData() {
      this.requestCourse();
    }

    @Override
    public Boolean canShowData() {
      return this.course != null && !this.isLoading();
    }

    @Override
    public void generateViewModel() {
      // Without a course or a context no rows are built, and the previous sections stay in place.
      if (!this.canShowData() || getContext() == null) return;

      // Everything goes into a single section whose rows list chapter rows and lesson rows in
      // course order.
      this.sections = new ArrayList<>();
      final List rows = new ArrayList<Map<String, Object>>();
      this.sections.add(new HashMap<String, Object>() {{
        put("rows", rows);
      }});

      Boolean onTrial = course.isCurrentlyOnTrial();
      Subscription currentSubscription = User.getCurrent(getContext()).getSubscription();
      final Boolean subscribed = currentSubscription != null && currentSubscription.isActive();

      for(final Chapter chapter : this.course.getChapters()) {
        rows.add(new HashMap<String, Object>() {{
          put("type", CourseDownloadsChapterCellView.class);
          put("chapter", chapter);
        }});

        for(final Lesson lesson : chapter.getLessons()) {
          // Uses the same access rule as the download actions in the activity, worked out per
          // lesson.
          final Boolean viewable = !lesson.getPremium() || subscribed || onTrial;

          rows.add(new HashMap<String, Object>() {{
            put("type", CourseDownloadsLessonCellView.class);
            put("course", course);
            put("lesson", lesson);
            put("canPlayVideo", viewable);
            // Starts false; refreshLessonCell sets it to true for progress events.
            put("animate", false);
            put("tap", new HashMap<String, Object>() {{
              put("action", "selected");
              put("type", "lesson");
              put("value", lesson.getHash());
            }});
          }});
        }
      }

      // After the base step, download fields are written into these same row maps, and then the
      // adapter redraws every row.
      super.generateViewModel();
      this.updateDownloadStatusModels();
      this.adapter.notifyDataSetChanged();
    }

    public Course getCourse() { return this.course; }

    @Override
    public void selected(String action, String type, Object value) {
      this.notifySelectionDelegate(action, type, value);
    }

    /**
     * Walks the rows in order and gives each lesson row its Download, or null. Each chapter row
     * gets hasAllDownloads, which is true only if every lesson row up to the next chapter has a
     * download. Example: chapter A with lesson 1 downloaded and lesson 2 not gives false, and
     * chapter B with no lessons gives true.
     */
    public void updateDownloadStatusModels() {
      for(Map<String, Object> section : this.sections) {
        List cells = (List) section.get("rows");

        Map parentCell = null;
        Boolean hasAllDownloads = true;

        for(Object _cell : cells) {
          Map cell = (Map<String, Object>) _cell;
          Class type = (Class) cell.get("type");

          if (type == CourseDownloadsChapterCellView.class) {
            // A new chapter closes the previous one, so its flag is written now and the running
            // flag is reset.
            if (parentCell != null) parentCell.put("hasAllDownloads", hasAllDownloads);
            hasAllDownloads = true;
            parentCell = cell;
          }

          if (type == CourseDownloadsLessonCellView.class) {
            Lesson lesson = (Lesson) cell.get("lesson");
            String lessonHash = lesson.getHash();
            Download download = Downloader.getInstance().get(this.courseHash, lessonHash);

            cell.put("download", download);
            // One lesson without a download is enough to make its chapter false.
            if (download == null) hasAllDownloads = false;
          }
        }

        // A course without chapters has no rows at all.
        if (parentCell != null) parentCell.put("hasAllDownloads", hasAllDownloads);
      }
    }
  };
}
