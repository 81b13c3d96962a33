/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * The editor's drawing surface: layers, then selection handles, then the
 * mouse feedback, all scaled by the editor scale.
 */
class EditorCanvas extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final double HANDLE_SIZE = 6;
	private static final Color HANDLE_COLOR = new Color(0, 0, 160);

	private final transient Editor editor;
	private final transient EditorMouse mouse;

	EditorCanvas(Editor editor) {
		this.editor = editor;
		mouse = new EditorMouse(editor, this);
		setOpaque(true);
		setBackground(Color.WHITE);
		setAutoscrolls(true);
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		if (clip != null) {
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			double scale = editor.getScale();
			g2.scale(scale, scale);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			editor.getLayerManager().paint(g2);
			paintHandles(g2, HANDLE_SIZE / scale);
			mouse.paintFeedback(g2);
		} finally {
			g2.dispose();
		}
	}

	/** Vertices of selected edges, corners of other selected figures. */
	private void paintHandles(Graphics2D g, double size) {
		g.setColor(HANDLE_COLOR);
		for (Fig fig : editor.getSelectionManager().getSelectedFigs()) {
			if (fig instanceof FigEdgePoly) {
				for (Point p : ((FigEdgePoly) fig).getPoints()) {
					paintHandle(g, p.x, p.y, size);
				}
			} else {
				Rectangle r = fig.getBounds();
				paintHandle(g, r.x, r.y, size);
				paintHandle(g, r.x + r.width, r.y, size);
				paintHandle(g, r.x, r.y + r.height, size);
				paintHandle(g, r.x + r.width, r.y + r.height, size);
			}
		}
	}

	private static void paintHandle(Graphics2D g, int x, int y, double size) {
		g.fill(new Rectangle2D.Double(x - size / 2, y - size / 2, size, size));
	}
}
