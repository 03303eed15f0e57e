/*
 * Tests the phase table from end to end on the default SWT display. Each test instance sends
 * Logger output into a Text and ties a Table to a fresh PhaseTableModel, and rows renders the
 * table as "begin-end length;" entries. The tests cover loading .amd files, failed loads that keep
 * the old rows and log a line, the scale ratios, and the launcher running the configured detector
 * and reporting back. The detect helper opens the launcher and fills the log field by child
 * position. It then presses Start and pumps events until the listener reports or 30 seconds pass.
 */
package bralazo.logmanager;

import static bralazo.ViewerTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bralazo.ViewerTest;
import bralazo.gui.TableManager;
import bralazo.logmanager.PhaseScale.PHASE_SCALE_OPTION;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhaseWindowTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    Table table = new Table(shell, SWT.MULTI);
    Text text = new Text(shell, SWT.MULTI);
    PhaseTableModel model = new PhaseTableModel();
    /**
     * Holds the sender, success flag and target file from the listener; a null success flag means
     * no report has arrived yet.
     */
    Object[] result = new Object[3];

    {
        // The instance initializer runs for each test instance, so every test gets its own table
        // and model.
        Logger.getInstance().setOutput(text);
        TableManager.associate(table, model);
    }

    File amd(String content) throws Exception {
        // The file name comes from the content's hash, so different contents get different files.
        return new File(file(dir.getRoot(), "p" + content.hashCode() + ".amd", content));
    }

    String rows() {
        String s = "";
        for (int i = 0; i < table.getItemCount(); i++)
            s += table.getItem(i).getText(0) + "-" + table.getItem(i).getText(1) + " " + table.getItem(i).getText(2) + ";";
        return s;
    }

    @Test
    public void openAnAmdFillsTheTableAndDoubleClickOpensThePhase() throws Exception {
        String log = file(dir.getRoot(), "a.log", "1\tA.a\n2\tA.b\n1\tA.c\n2\tA.d\n");
        String threads = file(dir.getRoot(), "a.thread", "1\tmain\n2\tworker\n");
        // The first load has an empty thread line; the second replaces it completely.
        model.load(amd(log + "\n\n0\t0\n"));
        model.load(amd(log + "\n" + threads + "\n0\t0\n1\t3\n"));
        // Phase 0–0 has length 1 and phase 1–3 has length 3.
        assertEquals("0-0 1;1-3 3;", rows());
        table.setSelection(1);
        // Acts as a double-click on phase 1–3, which opens that range in the viewer with thread
        // names.
        table.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("1 worker A.b;2 main A.c;3 worker A.d;", ViewerTest.rows(-1));
    }

    @Test
    public void amdThatCannotBeReadLeavesTheRowsAndALine() throws Exception {
        // One phase, 0–9, with no thread file.
        model.load(amd("a.log\n\n0\t9\n"));
        assertNull(model.getLogFileName(0).getThreadDecl());
        // Three failures: an empty file has no first line, the "10" line has no second field, and
        // none.amd does not exist.
        model.load(amd(""));
        model.load(amd("a.log\n\n0\t9\n10\n"));
        model.load(new File(dir.getRoot(), "none.amd"));
        assertEquals("0-9 10;", rows());
        // Runs the queued asyncExec appends, so Logger's lines reach the Text.
        while (display.readAndDispatch())
            ;
        // One line for each of the three failed loads.
        assertEquals(3, text.getText().split(Text.DELIMITER).length);
        assertTrue(text.getText().contains("none.amd"));
    }

    @Test
    public void scales() throws Exception {
        assertEquals(0.25, PhaseScale.ratio(PHASE_SCALE_OPTION.NORMAL, 25, 100), 1e-9);
        // sqrt(25) / sqrt(100) = 5 / 10.
        assertEquals(0.5, PhaseScale.ratio(PHASE_SCALE_OPTION.SQRT, 25, 100), 1e-9);
        // ln(9) / ln(81) = ln 9 / (2 ln 9) = 0.5.
        assertEquals(0.5, PhaseScale.ratio(PHASE_SCALE_OPTION.LOGSCALE, 8, 80), 1e-9);
        model.setPhaseScaleOption(PHASE_SCALE_OPTION.SQRT);
        model.load(amd("a.log\n\n0\t24\n25\t124\n"));
        // Phase 0 has length 25 and the longest phase has length 100, so SQRT gives 0.5.
        assertEquals(0.5, model.getBarRatio(0), 1e-9);
    }

    @Test
    public void launcherRunsTheDetectorAndTellsTheListener() throws Exception {
        String events = "";
        // 300 events where the class changes every 100 events, C0 to C2, and the method cycles m0
        // to m3.
        for (int i = 0; i < 300; i++)
            events += "1\tC" + i / 100 + ".m" + i % 4 + "\n";
        String log = file(dir.getRoot(), "big.log", events);
        PhaseDetectionLauncherWindow launcher = new PhaseDetectionLauncherWindow();
        Shell window = detect(launcher, log);
        assertSame(window, result[0]);
        assertEquals(true, result[1]);
        assertEquals(log, result[2]);
        // The detector writes its phases to the log path plus ".amd"; the test expects three
        // phases of 100 events each.
        model.load(new File(log + ".amd"));
        assertEquals("0-99 100;100-199 100;200-299 100;", rows());

        // Opened again after it was closed; a log that does not exist fails.
        window.close();
        detect(launcher, dir.getRoot() + "/none.log");
        assertEquals(false, result[1]);
        // The detector's output, logged through Logger, is expected to name the missing file.
        assertTrue(text.getText().contains("none.log"));
    }

    Shell detect(PhaseDetectionLauncherWindow launcher, String log) throws Exception {
        // Cleared so the wait loop below waits for this run's report and not the previous one.
        result[1] = null;
        launcher.open(shell, new PhaseDetectionListener() {
            public void onFinished(Shell sender, boolean success, String targetFilename) {
                result[0] = sender;
                result[1] = success;
                result[2] = targetFilename;
            }
        });
        // The launcher's shell is the only child shell of the test shell.
        Shell window = shell.getShells()[0];
        Control[] controls = window.getChildren();
        ((Text) controls[1]).setText(log);
        // Child 6 is the Start button: label, text and Browse twice come before it.
        controls[6].notifyListeners(SWT.Selection, new Event());
        // The report arrives through asyncExec, so events must be pumped; the loop sleeps 10 ms
        // when the queue is empty.
        for (long end = System.currentTimeMillis() + 30000; result[1] == null && System.currentTimeMillis() < end;)
            if (!display.readAndDispatch())
                Thread.sleep(10);
        return window;
    }
}
