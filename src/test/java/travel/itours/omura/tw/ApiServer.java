/*
 * A JUnit rule that starts the Python script under stubs before each test and waits until port
 * 8765 accepts a connection. After the test it ends the process. The script's output and errors go
 * to target/api_server.log.
 */
package travel.itours.omura.tw;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/** Runs the API server stand-in of stubs/ (port 8765 of the api_url string) around each test. */
public class ApiServer extends ExternalResource {
    private Process process;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder("python3", "stubs/api_server.py").redirectErrorStream(true)
                .redirectOutput(new File("target/api_server.log")).start();
        // Polls up to 100 times at 50 ms intervals, about 5 s, before failing the test.
        for (int i = 0; i < 100; i++) {
            // A successful connect shows the server is listening; the socket is closed straight
            // away.
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the API server stand-in did not start");
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * Package-private so a test can stop the server early. after() then calls it again on the
     * process that has already ended.
     */
    void stop() {
        process.destroy();
        try {
            // Waits for the process to end, so the next test's server is not started while this
            // one still runs.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the task's request, then runs its hand-on on the main looper. */
    static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // get blocks until doInBackground returns and throws after 10 s. onPostExecute is only
        // queued on the paused main looper, so idle() is what runs it.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
