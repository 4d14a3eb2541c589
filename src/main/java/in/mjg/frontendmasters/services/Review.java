/*
 * Tracks how engaged the current user is and decides whether to show a passive rating request.
 * Viewing time, per-path time, path completions, crashes and past request decisions are kept in
 * maps, each saved under a key built from the current user's id. The maps are reloaded by init and
 * again whenever a current-user-changed message arrives through Messenger. Callers record events
 * through the push methods, which save at once. shouldShowPassiveSolicitation then combines recent
 * viewing, recent crashes and past decisions into one yes or no.
 */
package in.mjg.frontendmasters.services;

import android.content.Context;
import android.util.Log;

import com.beldafen.services.Messenger;

import in.mjg.frontendmasters.BuildConfig;
import in.mjg.frontendmasters.models.CourseSession;
import in.mjg.frontendmasters.models.Path;
import in.mjg.frontendmasters.models.PathCourse;
import in.mjg.frontendmasters.models.PathGroup;
import in.mjg.frontendmasters.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdeferred2.DoneCallback;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

public class Review extends BaseService implements Messenger.Observer {

  private static final String TAG = "Review";

  public enum SolicitationType {
    Active,
    Passive
  }

  private static Review instance;

  /**
   * Integer keys are day numbers counted from the epoch (see trim). videoActivity maps day to
   * seconds watched, pathActivity maps path hash to seconds, pathCompletion maps course hash to
   * completion time in millis, crashRecords maps day to crash count, and the two decision maps
   * hold the decision given on each day.
   */
  private Map<Integer, Long>    videoActivity              = new HashMap<>();
  private Map<String, Long>     pathActivity               = new HashMap<>();
  private Map<String, Long>     pathCompletion             = new HashMap<>();
  private Map<Integer, Integer> crashRecords               = new HashMap<>();
  private Map<Integer, Boolean> activeSolicitationDecisions  = new HashMap<>();
  private Map<Integer, Boolean> passiveSolicitationDecisions = new HashMap<>();

  /**
   * Registering here means a user switch reloads every map under the new user's keys through
   * handleMessage.
   */
  private Review() {
    Messenger.getInstance().register("services::current::user::changed", this);
  }

  private String activeSolicitationDecisionsKey() {
    return "activeSolicitationDecisionsKey::user::" + User.getCurrent(context).getId();
  }

  private String crashRecordsKey() {
    return "crashRecordsKey::user::" + User.getCurrent(context).getId();
  }

  public static synchronized Review getInstance() {
    if (instance == null) {
      instance = new Review();
      Log.i(TAG, TAG);
    }

    return instance;
  }

  /**
   * With no current user this returns without touching the maps, so they keep their earlier
   * contents, which start out empty. Each key method also calls User.getCurrent, so the null check
   * must come first.
   */
  private void load() {
    User user = User.getCurrent(context);
    if (user == null) {
      return;
    }

    videoActivity              = loadDictionary(context, videoActivityKey());
    pathActivity               = loadDictionary(context, pathActivityKey());
    pathCompletion             = loadDictionary(context, pathCompletionKey());
    crashRecords               = loadDictionary(context, crashRecordsKey());
    activeSolicitationDecisions  = loadDictionary(context, activeSolicitationDecisionsKey());
    passiveSolicitationDecisions = loadDictionary(context, passiveSolicitationDecisionsKey());

    trim();
  }

  private String passiveSolicitationDecisionsKey() {
    return "passiveSolicitationDecisionsKey::user::" + User.getCurrent(context).getId();
  }

  private String pathActivityKey() {
    return "pathActivityKey::user::" + User.getCurrent(context).getId();
  }

  private String pathCompletionKey() {
    return "pathCompletionKey::user::" + User.getCurrent(context).getId();
  }

  /**
   * Only videoActivity is pruned, dropping days more than 365 days back. With now = 20000, day
   * 19634 (diff 366) is removed and day 19635 (diff 365) is kept.
   */
  private void trim() {
    // setDate(0) moves the date to the epoch while keeping today's time of day, so daysBetween
    // counts whole days since the epoch. The other day-number computations in this class follow
    // the same pattern.
    MutableDateTime epoch = new MutableDateTime();
    epoch.setDate(0);
    Integer now = Days.daysBetween(epoch, new DateTime()).getDays();

    Iterator<Map.Entry<Integer, Long>> iterator = videoActivity.entrySet().iterator();

    while (iterator.hasNext()) {
      Integer day = iterator.next().getKey();

      if (now - day > 365) {
        iterator.remove();
      }
    }

    saveDictionary(context, videoActivityKey(), videoActivity);
  }

  private String videoActivityKey() {
    return "videoActivityKey::user::" + User.getCurrent(context).getId();
  }

  ///////////////
  // Interface //
  ///////////////

  @Override
  public void handleMessage(String messageBody, Object messageUserInfo) {
    // startsWith also matches message bodies that carry extra text after the name.
    if (messageBody.startsWith("services::current::user::changed")) {
      load();
    }
  }

  @Override
  public void init(Context context) {
    super.init(context);
    load();
  }

  /**
   * Picks the largest crash day number and turns it back into a date. For example, day 3 gives the
   * epoch instant plus 3 days. Returns null when no crash is recorded.
   */
  public DateTime lastCrashDate() {
    Integer lastCrashDay = null;

    for (Integer crashDay : crashRecords.keySet()) {
      lastCrashDay = lastCrashDay == null ? crashDay : Math.max(crashDay, lastCrashDay);
    }

    if (lastCrashDay == null) {
      return null;
    }

    return new DateTime(0).plusDays(lastCrashDay);
  }

  public DateTime lastSolicitationDate(SolicitationType solicitationType) {
    Integer lastSolicitationDay = null;

    // Any type other than Active reads the passive map.
    Map<Integer, Boolean> solicitationDecisions = solicitationType == SolicitationType.Active ?
      activeSolicitationDecisions : passiveSolicitationDecisions;

    for (Integer solicitationDay : solicitationDecisions.keySet()) {
      lastSolicitationDay = lastSolicitationDay == null ? solicitationDay : Math.max(solicitationDay, lastSolicitationDay);
    }

    if (lastSolicitationDay == null) {
      return null;
    }

    return new DateTime(0).plusDays(lastSolicitationDay);
  }

  /**
   * Counts crashes per day. A second crash on the same day turns that day's count from 1 into 2.
   * Nothing is recorded while no user is signed in.
   */
  public void pushCrashRecord() {
    User user = User.getCurrent(context);
    if (user == null) {
      return;
    }

    MutableDateTime epoch = new MutableDateTime();
    epoch.setDate(0);
    Integer today = Days.daysBetween(epoch, new DateTime()).getDays();

    Integer crashes = crashRecords.get(today);
    if (crashes == null) {
      crashes = 0;
    }

    crashes += 1;
    crashRecords.put(today, crashes);

    saveDictionary(context, crashRecordsKey(), crashRecords);
  }

  /**
   * A second decision on the same day replaces the first, since both are stored under the same day
   * number.
   */
  public void pushSolicitationDecision(SolicitationType solicitationType, Boolean solicitationDecision) {
    MutableDateTime epoch = new MutableDateTime();
    epoch.setDate(0);
    Integer today = Days.daysBetween(epoch, new DateTime()).getDays();

    if (solicitationType == SolicitationType.Active) {
      activeSolicitationDecisions.put(today, solicitationDecision);
      saveDictionary(context, activeSolicitationDecisionsKey(), activeSolicitationDecisions);
    } else {
      passiveSolicitationDecisions.put(today, solicitationDecision);
      saveDictionary(context, passiveSolicitationDecisionsKey(), passiveSolicitationDecisions);
    }
  }

  /**
   * Adds the seconds to today's total at once. Per-path time and completion are updated later,
   * inside two asynchronous callbacks.
   */
  public void pushVideoActivity(final String courseHash, final Long numberOfSeconds) {
    MutableDateTime epoch = new MutableDateTime();
    epoch.setDate(0);
    Integer today = Days.daysBetween(epoch, new DateTime()).getDays();

    Long eventSeconds = videoActivity.get(today);
    if (eventSeconds == null) {
      eventSeconds = 0L;
    }

    eventSeconds += numberOfSeconds;
    videoActivity.put(today, eventSeconds);

    saveDictionary(context, videoActivityKey(), videoActivity);

    PathGroup.index(null, Api.HTTPCachePolicy.XOR)
      .done(new DoneCallback()
      {
        @Override
        public void onDone(Object result) {
          Api.ApiResponse apiResponse = (Api.ApiResponse)result;
          List<PathGroup> pathGroups = (List<PathGroup>)apiResponse.getResult();

          List<Path> paths = new ArrayList<>();
          for (PathGroup pathGroup : pathGroups) {
            paths.addAll(pathGroup.getPaths());
          }

          Path path = null;

          // Both loop conditions test path == null, and the break leaves the inner loop, so the
          // search stops at the first path whose core list holds the course.
          for (Iterator<Path> i = paths.iterator(); i.hasNext() && path == null;) {
            Path possiblePath = i.next();

            for (Iterator<PathCourse> j = possiblePath.getCore().iterator(); j.hasNext() && path == null;) {
              PathCourse pathCourse = j.next();
              if (pathCourse.getHash().equals(courseHash)) {
                path = possiblePath;
                break;
              }
            }
          }

          if (path == null) {
            return;
          }

          Long eventSeconds = pathActivity.get(path.getHash());
          if (eventSeconds == null) {
            eventSeconds = 0L;
          }

          eventSeconds += numberOfSeconds;
          pathActivity.put(path.getHash(), eventSeconds);

          saveDictionary(context, pathActivityKey(), pathActivity);

          final Path finalPath = path;

          // A completion time is recorded only once per course hash, which also skips the
          // course-session fetch on later calls.
          if (pathCompletion.get(courseHash) != null) {
            return;
          }

          CourseSession.index(null, Api.HTTPCachePolicy.XOR)
            .done(new DoneCallback() {
              @Override
              public void onDone(Object result) {
                Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                List<CourseSession> courseSessions = (List<CourseSession>) apiResponse.getResult();

                Map<String, CourseSession> courseSessionCatalog = new HashMap<>();
                for (CourseSession courseSession : courseSessions) {
                  courseSessionCatalog.put(courseSession.getHash(), courseSession);
                }

                Double progress = finalPath.progress(courseSessionCatalog);

                // Only a progress of exactly 1 counts as complete. The completion time is stored
                // under the course hash, not the path hash.
                if (progress == 1) {
                  pathCompletion.put(courseHash, new DateTime().getMillis());
                  saveDictionary(context, pathCompletionKey(), pathCompletion);

                }
              }
            });
        }
      });
  }

  /**
   * All four conditions must hold. Engaged means the seconds watched in the last 14 days meet the
   * build threshold; with a threshold of 3600, 2000 seconds today plus 1800 five days ago gives
   * 3800 and passes. No crash may fall within the last 7 days. No passive decision, yes or no, may
   * ever have been stored. Play Services must be available.
   */
  public Boolean shouldShowPassiveSolicitation() {
    Integer seconds = BuildConfig.reviewSolicitationVideoActivityThreshold;
    Boolean engaged = videoActivitySeconds(14) >= seconds;

    DateTime now = new DateTime();
    Boolean possibleCrashDetected = false;
    DateTime crashDate = lastCrashDate();
    if (crashDate != null) {
      possibleCrashDetected = Days.daysBetween(crashDate, now).getDays() < 7;
    }

    Boolean alreadyAsked = lastSolicitationDate(SolicitationType.Passive) != null;
    Boolean shouldAsk = !alreadyAsked;

    Boolean serviceAvailable = BaseService.isGooglePlayServicesAvailable(context);

    return shouldAsk &&
      !possibleCrashDetected &&
      engaged &&
      serviceAvailable;
  }

  public Long videoActivitySeconds(Integer days) {
    Long seconds = 0L;

    MutableDateTime epoch = new MutableDateTime();
    epoch.setDate(0);
    Integer now = Days.daysBetween(epoch, new DateTime()).getDays();

    for (Integer day : videoActivity.keySet()) {
      Long eventSeconds = videoActivity.get(day);

      // The test uses <=, so a window of 14 covers 15 day numbers. With now = 100, days 86 through
      // 100 are counted.
      if ((now - day) <= days) {
        seconds += eventSeconds;
      }
    }

    return seconds;
  }
}
