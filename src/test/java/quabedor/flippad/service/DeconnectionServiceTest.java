/*
 * Adds a user row for app code "mag", starts DeconnectionService with that code and collects the
 * messages it broadcasts under its NOTIFICATION action. The tests cover four cases. On success the
 * row is deleted and the request appears in the server log. An empty device token leaves the row.
 * When the server is stopped or the device is offline, the row stays and a single error message is
 * broadcast.
 */
package quabedor.flippad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.User;

/** Releasing this device's account code on the publisher server. */
@RunWith(RobolectricTestRunner.class)
public class DeconnectionServiceTest {

    /**
     * The one application shared by the database, the service start and the recorded broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Adds the user row (nothing in the app does), releases its code and returns the messages broadcast. */
    private List<String> release(Host host, String device) {
        DatabaseHandler.getInstance(app).addUser(new User("Jean", "Dupont", "42", "jean+kiosque@example.com", 0, 0, device, "mag"));
        // settle runs the started service. The helper then reads every broadcast sent during the
        // test in order, so the last message is the final outcome.
        app.startService(new Intent(app, DeconnectionService.class).putExtra(DeconnectionService.CODE_APP, "mag"));
        host.settle();
        List<String> messages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (DeconnectionService.NOTIFICATION.equals(intent.getAction())) {
                messages.add(intent.getStringExtra(DeconnectionService.MESSAGE));
            }
        }
        return messages;
    }

    @Test
    public void releaseDeletesTheUserRow() throws Exception {
        Host host = new Host();
        host.launch();
        List<String> messages = release(host, "device-1");
        // Only the last message is checked, so earlier progress broadcasts are allowed.
        assertEquals(app.getString(R.string.deconnect_succeed), messages.get(messages.size() - 1));
        assertFalse(DatabaseHandler.getInstance(app).isConnected("mag"));
        // The mail is URL-encoded in the query: "+" becomes %2B and "@" becomes %40. The device
        // string is sent as tk.
        String sent = "release.php?uid=42&umail=jean%2Bkiosque%40example.com&appid=mag&tk=device-1";
        // Polls the log at most 50 times with 100 ms between reads, about 5 s. The assert after
        // the loop reads the file again, so a timeout fails there.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(Paths.get("target/stubs/server.log"))).contains(sent); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(Paths.get("target/stubs/server.log"))).contains(sent));
    }

    @Test
    public void refusedReleaseKeepsTheRow() throws Exception {
        // An empty device token leads to the refused message, and the user row is still present.
        List<String> messages = release(new Host(), "");
        assertEquals(app.getString(R.string.deconnect_message_0), messages.get(messages.size() - 1));
        assertTrue(DatabaseHandler.getInstance(app).isConnected("mag"));
    }

    @Test
    public void unreachableServerSaysTheReleaseFailed() throws Exception {
        Host host = new Host();
        // Stops the stand-in server this JVM started; the next Host starts it again.
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("server.py"))
                .forEach(p -> { p.destroy(); p.onExit().join(); });
        // List.of requires exactly one message, so neither a success nor any other broadcast may
        // follow the error.
        assertEquals(List.of(app.getString(R.string.deconnect_error)), release(host, "device-1"));
        assertTrue(DatabaseHandler.getInstance(app).isConnected("mag"));
    }

    @Test
    public void offlineReleaseSaysSo() throws Exception {
        Host host = new Host();
        // Switched offline before release, so the service reports no internet and keeps the row.
        Host.offline();
        assertEquals(List.of(app.getString(R.string.no_internet_title)), release(host, "device-1"));
        assertTrue(DatabaseHandler.getInstance(app).isConnected("mag"));
    }
}
