package bralazo.viewer;

import bralazo.Main;
import bralazo.gui.MainFrame;
import bralazo.logmanager.LogFileName;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a log in the viewer inside this same process; the viewer closes with its parent.
 */
public class ViewerWindow
{
    public static void open(Shell parent, LogFileName log)
    {
        Main.main(new String[] {"-inprocess", log.toBralazoViewerString()});
        parent.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                MainFrame.getInstance().dispose();
            }
        });
    }
}
