package com.lantatia.apsfl.util;

import android.os.Looper;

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
        StandInServer.Request request = server.requests().get(server.requests().size() - 1);
        assertEquals("POST", request.method);
        assertEquals("boot", new JSONObject(request.body).getString("event"));
    }

    @Test
    public void aFailedPostGivesAnEmptyObject() throws Exception {
        String closed = server.baseUrl();
        server.stop();
        assertEquals(0, post(closed + "datalayer/post-reply", "{}").length());
    }

    private static JSONObject post(String url, String body) throws InterruptedException {
        AtomicReference<JSONObject> received = new AtomicReference<>();
        new PostDataTask(5, PostDataTask.AuthType.NO_AUTH, (code, response) -> {
            assertEquals(5, code);
            received.set(response);
        }).execute(url, body);
        for (int i = 0; i < 200 && received.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(received.get());
        return received.get();
    }
}
