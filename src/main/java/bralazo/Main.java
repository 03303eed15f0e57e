/*
 * Starts the application by reading the command-line arguments into a flag and a list of log
 * files, each with an optional phase range and thread file. It then gets the shared MainFrame,
 * loads each listed file into it in argument order, passes the flag and shows the frame. Any
 * argument other than "-inprocess" names a log, optionally followed by '*'-separated fields, and a
 * log that cannot be read is dropped without a message. FileWithRange only carries the parsed
 * values from the parsing loop to the loading loop.
 */
package bralazo;

import bralazo.gui.MainFrame;
import bralazo.logmanager.LogFileName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Main
{
    public static void main(String[] args)
    {
        boolean inProcess = false;
        List<FileWithRange> loadFiles = new ArrayList<FileWithRange>();

        if (args.length > 0)
        {
            for (int i = 0; i < args.length; ++i)
            {
                if(args[i].equals("-inprocess"))
                {
                    inProcess = true;
                }
                else
                {
                    // Splitting on '*' gives the token count that selects a form below; for
                    // example "run.log*10*20*threads.txt" yields four tokens, meaning phases 10 to
                    // 20 with a thread file. A count above four matches no branch, so the whole
                    // log loads with no thread file.
                    String[] tokens = args[i].split("\\*");
                    File f = new File(tokens[0]);
                    if (f.canRead())
                    {
                        int pbegin = LogFileName.PHASE_WHOLE;
                        int pend = LogFileName.PHASE_WHOLE;
                        File threadFile = null;

                        // parse tokens : either
                        //  FILENAME
                        //  FILENAME * THREADFILENAME
                        //  FILENAME * PHASE_BEGIN * PHASE_END
                        //  FILENAME * PHASE_BEGIN * PHASE_END * THREADFILENAME
                        try
                        {
                            if (tokens.length == 2)
                            {
                                threadFile = new File(tokens[1]);
                                // An unreadable thread file is not an error: the log still loads,
                                // only without one.
                                if (!threadFile.canRead())
                                {
                                    threadFile = null;
                                }
                            }
                            else if (tokens.length == 3)
                            {
                                // Both bounds share one try, so if the first parses and the second
                                // does not, the catch resets both to PHASE_WHOLE.
                                pbegin = Integer.valueOf(tokens[1]);
                                pend = Integer.valueOf(tokens[2]);
                            }
                            else if (tokens.length == 4)
                            {
                                threadFile = new File(tokens[3]);
                                if (!threadFile.canRead())
                                {
                                    threadFile = null;
                                }
                                pbegin = Integer.valueOf(tokens[1]);
                                pend = Integer.valueOf(tokens[2]);
                            }                        
                        }
                        catch (NumberFormatException e)
                        {
                            // A non-numeric bound loads the whole log, still with its thread
                            // file in the four-token form.
                            pbegin = LogFileName.PHASE_WHOLE;
                            pend = LogFileName.PHASE_WHOLE;
                        }

                        loadFiles.add(new FileWithRange(f, pbegin, pend, threadFile));
                    }
                }
            }
        }

        final MainFrame frame = MainFrame.getInstance();
        frame.pack();

        // Files are handed to the frame before setInprocess and setVisible, in the order they
        // appeared on the command line.
        if(loadFiles.size() > 0) {
            for(FileWithRange f : loadFiles) {
                frame.loadFile(f.getFile(), f.getPBegin(), f.getPEnd(), f.getThreadFile());
            }
        }

        frame.setInprocess(inProcess);
        frame.setVisible(true);

    }

    /**
     * Value holder with no setters that pairs a log file with its phase bounds (PHASE_WHOLE when
     * not given) and a thread file that is null when absent or unreadable.
     */
    private static class FileWithRange
    {
        private File file;
        private int pbegin;
        private int pend;
        private File threadFile;

        public FileWithRange(File f, int pbegin, int pend, File threadFile)
        {
            this.file = f;
            this.pbegin = pbegin;
            this.pend = pend;
            this.threadFile = threadFile;
        }

        public int getPBegin()
        {
            return this.pbegin;
        }

        public int getPEnd()
        {
            return this.pend;
        }

        public File getFile()
        {
            return this.file;
        }

        public File getThreadFile() {
            return this.threadFile;
        }
    }
}
