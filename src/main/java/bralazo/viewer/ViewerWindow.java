package bralazo.viewer;

import bralazo.Main;
import bralazo.logmanager.LogFileName;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens a log in the viewer inside this same process.
 */
public class ViewerWindow
{
    public static void open(Shell parent, LogFileName log)
    {
        Main.main(new String[] {"-inprocess", log.toBralazoViewerString()});
    }
}
