package simguis;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import core.ModuleWithSimGuiValue;

/**
 * Simulation window showing N small panels in a row, one per component of the module (LED, button, display),
 * each with its number below it. Component 0 is at the right.
 */
public abstract class SimGuiNLabelComponentPanels extends SimGuiModule {

	/** panels of the components, null until the window is first shown */
	protected LabelComponentPanel[] labelComponentPanels;
	/** container of the panels */
	private JPanel componentsPanel;


	/**
	 * One cell of the row: the component fills the panel and its number is centred below it.
	 * Subclasses override resetState to give the component its initial look.
	 */
	public class LabelComponentPanel extends JPanel {

		protected int componentNumber;
		protected JComponent component;

		public LabelComponentPanel(int componentNumber, JComponent component) {
			super(new BorderLayout());
			this.componentNumber = componentNumber;
			this.component = component;
			add(component, BorderLayout.CENTER);
			add(new JLabel(String.valueOf(componentNumber), SwingConstants.CENTER), BorderLayout.PAGE_END);
		}

		/** Brings the component to its initial state */
		public void resetState() {
		}

	}


	public SimGuiNLabelComponentPanels(ModuleWithSimGuiValue module) {
		super(module);
	}


	@Override
	public ModuleWithSimGuiValue getBaseModule() {
		return (ModuleWithSimGuiValue)super.getBaseModule();
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		componentsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		getMainPanel().addComponent(componentsPanel);
	}


	protected abstract LabelComponentPanel getNewLabelComponentPanel(int componentNumber);


	protected int getNComponents() {
		return getBaseModule().getElementNBits();
	}


	/**
	 * (Re)builds the panels when their number is not the number of components of the module.
	 */
	public void updateLabelComponentPanels() {
		int nComponents = getNComponents();
		// Existing panels are kept while the count is unchanged, so an update does not recreate
		// them. Only a change in the number of bits rebuilds the row.
		if (labelComponentPanels != null && labelComponentPanels.length == nComponents) {
			return;
		}
		componentsPanel.removeAll();
		labelComponentPanels = new LabelComponentPanel[nComponents];
		// Panels are added from the highest number down, so FlowLayout puts component 0 at the
		// right. With 8 bits the row reads 7 6 5 4 3 2 1 0. The array index still equals the
		// component number.
		for (int i = nComponents - 1; i >= 0; i--) {
			labelComponentPanels[i] = getNewLabelComponentPanel(i);
			componentsPanel.add(labelComponentPanels[i]);
		}
		componentsPanel.revalidate();
		// The window is resized to fit the new number of panels.
		pack();
	}


	public void resetComponents() {
		for (LabelComponentPanel labelComponentPanel : labelComponentPanels) {
			labelComponentPanel.resetState();
		}
	}


	/** Shows the current value of the module in the components */
	public void refreshLabelComponentValues() {
	}


	@Override
	public void updateGui() {
		// The panels must exist before resetComponents and refreshLabelComponentValues use them.
		updateLabelComponentPanels();
		resetComponents();
		refreshLabelComponentValues();
		super.updateGui();
	}


	@Override
	public void resetGui() {
		super.resetGui();
		// The panels stay null until the first updateGui, and resetGui may come before it.
		if (labelComponentPanels != null) {
			resetComponents();
		}
	}

}
