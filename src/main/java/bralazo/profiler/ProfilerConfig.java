/*
 * Stores profiler settings in a Properties object under fixed keys. Each getter returns a default
 * when its key is missing. Lists such as the class path and the package filters are stored as one
 * joined string and split again on read. Loading from a file or saving with saveAs records that
 * file as the config file, but only on success. Subclasses build the launch command in
 * toCommandLine, and quote helps them wrap values.
 */
package bralazo.profiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * プロファイラの設定．設定ファイルには java.util.Properties の形式で保存する。
 */
public abstract class ProfilerConfig {
    /**
     * Joins the package filters when stored; the edit window shows it in the field's label.
     */
    public static final String FILTER_SEPARATOR = ",";

    private Properties settings = new Properties();
    /**
     * Stays null until a successful load or save; AgentConfigWindow.run uses null to decide
     * whether to ask for a file.
     */
    private File configFile = null;

    public ProfilerConfig() {
    }

    public ProfilerConfig(File config) throws IOException {
        FileInputStream in = new FileInputStream(config);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        // Recorded only after the load succeeds, since an exception skips this line.
        configFile = config;
    }

    /**
     * @return false when the file cannot be written
     */
    public boolean saveAs(File config) {
        try {
            FileOutputStream out = new FileOutputStream(config);
            try {
                // A null comment means no extra comment line, only the timestamp line that
                // Properties.store writes.
                settings.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        // The file is recorded only when writing succeeded.
        configFile = config;
        return true;
    }

    /**
     * Splits a joined list; an empty text is an empty list.
     */
    public static String[] split(String list, String separator) {
        // Whitespace-only text gives an empty array instead of a one-element array holding an
        // empty string.
        if (list.trim().isEmpty())
            return new String[0];
        // Pattern.quote makes the separator literal, and the \s* around it drops spaces. For
        // example, "a , b" with "," gives [a, b].
        return list.trim().split("\\s*" + Pattern.quote(separator) + "\\s*");
    }

    protected static String quote(String s) {
        return "\"" + s + "\"";
    }

    public abstract String toCommandLine();

    public File getConfigFile() {
        return configFile;
    }

    public String getJavaCommand() {
        // "java" when no command is set.
        return settings.getProperty("javaCommand", "java");
    }

    public void setJavaCommand(String javaCommand) {
        settings.setProperty("javaCommand", javaCommand);
    }

    public String[] getClassPath() {
        // Stored joined with the platform path separator and split again here, so setClassPath
        // followed by getClassPath gives the same list.
        return split(settings.getProperty("classPath", ""), File.pathSeparator);
    }

    public void setClassPath(String[] classPath) {
        settings.setProperty("classPath", String.join(File.pathSeparator, classPath));
    }

    public String getJvmArgs() {
        return settings.getProperty("jvmArgs", "");
    }

    public void setJvmArgs(String jvmArgs) {
        settings.setProperty("jvmArgs", jvmArgs);
    }

    public String getMainClass() {
        return settings.getProperty("mainClass", "");
    }

    public void setMainClass(String mainClass) {
        settings.setProperty("mainClass", mainClass);
    }

    public String getProgramArgs() {
        return settings.getProperty("programArgs", "");
    }

    public void setProgramArgs(String programArgs) {
        settings.setProperty("programArgs", programArgs);
    }

    public String getLogfileDirectory() {
        // "logdir" when no directory is set.
        return settings.getProperty("logfileDirectory", "logdir");
    }

    public void setLogfileDirectory(String logfileDirectory) {
        settings.setProperty("logfileDirectory", logfileDirectory);
    }

    public String[] getPackageFilters() {
        return split(settings.getProperty("packageFilters", ""), FILTER_SEPARATOR);
    }

    public void setPackageFilters(String[] packageFilters) {
        // Joined with FILTER_SEPARATOR, so getPackageFilters can split the list back out.
        settings.setProperty("packageFilters", String.join(FILTER_SEPARATOR, packageFilters));
    }

    public String getProfilerPath() {
        return settings.getProperty("profilerPath", "");
    }

    public void setProfilerPath(String profilerPath) {
        settings.setProperty("profilerPath", profilerPath);
    }
}
