/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.undo;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * An action subclasses extend; there is no undo, so the base does nothing.
 */
public class UndoableAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public UndoableAction(String name) {
		super(name);
	}

	/**
	 * Empty in this stub, while GEF's version starts an undo chain that subclasses reach through
	 * super.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
