/*
 * Course model built from the API's JSON, with static calls that fetch a course list or a single
 * course through the Api's cached GET and resolve a promise with the parsed result. A course holds
 * chapters (from "lessonGroups"), each with lessons, and the lookup methods search that nested
 * structure by lesson hash or by position in a flat list with one header per chapter. Lookups that
 * find nothing return null or NO_POSITION.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

public class Course implements Serializable {
  private static final String TAG = "Course";
  /**
   * Returned by every index lookup that finds no match.
   */
  private static final int NO_POSITION = -1;

  private String hash;
  private String slug;
  private String title;
  private String description;
  private String excerpt;
  private String thumbnail;
  /**
   * Numeric and boolean fields start at zero or false, so keys missing from the JSON leave these
   * defaults rather than null.
   */
  private Double durationSeconds = 0.0;
  private State state;

  private Long published = 0l;
  private Long expires = 0l;
  private Long popularity = 0l;

  private Boolean isTrial = false;
  private Boolean hasCC = false;

  private List<Instructor> instructors = new ArrayList<>();
  private List<Chapter> chapters = new ArrayList<>();
  private Map<String, Boolean> permissions = new HashMap<>();

  /**
   * Each key is only copied when present; absent keys keep the field defaults above.
   */
  public Course(final JSONObject data) {
    if (data.getString("hash") != null) this.hash = data.getString("hash");
    if (data.getString("slug") != null) this.slug = data.getString("slug");
    if (data.getString("title") != null) this.title = data.getString("title");
    if (data.getString("description") != null) this.description = data.getString("description");
    if (data.getString("excerpt") != null) this.excerpt = data.getString("excerpt");
    if (data.getString("thumbnail") != null) this.thumbnail = data.getString("thumbnail");
    if (data.getDouble("durationSeconds") != null) this.durationSeconds = data.getDouble("durationSeconds");
    if (data.getLong("published") != null) this.published = data.getLong("published");
    if (data.getLong("expires") != null) this.expires = data.getLong("expires");
    if (data.getLong("popularity") != null) this.popularity = data.getLong("popularity");
    if (data.getBoolean("isTrial") != null) this.isTrial = data.getBoolean("isTrial");
    if (data.getBoolean("hasCC") != null) this.hasCC = data.getBoolean("hasCC");
    if (data.getJSONObject("state") != null) this.state = new State(data.getJSONObject("state"));

    if (data.getJSONArray("instructors") != null) {
      JSONArray array = data.getJSONArray("instructors");
      for (int i = 0; i < array.size(); i++) {
        JSONObject inst = array.getJSONObject(i);
        this.instructors.add(new Instructor(inst));
      }
    }

    // Chapters come from the "lessonGroups" key, in array order.
    if (data.getJSONArray("lessonGroups") != null) {
      JSONArray array = data.getJSONArray("lessonGroups");
      for (int i = 0; i < array.size(); i++) {
        JSONObject chapter = array.getJSONObject(i);
        chapters.add(new Chapter(chapter));
      }
    }

    if (data.getJSONObject("permissions") != null) {
      JSONObject permissionMap = data.getJSONObject("permissions");
      for (String key: permissionMap.keySet()) {
        // Each value is cast to Boolean; a JSON null stays null in the map, and a non-boolean
        // value throws ClassCastException.
        this.permissions.put(key, (Boolean) permissionMap.get(key));
      }
    }
  }

  /**
   * Expects a JSON array body and turns each element into a Course through Api.toObjectList.
   * Unlike show, params are passed on as given, even when null.
   */
  public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy policy) {
    final Deferred deferred = new DeferredObject();

    Api.getInstance().getCached(Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/", params, policy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable error, Api.ApiResponse result) {
        if (error != null) {
          deferred.reject(error);
        } else {
          JSONArray data = (JSONArray) result.getJson();
          result.setResult(Api.toObjectList(data, Course.class));
          deferred.resolve(result);
        }
      }
    });
    return deferred.promise();
  }

  public static Promise show(Object id, Map<String, Object> params, Api.HTTPCachePolicy policy) {
    final Deferred deferred = new DeferredObject();
    // A null params map is replaced by an empty one before the request.
    Map<String, Object> _params = params == null ? new HashMap<String, Object>() : params;
    // The id is joined by string concatenation, so any object works through its toString, giving
    // ".../courses/<id>/".
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/" + id + "/";

    Api.getInstance().getCached(url, _params, policy, new Api.ApiResolvedCallback() {

      @Override
      public void onResolved(Throwable error, Api.ApiResponse result) {
        if (error != null) {
          deferred.reject(error);
        } else {
          JSONObject data = (JSONObject) result.getJson();
          result.setResult(new Course(data));
          deferred.resolve(result);
        }
      }
    });
    return deferred.promise();
  }

  /**
   * Returns the chapter that contains the lesson with the given hash, or null.
   */
  public Chapter chapter(final String hash) {
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = chapters.get(i);
      for (int j = 0; j < chapter.getLessons().size(); j++) {
        Lesson lesson = chapter.getLessons().get(j);
        if (lesson.getHash().equals(hash)) return chapter;
      }
    }

    return null;
  }

  /**
   * Maps a position in a flat list (one header row per chapter followed by its lessons)
   * to the index of the chapter it falls in.
   */
  public int getChapterIndex(final int location) {
    // With chapters of 2 and 3 lessons, locations up to 3 give 0 and locations 4 to 7 give 1;
    // anything past 7 gives NO_POSITION. Each pass counts the header and then compares the
    // chapter's last position against the location.
    int counter = 0;

    for (int i = 0; i < getChapters().size(); i++) {
      counter++;
      Chapter chapter = getChapters().get(i);
      if ((counter + chapter.getLessons().size()) >= location) {
        return i;
      } else {
        counter += chapter.getLessons().size();
      }
    }

    return NO_POSITION;
  }

  public int getChapterIndex(final String lessonHash) {
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = chapters.get(i);
      for (int j = 0; j < chapter.getLessons().size(); j++) {
        Lesson lesson = chapter.getLessons().get(j);
        if (lesson.getHash().equals(lessonHash)) return i;
      }
    }

    return NO_POSITION;
  }

  public List<Chapter> getChapters() {
    return chapters;
  }

  public String getDescription() {
    return description;
  }

  public Double getDurationSeconds() {
    return durationSeconds;
  }

  public String getExcerpt() {
    return excerpt;
  }

  public Long getExpires() {
    return expires;
  }

  public Boolean getHasCC() {
    return hasCC;
  }

  public String getHash() {
    return hash;
  }

  public List<Instructor> getInstructors() {
    return instructors;
  }

  /**
   * Maps a position in a flat list (one header row per chapter followed by its lessons)
   * to the lesson's index within its chapter.
   */
  public int getLessonIndex(final int location) {
    // Same walk as getChapterIndex. With chapters of 2 and 3 lessons, location 2 gives 0, 3 gives
    // 1 and 5 gives 0; a header position such as 4 gives -1, the same value as NO_POSITION.
    int counter = 0;

    for (int i = 0; i < getChapters().size(); i++) {
      counter++;
      Chapter chapter = getChapters().get(i);
      if ((counter + chapter.getLessons().size()) >= location) {
        // Subtracting the header count leaves the lesson's offset within this chapter.
        return location - counter - 1;
      } else {
        counter += chapter.getLessons().size();
      }
    }

    return NO_POSITION;
  }

  /**
   * Returns the position in the list flattened across all chapters, matched by hash, not the
   * position within one chapter as the String overload does.
   */
  public int getLessonIndex(final Lesson lesson) {
    List<Lesson> lessons = getLessons();

    for (int i = 0; i < lessons.size(); i++) {
      Lesson l = lessons.get(i);
      if (l.getHash().equals(lesson.getHash())) {
        return i;
      }
    }

    return NO_POSITION;
  }

  /**
   * Returns the lesson's index within its own chapter; use getChapterIndex with the same hash to
   * find which chapter.
   */
  public int getLessonIndex(final String lessonHash) {
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = chapters.get(i);
      for (int j = 0; j < chapter.getLessons().size(); j++) {
        Lesson lesson = chapter.getLessons().get(j);
        if (lesson.getHash().equals(lessonHash)) return j;
      }
    }

    return NO_POSITION;
  }

  /**
   * Builds a new list on every call, so changing it does not change the chapters.
   */
  public List<Lesson> getLessons() {
    List<Lesson> lessons = new ArrayList<>();

    for (Chapter chapter: this.getChapters()) {
      for (Lesson lesson: chapter.getLessons()) {
        lessons.add(lesson);
      }
    }

    return lessons;
  }

  public Map<String, Boolean> getPermissions() {
    return permissions;
  }

  public Long getPopularity() {
    return popularity;
  }

  public Long getPublished() {
    return published;
  }

  public String getSlug() {
    return slug;
  }

  public State getState() {
    return state;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getTitle() {
    return title;
  }

  public String instructorNames() {
    List<String> names = new ArrayList<>();

    for (Instructor instructor: this.instructors) {
      names.add(instructor.getName());
    }

    // Names are joined with a single space; no instructors gives an empty string.
    return StringUtils.join(names, " ");
  }

  public boolean isCurrentlyOnTrial() {
    // expires is compared with the current time in seconds, and 0 means no end date. For a trial
    // course, expires = now + 60 gives true, and expires = now - 60 gives false.
    return isTrial && (expires == 0 || expires > (System.currentTimeMillis() / 1000));
  }

  public Boolean isTrial() {
    return isTrial;
  }

  public Lesson lesson(final String lessonHash) {
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = chapters.get(i);
      for (int j = 0; j < chapter.getLessons().size(); j++) {
        Lesson lesson = chapter.getLessons().get(j);
        if (lesson.getHash().equals(lessonHash)) return lesson;
      }
    }

    return null;
  }

  /**
   * Non-static inner class, so each State keeps a reference to its enclosing Course and is
   * serialized along with it.
   */
  public class State implements Serializable {
    private StateType type;
    private String description;
    private String targetType;
    private String targetId;
    private String targetTitle;

    public State(final JSONObject data) {
      // An unknown stateType string leaves the type null. The ID field is read from the key
      // "targetID".
      if (data.getString("stateType") != null) this.type = StateType.fromString(data.getString("stateType"));
      if (data.getString("description") != null) this.description = data.getString("description");
      if (data.getString("targetType") != null) this.targetType = data.getString("targetType");
      if (data.getString("targetID") != null) this.targetId = data.getString("targetID");
      if (data.getString("targetTitle") != null) this.targetTitle = data.getString("targetTitle");
    }

    public String getDescription() {
      return description;
    }

    public String getTargetId() {
      return targetId;
    }

    public String getTargetTitle() {
      return targetTitle;
    }

    public String getTargetType() {
      return targetType;
    }

    public StateType getType() {
      return type;
    }
  }

  public enum StateType {
    current("current"),
    scheduled("scheduled"),
    updated("updated"),
    archived("archived");

    private String value;

    StateType(final String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matching ignores case, so "Current" gives current; any unmatched or null input returns null.
     */
    public static StateType fromString(final String type) {
      for (StateType b : StateType.values()) {
        if (b.value.equalsIgnoreCase(type)) return b;
      }
      return null;
    }
  }
}
