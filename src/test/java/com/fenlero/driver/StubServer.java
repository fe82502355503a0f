/*
 * A JUnit rule that starts a Python script as a child process before each test and stops it after,
 * so every test gets a web service listening on local port 8123. The static helpers are for the
 * test body once that server is up. post sends form requests to the server as another client
 * would, await runs Robolectric's main looper until the app has reacted, and signIn seeds the
 * stored member data the app reads.
 */
package com.fenlero.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvitor.files.GeneralFunctions;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Runs stubs/server.py on the server_url port for one test; signs a driver in. */
public class StubServer extends ExternalResource {

    /**
     * Null before start and after stop, so a second stop does nothing.
     */
    private Process process;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        // Output is merged and discarded, so the script can never block on a full pipe.
        process = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times, 100 ms apart (about ten seconds); the first successful connect
        // means the port is listening, and the probe socket is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8123)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            try {
                // Waiting for exit frees port 8123 before the next test's start probes it.
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    /** Runs the main looper until the condition holds, ten seconds at the most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed once; the condition is checked first, so an already true condition
        // returns without idling.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs tasks already queued on the main looper; the sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Sends a request to the web service as another client would, e.g. "type=cancelTrip&...". */
    public static void post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8123/webservice").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Opening the input stream sends the request and waits for the reply; an error status
        // makes this throw and fail the test.
        connection.getInputStream().close();
    }

    public static void signIn(String memberId) {
        GeneralFunctions generalFunc = new GeneralFunctions(RuntimeEnvironment.getApplication());
        generalFunc.storeData("iMemberId", memberId);
        // The profile holds only a driver id equal to the member id, app type Ride and a dollar
        // currency symbol.
        generalFunc.storeData("User_Profile", "{\"iDriverId\":\"" + memberId + "\",\"APP_TYPE\":\"Ride\",\"CurrencySymbol\":\"$\"}");
    }
}
