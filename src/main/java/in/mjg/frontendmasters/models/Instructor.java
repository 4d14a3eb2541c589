/*
 * Holds an instructor's name, tag line, bio and image URL as read from a JSON object; a missing
 * key leaves that field null.
 */
package in.mjg.frontendmasters.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Instructor implements Serializable {
    private final static String TAG = "Instructor";

    private String name;
    private String tagLine;
    private String bio;
    private String imageURL;

    public Instructor(JSONObject data){
        if (data.getString("name") != null)
            this.name = data.getString("name");

        if(data.getString("tagLine") != null)
            this.tagLine = data.getString("tagLine");

        if(data.getString("bio") != null)
            this.bio = data.getString("bio");

        if(data.getString("imageURL") != null)
            this.imageURL = data.getString("imageURL");
    }

    public String getBio() {
        return bio;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public String getTagLine() {
        return tagLine;
    }

}
