/*
 * Models one lesson of a course, parsed from JSON: metadata, time-sorted annotations and a
 * playlist of stream URLs. It also keeps the user's preferred video resolution in shared
 * preferences. preferredPlaylistUrl combines the two: it picks the mobile or cast URL and adds the
 * query of the variant whose resolution is closest to that preference.
 */
package in.mjg.frontendmasters.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Ordering;

import in.mjg.frontendmasters.Application;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Lesson implements Serializable {
    private final static String TAG = "Lesson";

    /**
     * Selects which playlist URL preferredPlaylistUrl starts from: mobileUrl or castUrl.
     */
    public enum DeviceType{
        mobile,
        cast
    }

    private String hash;
    private String title;
    private String description;
    private String thumbnail;
    private String range;
    private String transcriptURL;
    /**
     * Read by CourseSession and LessonSession as the weight and the denominator in progress
     * calculations.
     */
    protected Double durationSeconds;
    private Boolean isPremium = false;
    private LessonPlaylist playlist;
    private List<LessonAnnotation> annotations = new ArrayList<LessonAnnotation>();

    /**
     * A note tied to a moment in the lesson; position holds the JSON "timestamp" value.
     */
    public class LessonAnnotation implements Serializable {
        protected String body;
        protected Long position;
        public LessonAnnotation(JSONObject data){
            if (data.getString("body") != null)
                this.body = data.getString("body");

            if (data.getLong("timestamp") != null)
                this.position = data.getLong("timestamp");
        }

        public String getBody() {
            return body;
        }

        public Long getPosition() {
            return position;
        }
    }

    public Lesson(JSONObject data){
        if(data.getString("hash") != null)
            this.hash = data.getString("hash");

        if(data.getString("title") != null)
            this.title = data.getString("title");

        if(data.getString("description") != null)
            this.description = data.getString("description");

        if(data.getString("thumbnail") != null)
            this.thumbnail = data.getString("thumbnail");

        // The range field is filled from the JSON "timestamp" key, not from a key named range.
        if(data.getString("timestamp") != null)
            this.range = data.getString("timestamp");

        if(data.getString("transcriptURL") != null)
            this.transcriptURL = data.getString("transcriptURL");

        if(data.getDouble("durationSeconds") != null)
            this.durationSeconds = data.getDouble("durationSeconds");

        if(data.getBoolean("isPremium") != null)
            this.isPremium = data.getBoolean("isPremium");

        if(data.getJSONObject("playlists") != null)
            this.playlist = new LessonPlaylist(data.getJSONObject("playlists"));

        if (data.getJSONArray("annotations") != null)
            for (Object annotation : data.getJSONArray("annotations"))
                this.annotations.add(new LessonAnnotation((JSONObject)annotation));
        // Annotations are kept in ascending position order, whatever their order in the JSON.
        Collections.sort(this.annotations, new Comparator<LessonAnnotation>() {
            @Override
            public int compare(LessonAnnotation a, LessonAnnotation b) {
                return a.position.compareTo(b.position);
            }
        });
    }

    /* STORAGE */
    private static final String _videoResolutionPrefKey = "Video::resolution";
    /**
     * Returns the stored preferred resolution, or null when none is stored.
     */
    public static Integer preferredVideoResolution(){
        SharedPreferences p = Application.getInstance().getApplicationContext().getSharedPreferences("in.mjg.frontendmasters.store", Context.MODE_PRIVATE);
        // -1 is the default returned when the key is absent, and any negative value is treated as
        // unset.
        Integer i = p.getInt(_videoResolutionPrefKey, -1);
        if (i >= 0)
            return i;
        return null;
    }
    /**
     * Passing null removes the stored preference, so the getter returns null again.
     */
    public static void preferredVideoResolution(Integer value){
        SharedPreferences.Editor p = Application.getInstance().getApplicationContext().getSharedPreferences("in.mjg.frontendmasters.store", Context.MODE_PRIVATE).edit();
        if (value == null)
            p.remove(_videoResolutionPrefKey);
        else
            p.putInt(_videoResolutionPrefKey, value);
        // commit writes synchronously, so a following read sees the new value.
        p.commit();
    }

    public List<LessonAnnotation> getAnnotations() {
        return annotations;
    }

    public String getDescription() {
        return description;
    }

    public Double getDurationSeconds() {
        return durationSeconds;
    }

    public String getHash() {
        return hash;
    }

    public LessonPlaylist getPlaylist() {
        return playlist;
    }

    public Boolean getPremium() {
        return isPremium;
    }

    public String getRange() {
        return range;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getTranscriptURL() {
        return transcriptURL;
    }

    /**
     * Stream URLs for one lesson; variants maps a resolution number to the query string that
     * selects it.
     */
    public class LessonPlaylist implements Serializable {

        private String mobileUrl;
        private String castUrl;
        private Map<Integer, String> variants = new HashMap<Integer, String>();

        public LessonPlaylist(JSONObject data){
            if (data.getString("mobileURL") != null)
                this.mobileUrl = data.getString("mobileURL");

            if (data.getString("castURL") != null)
                this.castUrl = data.getString("castURL");

            if (data.getJSONObject("variants") != null){
                JSONObject vs = data.getJSONObject("variants");
                for (String v : vs.keySet()){
                    String path = vs.getString(v);
                    // Each JSON key is parsed as an integer resolution, and its string value is
                    // kept as the query fragment for that resolution.
                    this.variants.put(new Integer(v), path);
                }
            }
        }

        public String getCastUrl() {
            return castUrl;
        }

        public String getMobileUrl() {
            return mobileUrl;
        }

        public Map<Integer, String> getVariants() {
            return variants;
        }
    }

    /**
     * Returns the mobile or cast URL unchanged when no resolution preference is stored or the
     * chosen variant has no string.
     */
    public String preferredPlaylistUrl(DeviceType d){
        String page = (d == DeviceType.mobile)? this.playlist.mobileUrl: this.playlist.castUrl;
        Uri u = Uri.parse(page);

        Integer preferredResolution = preferredVideoResolution();
        if (preferredResolution != null){
            Map<Integer, String> resolutions = this.playlist.getVariants();
            // Picks the variant key with the smallest absolute distance to the preference: with
            // preference 720 and variants 480 and 1080, the distances are 240 and 360, so 480
            // wins.
            Integer closestResolution = new Ordering<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return ((Integer)(Math.abs(preferredResolution - a))).compareTo(Math.abs(preferredResolution - b));
                }
            }.min(resolutions.keySet());
            String resolutionUrl = resolutions.get(closestResolution);
            if (resolutionUrl != null){
                // The variant string is appended to any existing query with "&", so query "a=1"
                // with variant "v" becomes "a=1&v"; an empty or blank query is replaced outright.
                String qr = u.getQuery();
                if (!StringUtils.isBlank(qr))
                    qr = qr + "&" + resolutionUrl;
                else
                    qr = resolutionUrl;

                // If the URI cannot be built the exception is swallowed, and the URL without the
                // variant is returned.
                try {
                    URI uri = new URI(u.getScheme(), u.getAuthority(), u.getPath(), qr, u.getFragment());
                    u = Uri.parse(uri.toString());
                }catch (Exception e){ }
            }
        }
        return u.toString();
    }
}
