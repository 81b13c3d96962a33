/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.AbstractAction;

import org.tigris.gef.presentation.Fig;

/**
 * Changes the z-order of the selected figures in the active layer:
 * 1 = send to back, 2 = bring to front, 3 = send backward, 4 = bring forward.
 */
public class ReorderAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private static final int TO_BACK = 1;
	private static final int TO_FRONT = 2;
	private static final int BACKWARD = 3;

	private final int how;

	public ReorderAction(String name, int how) {
		super(name);
		this.how = how;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Editor editor = Editor.current();
		if (editor == null) {
			return;
		}
		Layer layer = editor.getLayerManager().getActiveLayer();
		List<Fig> figs = editor.getSelectionManager().getSelectedFigs();
		figs.removeIf(fig -> !layer.contains(fig));
		// Moving bottom-up or top-down, as needed, keeps their relative order
		figs.sort(Comparator.comparingInt(layer::indexOf));
		if (how == TO_BACK || how > BACKWARD) {
			Collections.reverse(figs);
		}
		for (Fig fig : figs) {
			int index = layer.indexOf(fig);
			switch (how) {
			case TO_BACK:
				layer.moveTo(fig, 0);
				break;
			case TO_FRONT:
				layer.moveTo(fig, Integer.MAX_VALUE);
				break;
			case BACKWARD:
				layer.moveTo(fig, index - 1);
				break;
			default:
				layer.moveTo(fig, index + 1);
			}
		}
		editor.damageAll();
	}
}
