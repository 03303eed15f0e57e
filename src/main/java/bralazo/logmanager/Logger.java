/*
 * Acts as one shared sink for text lines. log appends to the SWT Text set through setOutput by way
 * of the display's asyncExec, so any thread may call it; with no live Text, lines go to standard
 * output. run starts a process, logs each line it prints as it arrives, and then waits for it to
 * exit.
 */
package bralazo.logmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.swt.widgets.Text;

/**
 * ログ表示欄へ1行ずつ書き出す。どのスレッドから呼んでもよい。
 */
public class Logger {
    private static final Logger instance = new Logger();

    private Text output = null;

    public static Logger getInstance() {
        return instance;
    }

    public void setOutput(Text output) {
        this.output = output;
    }

    public void log(final String line) {
        // Read the field once, so the check and the queued append use the same widget even if
        // setOutput runs in between.
        final Text text = output;
        if (text == null || text.isDisposed()) {
            System.out.println(line);
            return;
        }
        text.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Checked again because the widget may be disposed before the queued runnable
                // runs.
                if (!text.isDisposed())
                    text.append(line + Text.DELIMITER);
            }
        });
    }

    /**
     * Runs a command, logs each line it prints (standard error too) and returns its exit code,
     * or -1 when it cannot be run.
     */
    public int run(List<String> command) {
        try {
            // Standard error is merged into standard output, so the single reader below sees both
            // in the order they were printed.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                log(line);
            }
            // Reached only after the output reaches end of stream; the exit code is returned as
            // is.
            return process.waitFor();
        } catch (IOException e) {
            log(e.toString());
        } catch (InterruptedException e) {
            log(e.toString());
        }
        // Reached only after an exception; both kinds are logged first.
        return -1;
    }
}
