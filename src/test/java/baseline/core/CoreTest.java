/*
 * Robolectric tests for the sample core against a local TestServer. Each test runs a core action
 * and then reads the captured exchange to check method, path, Content-Type and body. Before each
 * test the static request manager is pointed at this server, so every BaseRequest goes there. JSON
 * output is checked either as exact text or by reparsing with Gson, and ListenerManager's private
 * list is read by reflection.
 */
package baseline.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import baseline.android.platform.AndroidPlatform;
import baseline.platform.ConsoleLog;
import baseline.request.BaseRequest;
import baseline.request.RequestManager;
import baseline.request.TestServer;
import baseline.request.part.MultiPart;
import baseline.request.part.builder.MultiPartBuilder;
import baseline.request.part.builder.SimplePartBuilder;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import json.parser.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sample core's multipart and JSON requests, JsonParser and ListenerManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * A boundary line in the body is two dashes followed by the boundary named in the Content-Type
     * header.
     */
    private static final String BOUNDARY = "--baseline-example-boundary";

    @Rule
    public final TestServer server = new TestServer();

    private Core core;

    @Before
    public void startCore() {
        ConsoleLog log = new ConsoleLog();
        core = new Core(new AndroidPlatform(RuntimeEnvironment.getApplication(), log), log);
        BaseRequest.setRequestManager(new RequestManager(server.url()));
    }

    @Test
    public void foo2SendsAFormWithATextPartAndAFilePart() throws Exception {
        core.foo2();

        TestServer.Exchange upload = server.next();
        assertEquals("POST /example/upload", upload.method + " " + upload.uri);
        assertEquals("multipart/form-data; boundary=baseline-example-boundary", upload.headers.getFirst("Content-type"));
        // Splitting on the boundary line gives an empty preamble, the text part and the file part,
        // hence three pieces. The closing boundary ends in -- instead of CRLF, so it stays inside
        // the last piece.
        String[] parts = upload.body.split(BOUNDARY + "\r\n");
        assertEquals(3, parts.length);
        // A simple part has only its Content-Disposition header, then a blank line, the value and
        // a CRLF.
        assertEquals("Content-Disposition: form-data; name=\"first-name\"\r\n\r\nAlex\r\n", parts[1]);
        assertTrue(parts[2], parts[2].startsWith("Content-Disposition: form-data; "));
        // Only the presence of both parameters is checked, not their order.
        assertTrue(parts[2], parts[2].contains("; name=\"file\"") && parts[2].contains("; filename=\"sample.txt\""));
        assertTrue(parts[2], parts[2].endsWith("\r\nContent-Type: text/plain\r\n\r\nSample file\r\n" + BOUNDARY + "--\r\n"));
    }

    @Test
    public void partParametersKeepTheirNonAsciiText() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new MultiPartBuilder("b", MultiPart.ContentDisposition.FORM_DATA)
                .addPart(new SimplePartBuilder("Alex").addParameter("filename", "reseña.txt").build())
                .build()
                .write(body);

        // The non-ASCII ñ must come back unchanged when the body is decoded as UTF-8, so
        // parameters are written in UTF-8.
        assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("; filename=\"reseña.txt\"\r\n"));
    }

    @Test
    public void fooPostsTheSampleUserAsJson() throws Exception {
        core.foo();

        TestServer.Exchange add = server.next();
        assertEquals("POST /example/add", add.method + " " + add.uri);
        assertEquals("application/json", add.headers.getFirst("Content-type"));
        // The whole body is compared as exact text, so key order and the absence of whitespace
        // both matter.
        assertEquals("{\"user\":{\"first-name\":\"Alex\",\"last-name\":\"Sample\"}}", add.body);
    }

    @Test
    public void jsonParserEscapesTextAndNestsObjects() {
        // The two end() calls close b and then a, so e lands in the root. The quote value holds a
        // double quote, a backslash and a newline, which all need escaping.
        String json = new JsonParser().add("quote", "say \"hi\" \\ \n").object("a").object("b").add("c", "d").end().end().add("e", "f").toJson();

        // Gson reparses the output, so any valid escaping passes; only the decoded values are
        // checked.
        JsonObject parsed = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        assertEquals("say \"hi\" \\ \n", parsed.get("quote").getAsString());
        assertEquals("d", parsed.getAsJsonObject("a").getAsJsonObject("b").get("c").getAsString());
        assertEquals("f", parsed.get("e").getAsString());
    }

    @Test
    public void listenerManagerHoldsEachListenerOnce() throws Exception {
        Core.ListenerManager manager = new Core.ListenerManager();
        CoreListener first = new CoreListener();
        CoreListener second = new CoreListener();
        // The list is private, so it is read by reflection, and the same list object is checked
        // after each change.
        Field field = Core.ListenerManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> held = (List<?>) field.get(manager);

        manager.addListener(first);
        // Adding the same listener twice leaves a single entry.
        manager.addListener(first);
        manager.addListener(second);
        assertEquals(List.of(first, second), held);

        manager.removeListener(first);
        // Removing a listener that is no longer held changes nothing.
        manager.removeListener(first);
        assertEquals(List.of(second), held);
    }
}
