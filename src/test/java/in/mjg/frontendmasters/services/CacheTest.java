package in.mjg.frontendmasters.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import in.mjg.frontendmasters.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CacheTest extends AppTestCase {

    @Test
    public void entriesSurviveARestartUntilReset() {
        Cache cache = Cache.getInstance();
        String url = "https://host.example/v2.4/m/courses/?limit=3";
        assertNull(cache.getJson(url));

        cache.putJson(url, (JSON) JSON.parse("{\"a\":1}"), null);
        cache.putJson(url + "&empty", null, null);
        cache.putBytes("https://host.example/t.vtt", "WEBVTT".getBytes(), null);

        cache.init(RuntimeEnvironment.getApplication());
        assertEquals(1, ((com.alibaba.fastjson.JSONObject) cache.getJson(url)).getIntValue("a"));
        assertTrue(cache.contains(url + "&empty"));
        assertNull(cache.getJson(url + "&empty"));
        assertEquals("WEBVTT", cache.getString("https://host.example/t.vtt"));

        cache.reset();
        assertFalse(cache.contains(url));
        assertNull(cache.getString("https://host.example/t.vtt"));
    }
}
