/*
 * Lets the user set a module's bits with a row of radio buttons, one button per bit. Each button
 * stores its bit index as its mnemonic, so a click writes only that bit to the module. updateGui
 * copies every button state into the module, and resetGui clears both the buttons and the module's
 * bits.
 */
package simguis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import modules.ModuleSwitch;

public class SimGuiSwitches extends SimGuiModule {

	/**
	 * Field initializers run after super(module) returns, so this reads the module's width once;
	 * the array size and the panel width of 32 pixels per bit both follow from it.
	 */
	private int NBITS=getBaseModule().getElementNBits();
	private JRadioButton[] bits=new JRadioButton[NBITS];
	private JPanel jPanel1=new JPanel();

	public SimGuiSwitches(ModuleSwitch module) {
		super(module);
		jPanel1.setPreferredSize(new Dimension(32*NBITS, 30));
		jPanel1.setMinimumSize(new Dimension(32*NBITS, 30));
		// The highest bit is added first, and JPanel's default flow layout places components left
		// to right, so bit 0 ends up at the right end.
		for (int i=NBITS-1; i>=0; i--) {
			bits[i] = new JRadioButton();
			bits[i].setMnemonic(i);
			jPanel1.add(bits[i]);
			bits[i].setIcon(new ImageIcon(getClass().getResource("/images/15dot4a.gif")));
			bits[i].setPressedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			bits[i].setSelectedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			bits[i].addActionListener(event -> jRadioButtonActionPerformed(event));
		}
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
	}

	@Override
	public ModuleSwitch getBaseModule() {
		return (ModuleSwitch) super.getBaseModule();
	}

	@Override
	public void updateGui() {
		for (int i=0; i<NBITS; i++) {
			getBaseModule().setValue(i,bits[i].isSelected()?1:0);
		}
		super.updateGui();
	}

	@Override
	public void resetGui() {
		super.resetGui();
		// bits is still null while the superclass constructor is running, so this guard covers
		// calls made at that point.
		if (bits==null) {
			return;
		}
		for (int i=NBITS-1; i>=0; i--) {
			bits[i].setSelected(false);
			getBaseModule().setValue(i,0);
		}
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		setTitle("Switches");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
	}

	private void jRadioButtonActionPerformed(ActionEvent evt) {
		JRadioButton bt=(JRadioButton)evt.getSource();
		// The mnemonic holds the bit index of the button
		int index=bt.getMnemonic();
		// A selected button writes 1 and a cleared one writes 0.
		getBaseModule().setValue(index,bt.isSelected()?1:0);
	}

	/** Hides the window */
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}


}
