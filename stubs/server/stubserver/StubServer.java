// Stand-in backend for the app's API: an in-process HTTP server (JDK httpserver + fastjson) on a free
// loopback port, with its state in memory from the seed data in stubs/server/data.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
  private static final String API = "/v2.4/m/";
  private static final List<String> PRIVATE_KEYS = Arrays.asList("username", "password", "blocked", "mustResetPassword", "session");
  private static StubServer shared;

  private final HttpServer server;
  private final String base;
  private long now;
  private JSONArray users;
  private JSONArray courses;
  private JSONObject paths;
  private JSONArray workshops;
  private final Map<String, JSONObject> lessons = new HashMap<>();
  private final Map<String, JSONObject> lessonCourse = new HashMap<>();
  private final Set<String> bootcampCourses = new HashSet<>();
  private final List<JSONObject> events = new ArrayList<>();
  private final Set<String> nonces = new HashSet<>();
  /** Set by tests: lesson playlists then stop halfway while held, or answer with this error status. */
  public volatile boolean holdPlaylists;
  public volatile int playlistError;
  private String failing;

  public static synchronized StubServer shared() {
    if (shared == null) {
      try {
        shared = new StubServer();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return shared;
  }

  private StubServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    }));
    base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    reset();
    // The dispatcher thread takes the daemon flag of the thread that starts it, so the server never keeps the JVM alive.
    Thread starter = new Thread(server::start);
    starter.setDaemon(true);
    starter.start();
    try {
      starter.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public String baseUrl() {
    return base;
  }

  public synchronized JSONObject user(String username) {
    for (Object u : users) {
      if (username.equals(((JSONObject) u).getString("username"))) return (JSONObject) u;
    }
    return null;
  }

  public synchronized JSONObject workshop(String hash) {
    return findIn(workshops, hash);
  }

  /** A learning path of the groups, by its slug. */
  public synchronized JSONObject path(String slug) {
    for (Object group : paths.getJSONArray("groups")) {
      for (Object path : ((JSONObject) group).getJSONArray("paths")) {
        if (slug.equals(((JSONObject) path).getString("slug"))) return (JSONObject) path;
      }
    }
    return null;
  }

  public synchronized List<JSONObject> events() {
    return new ArrayList<>(events);
  }

  /** Until reset (or fail(null)), API requests whose route starts with the prefix answer 503. */
  public synchronized void fail(String routePrefix) {
    failing = routePrefix;
  }

  public synchronized void reset() {
    now = System.currentTimeMillis();
    holdPlaylists = false;
    playlistError = 0;
    failing = null;
    events.clear();
    nonces.clear();
    lessons.clear();
    lessonCourse.clear();
    bootcampCourses.clear();
    JSONObject seed = (JSONObject) load("courses.json");
    JSONObject instructors = seed.getJSONObject("instructors");
    for (String key : instructors.keySet()) instructors.getJSONObject(key).put("imageURL", "/files/images/instructor-" + key + ".png");
    courses = seed.getJSONArray("courses");
    for (Object o : courses) {
      JSONObject course = (JSONObject) o;
      String hash = course.getString("hash");
      course.put("instructors", people(instructors, course.getJSONArray("instructors")));
      course.put("thumbnail", "/files/images/" + hash + ".png");
      course.put("hasCC", true);
      int total = 0;
      for (JSONObject lesson : lessonsOf(course)) {
        String h = lesson.getString("hash");
        int duration = lesson.getIntValue("durationSeconds");
        String files = "/files/lessons/" + h + "/";
        JSONObject variants = new JSONObject(true);
        for (String r : new String[] {"360", "720", "1080"}) variants.put(r, "r=" + r);
        JSONObject playlists = new JSONObject(true);
        playlists.put("mobileURL", files + "index.m3u8");
        playlists.put("castURL", files + "index.m3u8?device=cast");
        playlists.put("variants", variants);
        lesson.put("playlists", playlists);
        lesson.put("thumbnail", "/files/images/" + h + ".png");
        lesson.put("transcriptURL", files + "transcript.vtt");
        lesson.put("timestamp", clock(total, false) + " - " + clock(total + duration, false));
        total += duration;
        lessons.put(h, lesson);
        lessonCourse.put(h, course);
      }
      course.put("durationSeconds", total);
    }
    paths = (JSONObject) load("paths.json");
    for (String key : new String[] {"core", "electives"}) {
      for (Object o : paths.getJSONObject("bootcamp").getJSONArray(key)) bootcampCourses.add(((JSONObject) o).getString("hash"));
    }
    workshops = (JSONArray) load("workshops.json");
    for (Object o : workshops) {
      JSONObject workshop = (JSONObject) o;
      workshop.put("instructors", people(instructors, workshop.getJSONArray("instructors")));
      workshop.put("thumbnail", "/files/images/" + workshop.getString("hash") + ".png");
    }
    users = (JSONArray) load("users.json");
    for (Object o : users) {
      JSONObject user = (JSONObject) o;
      JSONObject session = user.getJSONObject("session");
      if (session == null) session = new JSONObject(true);
      session.put("id", "vs-" + user.getLong("id"));
      if (session.getJSONArray("courses") == null) session.put("courses", new JSONArray());
      if (session.getJSONArray("workshopRsvps") == null) session.put("workshopRsvps", new JSONArray());
      for (Object c : session.getJSONArray("courses")) {
        JSONObject courseSession = (JSONObject) c;
        fillCourseSession(courseSession);
        for (Object l : courseSession.getJSONArray("lessons")) fillLessonSession((JSONObject) l);
        recalculate(courseSession);
      }
      user.put("session", session);
    }
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Object[] reply;
    try {
      String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      if (raw != null) {
        for (String pair : raw.split("&")) {
          String[] kv = pair.split("=", 2);
          query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
      }
      String path = exchange.getRequestURI().getPath();
      synchronized (this) {
        if (path.startsWith(API)) {
          reply = api(exchange.getRequestMethod(), path.substring(API.length()).split("/"), query,
              exchange.getRequestHeaders().getFirst("Authorization"), body.isEmpty() ? null : JSON.parse(body));
        } else {
          reply = file(path.split("/"));
        }
      }
      // A failing route answers late, as a timeout would, so the other requests answer first.
      if (reply[0].equals(503)) Thread.sleep(500);
    } catch (Exception e) {
      reply = json(500, message(e.toString()));
    }
    byte[] bytes = (byte[]) reply[2];
    exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
    exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      int half = holdPlaylists && reply[1].equals("application/vnd.apple.mpegurl") ? bytes.length / 2 : bytes.length;
      out.write(bytes, 0, half);
      out.flush();
      while (holdPlaylists && half < bytes.length) LockSupport.parkNanos(10_000_000);
      out.write(bytes, half, bytes.length - half);
    }
  }

  private Object[] api(String method, String[] s, Map<String, String> query, String authorization, Object body) {
    boolean post = "POST".equals(method);
    JSONObject in = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
    String route = s[0] + (s.length > 1 ? "/" + s[1] : "");
    if (failing != null && String.join("/", s).startsWith(failing)) return json(503, message("The service is unavailable."));
    if (post && route.equals("login")) return login(in.getString("username"), in.getString("password"));
    if (post && route.equals("register/trial")) return register(in);
    if (post && route.equals("account/password")) {
      JSONObject user = find(in.getString("email"));
      if (user == null) return json(404, message("No account was found for that e-mail."));
      return json(200, message("A reset link was sent to " + user.getString("email") + "."));
    }
    JSONObject me = null;
    if (authorization != null && authorization.startsWith("Bearer ")) {
      for (Object u : users) {
        if (authorization.substring(7).equals(((JSONObject) u).getString("token"))) me = (JSONObject) u;
      }
      if (me == null) return json(401, message("Your session has expired. Please log in again."));
    }
    // A blocked user may still read his own record: the upgrade wall's store is built from it.
    boolean ownRecord = me != null && !post && route.equals("users/" + me.getString("id"));
    if (me != null && me.getBooleanValue("blocked") && !ownRecord) return json(498, message("This account may not use the app."));
    int ok = me != null && lapsed(me) ? 299 : 200;
    if (!post && s[0].equals("courses")) {
      if (s.length > 1) {
        JSONObject course = findIn(courses, s[1]);
        return course == null ? json(404, message("Course not found.")) : json(ok, course);
      }
      boolean bootcamp = query.get("permission") != null;
      JSONArray list = new JSONArray();
      if (!bootcamp || hasBootcamp(me)) {
        for (Object o : courses) {
          if (bootcampCourses.contains(((JSONObject) o).getString("hash")) == bootcamp) list.add(o);
        }
      }
      int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : list.size();
      return json(ok, list.subList(0, Math.min(limit, list.size())));
    }
    if (!post && route.equals("learning-paths")) return json(ok, paths.getJSONArray("groups"));
    if (!post && route.equals("bootcamp")) return json(ok, paths.getJSONObject("bootcamp"));
    if (!post && s[0].equals("workshops")) {
      if (s.length > 1) {
        JSONObject workshop = findIn(workshops, s[1]);
        return workshop == null ? json(404, message("Workshop not found.")) : json(ok, workshop);
      }
      int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : workshops.size();
      return json(ok, workshops.subList(0, Math.min(limit, workshops.size())));
    }
    boolean known = route.equals("bootcamp/enroll") || route.equals("event/batch") || s[0].equals("users") || s[0].equals("session");
    if (!known) return json(404, message("Not found."));
    if (me == null) return json(401, message("Please log in."));
    JSONObject session = me.getJSONObject("session");
    if (post && route.equals("bootcamp/enroll")) {
      me.getJSONObject("permissions").put("bootcamp", true);
      return json(ok, visible(me));
    }
    if (post && route.equals("event/batch")) {
      JSONArray batch = body instanceof JSONArray ? (JSONArray) body : new JSONArray();
      for (Object o : batch) apply(me, (JSONObject) o);
      JSONObject received = new JSONObject();
      received.put("received", batch.size());
      return json(ok, received);
    }
    if (!post && s[0].equals("users") && s.length > 1) {
      return s[1].equals(me.getString("id")) ? json(ok, visible(me)) : json(404, message("User not found."));
    }
    if (!post && s[0].equals("session")) {
      if (s.length == 1) return json(ok, session);
      if (findIn(courses, s[1]) == null) return json(404, message("Course not found."));
      JSONObject courseSession = courseSession(me, s[1], false);
      if (courseSession == null) {
        courseSession = new JSONObject(true);
        courseSession.put("hash", s[1]);
        fillCourseSession(courseSession);
      }
      courseSession = (JSONObject) courseSession.clone();
      courseSession.put("id", session.getString("id"));
      return json(ok, courseSession);
    }
    return json(405, message("Method not allowed."));
  }

  private Object[] login(String username, String password) {
    JSONObject user = find(username);
    if (user == null || !user.getString("password").equals(password)) return json(404, message("Invalid username or password."));
    if (user.getBooleanValue("mustResetPassword")) return json(499, message("A password reset is required."));
    return json(200, visible(user));
  }

  private Object[] register(JSONObject in) {
    String email = in.getString("email");
    String password = in.getString("password");
    JSONObject errors = new JSONObject();
    if (email == null || !email.contains("@")) errors.put("email", Arrays.asList("Enter a valid e-mail address."));
    else if (find(email) != null) errors.put("email", Arrays.asList("An account with this e-mail already exists."));
    else if (password == null || password.length() < 6) errors.put("password", Arrays.asList("Use at least 6 characters."));
    else if (!password.equals(in.getString("passwordConfirm"))) errors.put("passwordConfirm", Arrays.asList("The passwords do not match."));
    if (!errors.isEmpty()) return json(400, errors);
    long id = 0;
    for (Object u : users) id = Math.max(id, ((JSONObject) u).getLongValue("id"));
    String first = in.getString("firstName") == null ? "" : in.getString("firstName");
    String last = in.getString("lastName") == null ? "" : in.getString("lastName");
    JSONObject user = JSON.parseObject("{\"role\": \"user\", \"status\": 0, \"permissions\": {}, \"settings\": {\"userVerification\": {\"email\": {\"status\": 1}}}}");
    user.put("id", id + 1);
    user.put("username", email);
    user.put("password", password);
    user.put("displayName", (first + " " + last).trim());
    user.put("email", email);
    user.put("token", "tok-" + UUID.randomUUID());
    user.put("intercomDigest", "digest-" + (id + 1));
    JSONObject session = JSON.parseObject("{\"courses\": [], \"workshopRsvps\": []}");
    session.put("id", "vs-" + (id + 1));
    user.put("session", session);
    users.add(user);
    return json(200, visible(user));
  }

  private void apply(JSONObject me, JSONObject event) {
    JSONObject kept = (JSONObject) event.clone();
    kept.put("userId", me.getLong("id"));
    events.add(kept);
    String nonce = event.getString("nonce");
    if (nonce != null && !nonces.add(me.getLong("id") + ":" + nonce)) return;
    JSONObject data = event.getJSONObject("data") == null ? new JSONObject() : event.getJSONObject("data");
    String command = String.valueOf(event.getString("command"));
    String lessonHash = data.getString("lessonHash");
    JSONObject lesson = lessonHash == null ? null : lessons.get(lessonHash);
    String courseHash = lesson == null ? null : lessonCourse.get(lessonHash).getString("hash");
    if (command.equals("bookmark") || command.equals("unbookmark")) {
      JSONObject courseSession = courseSession(me, data.getString("targetHash"), true);
      if (courseSession != null) courseSession.put("bookmarked", command.equals("bookmark"));
    } else if ((command.equals("complete") || command.equals("undocomplete")) && lesson != null) {
      lessonSession(courseSession(me, courseHash, true), lessonHash).put("userCompleted", command.equals("complete"));
    } else if (command.equals("progress") && lesson != null) {
      JSONArray range = data.getJSONArray("rangeViewed");
      JSONObject courseSession = courseSession(me, courseHash, true);
      JSONObject lessonSession = lessonSession(courseSession, lessonHash);
      lessonSession.getJSONArray("ranges").addAll(Arrays.asList(range.getInteger(0), range.getInteger(1)));
      lessonSession.put("lastPercent", range.getDoubleValue(1) / lesson.getDoubleValue("durationSeconds"));
      courseSession.put("lastLessonHash", lessonHash);
      courseSession.put("lastWatched", event.getLong("timestamp") == null ? System.currentTimeMillis() : event.getLong("timestamp"));
      recalculate(courseSession);
    } else if ((command.equals("save-note") || command.equals("delete-note")) && lesson != null) {
      JSONArray notes = courseSession(me, courseHash, true).getJSONArray("notes");
      String id = data.getString("noteId") == null ? nonce : data.getString("noteId");
      for (Iterator<Object> it = notes.iterator(); it.hasNext(); ) {
        if (id.equals(((JSONObject) it.next()).getString("id"))) it.remove();
      }
      if (command.equals("save-note")) {
        JSONObject note = new JSONObject(true);
        note.put("id", id);
        note.put("lessonHash", lessonHash);
        note.put("body", data.getString("text"));
        note.put("lessonSeconds", data.getLong("lessonSeconds"));
        notes.add(note);
      }
    } else if (command.equals("rsvp") && data.getString("workshopHash") != null) {
      String hash = data.getString("workshopHash");
      JSONArray rsvps = me.getJSONObject("session").getJSONArray("workshopRsvps");
      for (Iterator<Object> it = rsvps.iterator(); it.hasNext(); ) {
        if (hash.equals(((JSONObject) it.next()).getString("workshopHash"))) it.remove();
      }
      if (data.getBooleanValue("registered")) {
        JSONObject rsvp = new JSONObject();
        rsvp.put("workshopHash", hash);
        rsvps.add(rsvp);
      }
    }
  }

  private JSONObject courseSession(JSONObject me, String hash, boolean create) {
    JSONArray list = me.getJSONObject("session").getJSONArray("courses");
    for (Object o : list) {
      if (((JSONObject) o).getString("hash").equals(hash)) return (JSONObject) o;
    }
    if (!create || findIn(courses, hash) == null) return null;
    JSONObject courseSession = new JSONObject(true);
    courseSession.put("hash", hash);
    fillCourseSession(courseSession);
    list.add(courseSession);
    return courseSession;
  }

  private JSONObject lessonSession(JSONObject courseSession, String hash) {
    for (Object o : courseSession.getJSONArray("lessons")) {
      if (((JSONObject) o).getString("hash").equals(hash)) return (JSONObject) o;
    }
    JSONObject lessonSession = new JSONObject(true);
    lessonSession.put("hash", hash);
    fillLessonSession(lessonSession);
    courseSession.getJSONArray("lessons").add(lessonSession);
    return lessonSession;
  }

  private static void fillCourseSession(JSONObject courseSession) {
    courseSession.putIfAbsent("lastWatched", 0L);
    courseSession.putIfAbsent("percentViewed", 0.0);
    courseSession.putIfAbsent("bookmarked", false);
    courseSession.putIfAbsent("lessons", new JSONArray());
    courseSession.putIfAbsent("notes", new JSONArray());
  }

  private static void fillLessonSession(JSONObject lessonSession) {
    lessonSession.putIfAbsent("percentViewed", 0.0);
    lessonSession.putIfAbsent("lastPercent", 0.0);
    lessonSession.putIfAbsent("userCompleted", false);
    lessonSession.putIfAbsent("ranges", new JSONArray());
  }

  // The same sums the app makes locally: distinct whole seconds viewed per lesson, weighted by duration for the course.
  private void recalculate(JSONObject courseSession) {
    JSONObject course = findIn(courses, courseSession.getString("hash"));
    double progress = 0;
    for (JSONObject lesson : lessonsOf(course)) {
      JSONObject lessonSession = null;
      for (Object o : courseSession.getJSONArray("lessons")) {
        if (((JSONObject) o).getString("hash").equals(lesson.getString("hash"))) lessonSession = (JSONObject) o;
      }
      if (lessonSession == null) continue;
      double duration = lesson.getDoubleValue("durationSeconds");
      Set<Integer> viewed = new HashSet<>();
      JSONArray ranges = lessonSession.getJSONArray("ranges");
      for (int i = 1; i < ranges.size(); i += 2) {
        for (int t = ranges.getIntValue(i - 1); t < ranges.getIntValue(i); t++) {
          if (t < Math.ceil(duration)) viewed.add(t);
        }
      }
      lessonSession.put("percentViewed", viewed.size() / duration);
      progress += viewed.size() / duration * (duration / course.getDoubleValue("durationSeconds"));
    }
    courseSession.put("percentViewed", progress);
  }

  private Object[] file(String[] s) {
    // s: "", "files", "images"|"lessons"|"workshops", name, file
    if (s.length == 4 && s[1].equals("files") && s[2].equals("images") && s[3].endsWith(".png")) return new Object[] {200, "image/png", png(s[3])};
    if (s.length != 5 || !s[1].equals("files")) return json(404, message("Not found."));
    // Every .ts request under /files, for any lesson or workshop, gets this same packet with no
    // picture or sound, where the real service serves the lesson's media.
    if (s[4].endsWith(".ts")) return new Object[] {200, "video/mp2t", segment()};
    JSONObject lesson = s[2].equals("lessons") ? lessons.get(s[3]) : null;
    JSONObject workshop = s[2].equals("workshops") ? findIn(workshops, s[3]) : null;
    if (lesson != null && s[4].equals("index.m3u8")) {
      if (playlistError > 0) return json(playlistError, message("Unavailable."));
      return text("application/vnd.apple.mpegurl", playlist(lesson.getIntValue("durationSeconds"), true));
    }
    if (lesson != null && s[4].equals("transcript.vtt")) return text("text/vtt", transcript(lesson));
    if (workshop != null && s[4].equals("live.m3u8") && workshop.getJSONObject("playerConfig") != null) {
      return text("application/vnd.apple.mpegurl", playlist(60, false));
    }
    return json(404, message("Not found."));
  }

  private static String playlist(int duration, boolean ended) {
    StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
    if (ended) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
    for (int i = 0; i * 10 < duration; i++) b.append("#EXTINF:").append(Math.min(10, duration - i * 10)).append(".000,\nseg").append(i).append(".ts\n");
    if (ended) b.append("#EXT-X-ENDLIST\n");
    return b.toString();
  }

  private static String transcript(JSONObject lesson) {
    int duration = lesson.getIntValue("durationSeconds");
    StringBuilder b = new StringBuilder("WEBVTT\n");
    for (int i = 0; i * 10 < duration; i++) {
      // Each 10-second cue holds only the lesson title and a part number, not the spoken text a
      // real transcript holds.
      b.append('\n').append(clock(i * 10, true)).append(" --> ").append(clock(Math.min(i * 10 + 10, duration), true))
          .append('\n').append(lesson.getString("title")).append(", part ").append(i + 1).append('\n');
    }
    return b.toString();
  }

  private static byte[] png(String name) {
    BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
    int[] pixels = new int[160 * 90];
    // Each image is one flat colour picked from the hash of its name, so every thumbnail and
    // instructor picture is a plain tile rather than a picture.
    Arrays.fill(pixels, java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
    image.setRGB(0, 0, 160, 90, pixels, 0, 160);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toByteArray();
  }

  // One MPEG-TS null packet.
  private static byte[] segment() {
    byte[] packet = new byte[188];
    Arrays.fill(packet, (byte) 0xff);
    packet[0] = 0x47;
    packet[1] = 0x1f;
    packet[3] = 0x10;
    return packet;
  }

  private static String clock(int seconds, boolean millis) {
    return String.format(Locale.US, millis ? "%02d:%02d:%02d.000" : "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
  }

  private Object[] json(int code, Object value) {
    String text = JSON.toJSONString(value).replace("\"/files/", "\"" + base + "/files/");
    return text("application/json; charset=utf-8", text, code);
  }

  private static Object[] text(String type, String text) {
    return text(type, text, 200);
  }

  private static Object[] text(String type, String text, int code) {
    return new Object[] {code, type, text.getBytes(StandardCharsets.UTF_8)};
  }

  private static JSONObject message(String text) {
    JSONObject m = new JSONObject();
    m.put("message", text);
    return m;
  }

  private static JSONObject visible(JSONObject user) {
    JSONObject copy = (JSONObject) user.clone();
    for (String key : PRIVATE_KEYS) copy.remove(key);
    return copy;
  }

  private JSONObject find(String usernameOrEmail) {
    for (Object o : users) {
      JSONObject u = (JSONObject) o;
      if (u.getString("username").equalsIgnoreCase(usernameOrEmail) || u.getString("email").equalsIgnoreCase(usernameOrEmail)) return u;
    }
    return null;
  }

  private static JSONObject findIn(JSONArray list, String hashOrSlug) {
    for (Object o : list) {
      JSONObject item = (JSONObject) o;
      if (item.getString("hash").equals(hashOrSlug) || hashOrSlug.equals(item.getString("slug"))) return item;
    }
    return null;
  }

  private static List<JSONObject> lessonsOf(JSONObject course) {
    List<JSONObject> list = new ArrayList<>();
    for (Object chapter : course.getJSONArray("lessonGroups")) {
      for (Object lesson : ((JSONObject) chapter).getJSONArray("lessons")) list.add((JSONObject) lesson);
    }
    return list;
  }

  private static JSONArray people(JSONObject instructors, JSONArray keys) {
    JSONArray list = new JSONArray();
    for (Object key : keys) list.add(instructors.getJSONObject((String) key));
    return list;
  }

  private static boolean hasBootcamp(JSONObject user) {
    return user != null && user.getJSONObject("permissions") != null && user.getJSONObject("permissions").getBooleanValue("bootcamp");
  }

  private static boolean lapsed(JSONObject user) {
    JSONObject subscription = user.getJSONObject("subscription");
    if (subscription == null || subscription.getString("subscriptionExpiration") == null) return false;
    try {
      return iso().parse(subscription.getString("subscriptionExpiration")).before(new Date());
    } catch (Exception e) {
      return false;
    }
  }

  private static SimpleDateFormat iso() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }

  // Reads a seed file and turns every "now+Nh"/"now-Nh" value into a date N hours from now: epoch milliseconds for
  // lastWatched, an ISO string for subscriptionExpiration, epoch seconds otherwise.
  private Object load(String name) {
    try {
      InputStream in = StubServer.class.getResourceAsStream("/server-data/" + name);
      byte[] bytes = in != null ? read(in) : Files.readAllBytes(Paths.get("stubs/server/data", name));
      Object seed = JSON.parse(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
      dates(seed);
      return seed;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void dates(Object node) {
    if (node instanceof JSONArray) {
      for (Object o : (JSONArray) node) dates(o);
    } else if (node instanceof JSONObject) {
      for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
        String v = e.getValue() instanceof String ? (String) e.getValue() : "";
        if (v.matches("now[+-]\\d+h")) {
          long t = now + Long.parseLong(v.substring(3, v.length() - 1)) * 3600000L;
          e.setValue(e.getKey().equals("lastWatched") ? (Object) t : e.getKey().equals("subscriptionExpiration") ? iso().format(new Date(t)) : (Object) (t / 1000));
        } else {
          dates(e.getValue());
        }
      }
    }
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    in.close();
    return out.toByteArray();
  }
}
