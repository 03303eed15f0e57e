/*
 * Tests the Swing viewer by reading MainFrame's tab pane directly; rows turns one tab's table into
 * "index thread event;" entries. The tests cover Main's argument forms: a range plus a thread file
 * as "log*begin*end*threads", a thread file alone, non-numeric or out-of-range bounds, and missing
 * files. They also cover opening the viewer in this process with ViewerWindow. MainFrame is a
 * single shared window, so tabs build up across tests, and each test reads either a count taken
 * before its call or the newest tab (-1).
 */
package bralazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bralazo.gui.MainFrame;
import bralazo.logmanager.LogFileName;
import bralazo.viewer.ViewerWindow;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Component 0 is the tab pane added in MainFrame's constructor.
     */
    static JTabbedPane tabs = (JTabbedPane) MainFrame.getInstance().getContentPane().getComponent(0);

    /** A tab's rows, "index thread event;" each; -1 is the newest tab. */
    public static String rows(int tab) {
        // -1 is mapped to the last index, which is the most recently added tab.
        JTable table = (JTable) ((JScrollPane) tabs.getComponentAt(tab < 0 ? tabs.getTabCount() - 1 : tab)).getViewport().getView();
        String s = "";
        for (int i = 0; i < table.getRowCount(); i++)
            s += table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + " " + table.getValueAt(i, 2) + ";";
        return s;
    }

    public static String file(File dir, String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes()).toString();
    }

    String log() throws Exception {
        // Four events whose thread IDs alternate 1, 2, 1, 2.
        return file(dir.getRoot(), "a.log", "1\tA.a\n2\tA.b\n1\tA.c\n2\tA.d\n");
    }

    @Test
    public void mainOpensARangeWithThreadNamesAndAWholeLog() throws Exception {
        String threads = file(dir.getRoot(), "a.thread", "1\tmain\n2\tworker\n");
        String b = file(dir.getRoot(), "b.log", "7\tB.x\n");
        int before = tabs.getTabCount();
        // Three arguments, but the missing log adds no tab, so the count rises by 2.
        Main.main(new String[] {log() + "*1*3*" + threads, b, dir.getRoot() + "/missing.log"});
        assertEquals(before + 2, tabs.getTabCount());
        assertEquals("1 worker A.b;2 main A.c;3 worker A.d;", rows(before));
        assertEquals("0 7 B.x;", rows(-1));
        // The test expects closing to end the program when "-inprocess" is not given.
        assertEquals(JFrame.EXIT_ON_CLOSE, MainFrame.getInstance().getDefaultCloseOperation());
    }

    @Test
    public void argumentForms() throws Exception {
        String threads = file(dir.getRoot(), "a.thread", "1\tmain\n");
        Main.main(new String[] {"-inprocess", log() + "*" + threads});
        // Only ID 1 is declared, so ID 2 stays as the raw ID.
        assertEquals("0 main A.a;1 2 A.b;2 main A.c;3 2 A.d;", rows(-1));
        // A non-numeric bound gives the whole log, still with the thread file.
        Main.main(new String[] {"-inprocess", log() + "*x*2*" + threads});
        assertEquals("0 main A.a;1 2 A.b;2 main A.c;3 2 A.d;", rows(-1));
        // The test expects the whole log with raw IDs when the bounds pass both ends and the
        // thread file does not exist.
        Main.main(new String[] {"-inprocess", log() + "*-1*9*" + dir.getRoot() + "/none.thread"});
        assertEquals("0 1 A.a;1 2 A.b;2 1 A.c;3 2 A.d;", rows(-1));
    }

    @Test
    public void viewerWindowOpensInThisProcessAndClosingHides() throws Exception {
        // A LogFileName with only a path stands for the whole log.
        ViewerWindow.open(new Shell(Display.getDefault()), new LogFileName(log()));
        assertEquals("0 1 A.a;1 2 A.b;2 1 A.c;3 2 A.d;", rows(-1));
        MainFrame frame = MainFrame.getInstance();
        assertTrue(frame.isVisible());
        // Closing an in-process window only hides it.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(frame.isVisible());
    }
}
