/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Selects every figure of the active layer, when elements are selectable.
 */
public class SelectAllAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public SelectAllAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Editor editor = Editor.current();
		if (editor != null && editor.isElementsSelectable()) {
			editor.getSelectionManager().selectAll(editor.getLayerManager().getActiveLayer().getContents());
		}
	}
}
