/*
 * Tracks how much of one lesson a user has watched: stored [start, end) second ranges, the derived
 * viewed fraction, the last playback percent and a completed flag. Ranges are stored in JSON as
 * one flat array of numbers and are paired back up on parse, so toJson and the constructor mirror
 * each other. CourseSession appends ranges and calls recalculateProgress with the matching Lesson.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonSession implements Serializable {
    private final static String TAG = "LessonSession";

    private String hash;
    /**
     * A fraction of the lesson duration, recomputed by recalculateProgress from the ranges.
     */
    private Double percentViewed = 0.0;
    private Double lastPercent = 0.0;
    private Boolean userCompleted = false;
    private List<List<Integer>> ranges = new ArrayList<List<Integer>>(); //[[1, 3], [5, 7]] => [1, 3, 5, 7]

    public LessonSession(JSONObject data){
        if(data.getString("hash") != null)
            this.hash = data.getString("hash");

        if(data.getDouble("percentViewed") != null)
            this.percentViewed = data.getDouble("percentViewed");

        if (data.getDouble("lastPercent") != null)
            this.lastPercent = data.getDouble("lastPercent");

        if (data.getBoolean("userCompleted") != null)
            this.userCompleted = data.getBoolean("userCompleted");

        if (data.getJSONArray("ranges") != null) {
            JSONArray rangeData = data.getJSONArray("ranges");
            // Consumes the flat array two numbers at a time as start and end; with an odd count
            // the last number is dropped, so [1, 3, 5] yields only [1, 3].
            for (int i = 1; i < rangeData.size(); i += 2){
                List<Integer> range = new ArrayList<Integer>();
                range.add(rangeData.getInteger(i-1));
                range.add(rangeData.getInteger(i));
                this.ranges.add(range);
            }
        }
    }

    public String getHash() {
        return hash;
    }

    public Double getLastPercent() {
        return lastPercent;
    }

    public Double getPercentViewed() {
        return percentViewed;
    }

    public List<List<Integer>> getRanges() {
        return ranges;
    }

    public Boolean getUserCompleted() {
        return userCompleted;
    }

    /**
     * Counts distinct whole seconds covered by the ranges, end excluded and capped at ceil(duration).
     * Overlaps count once. Example: duration 10 with [0,3] and [2,5] covers 5 seconds, giving 0.5.
     */
    public void recalculateProgress(Lesson lesson){
        Double lessonDuration = lesson.getDurationSeconds();
        // Seconds at or beyond the rounded-up duration are ignored, so a 9.2-second lesson counts
        // at most seconds 0 through 9.
        Integer lastSecond = (new Double(Math.ceil(lessonDuration))).intValue();
        // Used as a set of second indexes, so a second covered by several ranges counts once.
        Map<Integer, Boolean> viewed = new HashMap<Integer, Boolean>();
        for (List<Integer> range : this.ranges){
            Integer s = range.get(0);
            Integer e = range.get(1);
            for (int i = s; i < e; i++)
                if (i < lastSecond)
                    viewed.put(i, true);
        }
        // The divisor is the exact duration, not the rounded-up second count.
        this.percentViewed = (double)viewed.size() / lesson.getDurationSeconds();
    }

    public void setLastPercent(Double lastPercent) {
        this.lastPercent = lastPercent;
    }

    public void setUserCompleted(Boolean userCompleted) {
        this.userCompleted = userCompleted;
    }

    public JSONObject toJson(){
        JSONObject data = new JSONObject();
        data.put("hash", this.hash);
        data.put("percentViewed", this.percentViewed);
        data.put("lastPercent", this.lastPercent);
        data.put("userCompleted", this.userCompleted);

        // Pairs are flattened back into one list so the constructor can re-pair them on the next
        // read.
        List<Integer> ranges_ = new ArrayList<Integer>();
        for (List<Integer> range : this.ranges)
            ranges_.addAll(range);
        data.put("ranges", ranges_);
        return data;
    }
}
