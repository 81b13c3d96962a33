/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

import org.tigris.gef.presentation.Fig;

/**
 * Removes the selected figures from the editor, leaving the graph model as it is.
 */
public class RemoveFromGraphAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public RemoveFromGraphAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Editor editor = Editor.current();
		if (editor != null) {
			for (Fig fig : editor.getSelectionManager().getSelectedFigs()) {
				editor.remove(fig);
			}
		}
	}
}
