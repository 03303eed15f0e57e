/*
 * Ties an SWT table to a PhaseTableModel. It adds four columns and gives the model a listener that
 * rebuilds every row whenever the model changes. Only the first three columns get text; the fourth
 * is painted as a bar whose width comes from the model's bar ratio. A default selection, such as a
 * double-click, opens the viewer on the selected phase's LogFileName.
 */
package bralazo.gui;

import bralazo.logmanager.PhaseTableModel;
import bralazo.viewer.ViewerWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * フェーズ表とモデルを結び付ける
 */
public class TableManager {
    private static final String[] TITLES = {"Begin", "End", "Length", "Scale"};
    private static final int[] WIDTHS = {100, 100, 100, 300};
    /**
     * Must match the position of "Scale" in TITLES, because the paint listener draws only in this
     * column.
     */
    private static final int BAR_COLUMN = 3;

    public static void associate(final Table table, final PhaseTableModel model) {
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (int i = 0; i < TITLES.length; i++) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(TITLES[i]);
            column.setWidth(WIDTHS[i]);
        }

        model.setListener(new Runnable() {
            public void run() {
                // All items are rebuilt, so row indexes always match the model's phase indexes
                // that the paint and selection listeners use.
                table.removeAll();
                for (int i = 0; i < model.getPhaseCount(); i++) {
                    TableItem item = new TableItem(table, SWT.NONE);
                    item.setText(new String[] {"" + model.getBegin(i), "" + model.getEnd(i), "" + model.getLength(i)});
                }
                // A scale change leaves the row texts unchanged, so a repaint is requested to
                // redraw the bars with the new ratios.
                table.redraw();
            }
        });

        table.addListener(SWT.PaintItem, new Listener() {
            public void handleEvent(Event event) {
                if (event.index != BAR_COLUMN)
                    return;
                int row = table.indexOf((TableItem) event.item);
                // A 2-pixel margin is kept on each side. For example, ratio 0.5 in a 300-pixel
                // column gives round(0.5 × 296) = 148 pixels.
                int width = (int) Math.round(model.getBarRatio(row) * (table.getColumn(BAR_COLUMN).getWidth() - 4));
                GC gc = event.gc;
                gc.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
                // The bar is inset 4 pixels from the top and bottom of the cell.
                gc.fillRectangle(event.x + 2, event.y + 4, width, event.height - 8);
            }
        });

        // Double-click opens the viewer on the phase's range.
        table.addListener(SWT.DefaultSelection, new Listener() {
            public void handleEvent(Event event) {
                // This is -1 when nothing is selected, and then nothing opens.
                int row = table.getSelectionIndex();
                if (row >= 0)
                    ViewerWindow.open(table.getShell(), model.getLogFileName(row));
            }
        });
    }
}
