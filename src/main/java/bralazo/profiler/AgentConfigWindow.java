/*
 * Edits an AgentConfig through eight text fields, each tied to one setting by its index in LABELS.
 * show copies the config into the fields, and store copies the fields back. Load replaces the
 * config from a chosen file, and Save writes it to a chosen file. Run stores the fields and makes
 * sure a settings file exists: it saves through a dialog when there is none, and otherwise calls
 * saveAsXML. Any failure there stops Run. It then passes toCommandLine to "sh -c" on a background
 * thread and logs the command, its output and its exit code. Each open makes a separate window
 * with a fresh config.
 */
package bralazo.profiler;

import bralazo.logmanager.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * プロファイラの設定を編集し，対象プログラムをエージェント付きで起動するウィンドウ
 */
public class AgentConfigWindow {
    /**
     * The order here must match the field indexes used in show and store; two labels show the
     * separator their field expects.
     */
    private static final String[] LABELS = {"Java command:", "Class path ('" + File.pathSeparator + "'):",
        "JVM arguments:", "Main class:", "Program arguments:", "Log directory:",
        "Package filters ('" + ProfilerConfig.FILTER_SEPARATOR + "'):", "Profiler jar:"};

    private Shell shell;
    private Text[] fields = new Text[LABELS.length];
    /**
     * Starts with AgentConfig's defaults and is replaced whole by Load.
     */
    private AgentConfig config = new AgentConfig();

    public static void open(Shell parent) {
        // Each call builds a separate window, so windows never share a config.
        new AgentConfigWindow(parent).shell.open();
    }

    private AgentConfigWindow(Shell parent) {
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Profile a Java program");
        // Four columns: a label, then a text spanning the other three; the button row is an empty
        // label followed by three buttons.
        shell.setLayout(new GridLayout(4, false));
        for (int i = 0; i < fields.length; i++) {
            new Label(shell, SWT.NONE).setText(LABELS[i]);
            fields[i] = new Text(shell, SWT.BORDER);
            fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        }
        // An empty cell, so the buttons line up under the text fields.
        new Label(shell, SWT.NONE);
        addButton("Load...", new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String s = new FileDialog(shell, SWT.OPEN).open();
                if (s == null)
                    return;
                try {
                    // If loading fails, the old config and the field texts stay as they were.
                    config = new AgentConfig(new File(s));
                    show();
                } catch (IOException ex) {
                    Logger.getInstance().log("Cannot load " + s + ": " + ex);
                }
            }
        });
        addButton("Save...", new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                save();
            }
        });
        addButton("Run", new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                run();
            }
        });
        show();
        // The width is fixed at 600, and the height is the one the layout needs at that width.
        shell.setSize(600, shell.computeSize(600, SWT.DEFAULT).y);
    }

    private void addButton(String label, SelectionAdapter action) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(label);
        button.addSelectionListener(action);
    }

    private void show() {
        fields[0].setText(config.getJavaCommand());
        // Lists are shown joined and are read back through ProfilerConfig.split, which drops the
        // spaces around each separator.
        fields[1].setText(String.join(File.pathSeparator, config.getClassPath()));
        fields[2].setText(config.getJvmArgs());
        fields[3].setText(config.getMainClass());
        fields[4].setText(config.getProgramArgs());
        fields[5].setText(config.getLogfileDirectory());
        fields[6].setText(String.join(ProfilerConfig.FILTER_SEPARATOR, config.getPackageFilters()));
        fields[7].setText(config.getProfilerPath());
    }

    private void store() {
        config.setJavaCommand(fields[0].getText());
        config.setClassPath(ProfilerConfig.split(fields[1].getText(), File.pathSeparator));
        config.setJvmArgs(fields[2].getText());
        config.setMainClass(fields[3].getText());
        config.setProgramArgs(fields[4].getText());
        config.setLogfileDirectory(fields[5].getText());
        config.setPackageFilters(ProfilerConfig.split(fields[6].getText(), ProfilerConfig.FILTER_SEPARATOR));
        config.setProfilerPath(fields[7].getText());
    }

    private boolean save() {
        String s = new FileDialog(shell, SWT.SAVE).open();
        if (s == null)
            return false;
        // Runs only after a file is chosen, so a cancelled dialog writes nothing.
        store();
        if (config.saveAs(new File(s)))
            return true;
        Logger.getInstance().log("Cannot save " + s);
        return false;
    }

    /**
     * Saves first when no settings file is chosen yet, else brings the agent's XML up to date.
     */
    private void run() {
        store();
        // With no settings file yet, save asks for one, and a cancel or a write failure stops Run;
        // otherwise a false from saveAsXML stops it.
        if (config.getConfigFile() == null ? !save() : !config.saveAsXML())
            return;
        final String command = config.toCommandLine();
        Logger.getInstance().log(command);
        new Thread() {
            public void run() {
                // Run through sh, so the shell splits and unquotes the argument strings in the
                // command line; the exit code is logged when the process ends or fails to start
                // (-1).
                int code = Logger.getInstance().run(Arrays.asList("sh", "-c", command));
                Logger.getInstance().log("exit code " + code);
            }
        }.start();
    }
}
