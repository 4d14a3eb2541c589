/*
 * Tests Downloader for a signed-in user. A lesson added twice is queued only once, then completes,
 * survives a re-init and goes away on remove. A lesson cannot be added unless its course is cached
 * and lists it. Events arrive through Messenger, and the observer strips the shared prefix, so
 * messages holds strings such as "completed::js-basics:jsb-intro" in arrival order.
 */
package in.mjg.frontendmasters.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldafen.services.Messenger;
import com.google.common.collect.Sets;
import com.tonyodev.fetch2.Status;

import in.mjg.frontendmasters.AppTestCase;
import in.mjg.frontendmasters.models.Course;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloaderTest extends AppTestCase {

    private final Downloader downloader = Downloader.getInstance();
    private final List<String> messages = new ArrayList<>();
    private final Messenger.Observer observer = (name, data) -> messages.add(name.replace("services::downloader::download::", ""));

    @Before
    public void signIn() {
        login("sam", "sam-pass");
        // The regex matches every event name under the download prefix, whatever its kind.
        Messenger.getInstance().register("services::downloader::download::.+", observer);
    }

    private void cacheCourse() {
        // This call is made only to fill Cache with the course JSON, and idleUntil waits until
        // that URL is present.
        Course.show("js-basics", null, Api.HTTPCachePolicy.PriorityCache);
        idleUntil("course", () -> Cache.getInstance().contains(Api.ENDPOINT_BASE_URL + "/v2.4/m/courses/js-basics/"));
    }

    @Test
    public void downloadIsKeptAcrossRestartUntilRemoved() {
        cacheCourse();
        downloader.add("js-basics", "jsb-intro");
        // The duplicate add must not queue a second time, and the count of queued messages below
        // checks this.
        downloader.add("js-basics", "jsb-intro");
        idleUntil("completed", () -> messages.contains("completed::js-basics:jsb-intro"));
        assertEquals("queued::js-basics:jsb-intro", messages.get(0));
        assertTrue(messages.contains("progress::js-basics:jsb-intro"));
        assertEquals(1, messages.stream().filter(m -> m.startsWith("queued")).count());

        downloader.init(RuntimeEnvironment.getApplication());
        // The path is taken before remove so that the file's deletion can be checked afterwards.
        File file = new File(downloader.get("js-basics", "jsb-intro").getFile());
        assertEquals(Status.COMPLETED, downloader.get("js-basics", "jsb-intro").getStatus());
        // has matches whole course slugs, so "js" is false even though "js-basics" starts with it.
        assertTrue(file.length() > 0 && downloader.has("js-basics") && !downloader.has("js"));
        assertEquals(Collections.singleton("js-basics:jsb-intro"), Sets.newHashSet(downloader.getRegistryKeys()));

        downloader.remove("js-basics", "jsb-intro");
        idleUntil("removed", () -> messages.contains("removed::js-basics:jsb-intro"));
        assertNull(downloader.get("js-basics", "jsb-intro"));
        assertFalse(file.exists() || downloader.has("js-basics"));
    }

    @Test
    public void lessonMissingFromTheCachedCourseIsAnError() {
        // The course is not cached yet, so this add must fail with an error event.
        downloader.add("js-basics", "jsb-intro");
        cacheCourse();
        downloader.add("js-basics", "no-such-lesson");
        // No wait follows the second add, so its error must be published during the call itself.
        assertEquals(Arrays.asList("error::js-basics:jsb-intro", "error::js-basics:no-such-lesson"), messages);
        assertFalse(downloader.has("js-basics"));
    }
}
