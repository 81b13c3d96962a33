/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.event;

import java.util.EventListener;

/**
 * Told whenever the editor's selection changes.
 */
public interface GraphSelectionListener extends EventListener {

	void selectionChanged(GraphSelectionEvent e);
}
