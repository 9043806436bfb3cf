/*
 * Tests that PostDataTask posts a JSON body to a local HTTP server and hands the listener the
 * request code with either the reply or an empty JSONObject when the post fails. It also tests
 * that PostServerTask sends its body unchanged. Each test gets a freshly started server, stopped
 * afterwards, whose recorded requests the assertions read. The post helper starts a task, then
 * polls while idling the Robolectric main looper until the listener has stored a reply.
 */
package com.lantatia.apsfl.util;

import android.os.Looper;

import com.lantatia.apsfl.network.PostServerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** JSON posted to the server; its reply, or {} on failure, handed to the listener with the request code. */
@RunWith(RobolectricTestRunner.class)
public class PostDataTaskTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(new File("stubs/server/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jsonIsPostedAndTheReplyHandedToTheListener() throws Exception {
        JSONObject reply = post(server.baseUrl() + "datalayer/post-reply", "{\"stb\":\"eth0\",\"event\":\"boot\"}");

        assertEquals("ok", reply.getString("status"));
        assertEquals(17, reply.getInt("messageId"));
        // The newest entry in the recorded list is the request this post just made, and its body
        // is parsed back to check that the JSON arrived intact.
        StandInServer.Request request = server.requests().get(server.requests().size() - 1);
        assertEquals("POST", request.method);
        assertEquals("boot", new JSONObject(request.body).getString("event"));
    }

    @Test
    public void aFailedPostGivesAnEmptyObject() throws Exception {
        // The address is read before stopping, so the post goes to a port where nothing listens
        // any more.
        String closed = server.baseUrl();
        server.stop();
        assertEquals(0, post(closed + "datalayer/post-reply", "{}").length());
    }

    @Test
    public void aBasicAuthPostGetsTheReply() throws Exception {
        JSONObject reply = post(server.baseUrl() + "datalayer/post-reply", "{}", PostDataTask.AuthType.BASIC_AUTH);

        assertEquals("ok", reply.getString("status"));
    }

    /** PostServerTask (the install failure reports) posts its body as is, and only that. */
    @Test
    public void postServerTaskPostsTheBodyAsIs() throws Exception {
        new PostServerTask().execute(server.baseUrl() + "datalayer/post-reply", "{\"name\":\"Rāvi రవి\"}").get();
        new PostServerTask().execute(server.baseUrl() + "log/only-post", "install failed").get();

        // Each Request prints as method, path and, when present, body. The list holds exactly
        // these two because setUp starts a new server for every test, and the non-ASCII name
        // checks that the body's characters come through unchanged.
        assertEquals("[POST /datalayer/post-reply {\"name\":\"Rāvi రవి\"}, POST /log/only-post install failed]",
                server.requests().toString());
    }

    private static JSONObject post(String url, String body) throws InterruptedException {
        return post(url, body, PostDataTask.AuthType.NO_AUTH);
    }

    private static JSONObject post(String url, String body, PostDataTask.AuthType authType) throws InterruptedException {
        AtomicReference<JSONObject> received = new AtomicReference<>();
        new PostDataTask(5, authType, (code, response) -> {
            assertEquals(5, code);
            received.set(response);
        }).execute(url, body);
        // The wait runs at most 200 rounds of 50 ms, about ten seconds, and idling the main looper
        // runs anything the task posted to it.
        for (int i = 0; i < 200 && received.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null here means the listener never ran within the wait.
        assertNotNull(received.get());
        return received.get();
    }
}
