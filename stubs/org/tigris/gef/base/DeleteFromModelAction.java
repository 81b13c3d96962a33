/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;

/**
 * Deletes the owners of the selected figures from the graph model; the
 * figures go away when the model tells the layer. A figure without owner is
 * just removed.
 */
public class DeleteFromModelAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public DeleteFromModelAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Editor editor = Editor.current();
		if (editor == null) {
			return;
		}
		GraphModel model = editor.getGraphModel();
		for (Fig fig : editor.getSelectionManager().getSelectedFigs()) {
			Object owner = fig.getOwner();
			if (owner instanceof NetNode) {
				if (model.containsNode(owner)) {
					((NetNode) owner).deleteFromModel();
				}
			} else if (owner instanceof NetEdge) {
				if (model.containsEdge(owner)) {
					((NetEdge) owner).deleteFromModel();
				}
			} else if (owner == null) {
				editor.remove(fig);
			}
		}
		editor.damageAll();
	}
}
