/*
 * Checks two shared utilities. QueryString must write a parameter map with sorted keys, bracketed
 * nested keys and one pair per list element, and parse a repeated key back into a list. Messenger
 * must treat each registered name as a regular expression searched for anywhere in an event name,
 * and stop delivering after either form of unregister.
 */
package com.beldafen;

import static org.junit.Assert.assertEquals;

import com.beldafen.services.Messenger;
import com.beldafen.util.QueryString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import in.mjg.frontendmasters.AppTestCase;

import org.junit.Test;

public class MessengerAndQueryStringTest extends AppTestCase {

    @Test
    public void queryStringSortsKeysSoTheCacheKeyIsStable() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("permission", "trial");
        params.put("limit", 10);
        params.put("c", Arrays.asList(2, 3));
        Map<String, Object> nested = new LinkedHashMap<>();
        nested.put("b", 1);
        params.put("a", nested);
        // Keys come out as a, c, limit, permission whatever the insertion order; the nested map
        // under a becomes a[b]=1 with its brackets encoded as %5B and %5D, and the list [2, 3]
        // becomes c=2&c=3.
        assertEquals("a%5Bb%5D=1&c=2&c=3&limit=10&permission=trial", QueryString.createQueryString(params));
        // and a key repeated three times parses back to one flat list
        assertEquals(Arrays.asList("1", "2", "3"), QueryString.params("x?a=1&a=2&a=3").get("a"));
    }

    @Test
    public void messengerMatchesPatternsAnywhereAndUnregisters() {
        Messenger messenger = Messenger.getInstance();
        List<String> seen = new ArrayList<>();
        Messenger.Observer observer = (event, data) -> seen.add(event);
        messenger.register("services::api::received::response::4\\d\\d", observer);
        messenger.register("load", observer);

        messenger.trigger("services::api::received::response::401");
        // Delivered because the pattern "load" is found inside "reload", which shows names are
        // searched, not matched whole.
        messenger.trigger("reload");
        // Not delivered: 299 does not match 4\d\d.
        messenger.trigger("services::api::received::response::299");
        assertEquals(Arrays.asList("services::api::received::response::401", "reload"), seen);

        messenger.unregister("load", observer);
        messenger.trigger("reload");
        // Removes the observer from every name still registered, so the earlier 401 pattern stops
        // delivering too and the count stays at 2.
        messenger.unregister(observer);
        messenger.trigger("services::api::received::response::401");
        assertEquals(2, seen.size());
    }
}
