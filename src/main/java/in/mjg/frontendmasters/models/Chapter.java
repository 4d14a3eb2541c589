/*
 * Holds one titled group of lessons parsed from a JSON object, and can gather the annotations of
 * all its lessons into one list in lesson order.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {

  private final static String TAG = "Chapter";

  private String title;
  /**
   * Starts empty, so a missing "lessons" key yields a chapter with no lessons rather than a null
   * list.
   */
  private List<Lesson> lessons = new ArrayList<>();

  public Chapter(final JSONObject data) {
    // Title stays null when the key is absent.
    if (data.getString("title") != null) this.title = data.getString("title");
    if (data.getJSONArray("lessons") != null) {
      JSONArray array = data.getJSONArray("lessons");
      for (int i = 0; i < array.size(); i++) {
        JSONObject lesson = array.getJSONObject(i);
        lessons.add(new Lesson(lesson));
      }
    }
  }

  public List<Lesson.LessonAnnotation> annotations() {
    List<Lesson.LessonAnnotation> annotations = new ArrayList<>();

    for (Lesson lesson: lessons) {
      List<Lesson.LessonAnnotation> lessonAnnotations = lesson.getAnnotations();
      // Lessons with no annotations, or a null list, add nothing.
      if (lessonAnnotations != null && lessonAnnotations.size() > 0) {
        annotations.addAll(lessonAnnotations);
      }
    }

    return  annotations;
  }

  public List<Lesson> getLessons() {
    return lessons;
  }

  public String getTitle() {
    return title;
  }
}
