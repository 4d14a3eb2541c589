/*
 * Tests two parts of Api under the shared AppTestCase setup: how getErrorMessage picks text from
 * an error JSON body, and how getCached answers under three cache policies. The three policy calls
 * share one URL, one callback and its two lists, so each step relies on what the steps before it
 * left in Cache.
 */
package in.mjg.frontendmasters.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import in.mjg.frontendmasters.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApiTest extends AppTestCase {

    @Test
    public void errorMessageTakesMessageThenFirstFieldError() {
        // Null and a JSON array both give the empty string. A top-level message wins over field
        // errors; without one, the first entry of a field's array is used, so "taken" beats
        // "short".
        assertEquals("", Api.getErrorMessage(null));
        assertEquals("", Api.getErrorMessage((JSON) JSON.parse("[\"x\"]")));
        assertEquals("Wrong password", Api.getErrorMessage((JSON) JSON.parse("{\"message\":\"Wrong password\",\"email\":[\"taken\"]}")));
        assertEquals("taken", Api.getErrorMessage((JSON) JSON.parse("{\"email\":[\"taken\",\"short\"]}")));
    }

    @Test
    public void cachePoliciesAnswerFromCacheOrNetwork() {
        String url = Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/";
        List<Api.ApiResponse> answers = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // Both arguments are recorded on every call, so index i of each list belongs to the i-th
        // answer.
        Api.ApiResolvedCallback callback = (error, response) -> {
            errors.add(error);
            answers.add(response);
        };

        // Nothing is cached yet, so Exclusive must answer once, with an error and no response.
        Api.getInstance().getCached(url, null, Api.HTTPCachePolicy.Exclusive, callback);
        idleUntil("exclusive answer", () -> answers.size() == 1);
        assertTrue(errors.get(0) != null);
        assertNull(answers.get(0));

        // XOR goes to the network here, and the body it gets is stored in Cache.
        Api.getInstance().getCached(url, null, Api.HTTPCachePolicy.XOR, callback);
        idleUntil("network answer", () -> answers.size() == 2);
        assertEquals(200, (int) answers.get(1).getStatusCode());
        assertTrue(Cache.getInstance().contains(url));

        // Seeding "[]" lets the test tell the cached answer apart from the network body.
        Cache.getInstance().putJson(url, (JSON) JSON.parse("[]"), null);
        Api.getInstance().getCached(url, null, Api.HTTPCachePolicy.PriorityCache, callback);
        idleUntil("cached answer", () -> answers.size() == 3);
        assertEquals("[]", answers.get(2).getJson().toJSONString());
        // the network still refreshes the cache, without a second answer
        idleUntil("refreshed cache", () -> !"[]".equals(Cache.getInstance().getString(url)));
        settle();
        assertEquals(3, answers.size());
    }
}
