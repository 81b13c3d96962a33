/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;

/**
 * A panel showing a DefaultGraphModel through an Editor, whose canvas sits
 * in a scroll pane. The editor becomes the current editor.
 */
public class JGraph extends JPanel implements MouseWheelListener {
	private static final long serialVersionUID = 1L;
	private static final int SCROLL_UNIT = 16;

	private final transient DefaultGraphModel graphModel = new DefaultGraphModel();
	private final transient Editor editor = new Editor(graphModel);

	public JGraph() {
		super(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(editor.getJComponent());
		scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_UNIT);
		add(scrollPane, BorderLayout.CENTER);
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public Editor getEditor() {
		return editor;
	}

	/** Sets the drawing size in model units. */
	public void setDrawingSize(int width, int height) {
		editor.setDrawingSize(width, height);
	}

	public void establishAlternateMouseWheelListener(MouseWheelListener listener, int mask) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	}

	/** The drop target goes on the canvas, so drop points are canvas coordinates. */
	@Override
	public synchronized void setDropTarget(DropTarget dropTarget) {
		if (editor == null) {
			super.setDropTarget(dropTarget);
		} else {
			editor.getJComponent().setDropTarget(dropTarget);
		}
	}
}
