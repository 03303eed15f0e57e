/*
 * Provides a reusable dialog that starts the phase detector. open builds the shell only when none
 * exists or the old one is disposed, and keeps the newest listener. Start builds the command from
 * the "detector" setting split on whitespace, then appends the log path and, if given, the thread
 * path. It runs that command on a background thread through Logger.run. When the process ends, the
 * listener hears on the UI thread whether it exited with 0.
 */
package bralazo.logmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ログファイルを選んでフェーズ検出器を起動するウィンドウ
 */
public class PhaseDetectionLauncherWindow {
    private Shell shell = null;
    /**
     * Replaced on every open; detect copies it when Start is pressed, so a later open does not
     * redirect a detection already running.
     */
    private PhaseDetectionListener listener;

    public void open(Shell parent, PhaseDetectionListener listener) {
        this.listener = listener;
        // A live shell is reused, so text already typed into its fields stays.
        if (shell == null || shell.isDisposed())
            create(parent);
        shell.open();
    }

    private void create(Shell parent) {
        shell = new Shell(parent, SWT.DIALOG_TRIM);
        shell.setText("New Phase Detection");
        // Three columns, for label, text and Browse, so each fileField fills one row and Start
        // begins the next row. The child order is Label, Text, Button, Label, Text, Button, Start.
        shell.setLayout(new GridLayout(3, false));
        final Text log = fileField("Log file:");
        final Text threads = fileField("Thread file (optional):");

        Button start = new Button(shell, SWT.PUSH);
        start.setText("Start");
        start.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // For example, a detector setting of "java -jar d.jar" with log x.log gives [java,
                // -jar, d.jar, x.log], plus the thread path if one is given.
                List<String> command = new ArrayList<String>(Arrays.asList(BralazoProperty.getInstance().getDetectorCommand().trim().split("\\s+")));
                command.add(log.getText());
                // An empty thread field adds no argument, so the detector gets one or two
                // arguments after its own.
                if (!threads.getText().isEmpty())
                    command.add(threads.getText());
                detect(command, log.getText());
            }
        });
        shell.pack();
    }

    private Text fileField(String label) {
        new Label(shell, SWT.NONE).setText(label);
        final Text text = new Text(shell, SWT.BORDER);
        text.setLayoutData(new GridData(300, SWT.DEFAULT));
        Button browse = new Button(shell, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String s = new FileDialog(shell, SWT.OPEN).open();
                // A cancelled dialog returns null and leaves the field as it was.
                if (s != null)
                    text.setText(s);
            }
        });
        return text;
    }

    /**
     * Runs the detector off the UI thread; the listener hears of its end on the UI thread.
     */
    private void detect(final List<String> command, final String target) {
        // Captured before the thread starts, because open can replace the listener or the shell
        // while the detector runs.
        final Shell sender = shell;
        final PhaseDetectionListener l = listener;
        final Display display = shell.getDisplay();
        new Thread() {
            public void run() {
                final int code = Logger.getInstance().run(command);
                // Once the display is disposed, no callback is posted.
                if (!display.isDisposed()) {
                    display.asyncExec(new Runnable() {
                        public void run() {
                            // A -1 from Logger.run, which means the process could not be started,
                            // also reports failure.
                            l.onFinished(sender, code == 0, target);
                        }
                    });
                }
            }
        }.start();
    }
}
