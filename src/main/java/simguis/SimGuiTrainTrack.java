/*
 * Builds the train track control panel and keeps the state of its inputs in fields that the
 * simulation thread reads through plain getters. Swing listeners turn key presses, toggles and
 * slider moves into bit masks and ints as the user acts. The setters for LCD text, sliders and
 * LEDs store or pass on the value and schedule the visible change with SwingUtilities.invokeLater.
 * The arrays that the getters and setters index are created in initComponents, so they are null
 * until it has run. Choosing an interface calls the module at once and puts the previous choice
 * back when the mock-up fails.
 */
package simguis;

import core.AbstractGui;

import exceptions.MockupIOException;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import modules.ModuleTrainTrack;
import modules.ModuleTrainTrack.SimulationInterface;
import modules.train.MockupController;

import toolbars.SimulationToolBarModule;

/**
 * Control panel of the train track: the choice of the simulation interface (2D track window or train mock-up on a
 * serial port), two LCD lines, two speed sliders, a 16-key pad, a direction pad, push buttons, toggle buttons and LEDs.
 * The module reads and writes them from the simulation thread: the getters return the state kept here, the setters
 * change the window in the event dispatch thread.
 */
public class SimGuiTrainTrack extends SimGuiModuleToolBar {
	// Tool Tips
	private final static String START_TRACK_BUTTON_TOOL_TIP = "Start or resume train track";
	private final static String STOP_TRACK_BUTTON_TOOL_TIP = "Stop train track";
	private final static String RESET_TRACK_BUTTON_TOOL_TIP = "Reset train track";

	/**
	 * Parallel to INTERFACES: combo box index i selects INTERFACES[i], and interfaceChosen
	 * searches INTERFACES to set the index back, so an entry added to one array needs its partner
	 * in the other.
	 */
	private final static String[] INTERFACE_NAMES = {"2D track", "Mock-up (complete)", "Mock-up (partial)"};
	private final static SimulationInterface[] INTERFACES = {SimulationInterface.SI_2D, SimulationInterface.SI_MOCKUP_COMPLETE, SimulationInterface.SI_MOCKUP_PARTIAL};
	/**
	 * Labels of the direction keys, indexed by their bit in directionalPadValue: 0 up, 1 down, 2
	 * left, 3 right, 4 centre.
	 */
	private final static String[] DIRECTION_NAMES = {"\u2191", "\u2193", "\u2190", "\u2192", "\u25cf"};
	/**
	 * Count of push buttons, toggles and LEDs: each is one bit of an 8-bit value, and
	 * getSelectedBits and setLedsValue loop over exactly this many bits.
	 */
	private final static int N_BUTTONS = 8;
	/**
	 * Sets only the width of each LCD field: writeCharOnLcd appends without cutting the text to
	 * this length.
	 */
	private final static int LCD_COLUMNS = 16;

	private JComboBox<String> interfaceComboBox;
	private JComboBox<String> portComboBox;
	private JTextField[] lcdFields;
	/**
	 * Text of each LCD line; the array itself is the lock for every read and write of these
	 * builders, across the simulation thread and the event thread.
	 */
	private StringBuilder[] lcdTexts;
	private JSlider[] speedSliders;
	/**
	 * Copy of each slider position, so the simulation thread reads an int instead of a Swing
	 * component; written by the change listener and by setSliderValue.
	 */
	private int[] sliderValues;
	private JButton[] keyButtons;
	private JButton[] directionButtons;
	private JButton[] pushButtons;
	private JToggleButton[] toggleButtons;
	private JLabel[] leds;
	private ImageIcon ledOnIcon, ledOffIcon;
	/**
	 * Bit masks written on the event thread by the listeners and read by the simulation thread
	 * through the getters; volatile makes each new value visible to the reader.
	 */
	private volatile int keyPadValue, directionalPadValue, pushButtonsValue, toggleButtonsValue;


	public SimGuiTrainTrack(ModuleTrainTrack module) {
		super(module, false);
	}


	@Override
	public ModuleTrainTrack getBaseModule() {
		return (ModuleTrainTrack)super.getBaseModule();
	}


	@Override
	public SimulationToolBarModule getNewSimulationToolBar() {
		SimulationToolBarModule simToolBar = new SimulationToolBarModule(this);
		simToolBar.initToolBarComponents(getBaseModule().getSimulationStatus(), START_TRACK_BUTTON_TOOL_TIP, STOP_TRACK_BUTTON_TOOL_TIP, RESET_TRACK_BUTTON_TOOL_TIP,
				getBaseModule().isAutoStart(), getBaseModule().isSimulationMaster());
		return simToolBar;
	}


	@Override
	protected void initComponents() {
		super.initComponents();

		// simulation interface, serial port of the mock-up and the 2D track window
		interfaceComboBox = new JComboBox<>(INTERFACE_NAMES);
		interfaceComboBox.setToolTipText("Where the trains run: the 2D track window or the train mock-up on the serial port");
		// setSelectedIndex also fires this listener, including the rollback in interfaceChosen,
		// where the early return stops a second attempt.
		interfaceComboBox.addActionListener(evt -> interfaceChosen());
		portComboBox = new JComboBox<>();
		// Editable so that a port not in the list can be typed; interfaceChosen reads the typed
		// text from the editor.
		portComboBox.setEditable(true);
		portComboBox.setToolTipText("Serial port of the train mock-up (empty: search every serial port)");
		// The list is rebuilt each time the popup opens, so ports attached after start-up show up.
		portComboBox.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				listSerialPorts();
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		JButton trackButton = new JButton("Track");
		trackButton.setToolTipText("Puts the trains back at their starting places and shows the 2D track window");
		trackButton.addActionListener(evt -> getBaseModule().reset(false));
		getMainPanel().addComponent(new JLabel("Interface:"));
		getMainPanel().addComponent(interfaceComboBox);
		getMainPanel().addComponent(new JLabel("Port:"));
		getMainPanel().addComponent(portComboBox, 120);
		getMainPanel().addComponent(trackButton);
		getMainPanel().gotoNextLine();

		// LCD lines
		lcdFields = new JTextField[2];
		lcdTexts = new StringBuilder[2];
		for (int lcd = 0; lcd < 2; lcd++) {
			lcdTexts[lcd] = new StringBuilder();
			lcdFields[lcd] = new JTextField(LCD_COLUMNS);
			lcdFields[lcd].setEditable(false);
			lcdFields[lcd].setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 14));
			getMainPanel().addComponent(new JLabel("LCD " + lcd));
			getMainPanel().addComponent(lcdFields[lcd]);
			getMainPanel().gotoNextLine();
		}

		// speed sliders
		speedSliders = new JSlider[2];
		sliderValues = new int[2];
		for (int slider = 0; slider < 2; slider++) {
			final int sliderNumber = slider;
			// Range -3 to 3 starting at 0; with snapping to ticks spaced 1 apart, only whole steps
			// can be chosen.
			speedSliders[slider] = new JSlider(-3, 3, 0);
			speedSliders[slider].setMajorTickSpacing(1);
			speedSliders[slider].setPaintTicks(true);
			speedSliders[slider].setPaintLabels(true);
			speedSliders[slider].setSnapToTicks(true);
			// Also fires when setSliderValue moves the slider, which then writes the same value a
			// second time.
			speedSliders[slider].addChangeListener(evt -> sliderValues[sliderNumber] = speedSliders[sliderNumber].getValue());
			getMainPanel().addComponent(new JLabel("Speed " + slider));
			getMainPanel().addComponent(speedSliders[slider]);
		}
		getMainPanel().gotoNextLine();

		// key pad (bit i = key i) and direction pad (bits: up, down, left, right, centre)
		JPanel keyPadPanel = new JPanel(new GridLayout(4, 4));
		keyButtons = new JButton[16];
		for (int key = 0; key < 16; key++) {
			// Labels 0 to F; key k sets bit k of keyPadValue, so keys 8 to F form the upper byte.
			keyButtons[key] = getNewKey(Integer.toHexString(key).toUpperCase(), 0, key);
			keyPadPanel.add(keyButtons[key]);
		}
		JPanel directionalPadPanel = new JPanel(new GridLayout(3, 3));
		directionButtons = new JButton[5];
		for (int direction = 0; direction < 5; direction++)
			directionButtons[direction] = getNewKey(DIRECTION_NAMES[direction], 1, direction);
		// Cells of the 3x3 grid, filled row by row: -1 leaves an empty label, any other number
		// indexes directionButtons. This gives up in the top middle, left, centre and right in the
		// middle row, and down in the bottom middle.
		int[] directionPlaces = {-1, 0, -1, 2, 4, 3, -1, 1, -1};
		for (int place : directionPlaces)
			directionalPadPanel.add(place < 0 ? new JLabel() : directionButtons[place]);
		getMainPanel().addComponent(keyPadPanel);
		getMainPanel().addHorizontalGap(20);
		getMainPanel().addComponent(directionalPadPanel);
		getMainPanel().gotoNextLine();

		// push buttons, toggle buttons and LEDs (bit i = number i)
		JPanel buttonsPanel = new JPanel(new GridLayout(3, N_BUTTONS + 1));
		pushButtons = new JButton[N_BUTTONS];
		toggleButtons = new JToggleButton[N_BUTTONS];
		leds = new JLabel[N_BUTTONS];
		ledOnIcon = AbstractGui.getFileImageIcon("dots", "dot_red-20.png");
		ledOffIcon = AbstractGui.getFileImageIcon("dots", "dot_gray-20.png");
		buttonsPanel.add(new JLabel("Buttons"));
		for (int i = N_BUTTONS - 1; i >= 0; i--) {
			pushButtons[i] = getNewKey(Integer.toString(i), 2, i);
			buttonsPanel.add(pushButtons[i]);
		}
		buttonsPanel.add(new JLabel("Toggles"));
		for (int i = N_BUTTONS - 1; i >= 0; i--) {
			toggleButtons[i] = new JToggleButton(Integer.toString(i));
			toggleButtons[i].setMargin(new Insets(2, 4, 2, 4));
			// Each toggle change recomputes the whole mask from every toggle, so no single bit has
			// to be tracked.
			toggleButtons[i].addItemListener(evt -> toggleButtonsValue = getSelectedBits());
			buttonsPanel.add(toggleButtons[i]);
		}
		buttonsPanel.add(new JLabel("LEDs"));
		for (int i = N_BUTTONS - 1; i >= 0; i--) {
			leds[i] = new JLabel(ledOffIcon);
			buttonsPanel.add(leds[i]);
		}
		getMainPanel().addComponent(buttonsPanel);
	}


	// A key that sets its bit of a group while it is pressed (0: key pad, 1: direction pad, 2: push buttons)
	private JButton getNewKey(String text, int group, int bit) {
		JButton key = new JButton(text);
		key.setMargin(new Insets(2, 4, 2, 4));
		// Listens to the button model rather than to actions, which fire only on release: the
		// model reports each change, and isPressed gives the current state, so the bit stays set
		// only while the key is held. Example: pressing key A with keyPadValue 0 gives 0x400;
		// releasing it clears the value back to 0.
		key.getModel().addChangeListener(evt -> {
			boolean pressed = key.getModel().isPressed();
			switch (group) {
			case 0:
				keyPadValue = pressed ? keyPadValue | (1 << bit) : keyPadValue & ~(1 << bit);
				break;
			case 1:
				directionalPadValue = pressed ? directionalPadValue | (1 << bit) : directionalPadValue & ~(1 << bit);
				break;
			// Group 2 and any other group number land here.
			default:
				pushButtonsValue = pressed ? pushButtonsValue | (1 << bit) : pushButtonsValue & ~(1 << bit);
			}
		});
		return key;
	}


	/**
	 * Example: toggles 0 and 3 selected give 1 | 8 = 9.
	 */
	private int getSelectedBits() {
		int value = 0;
		for (int i = 0; i < N_BUTTONS; i++)
			if (toggleButtons[i].isSelected()) value |= 1 << i;
		return value;
	}


	// The chosen interface is applied at once; the mock-up must answer on the port (or on one of the serial ports)
	private void interfaceChosen() {
		SimulationInterface simulationInterface = INTERFACES[interfaceComboBox.getSelectedIndex()];
		if (simulationInterface == getBaseModule().getSimulationInterface())
			return;
		// The editor item is read rather than the selected item, so typed text counts; a null or
		// blank entry becomes a null port.
		Object port = portComboBox.getEditor().getItem();
		simulationInterface.setPort(port == null || port.toString().trim().isEmpty() ? null : port.toString().trim());
		try {
			getBaseModule().setSimulationInterface(simulationInterface);
		} catch (MockupIOException e) {
			showErrorMessage(e.toString(), "Train mock-up");
			for (int i = 0; i < INTERFACES.length; i++)
				if (INTERFACES[i] == getBaseModule().getSimulationInterface())
					interfaceComboBox.setSelectedIndex(i);
		}
	}


	private void listSerialPorts() {
		// removeAllItems can change the editor's text, so the typed port is saved first and
		// restored after the list is refilled; if listing fails, the error goes to the simulation
		// messages and the list stays empty.
		Object port = portComboBox.getEditor().getItem();
		portComboBox.removeAllItems();
		try {
			for (String name : MockupController.getSerialPortNames())
				portComboBox.addItem(name);
		} catch (MockupIOException e) {
			getApplicationGui().printSimulationMessage(e.toString());
		}
		portComboBox.getEditor().setItem(port);
	}


	@Override
	public void resetGui() {
		// Runs on the event thread; the clearLcd calls each schedule one more update, which shows
		// the emptied text after this one.
		SwingUtilities.invokeLater(() -> {
			for (int lcd = 0; lcd < 2; lcd++)
				clearLcd(lcd);
			setLedsValue(0);
		});
	}


	public void clearLcd(int lcd) {
		synchronized (lcdTexts) {
			lcdTexts[lcd].setLength(0);
		}
		// Called after the lock is released; the scheduled update reads the builder when it runs,
		// so several quick writes may be shown only as their final text.
		showLcd(lcd);
	}


	public void writeCharOnLcd(int lcd, char c) {
		synchronized (lcdTexts) {
			lcdTexts[lcd].append(c);
		}
		showLcd(lcd);
	}


	private void showLcd(int lcd) {
		SwingUtilities.invokeLater(() -> {
			synchronized (lcdTexts) {
				lcdFields[lcd].setText(lcdTexts[lcd].toString());
			}
		});
	}


	public void setSliderValue(int slider, int value) {
		// Stored before the slider moves, so getSliderValue returns the new value at once.
		sliderValues[slider] = value;
		SwingUtilities.invokeLater(() -> speedSliders[slider].setValue(value));
	}


	public int getSliderValue(int slider) {
		return sliderValues[slider];
	}


	public int getButtonPadLowerByteValue() {
		// Keys 0 to 7; example: keys 3 and C held give keyPadValue 0x1008, so this returns 0x08
		// and the upper byte is 0x10.
		return keyPadValue & 0xFF;
	}


	public int getButtonPadUpperByteValue() {
		return (keyPadValue >> 8) & 0xFF;
	}


	public int getDirectionalPadValue() {
		return directionalPadValue;
	}


	public int getPushButtonsValue() {
		return pushButtonsValue;
	}


	public int getToggleButtonsValue() {
		return toggleButtonsValue;
	}


	public void setLedsValue(int value) {
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < N_BUTTONS; i++)
				leds[i].setIcon((value & (1 << i)) != 0 ? ledOnIcon : ledOffIcon);
		});
	}

}
