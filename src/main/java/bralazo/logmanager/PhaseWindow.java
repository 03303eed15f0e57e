/*
 * Runs a standalone SWT window that lists phase-detection results in a table bound to a
 * PhaseTableModel, above a text area that receives Logger output. The File menu feeds the model,
 * either by loading an existing .amd file or by launching phase detection, whose completion
 * callback loads the generated .amd file. The same menu also opens the profiler configuration
 * window and a viewer for a raw log. The Scale menu switches the model's scale option through
 * ScaleChangeAction. Every listener shares the one model created in main, and main runs the event
 * loop until the shell is disposed.
 */
package bralazo.logmanager;

import bralazo.gui.TableManager;
import bralazo.logmanager.PhaseScale.PHASE_SCALE_OPTION;
import bralazo.profiler.AgentConfigWindow;
import bralazo.viewer.ViewerWindow;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PhaseWindow {
    public static void main(String[] args) {
        final Display display = new Display();
        final Shell shell = new Shell(display);
        shell.setText("Bralazo Phase View");
        shell.setLayout(new FillLayout());

        SashForm sash = new SashForm(shell, SWT.VERTICAL);
        final Table table = new Table(sash, SWT.MULTI | SWT.BORDER);

        // Fixes each table row at 24 pixels high whenever SWT measures an item.
        table.addListener(SWT.MeasureItem, new Listener() {
            public void handleEvent(Event event) {
                event.height = 24;
            }
        });

        final Text text = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
        // Gives the table four fifths of the height and the log text one fifth.
        sash.setWeights(new int[]{4, 1});

        // Logger is routed to the text widget before the model is created and tied to the table,
        // so output written through Logger from then on appears in the lower pane.
        Logger.getInstance().setOutput(text);
        final PhaseTableModel model = new PhaseTableModel();
        TableManager.associate(table, model);

        createMenu(shell, model);

        shell.pack();
        shell.setSize(640, 400);
        shell.open();
        // Dispatches pending events and sleeps when there are none; Quit closes the shell, which
        // disposes it and ends the loop, after which the display is released.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * Filter patterns for the file dialogs; the second entry, "*", lets the user pick any file.
     */
    private static final String[] PHASEFILE_EXTENSION = {"*.amd", "*"};
    private static final String[] LOGFILE_EXTENSION = {"*.log", "*"};

    private static void createMenu(final Shell shell, final PhaseTableModel model) {
        Menu menubar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menubar);

        MenuItem mnuFile = new MenuItem(menubar, SWT.CASCADE);
        mnuFile.setText("File");
        Menu menFileChildren = new Menu(mnuFile);
        mnuFile.setMenu(menFileChildren);

        MenuItem mnuFileNew = new MenuItem(menFileChildren, SWT.PUSH);
        mnuFileNew.setText("New Phase Detection (&N) ...");
        MenuItem mnuFileOpen = new MenuItem(menFileChildren, SWT.PUSH);
        mnuFileOpen.setText("Open an Existing File (&O) ...\tCTRL+O");
        mnuFileOpen.setAccelerator(SWT.CTRL + 'O');

        new MenuItem(menFileChildren, SWT.SEPARATOR);

        MenuItem mnuFileProfile = new MenuItem(menFileChildren, SWT.PUSH);
        mnuFileProfile.setText("Profile a Java program (&P) ...");

        MenuItem mnuFileOpenLog = new MenuItem(menFileChildren, SWT.PUSH);
        mnuFileOpenLog.setText("Open a log file without phase detection (&R) ...");

        new MenuItem(menFileChildren, SWT.SEPARATOR);
        MenuItem mnuQuit = new MenuItem(menFileChildren, SWT.PUSH);
        mnuQuit.setText("Quit (&X)");

        mnuFileNew.addSelectionListener(new SelectionAdapter() {
            // The launcher window is created on first use and reused afterwards, while each open
            // passes a fresh completion action bound to the same model.
            private PhaseDetectionLauncherWindow window = null;

            public void widgetSelected(SelectionEvent e) {
                if (window == null) {
                    window = new PhaseDetectionLauncherWindow();
                }
                window.open(shell, new PhaseDetectionFinishedAction(model));
            }
        });

        mnuFileOpen.addSelectionListener(new SelectionAdapter() {
            private boolean isFirst = true;

            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(shell, SWT.OPEN);
                // Only the first dialog starts in the configured log directory; later dialogs keep
                // their own default location.
                if (isFirst) {
                    dialog.setFilterPath(BralazoProperty.getInstance().getLogDir());
                    isFirst = false;
                }
                dialog.setFilterExtensions(PHASEFILE_EXTENSION);
                String s = dialog.open();
                if (s != null) {
                    File f = new File(s);
                    model.load(f);
                }
            }
        });

        mnuFileProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AgentConfigWindow.open(shell);
            }
        });

        mnuFileOpenLog.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(shell, SWT.OPEN);
                dialog.setFilterExtensions(LOGFILE_EXTENSION);
                String s = dialog.open();
                if (s != null) {
                    File f = new File(s);
                    // The log opens with an absolute path, no thread file and the whole-log phase
                    // range, without going through the model.
                    ViewerWindow.open(shell, new LogFileName(f.getAbsolutePath()));
                }
            }
        });

        mnuQuit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });

        MenuItem mnuScale = new MenuItem(menubar, SWT.CASCADE);
        mnuScale.setText("Scale");
        Menu menScaleChildren = new Menu(mnuScale);
        mnuScale.setMenu(menScaleChildren);

        MenuItem mnuScaleNormal = new MenuItem(menScaleChildren, SWT.RADIO);
        mnuScaleNormal.setText("Normal (&N)\tCTRL+1");
        mnuScaleNormal.setAccelerator(SWT.CTRL + '1');
        mnuScaleNormal.addSelectionListener(new ScaleChangeAction(model, PHASE_SCALE_OPTION.NORMAL));
        // Marks Normal as the checked item of the radio group when the menu is built.
        mnuScaleNormal.setSelection(true); //default option

        MenuItem mnuScaleSqrt = new MenuItem(menScaleChildren, SWT.RADIO);
        mnuScaleSqrt.setText("Square Root (&S)\tCTRL+2");
        mnuScaleSqrt.addSelectionListener(new ScaleChangeAction(model, PHASE_SCALE_OPTION.SQRT));
        mnuScaleSqrt.setAccelerator(SWT.CTRL + '2');

        MenuItem mnuScaleLogscale = new MenuItem(menScaleChildren, SWT.RADIO);
        mnuScaleLogscale.setText("Logscale (&L)\tCTRL+3");
        mnuScaleLogscale.addSelectionListener(new ScaleChangeAction(model, PHASE_SCALE_OPTION.LOGSCALE));
        mnuScaleLogscale.setAccelerator(SWT.CTRL + '3');
    }
    
    /**
     * Selection listener bound to one scale option: default selection is ignored, and a normal
     * selection pushes the option into the model.
     */
    private static class ScaleChangeAction implements SelectionListener{
        
        private PhaseTableModel model;
        private PHASE_SCALE_OPTION option;
        
        public ScaleChangeAction(PhaseTableModel model, PHASE_SCALE_OPTION option) {
            this.model = model;
            this.option = option;
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void widgetSelected(SelectionEvent e) {
            model.setPhaseScaleOption(option);
        }
        
    }

    private static class PhaseDetectionFinishedAction implements PhaseDetectionListener {

        private PhaseTableModel model;

        public PhaseDetectionFinishedAction(PhaseTableModel model) {
            this.model = model;
        }

        /**
         * Loads the result only on success, and only if targetFilename plus ".amd" is readable,
         * e.g. "run1" becomes "run1.amd"; otherwise nothing happens and the sender stays open. The
         * sender is closed first, with a guard because it may already be disposed.
         */
        public void onFinished(Shell sender, boolean success, String targetFilename) {
            if (success) {
                File f = new File(targetFilename + ".amd");
                if (f.canRead()) {
                    if (!sender.isDisposed())
                        sender.close();
                    model.load(f);
                }
            }
        }
    }
}
