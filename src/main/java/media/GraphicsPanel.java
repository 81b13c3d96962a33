package media;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * A panel of a given drawing size (<code>width</code> x <code>height</code>) that its subclasses paint on.
 * <p>
 * When a reference component is given, the panel follows its size: the panels laid one over the other in a
 * {@link javax.swing.JLayeredPane} (which has no layout manager) all take the size of the media panel that holds them.
 */
@SuppressWarnings("serial")
public class GraphicsPanel extends JPanel {

	// Current drawing size
	protected int width, height;

	public GraphicsPanel(int initialWidth, int initialHeight, boolean opaque, Component refComponent) {
		super(new BorderLayout());
		width = initialWidth;
		height = initialHeight;
		setOpaque(opaque);
		setPreferredSize(new Dimension(width, height));
		setBounds(0, 0, width, height);
		if (refComponent != null) {
			refComponent.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					changeSize(refComponent.getWidth(), refComponent.getHeight());
				}
			});
		}
	}

	/**
	 * Gives the panel the largest size of the proportions of newSize that fits in maxWidth x maxHeight.
	 */
	public void updateSize(Dimension newSize, int maxWidth, int maxHeight) {
		if (newSize.width <= 0 || newSize.height <= 0) return;
		double scale = Math.min((double) maxWidth / newSize.width, (double) maxHeight / newSize.height);
		changeSize((int) Math.round(newSize.width * scale), (int) Math.round(newSize.height * scale));
		setMaximumSize(getPreferredSize());
	}

	// The drawing size changes before the bounds, whose listeners read it
	private void changeSize(int newWidth, int newHeight) {
		width = newWidth;
		height = newHeight;
		setPreferredSize(new Dimension(width, height));
		setBounds(getX(), getY(), width, height);
		revalidate();
		repaint();
	}
}
