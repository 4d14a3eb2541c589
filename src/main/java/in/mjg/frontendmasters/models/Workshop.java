/*
 * Models a workshop parsed from a fastjson object, and fetches workshops from the API's workshops
 * endpoint. The constructor starts from defaults, then overwrites fields from the top-level object
 * and its optional meta and playerConfig objects, building the nested Agenda, Audience and
 * Instructor objects along the way. The static index and show methods return jdeferred promises.
 * On success they resolve with the Api response after setting its result to the parsed Workshop
 * list or single Workshop. The date helpers read startDate and endDate as epoch seconds and turn
 * them into a day count, a readable range and a live-stream check.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import in.mjg.frontendmasters.services.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Workshop {

  private final static String TAG = "Workshop";
  private Agenda agenda;
  private Audience audience;
  private List<String> benefits;
  private String courseHash;
  private String description;
  private Long endDate;
  private Long startDate;
  private Long startTime;
  private Long endTime;
  private String hash;
  private String subtitle;
  private String summary;
  private String slug;
  private String title;
  private String imageUrl;
  private String videoUrl;
  /**
   * Stays 0 unless the response carries a positive nextUpdate; the constructor also applies a
   * lower bound to that value.
   */
  private Long refreshInterval = 0L;
  private Workshop.PlayerState playerState;
  private List<Instructor> instructors;
  private Boolean isRemote = false;
  /**
   * Zone ID used only when printing times in formattedDates; meta.overrideTimeZone replaces it,
   * and an ID Joda-Time does not know makes DateTimeZone.forID throw there.
   */
  private String venueTimezone = "America/Chicago";

  public Workshop(JSONObject json) {
    instructors = new ArrayList<>();
    benefits = new ArrayList<>();
    playerState = PlayerState.unknown;
    // Long.MAX_VALUE stands for a date that is absent or not positive, and with it isStreamingNow
    // never treats the end as passed.
    startDate = Long.MAX_VALUE;
    endDate = Long.MAX_VALUE;
    // Default times are seconds after midnight, the same unit the overrides produce: 34200 is 9:30
    // and 61200 is 17:00.
    startTime = 34200L;
    endTime = 61200L;
    if (json.getString("hash") != null) {
      hash = json.getString("hash");
    }
    if (json.getJSONObject("meta") != null) {
      JSONObject meta = json.getJSONObject("meta");
      // isRemote comes from the top-level object, yet it is only read when a meta object is
      // present.
      if (json.getBoolean("isRemote") != null) {
        isRemote = json.getBoolean("isRemote");
      }
      if (meta.getString("overrideStartTime") != null) {
        LocalTime parsedTime = LocalTime.parse(meta.getString("overrideStartTime"), DateTimeFormat.forPattern("HH:mm"));
        // An "HH:mm" string becomes seconds since midnight, e.g. "13:45" gives 13*3600 + 45*60 =
        // 49500.
        startTime = parsedTime.getHourOfDay() * 60 * 60L + parsedTime.getMinuteOfHour() * 60L;
      }
      if (meta.getString("overrideEndTime") != null) {
        LocalTime parsedTime = LocalTime.parse(meta.getString("overrideEndTime"), DateTimeFormat.forPattern("HH:mm"));
        endTime = parsedTime.getHourOfDay() * 60 * 60L + parsedTime.getMinuteOfHour() * 60L;
      }
      if (meta.getString("overrideTimeZone") != null) {
        venueTimezone = meta.getString("overrideTimeZone");
      }
      if (meta.getString("courseHash") != null) {
        courseHash = meta.getString("courseHash");
      }
      if (meta.getString("subtitle") != null) {
        subtitle = meta.getString("subtitle");
      }
      if (meta.getString("summary") != null) {
        summary = meta.getString("summary");
      }
      if (meta.getJSONArray("benefits") != null) {
        // The JSONArray itself is used as the list, and its elements are not checked to be
        // strings.
        benefits = (List<String>) (List) meta.getJSONArray("benefits");
      }
      if (meta.getJSONObject("audience") != null) {
        // Audience and Agenda are inner classes, so they are built here with this Workshop as
        // their enclosing instance.
        audience = new Audience(meta.getJSONObject("audience"));
      }
      if (meta.getJSONObject("agenda") != null) {
        agenda = new Agenda(meta.getJSONObject("agenda"));
      }
    }
    if (json.getString("slug") != null) {
      slug = json.getString("slug");
    }
    if (json.getString("title") != null) {
      title = json.getString("title");
    }
    if (json.getString("excerpt") != null) {
      description = json.getString("excerpt");
    }
    if (json.getString("thumbnail") != null) {
      imageUrl = json.getString("thumbnail");
    }
    if (json.getJSONObject("playerConfig") != null) {
      JSONObject playerConfig = json.getJSONObject("playerConfig");
      if (playerConfig.getString("url") != null) {
        videoUrl = playerConfig.getString("url");
      }
    }
    if (json.getLong("nextUpdate") != null) {
      Long nextUpdate = json.getLong("nextUpdate");
      if (nextUpdate > 0) {
        // A positive nextUpdate is raised to at least 3000: 500 gives 3000, while 10000 stays
        // 10000.
        refreshInterval = Math.max(nextUpdate, 3000L);
      }
    }
    // getLongValue reads a missing key as 0, so absent and non-positive dates both keep the
    // Long.MAX_VALUE default.
    if (json.getLongValue("startDate") > 0) {
      startDate = json.getLong("startDate");
    }
    if (json.getLongValue("endDate") > 0) {
      endDate = json.getLong("endDate");
    }
    if (json.getInteger("playerState") != null) {
      // A code outside 0 to 4 makes fromInteger return null, which replaces the unknown default.
      playerState = PlayerState.fromInteger(json.getInteger("playerState"));
    }
    if (json.getJSONArray("instructors") != null) {
      JSONArray jsonInstructors = json.getJSONArray("instructors");
      for (int i = 0; i < jsonInstructors.size(); i++) {
        // Each element must be an object, and each becomes an Instructor in array order.
        JSONObject jsonInstructor = jsonInstructors.getJSONObject(i);
        Instructor instructor = new Instructor(jsonInstructor);
        instructors.add(instructor);
      }
    }
  }

  /**
   * A failure from Api.getCached rejects the promise with its Throwable. Otherwise the JSON array
   * is mapped by Api.toObjectList, stored as the response's result, and the whole response is
   * resolved.
   */
  public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
    final Deferred deferred = new DeferredObject();
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/workshops/";
    Api.getInstance().getCached(url, params, cachePolicy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable throwable, Api.ApiResponse response) {
        if (throwable != null) {
          deferred.reject(throwable);
          return;
        }
        JSONArray rows = (JSONArray) response.getJson();
        List<Workshop> workshops = Api.toObjectList(rows, Workshop.class);
        response.setResult(workshops);
        deferred.resolve(response);
      }
    });
    return deferred.promise();
  }

  public static Promise show(Object workshopId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
    final Deferred deferred = new DeferredObject();
    // The ID is joined by string concatenation, so any Object's string form lands in the path
    // before the trailing slash.
    String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/workshops/" + workshopId + "/";
    Api.getInstance().getCached(url, params, cachePolicy, new Api.ApiResolvedCallback() {
      @Override
      public void onResolved(Throwable throwable, Api.ApiResponse response) {
        if (throwable != null) {
          deferred.reject(throwable);
          return;
        }
        JSONObject row = (JSONObject) response.getJson();
        Workshop workshop = new Workshop(row);
        response.setResult(workshop);
        deferred.resolve(response);
      }
    });
    return deferred.promise();
  }

  public Long dayDuration() {
    try {
      // Dates are stored in seconds
      LocalDate sd = new LocalDate(startDate * 1000L);
      LocalDate ed = new LocalDate(endDate * 1000L);
      // Counts days inclusively, so the same calendar day gives 1 and Monday to Wednesday gives 3.
      // LocalDate(long) uses the default time zone, and any exception yields 0.
      return new Long(Days.daysBetween(sd, ed).getDays() + 1);
    } catch (Exception e) {
      return 0L;
    }
  }

  public String formattedDates() {
    // Get the LocalDateTimes in UTC
    DateTimeZone utc = DateTimeZone.UTC;
    // These UTC values only decide whether years and months differ. The date text below comes from
    // formatters without a zone, which use the default zone.
    LocalDateTime start = new LocalDateTime(startDate * 1000L, utc), end = new LocalDateTime(endDate * 1000L, utc);

    // Format the dates
    String output = "";
    // Multi-day ranges drop repeated parts: March 5 to 7 prints "March 5 to 7, 2020", March 30 to
    // April 2 prints "March 30 to April 2, 2020", and a year change prints "December 30, 2020 to
    // January 2, 2021". A single day prints "March 5, 2020".
    if (dayDuration() > 1) {
      output += DateTimeFormat.forPattern("MMMM d").print(startDate * 1000L);
      if (start.getYear() != end.getYear())
        output += DateTimeFormat.forPattern(", yyyy").print(startDate * 1000L);
      output += " to ";
      if (start.getYear() != end.getYear() || start.getMonthOfYear() != end.getMonthOfYear())
        output += DateTimeFormat.forPattern("MMMM ").print(endDate * 1000L);
      output += DateTimeFormat.forPattern("d, yyyy").print(endDate * 1000L);
    } else {
      output += DateTimeFormat.forPattern("MMMM d, yyyy").print(startDate * 1000L);
    }

    // Add the workshop start and end times
    DateTimeZone venueZone = DateTimeZone.forID(venueTimezone);
    // Times come from the startDate and endDate instants shown in the venue zone, not from the
    // startTime and endTime fields; "h:mma" prints values such as 9:30AM.
    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mma").withZone(venueZone);
    output += " - ";
    output += timeFormatter.print(startDate * 1000L);
    output += " to ";
    output += timeFormatter.print(endDate * 1000L);
    // An overriding zone is labelled with its own name at the start, e.g. "Japan Standard Time"
    output += venueTimezone.equals("America/Chicago") ? " Central US Time" : " " + venueZone.getName(startDate * 1000L, Locale.US);
    return output;
  }

  public Agenda getAgenda() {
    return agenda;
  }

  public Audience getAudience() {
    return audience;
  }

  public List<String> getBenefits() {
    return benefits;
  }

  public String getCourseHash() {
    return courseHash;
  }

  public String getDescription() {
    return description;
  }

  public Long getEndDate() {
    return endDate;
  }

  public Long getEndTime() {
    return endTime;
  }

  public String getHash() {
    return hash;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public List<Instructor> getInstructors() {
    return instructors;
  }

  public Workshop.PlayerState getPlayerState() {
    return playerState;
  }

  public Long getRefreshInterval() {
    return refreshInterval;
  }

  public Boolean getRemote() {
    return isRemote;
  }

  public String getSlug() {
    return slug;
  }

  public Long getStartDate() {
    return startDate;
  }

  public Long getStartTime() {
    return startTime;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getSummary() {
    return summary;
  }

  public String getTitle() {
    return title;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public String instructorNames() {
    List<String> names = new ArrayList<>();
    for (Instructor instructor : this.instructors) {
      names.add(instructor.getName());
    }
    // Names are joined with single spaces, and an empty instructor list gives an empty string.
    return StringUtils.join(names, " ");
  }

  public Boolean isStreamingNow() {
    // True only when the state is live, a video URL is set, and the current epoch second has not
    // passed endDate.
    if (playerState == PlayerState.live && !StringUtils.isEmpty(videoUrl)) {
      Long now = System.currentTimeMillis() / 1000;
      if (now > getEndDate()) return false;
      return true;
    }
    return false;
  }

  /**
   * Holds the agenda text and day schedule from meta.agenda. Without an overview key the built-in
   * text stays, and without a schedule key schedule stays null.
   */
  public class Agenda {

    private String overview = "We've already held over 150 workshops with thousands of attendees in-person and online. In this time we've discovered ways to schedule the day, so it goes smoothly and efficiently. Regardless if you're in-person or participating with us online you'll have the full ability to replay things you missed, get your questions answered LIVE and interact with the teacher throughout the day.";
    private List<Map<String, String>> schedule;

    public Agenda(JSONObject json) {
      if (json.getString("overview") != null) {
        overview = json.getString("overview");
      }
      if (json.getJSONArray("schedule") != null) {
        schedule = (List<Map<String, String>>) (List) json.getJSONArray("schedule");
      }
    }

    public String getOverview() {
      return overview;
    }

    public List<Map<String, String>> getSchedule() {
      return schedule;
    }

  }

  /**
   * Holds the audience text and prerequisites from meta.audience; absent keys leave an empty
   * string and an empty list rather than null.
   */
  public class Audience {

    private String overview = "";
    private List<String> prerequisites = new ArrayList<>();

    public Audience(JSONObject json) {
      if (json.getString("overview") != null) {
        overview = json.getString("overview");
      }
      if (json.getJSONArray("prerequisites") != null) {
        prerequisites = (List<String>) (List) json.getJSONArray("prerequisites");
      }
    }

    public String getOverview() {
      return overview;
    }

    public List<String> getPrerequisites() {
      return prerequisites;
    }

  }

  /**
   * Numeric player states as sent in the playerState field; fromInteger maps a code back by a
   * linear search over values().
   */
  public static enum PlayerState {
    unknown(0), scheduled(1), live(2), ended(3), replay(4);

    private int value;

    PlayerState(int value) {
      this.value = value;
    }

    public static PlayerState fromInteger(Integer value) {
      for (PlayerState state : values()) {
        // The Integer argument is unboxed here, so it must not be null; the constructor only
        // passes a non-null value.
        if (state.value == value) return state;
      }
      return null;
    }

    public int getValue() {
      return value;
    }

  }

}
