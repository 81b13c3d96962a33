/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Dimension;
import javax.swing.JComponent;

import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * Shows a graph model on a canvas: layers [grid "Grid", diagram (active)],
 * selection, zoom and mouse editing. The last editor built is the current
 * one, which the actions (all built without an editor) work on.
 */
public class Editor {
	private static volatile Editor current;

	private final GraphModel graphModel;
	private final LayerManager layerManager = new LayerManager();
	private final SelectionManager selectionManager = new SelectionManager(this);
	private final EditorCanvas canvas;
	private volatile double scale = 1.0;
	private volatile Dimension drawingSize = new Dimension(1000, 1000);
	private volatile boolean elementsSelectable = true;

	/** Builds the layers and registers the diagram layer as the model's first listener. */
	public Editor(GraphModel graphModel) {
		this.graphModel = graphModel;
		DiagramLayer diagram = new DiagramLayer(this);
		layerManager.addLayer(new LayerGrid(), false);
		layerManager.addLayer(diagram, true);
		graphModel.addGraphEventListener(diagram);
		canvas = new EditorCanvas(this);
		updateCanvasSize();
		current = this;
	}

	/** @return the editor the actions work on */
	public static Editor current() {
		return current;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	/** @return the drawing canvas */
	public JComponent getJComponent() {
		return canvas;
	}

	public void addGraphSelectionListener(GraphSelectionListener listener) {
		selectionManager.addGraphSelectionListener(listener);
	}

	/** Repaints the whole canvas. */
	public void damageAll() {
		canvas.repaint();
	}

	public void setScale(double scale) {
		this.scale = scale;
		updateCanvasSize();
	}

	double getScale() {
		return scale;
	}

	/** Sets the drawing size in model units. */
	public void setDrawingSize(int width, int height) {
		drawingSize = new Dimension(width, height);
		updateCanvasSize();
	}

	private void updateCanvasSize() {
		Dimension size = drawingSize;
		canvas.setPreferredSize(new Dimension((int) Math.ceil(size.width * scale),
				(int) Math.ceil(size.height * scale)));
		canvas.revalidate();
		canvas.repaint();
	}

	public void setElementsSelectable(boolean selectable) {
		elementsSelectable = selectable;
	}

	public boolean isElementsSelectable() {
		return elementsSelectable;
	}

	/** Adds a figure to the active layer. */
	public void add(Fig fig) {
		layerManager.getActiveLayer().add(fig);
		damageAll();
	}

	/** Takes a figure off every layer and out of the selection. */
	public void remove(Fig fig) {
		for (Layer layer : layerManager.getLayers()) {
			layer.remove(fig);
		}
		if (fig instanceof FigEdge) {
			((FigEdge) fig).detachNodes();
		}
		selectionManager.deselect(fig);
		damageAll();
	}
}
