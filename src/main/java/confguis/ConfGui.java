package confguis;

import core.AbstractGui;
import core.Element;

/**
 * This class represents a configuration-GUI with an Apply/Cancel {@link #hasApplyCancelPanel panel}.
 * @see AbstractGui
 */
public abstract class ConfGui extends AbstractGui {
	
	/**
	 * Creates a {@code ConfGui} for {@code element}, with the specified {@code modal} settings.
	 * The {@code ConfGui} is not resizable.
	 * @param element  a {@link core.Module Module} or {@link core.Memory Memory}
	 * @param modal    if the {@code ConfGui} is modal or not
	 */
	public ConfGui( Element element, boolean modal ) {
		// The Element goes to AbstractGui together with the modal flag and two fixed false flags.
		super( element, modal, false, false );
		// Every configuration GUI keeps a fixed size.
		setResizable( false );
	}
	
	/**
	 * Always true, so every configuration GUI shows the Apply/Cancel panel.
	 */
	@Override
	protected boolean hasApplyCancelPanel() { return true; }
	
}
