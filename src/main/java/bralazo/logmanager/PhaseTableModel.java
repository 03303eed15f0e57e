/*
 * Holds the phases read from a .amd file, the log they refer to and the scale option for bar
 * widths. load parses into local values and replaces the state only when the whole file has been
 * parsed. It then recomputes the longest phase and runs the listener; setPhaseScaleOption runs the
 * listener too. A row is an index into the phase list, and getLogFileName turns one row into the
 * LogFileName of that phase's range.
 */
package bralazo.logmanager;

import bralazo.logmanager.PhaseScale.PHASE_SCALE_OPTION;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * .amd ファイルから読んだフェーズの一覧
 */
public class PhaseTableModel {
    private LogFileName original = null;
    /**
     * Each entry is {begin, end}, with both ends inclusive.
     */
    private List<long[]> phases = new ArrayList<long[]>();
    /**
     * The longest phase length, used as the denominator of every bar ratio.
     */
    private long maxLength = 0;
    private PHASE_SCALE_OPTION option = PHASE_SCALE_OPTION.NORMAL;
    private Runnable listener = null;

    /**
     * @param listener run after every change of what the table shows
     */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    /**
     * Line 1 the log, line 2 the thread file or empty, then one "BEGIN\tEND" line a phase.
     * A file that cannot be read or parsed is logged and the phases stay as they were.
     */
    public void load(File f) {
        // Parsed into locals, so a failure partway through leaves the earlier phases and log
        // unchanged.
        List<long[]> read = new ArrayList<long[]>();
        LogFileName log;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(f));
            try {
                String logfile = reader.readLine();
                String threadDecl = reader.readLine();
                if (logfile == null)
                    throw new IOException("no log file name");
                // An empty or missing second line means no thread file, and the LogFileName gets
                // null.
                log = new LogFileName(logfile, threadDecl == null || threadDecl.isEmpty() ? null : threadDecl);
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Blank lines are skipped, such as a trailing empty line.
                    if (line.trim().isEmpty())
                        continue;
                    // A line with one field fails at t[1], and a non-number fails in parseLong;
                    // both are caught below as RuntimeException.
                    String[] t = line.trim().split("\t");
                    read.add(new long[] {Long.parseLong(t[0]), Long.parseLong(t[1])});
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            Logger.getInstance().log("Cannot load " + f + ": " + e);
            return;
        }

        original = log;
        phases = read;
        // Reset before recomputing, so a load with shorter phases does not keep the old maximum.
        maxLength = 0;
        for (int i = 0; i < phases.size(); i++)
            maxLength = Math.max(maxLength, getLength(i));
        // Runs only after every field has been replaced, so the listener sees a consistent model.
        changed();
    }

    public void setPhaseScaleOption(PHASE_SCALE_OPTION option) {
        this.option = option;
        changed();
    }

    private void changed() {
        if (listener != null)
            listener.run();
    }

    public int getPhaseCount() {
        return phases.size();
    }

    public long getBegin(int row) {
        return phases.get(row)[0];
    }

    public long getEnd(int row) {
        return phases.get(row)[1];
    }

    /**
     * A phase holds both its ends.
     */
    public long getLength(int row) {
        // For example, begin 0 and end 99 give 100.
        return getEnd(row) - getBegin(row) + 1;
    }

    public double getBarRatio(int row) {
        // For example, with SQRT, phase 0–24 has length 25; with a maximum of 100 the ratio is 5 /
        // 10 = 0.5.
        return PhaseScale.ratio(option, getLength(row), maxLength);
    }

    public LogFileName getLogFileName(int row) {
        // Combines the loaded log and thread file with this phase's inclusive range.
        return new LogFileName(original, getBegin(row), getEnd(row));
    }
}
