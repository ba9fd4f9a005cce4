/*
 * Robolectric tests for the Android platform layer. Preferences become visible to a fresh open
 * only after the writing handle is closed. Files round-trip through the app's file area and can be
 * deleted, and version and bitmap decoding answer from the application and its resources. The two
 * logs write different sets of levels. A new platform is built over the Robolectric application
 * with a console log for each test instance.
 */
package baseline.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Log;

import baseline.platform.ConsoleLog;
import baseline.platform.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * AndroidPlatform, AndroidLog and ConsoleLog.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {

    private final AndroidPlatform platform = new AndroidPlatform(RuntimeEnvironment.getApplication(), new ConsoleLog());

    @Test
    public void preferencesAreKeptOnceClosed() {
        SharedPreferences writing = platform.open("settings");
        writing.putString("name", "Ana");
        writing.putInt("count", 3);
        writing.putBoolean("on", true);
        // A second handle opened before close still reads the default, so the writes stay with the
        // writing handle until it is closed.
        assertEquals("none", platform.open("settings").getString("name", "none"));

        writing.close();
        SharedPreferences reading = platform.open("settings");
        assertEquals("Ana", reading.getString("name", "none"));
        assertEquals(3, reading.getInt("count", 0));
        assertTrue(reading.getBoolean("on", false));
        // A removal also takes effect only after close, as the final fresh open shows.
        reading.remove("name");
        reading.close();
        assertEquals("none", platform.open("settings").getString("name", "none"));
    }

    @Test
    public void filesVersionAndBitmaps() throws Exception {
        try (OutputStream out = platform.openFileOutput("note.txt")) {
            out.write("kept".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = platform.openFileInput("note.txt")) {
            assertEquals("kept", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        platform.deleteFile("note.txt");
        // Checks the disk through the application's own file path rather than the platform, so the
        // deletion is confirmed independently.
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("note.txt").exists());

        // Expects the version name followed by the same code that getVersionCode returns, in
        // parentheses.
        assertEquals("2.1.4 (45)", platform.getVersion());
        assertEquals(45, platform.getVersionCode());

        // The path is relative, so the test must run with the module directory as its working
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_notification.png"));
        assertTrue(platform.decodeBitmap(png) instanceof Bitmap);
        // Null input gives null rather than an exception.
        assertNull(platform.decodeBitmap(null));
    }

    @Test
    public void androidLogWritesInfoWarnAndErrorUnderItsTagButNoDebug() {
        ShadowLog.clear();
        AndroidLog log = new AndroidLog();
        log.debug("hidden");
        log.d("hidden");
        log.info("started");
        log.warn("slow");
        log.error("failed", new IllegalStateException("cause"));

        // Each entry is its numeric level joined to its message. Log.INFO is 4, so the info call
        // yields "4 started", with the message beginning with a space.
        List<String> written = ShadowLog.getLogsForTag("msp").stream().map(item -> item.type + item.msg).collect(Collectors.toList());
        // debug and d write nothing, so exactly three entries remain, in call order.
        assertEquals(List.of(Log.INFO + " started", Log.WARN + " slow", Log.ERROR + " failed"), written);
        assertFalse(log.isDebugEnabled());
    }

    @Test
    public void consoleLogWritesEveryLevel() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer to capture the console log, and finally restores
        // it even if a call throws.
        System.setOut(new PrintStream(out, true));
        try {
            ConsoleLog log = new ConsoleLog();
            log.debug("d");
            log.info("i");
            log.warn("w");
            log.error("e");
        } finally {
            System.setOut(console);
        }
        // %n is the platform line separator, so each level appears on its own line with a
        // bracketed prefix.
        assertEquals(String.format("[debug] d%n[info] i%n[warn] w%n[error] e%n"), out.toString());
    }
}
