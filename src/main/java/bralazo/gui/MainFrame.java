/*
 * Keeps one lazily created Swing window that shows logs as read-only tables, one new tab per call
 * to loadFile. loadFile first reads an optional thread file that maps thread IDs to names. It then
 * reads the log, whose lines are "threadId<TAB>event", and turns the chosen range of lines into
 * rows. The rows go into a new tab, and that tab becomes the selected one. setInprocess only
 * decides whether closing the window disposes it or ends the program.
 */
package bralazo.gui;

import bralazo.logmanager.LogFileName;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * ログビューアのウィンドウ．ログファイル1つにつきタブを1つ持つ。
 */
public class MainFrame extends JFrame
{
    /**
     * Created on the first getInstance call; the method is synchronized so two threads calling it
     * at once still share one frame.
     */
    private static MainFrame instance = null;

    private JTabbedPane tabs = new JTabbedPane();

    public static synchronized MainFrame getInstance()
    {
        if (instance == null)
        {
            instance = new MainFrame();
        }
        return instance;
    }

    private MainFrame()
    {
        super("Bralazo Viewer");
        // Main packs the frame before any tab exists.
        tabs.setPreferredSize(new Dimension(800, 600));
        getContentPane().add(tabs);
    }

    /**
     * Inside another program closing only hides the window; otherwise it ends the program.
     */
    public void setInprocess(boolean inprocess)
    {
        setDefaultCloseOperation(inprocess ? DISPOSE_ON_CLOSE : EXIT_ON_CLOSE);
    }

    /**
     * @param pbegin 最初のイベント番号．LogFileName.PHASE_WHOLE ならログ全体
     * @param pend 最後のイベント番号（含む）
     * @param threads スレッド宣言ファイル．null ならスレッドIDを表示する
     */
    public void loadFile(File log, int pbegin, int pend, File threads)
    {
        // PHASE_WHOLE removes the upper bound; the loop below also raises a negative pbegin to 0.
        boolean whole = pbegin == LogFileName.PHASE_WHOLE;
        Map<String, String> names = new HashMap<String, String>();
        DefaultTableModel rows = new DefaultTableModel(new String[] {"#", "Thread", "Event"}, 0);
        try
        {
            if (threads != null)
            {
                for (String line : Files.readAllLines(threads.toPath()))
                {
                    // The limit of 2 keeps any further tabs inside the name; a line with no tab
                    // maps the ID to itself.
                    String[] t = line.split("\t", 2);
                    names.put(t[0], t.length == 2 ? t[1] : t[0]);
                }
            }
            List<String> lines = Files.readAllLines(log.toPath());
            // Row numbers are zero-based line indexes. For example, pbegin 1 and pend 3 on a
            // four-line log give rows 1, 2 and 3, and a pend past the end stops at the last line.
            for (int i = Math.max(pbegin, 0); i < lines.size() && (whole || i <= pend); ++i)
            {
                String[] t = lines.get(i).split("\t", 2);
                String thread = names.containsKey(t[0]) ? names.get(t[0]) : t[0];
                rows.addRow(new Object[] {i, thread, t.length == 2 ? t[1] : ""});
            }
        }
        catch (IOException e)
        {
            // A failure reading either file adds no tab at all.
            return;
        }

        JTable table = new JTable(rows);
        // A null default editor makes every cell read-only.
        table.setDefaultEditor(Object.class, null);
        // The title shows the range only for a partial view, as "a.log [1-3]"; the tooltip holds
        // the full path.
        tabs.addTab(log.getName() + (whole ? "" : " [" + pbegin + "-" + pend + "]"), null, new JScrollPane(table), log.getPath());
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
    }
}
