/*
 * Loads a course and then its session for a course screen. Each request keeps its own loading,
 * loaded and failed flags under its request id and reports start, data update and resolution to
 * the delegate by name. The constructor schedules the first load. The course response then starts
 * the session request, so the session is always fetched after the course is stored and is merged
 * with that course before being kept. canShowData becomes true only when both are present and
 * nothing is loading.
 */
package in.mjg.frontendmasters.screens.courses;

import android.os.Handler;

import in.mjg.frontendmasters.common.adapters.ScreenDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Course;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.services.Api;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

class CourseDataSource extends ScreenDataSource {
  private static final int REQUEST_COURSE = 1;
  private static final int REQUEST_SESSION = 2;

  private Course course;
  private CourseSession courseSession;
  private String courseHash;

  public CourseDataSource(ScreenDataSourceDelegate delegate,
                          SelectionDelegate selectionDelegate,
                          String courseHash) {
    super(delegate, selectionDelegate);
    this.courseHash = courseHash;

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        requestData();
      }
    };

    // Runs requestData about 10 ms later on the constructing thread's looper, so no request starts
    // and no delegate callback fires inside the constructor.
    new Handler().postDelayed(runnable, 10);
  }

  private void processCourseResponse(Course course) {
    this.course = course;
    // The session request must follow the course being stored, because processSessionResponse
    // reads this.course to fill in missing lessons.
    requestSession();
  }

  private void processSessionResponse(CourseSession session) {
    session.fillMissingLessons(this.course);
    this.courseSession = session;
  }

  private void requestCourse() {
    // A call made while a course request is in flight is ignored; otherwise loaded and failed are
    // reset so the flags describe only the new attempt.
    if (isLoading(REQUEST_COURSE)) return;

    setLoading(REQUEST_COURSE);
    clearLoaded(REQUEST_COURSE);
    clearFailed(REQUEST_COURSE);
    notifyDelegateRequestStarted("course");

    // The course uses PriorityCache, while the session request below uses PriorityFresh.
    Course
      .show(this.courseHash, null, Api.HTTPCachePolicy.PriorityCache)
      .done(new DoneCallback() {
        @Override
        public void onDone(Object result) {
          clearLoading(REQUEST_COURSE);
          setLoaded(REQUEST_COURSE);

          Api.ApiResponse response = (Api.ApiResponse) result;
          processCourseResponse((Course) response.getResult());
          notifyDelegateDataUpdated("course");
        }})
      .fail(new FailCallback() {
        @Override
        public void onFail(Object error) {
          clearLoading(REQUEST_COURSE);
          // On failure no session request is made, so courseSession stays as it was and
          // canShowData keeps returning false.
          setFailed(REQUEST_COURSE);
          }
        })
      .always(new AlwaysCallback() {
        @Override
        public void onAlways(Promise.State state, Object resolved, Object rejected) {
          // Runs after either done or fail, so every started request is matched by one resolved
          // notice.
          notifyDelegateRequestResolved("course");
          }
        });
  }

  private void requestData() {
    this.requestCourse();
  }

  private void requestSession() {
    if (isLoading(REQUEST_SESSION)) return;

    setLoading(REQUEST_SESSION);
    clearLoaded(REQUEST_SESSION);
    clearFailed(REQUEST_SESSION);
    notifyDelegateRequestStarted("session");

    CourseSession
      .show(this.courseHash, null, Api.HTTPCachePolicy.PriorityFresh)
      .done(new DoneCallback() {
        @Override
        public void onDone(Object result) {
          clearLoading(REQUEST_SESSION);
          setLoaded(REQUEST_SESSION);

          Api.ApiResponse response = (Api.ApiResponse) result;
          processSessionResponse((CourseSession) response.getResult());
          notifyDelegateDataUpdated("session");
        }})
      .fail(new FailCallback() {
        @Override
        public void onFail(Object error) {
          clearLoading(REQUEST_SESSION);
          setFailed(REQUEST_SESSION);
          }
        })
      .always(new AlwaysCallback() {
        @Override
        public void onAlways(Promise.State state, Object resolved, Object rejected) {
          notifyDelegateRequestResolved("session");
          }
        });
  }

  @Override
  public Boolean canShowData() {
    return this.course != null && this.courseSession != null && !this.isLoading();
  }

  public Course getCourse() {
    return this.course;
  }

  public CourseSession getCourseSession() {
    return this.courseSession;
  }

  public void setCourseSession(CourseSession courseSession) {
    this.courseSession = courseSession;
  }
}
