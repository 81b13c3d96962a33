/*
 * Shows the memory of one pixel screen of a media center module in a memory table, chosen with a
 * combo box. The box and the module's selected index mirror each other: a user selection goes to
 * the module, while updateGui and showSelectedPixelScreenMemory move the box to the module's index
 * with updatingSelector set, so the listener does not send it back. Closing the window in
 * simulation mode records that it stays hidden.
 */
package simguis;

import core.DynamicGroupLayoutPanel;
import core.Element;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

/**
 * Second simulation window of the {@link ModuleMediaCenter}: the words of the memory of the selected pixel screen,
 * in hexadecimal and ASCII.
 */
public class SimGuiPixelMemory extends SimGuiModule {

	private MemoryTablePanel memTablePanel;
	private JComboBox<Integer> pixelScreenComboBox;
	private boolean updatingSelector;			// the selector follows the module: no selection back

	public SimGuiPixelMemory(ModuleMediaCenter module) {
		super(module, false, true);
	}

	@Override
	public ModuleMediaCenter getBaseModule() {
		return (ModuleMediaCenter) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		ModuleMediaCenter module = getBaseModule();
		DynamicGroupLayoutPanel selection = new DynamicGroupLayoutPanel(false, true, "Pixel screen");
		pixelScreenComboBox = new JComboBox<>();
		pixelScreenComboBox.addActionListener(event -> {
			Integer index = (Integer) pixelScreenComboBox.getSelectedItem();
			// A null item can appear while the items are rebuilt, and an index equal to the
			// module's own needs no set, so only a real user change reaches the module.
			if (!updatingSelector && index != null && index != getBaseModule().getSelectedPixelScreenIndex())
				getBaseModule().setSelectedPixelScreenIndex(index);
		});
		selection.addLabel("Memory of the pixel screen:");
		selection.addComponent(pixelScreenComboBox);

		DynamicGroupLayoutPanel memoryContents = new DynamicGroupLayoutPanel(false, true, "Memory contents");
		memoryContents.setBorderPadding(false);
		memTablePanel = new MemoryTablePanel(module.getAddressableData(), Element.getApplicationController());
		memoryContents.addComponent(memTablePanel);

		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(selection);
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(memoryContents);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				if (getApplicationController().isApplicationModeSimulation())
					getBaseModule().setSimGuiPixelMemoryVisibleInSimulation(false);
			}
		});
	}

	@Override
	public void updateGui() {
		ModuleMediaCenter module = getBaseModule();
		int nPixelScreens = module.getAddressableData().getNumberOfPixelScreens();
		// Set before removeAllItems, addItem and setSelectedItem, because each of them can fire
		// the action listener.
		updatingSelector = true;
		// Items are rebuilt only when the count differs; for example, 2 items and 3 screens gives
		// new items 0, 1 and 2.
		if (pixelScreenComboBox.getItemCount() != nPixelScreens) {
			pixelScreenComboBox.removeAllItems();
			for (int i = 0; i < nPixelScreens; i++)
				pixelScreenComboBox.addItem(i);
		}
		pixelScreenComboBox.setSelectedItem(module.getSelectedPixelScreenIndex());
		updatingSelector = false;
		memTablePanel.reset();
		super.updateGui();
		// Set after super.updateGui(), which sets the title to the bare module name, so the suffix
		// is not overwritten.
		setTitle(module.getName() + " (pixel memory)");
	}

	@Override
	public void resetGui() {
		super.resetGui();
		memTablePanel.reset();
	}

	/**
	 * Shows the memory of a pixel screen, selected by the module.
	 */
	public void showSelectedPixelScreenMemory(int pixelScreenIndex) {
		// The Swing work is queued on the event dispatch thread, so it runs after this call
		// returns.
		SwingUtilities.invokeLater(() -> {
			updatingSelector = true;
			// An index beyond the current items is not selected, but the table is still refreshed.
			if (pixelScreenIndex < pixelScreenComboBox.getItemCount())
				pixelScreenComboBox.setSelectedItem(pixelScreenIndex);
			updatingSelector = false;
			memTablePanel.refresh();
		});
	}
}
