/*
 * Stand-in for the phase detector (an outside tool, not part of the product).
 * Rule: a new phase starts at an event whose method is not among the last
 * RECENT distinct methods, once the current phase holds MIN_LENGTH events.
 * Usage: LOG [THREADS]; writes LOG.amd.
 */
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhaseDetector {
    private static final int RECENT = 8;
    private static final int MIN_LENGTH = 20;

    public static void main(String[] args) throws IOException {
        List<long[]> phases = new ArrayList<long[]>();
        LinkedList<String> recent = new LinkedList<String>();
        long begin = 0;
        long n = 0;
        BufferedReader reader = new BufferedReader(new FileReader(args[0]));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine(), n++) {
                String method = line.substring(line.indexOf('\t') + 1);
                if (!recent.contains(method) && n - begin >= MIN_LENGTH) {
                    phases.add(new long[] {begin, n - 1});
                    begin = n;
                }
                recent.remove(method);
                recent.addFirst(method);
                if (recent.size() > RECENT)
                    recent.removeLast();
            }
        } finally {
            reader.close();
        }
        if (n > begin)
            phases.add(new long[] {begin, n - 1});

        PrintWriter out = new PrintWriter(new FileWriter(args[0] + ".amd"));
        out.println(new File(args[0]).getAbsolutePath());
        out.println(args.length > 1 ? new File(args[1]).getAbsolutePath() : "");
        for (long[] p : phases)
            out.println(p[0] + "\t" + p[1]);
        out.close();
        System.out.println(n + " events, " + phases.size() + " phases written to " + args[0] + ".amd");
    }
}
