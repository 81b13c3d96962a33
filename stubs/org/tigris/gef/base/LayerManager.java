/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's layers, painted bottom first, one of them active.
 */
public class LayerManager {
	private final List<Layer> layers = new CopyOnWriteArrayList<>();
	private volatile Layer activeLayer;

	LayerManager() {
	}

	void addLayer(Layer layer, boolean makeActive) {
		layers.add(layer);
		if (makeActive) {
			activeLayer = layer;
		}
	}

	List<Layer> getLayers() {
		return layers;
	}

	public Layer getActiveLayer() {
		return activeLayer;
	}

	/** @return the first layer with this name, or null */
	public Layer findLayerNamed(String name) {
		for (Layer layer : layers) {
			if (layer.getName().equals(name)) {
				return layer;
			}
		}
		return null;
	}

	/** Puts newLayer where oldLayer was; at the bottom if oldLayer is null or absent. */
	public synchronized void replaceLayer(Layer oldLayer, Layer newLayer) {
		int index = (oldLayer == null) ? -1 : layers.indexOf(oldLayer);
		if (index < 0) {
			layers.add(0, newLayer);
		} else {
			layers.set(index, newLayer);
		}
		if (oldLayer != null && activeLayer == oldLayer) {
			activeLayer = newLayer;
		}
		Editor editor = Editor.current();
		if (editor != null) {
			editor.damageAll();
		}
	}

	void paint(Graphics g) {
		for (Layer layer : layers) {
			layer.paint(g);
		}
	}
}
