package bralazo.logmanager;

import org.eclipse.swt.widgets.Shell;

public interface PhaseDetectionListener {
    /**
     * Called on the UI thread when the phase detector has ended.
     *
     * @param sender the launcher's shell
     * @param success whether the detector exited with 0
     * @param targetFilename the log file; the phases are in this name plus ".amd"
     */
    void onFinished(Shell sender, boolean success, String targetFilename);
}
