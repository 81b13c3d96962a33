/*
 * Builds and drives the configuration dialog for a Module. It has a module group with the name,
 * plus the delay and bit count when the module allows them, and a pins group where each pin's
 * fixed-to value, pin start bit and connection start bit can be edited. initComponents creates the
 * widgets once; updateGui then loads the module's values and copies each pin's settings into three
 * parallel arrays, which the pin widgets edit at selectedPinIndex instead of touching the pins.
 * checkChanges recolors widgets and list rows, areThereChanges and areChangesValid summarize the
 * edits, and updateElementData writes them back to the module. Each of these steps is also
 * forwarded to every ModuleExtension the module reports.
 */
package confguis;

import connections.Connection;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;
import core.ModuleExtension;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import pins.Pin;

public class ConfGuiModule extends ConfGui{
	
	/**
	 * Action-map keys for the Up and Down bindings on the pins list, so these keys move the
	 * selection through the actions installed below rather than through the list's default
	 * handling.
	 */
	protected static final String UP_ACTION = "scroll_up";
	protected static final String DOWN_ACTION = "scroll_down";
	/**
	 * Cap on visible rows of the pins list: 3 pins show 3 rows, while 25 pins show 10 rows and the
	 * scroll pane handles the rest.
	 */
	protected static final int MAX_PINS_LIST_ROWS = 10;
	
	public static final String SIMULATION_TIME_UNITS = "simulation time units";

	protected DynamicGroupLayoutPanel moduleGroup;
		protected JTextArea nameTextArea;
		protected JTextField moduleDelayTextField;
		protected JComboBox<Integer> numberOfBitsComboBox;
	protected DynamicGroupLayoutPanel pinsGroup;
		protected JList<String> pinsList;
		protected JScrollPane pinsScrollPane;
		protected JLabel pinNumberOfBitsLabel;
		protected JTextField pinNumberOfBitsTextField;
		protected JLabel pinFixedToLabel;
		protected JComboBox<String> pinFixedToComboBox;
		protected JLabel pinFirstBitLabel;
		protected JComboBox<Integer> pinFirstBitComboBox;
		protected JLabel connectionFirstBitLabel;
		protected JComboBox<Integer> connectionFirstBitComboBox;

	/**
	 * Pins as loaded by the last updateGui; the three arrays below run parallel to it, index i
	 * holding the buffered, not yet applied, start bit, connection start bit and fixed-to value of
	 * pins[i].
	 */
	protected Pin[] pins;
	/**
	 * Index of the pin shown in the lower pin widgets; the list's mouse and key handlers move it,
	 * the combo listeners write through it, and updateGui keeps it inside the list bounds.
	 */
	protected int selectedPinIndex = 0;
	/**
	 * Looked up again whenever the selection changes; a null connection disables both bit boxes
	 * but enables the fixed-to box.
	 */
	protected Pin selectedPin = null;
	protected Connection selectedPinConnection = null;
	protected int[] pinFirstBitArray;
	protected int[] connectionFirstBitArray;
	protected String[] pinFixedToArray;

	public ConfGuiModule(Module baseModule){
		super(baseModule, true);	
	}
	
	public Module getBaseModule(){
		return (Module)getBaseElement();
	}
	public DynamicGroupLayoutPanel getModuleGroup(){
		return moduleGroup;
	}
	@Override
	protected void initComponents() {
		super.initComponents();
		final Module module = getBaseModule();
		
		/* MODULE DATA */
		moduleGroup = new DynamicGroupLayoutPanel(false, true, "Module");
		
		nameTextArea = new AbstractGui.CheckedTextArea("", 1, 20, false, false);
		moduleGroup.addLabel("Name");
		moduleGroup.addComponent(createCheckedScrollPane(nameTextArea, 21, 30));
		
		// Without this permission moduleDelayTextField stays null, so every later use repeats the
		// canChangeModuleDelay test.
		if (module.canChangeModuleDelay()){
			moduleDelayTextField = createCheckedDecimalField(6, 4);
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Delay");
			moduleGroup.addComponent(moduleDelayTextField);
			moduleGroup.addLabel("(" + SIMULATION_TIME_UNITS + ")");
		}
		
		if (module.canChangeElementNBits()){
			numberOfBitsComboBox = getNewCenteredComboBox(module.getNumberOfBitsIntegerArray());
			numberOfBitsComboBox.addActionListener((event) -> {
				// Programmatic selection in updateGui also fires action events; requiring focus
				// filters those out, so only user choices reach the extensions through
				// selectedNumberOfBitsHasChanged.
				if (!numberOfBitsComboBox.isFocusOwner())
					return;
				
				selectedNumberOfBitsHasChanged(getSelectedNumberOfBits());
				checkChanges();
			});
			
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of " + module.getNBitsName());
			moduleGroup.addComponent(numberOfBitsComboBox);
		}
		
		// Enter pressed while any component inside the module group has focus runs
		// processENTERKey.
		moduleGroup.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		moduleGroup.getActionMap().put("enter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				processENTERKey();
			}
		});

		getMainPanel().addComponent(moduleGroup);
		
		/* PINS */
		pinsGroup = new DynamicGroupLayoutPanel(false, true, "Pins");
		
		pinsList = new JList<String>();
		pinsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selection is read on mouse release, after the list has updated it, and copied into
		// selectedPinIndex before the pin widgets are refreshed.
		pinsList.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				selectedPinIndex = pinsList.getSelectedIndex();
				checkPinsListSelectionChanges();
				setFocusOn(pinsList);
			}
		});
		pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), UP_ACTION);
		pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), DOWN_ACTION);
		
		pinsList.getActionMap().put(UP_ACTION, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Moves only while not on the first row; setting the list selection here keeps the
				// list and selectedPinIndex in step.
				if (selectedPinIndex > 0){
					selectedPinIndex--;
					pinsList.setSelectedIndex(selectedPinIndex);
					checkPinsListSelectionChanges();
				}				
			}
		});
		pinsList.getActionMap().put(DOWN_ACTION, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Stops at the last pin, index getPinCount() - 1.
				if (selectedPinIndex < module.getPinCount() - 1){
					selectedPinIndex++;
					pinsList.setSelectedIndex(selectedPinIndex);
					checkPinsListSelectionChanges();
				}				
			}
		});
		pinsList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Rows are colored in priority order. A row is invalid when the bit count is
				// editable and the pin's connection start bit does not fit it (4 bits selected and
				// a start bit of 5 gives 5 > 3). Otherwise it is changed when its buffered values
				// differ from the pin, else it gets the plain or selected color.
				if (module.canChangeElementNBits() && connectionFirstBitArray[index] > getSelectedNumberOfBits() - 1){
					setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
				} else {
					if (pins[index].hasAnyChange(pinFirstBitArray[index], connectionFirstBitArray[index], pinFixedToArray[index]))
						setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
					else
						setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
				}
				return c;
			}
		});
		
		pinsScrollPane = new JScrollPane(pinsList);
				
		pinsGroup.addComponent(pinsScrollPane, 300);
		
		pinNumberOfBitsLabel = new JLabel();
		pinNumberOfBitsTextField = new JTextField();
		pinNumberOfBitsTextField.setEditable(false);
		pinNumberOfBitsTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		pinsGroup.gotoNextLine();
		pinsGroup.addComponent(pinNumberOfBitsLabel);
		pinsGroup.addComponent(pinNumberOfBitsTextField, 30);
		
		pinFixedToLabel = new JLabel("Fixed to");
		pinFixedToComboBox = getNewCenteredComboBox(new String[]{"-", "0", "1"});
		pinFixedToComboBox.addActionListener((event) -> {
			// Edits go only into the selected pin's buffered slot; the Pin itself changes in
			// updateElementData.
			pinFixedToArray[selectedPinIndex] = (String)pinFixedToComboBox.getSelectedItem();
			checkChanges();
		});
		pinsGroup.addHorizontalSeparator();
		pinsGroup.addComponent(pinFixedToLabel);
		pinsGroup.addComponent(pinFixedToComboBox);
			
		pinFirstBitLabel = new JLabel();
		// Items run 0 to 31 in order, so an item's index equals its value, which
		// updateGuiWithSelectedPin relies on when it selects by index.
		pinFirstBitComboBox = getNewCenteredComboBox(getIntegerArray(0, 31));
		pinFirstBitComboBox.addActionListener((event) -> {
			pinFirstBitArray[selectedPinIndex] = (Integer)pinFirstBitComboBox.getSelectedItem();
			checkChanges();
		});
		
		connectionFirstBitLabel = new JLabel();
		// Starts with only 0; updateGuiWithSelectedPin replaces the model with the range for the
		// selected pin's width.
		connectionFirstBitComboBox = getNewCenteredComboBox(new Integer[]{0});
		((JLabel)connectionFirstBitComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		connectionFirstBitComboBox.addActionListener((event) -> {
			connectionFirstBitArray[selectedPinIndex] = (Integer)connectionFirstBitComboBox.getSelectedItem();
			checkChanges();
		});
		
		pinsGroup.gotoNextLine();
		pinsGroup.addComponent(pinFirstBitLabel);
		pinsGroup.addComponent(pinFirstBitComboBox);
		pinsGroup.gotoNextLine();
		pinsGroup.addComponent(connectionFirstBitLabel);
		pinsGroup.addComponent(connectionFirstBitComboBox);
		
		// With the default false the pins group goes on a new line below the module group; a
		// subclass returning true keeps both on one line.
		if (areModuleAndPinsGroupSideBySide() == false)
			getMainPanel().gotoNextLine();
		getMainPanel().addComponent(pinsGroup);
		
		// Extensions add their widgets after both built-in groups; a null vector means the module
		// has none.
		final Vector<ModuleExtension> extensionVector = module.getExtensionVector();
		if(extensionVector == null)
			return;
		for (ModuleExtension extension : extensionVector) {
			extension.initExtensionComponents(this);
		}
	}

	public boolean areModuleAndPinsGroupSideBySide(){
		return false;
	}
	@Override
	public void updateGui() {
		setTitle(getBaseModule().getName() + " configuration");
		
		// The shared refresh, including super.updateGui, runs before any extension refreshes its
		// own widgets.
		updateGui(0);
		final Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector == null)
			return;
		for (ModuleExtension extension : extensionVector) {
			extension.updateGui();
		}
	}
	public void updateGui(int selPinIndex){
		final Module module = getBaseModule();
		
		nameTextArea.setText(module.getName());
		if (getBaseModule().canChangeModuleDelay())
			moduleDelayTextField.setText(String.valueOf(module.getModuleDelay()));
		if (getBaseModule().canChangeElementNBits()){
			numberOfBitsComboBox.setSelectedItem(getBaseModule().getElementNBits());
		}
		
		// Rebuilds the buffered arrays from the pins' current values, discarding unapplied pin
		// edits, so afterwards every pin compares as unchanged.
		pins = module.getPins();
		String[] pinsNames = new String[pins.length];
		pinFirstBitArray = new int[pins.length];
		connectionFirstBitArray = new int[pins.length];
		pinFixedToArray = new String[pins.length];
		for (int i=0; i<pins.length; i++){
			pinsNames[i] = pins[i].getName();
			pinFirstBitArray[i] = pins[i].getStartBit();
			connectionFirstBitArray[i] = pins[i].getStartConnectionBit();
			pinFixedToArray[i] = pins[i].getFixedToStatus();
		}
		
		pinsList.setListData(pinsNames);
		pinsList.setVisibleRowCount(Math.min(MAX_PINS_LIST_ROWS, module.getPinCount()));		
		
		// Clamps a kept selection when the pin count shrank, e.g. index 7 with 5 pins becomes 4.
		if (selectedPinIndex > pinsList.getModel().getSize()-1)
			selectedPinIndex = pinsList.getModel().getSize()-1;
		pinsList.setSelectedIndex(selectedPinIndex);
			
		updateGuiWithSelectedPin();

		setFocusOn(pinsList);
		setAbsoluteLocation(0, 0, false);
		super.updateGui();
	}
	public void updateGuiWithSelectedPin(){
		String selectedPinName = pinsList.getSelectedValue();
		// The pin is found again by the list's selected name, not by index.
		selectedPin = getBaseModule().getPinByName(selectedPinName);
		selectedPinConnection = selectedPin.getSConnection();
				
		pinNumberOfBitsLabel.setText("No. of bits of pin " + selectedPinName);
		pinNumberOfBitsTextField.setText(String.valueOf(selectedPin.getElementNBits()));
		// The fixed-to row shows only for pins whose fixed-to status is not null, and it is
		// editable only while the pin has no connection.
		pinFixedToLabel.setVisible(pinFixedToArray[selectedPinIndex] != null);
		pinFixedToComboBox.setVisible(pinFixedToArray[selectedPinIndex] != null);
		pinFixedToComboBox.setEnabled(selectedPinConnection == null);
		if (pinFixedToArray[selectedPinIndex] != null){
			pinFixedToComboBox.setSelectedItem(pinFixedToArray[selectedPinIndex]);
		}
		pinFirstBitLabel.setText("Bit 0 of pin " + selectedPinName + " connects to Connection at bit");
		// Selecting by index works because both bit boxes list bit numbers from 0 upward in steps
		// of one.
		pinFirstBitComboBox.setSelectedIndex(pinFirstBitArray[selectedPinIndex]);
		connectionFirstBitLabel.setText("Bit 0 of Connection connects to pin " + selectedPinName + " at bit");
		// Connection start bit choices follow the pin's width: an 8-bit pin offers 0 to 7.
		connectionFirstBitComboBox.setModel(new DefaultComboBoxModel<Integer>(getIntegerArray(0, selectedPin.getElementNBits()-1)));
		connectionFirstBitComboBox.setSelectedIndex(connectionFirstBitArray[selectedPinIndex]);		
		
		// Labels carry the pin name, so the window is repacked to fit the new text.
		pack();
	}

	@Override
	protected boolean updateElementData() {
		final Module module = getBaseModule();
		// Module-level values go first (name, delay, then bit count), each only when it differs
		// from the module.
		if (hasNameChanged()){
			module.changeName(nameTextArea.getText().trim()); 
		}
		if (module.canChangeModuleDelay() && hasModuleDelayChanged()){
			module.setModuleDelay(getIntTextField(moduleDelayTextField)); 
		}
		if (module.canChangeElementNBits() && hasNumberOfBitsChanged()){
			module.changeElementNBits(getSelectedNumberOfBits());
		}
			
		// The selected pin takes both box values directly; then each pin whose buffered values
		// still differ from its own receives them through updatePinData.
		selectedPin.setStartBit((Integer)pinFirstBitComboBox.getSelectedItem());
		selectedPin.setStartConnectionBit((Integer)connectionFirstBitComboBox.getSelectedItem());
		
		for (int i=0; i<pins.length; i++){
			if (pins[i].hasAnyChange(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedToArray[i]))
				pins[i].updatePinData(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedToArray[i]);			
		}
		
		// Redraws the module figure after pin data changes, then lets extensions write their data
		// before the base class finishes.
		module.getGraphModule().getFigModule().redraw();
		final Vector<ModuleExtension> extensionVector = module.getExtensionVector();
		if(extensionVector == null)
			return super.updateElementData();
		for (ModuleExtension extension : extensionVector) {
			extension.updateExtensionData();
		}
		return super.updateElementData();
	}
	/**
	 * Passes a user-chosen bit count to every extension right away, before anything is applied to
	 * the module.
	 */
	protected void selectedNumberOfBitsHasChanged(int newSelectedNBits){
		final Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
		if(extensionVector == null)
			return;
		for (ModuleExtension extension : extensionVector) {
			extension.selectedNumberOfBitsHasChanged(newSelectedNBits);
		}
	}
	// Return true if the name of the Module has changed
	protected boolean hasNameChanged(){ return (!getBaseModule().getName().equals(nameTextArea.getText().trim())); }

	// Return true if delay textField contains different value that that of the Module
	protected boolean hasModuleDelayChanged(){
		if (getBaseModule().getModuleDelay() != getIntTextField(moduleDelayTextField))
			return true;
		return false;
	}
	// Return true if number of bits combo box contains different value that that of the Module
	protected boolean hasNumberOfBitsChanged(){
		if (getSelectedNumberOfBits() != getBaseModule().getElementNBits()){
			return true;
		}
		return false;
	}
	protected void checkPinsListSelectionChanges(){
		// Scrolls the new selection into view, reloads the pin widgets, then rechecks so colors
		// and enabled states match the new pin.
		pinsList.ensureIndexIsVisible(selectedPinIndex);
		updateGuiWithSelectedPin();
		checkChanges();
	}	
	@Override
	public void checkChanges() {
		final Module module = getBaseModule();
		
		String name = nameTextArea.getText().trim();
		// The name counts as valid only when it is non-empty after trimming.
		checkComponentColors(nameTextArea, hasNameChanged(), name.length() != 0);
		if (module.canChangeModuleDelay())
			checkComponentColors(moduleDelayTextField, hasModuleDelayChanged(), isValidIntTextField(moduleDelayTextField, 0));
		if (module.canChangeElementNBits()){
			checkComponentColors(numberOfBitsComboBox, hasNumberOfBitsChanged(), isNewElementNBitsValid());
			// Repaints so the renderer recolors rows against the newly selected bit count.
			pinsList.repaint(); 			
		}

		// At most one offset can move away from 0. Each bit box is enabled only while the pin has
		// a connection and the other box is at 0, so choosing pin start bit 3 locks the connection
		// start bit until the first box returns to 0.
		pinFirstBitComboBox.setEnabled(selectedPinConnection != null && connectionFirstBitComboBox.getSelectedIndex() == 0);
		connectionFirstBitComboBox.setEnabled(selectedPinConnection != null && pinFirstBitComboBox.getSelectedIndex() == 0);
		
		// selectedPin is null until updateGuiWithSelectedPin has run once.
		if (selectedPin != null){
			if (pinFixedToArray[selectedPinIndex] != null)
				checkChangedComponentColors(pinFixedToComboBox, !pinFixedToArray[selectedPinIndex].equals(selectedPin.getFixedToStatus()));
			checkChangedComponentColors(pinFirstBitComboBox, pinFirstBitArray[selectedPinIndex] != selectedPin.getStartBit());
			if (module.canChangeElementNBits()){
				checkComponentColors(connectionFirstBitComboBox, connectionFirstBitArray[selectedPinIndex] != selectedPin.getStartConnectionBit(),
						connectionFirstBitArray[selectedPinIndex] < getSelectedNumberOfBits());
			}
			pinsList.repaint();
		}
		final Vector<ModuleExtension> extensionVector = module.getExtensionVector();
		if(extensionVector == null){			
			super.checkChanges();
			return;
		}
		for (ModuleExtension extension : extensionVector) {
			extension.checkChanges();
		}
		super.checkChanges();
	}
	@Override
	protected boolean areThereChanges() {
		boolean changedModuleDelay = false, changedNBits = false, pinsChanged = false;
		final Module module = getBaseModule();
		
		if (module.canChangeModuleDelay())
			changedModuleDelay = hasModuleDelayChanged();
		if (module.canChangeElementNBits())
			changedNBits = hasNumberOfBitsChanged();
		if (pins != null){
			// Stops at the first pin with any buffered change.
			for (int i=0; i<pins.length; i++){
				if (pins[i].hasAnyChange(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedToArray[i])){
					pinsChanged = true;
					break;
				}
			}			
		}
		final Vector<ModuleExtension> extensionVector = module.getExtensionVector();
		// With no extensions, extensionsChanged stays false and the same test as below decides.
		if(extensionVector == null){			
			boolean extensionsChanged = false;
			if (super.areThereChanges() || hasNameChanged() || changedModuleDelay || changedNBits || pinsChanged || extensionsChanged)
				return true;
			else
				return false;
		}
		
		boolean extensionsChanged = false;
		for (ModuleExtension extension : extensionVector) {
			// Once one extension reports a change, the || short-circuits and the remaining
			// extensions' areThereChanges are not called.
			extensionsChanged = extensionsChanged || extension.areThereChanges();
		}
		if (super.areThereChanges() || hasNameChanged() || changedModuleDelay || changedNBits || pinsChanged || extensionsChanged)
			return true;
		else
			return false;
	}
	protected boolean isNewElementNBitsValid(){
		// Nothing to check before updateGui has loaded pins, or when the bit count is fixed.
		if (pins == null || getBaseModule().canChangeElementNBits() == false)
			return true;
		
		// Every pin's connection start bit must fit the chosen width: with 8 bits, 0 to 7 pass and
		// 8 fails.
		for (int i=0; i<pins.length; i++){
			if (connectionFirstBitArray[i] > getSelectedNumberOfBits()-1)
				return false;
		}
		return true;
	}
	@Override
	protected boolean areChangesValid() {
		boolean validModuleDelay = true;
		final Module module = getBaseModule();
		
		String name = nameTextArea.getText().trim();
		if (module.canChangeModuleDelay())
			validModuleDelay = isValidIntTextField(moduleDelayTextField, 0);
		boolean extensionChangesValid = true;

		final Vector<ModuleExtension> extensionVector = module.getExtensionVector();
		if(extensionVector == null){			
			if (super.areChangesValid() && name.length() != 0 && validModuleDelay && isNewElementNBitsValid()
					&& extensionChangesValid)
				return true;
			else
				return false;
		}
		
		for (ModuleExtension extension : extensionVector) {
			// Once one extension reports invalid changes, the && short-circuits and the remaining
			// extensions are not asked.
			extensionChangesValid = extensionChangesValid && extension.areChangesValid();
		}
		if (super.areChangesValid() && name.length() != 0 && validModuleDelay && isNewElementNBitsValid()
				&& extensionChangesValid)
			return true;
		else
			return false;
	}
	/**
	 * Usable only when the bit count is editable; otherwise numberOfBitsComboBox is null.
	 */
	public int getSelectedNumberOfBits(){ return (Integer)numberOfBitsComboBox.getSelectedItem(); }
	public JComboBox<Integer> getNumberOfBitsComboBox(){ return numberOfBitsComboBox; }
}
