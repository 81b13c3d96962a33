/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.tigris.gef.presentation.Fig;

/**
 * Prints the figures of the active layer (no grid, no handles) on one page,
 * shrunk to fit if needed.
 */
public class PrintAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public PrintAction() {
		super("Print");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Editor editor = Editor.current();
		if (editor == null) {
			return;
		}
		Layer layer = editor.getLayerManager().getActiveLayer();
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable((graphics, format, page) -> printPage(layer, (Graphics2D) graphics, format, page));
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException ex) {
				JOptionPane.showMessageDialog(null, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private static int printPage(Layer layer, Graphics2D g, PageFormat format, int page) {
		if (page > 0) {
			return Printable.NO_SUCH_PAGE;
		}
		Rectangle bounds = null;
		for (Fig fig : layer.getContents()) {
			bounds = (bounds == null) ? fig.getBounds() : bounds.union(fig.getBounds());
		}
		if (bounds != null) {
			double scale = Math.min(1.0, Math.min(format.getImageableWidth() / Math.max(1, bounds.width),
					format.getImageableHeight() / Math.max(1, bounds.height)));
			g.translate(format.getImageableX(), format.getImageableY());
			g.scale(scale, scale);
			g.translate(-bounds.x, -bounds.y);
			layer.paint(g);
		}
		return Printable.PAGE_EXISTS;
	}
}
