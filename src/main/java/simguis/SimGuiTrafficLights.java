/*
 * Shows three lights for a module as disabled radio buttons whose icons follow the low three bits
 * of the module's value. updateGui tests bits 0, 1 and 2 in turn and gives a set bit's button the
 * icon at the same index, or no icon when the bit is clear.
 */
package simguis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import modules.ModuleTrafficLight;

public class SimGuiTrafficLights extends SimGuiModule {

	private JRadioButton[] bits=new JRadioButton[3];
	private ImageIcon green=new ImageIcon(getClass().getResource("/images/15dot4a.gif"));
	private ImageIcon red=new ImageIcon(getClass().getResource("/images/1dot1a.gif"));
	private ImageIcon orange=new ImageIcon(getClass().getResource("/images/15dot2a.gif"));
	/**
	 * The index matches the bit: bit 0 uses red, bit 1 orange and bit 2 green.
	 */
	private ImageIcon[] icons={red,orange,green};
	private JPanel jPanel1;

	public SimGuiTrafficLights(ModuleTrafficLight module) {
		super(module);
		// jPanel1 is assigned only in initComponents, so these lines need it to have run during
		// super(module). These sizes replace the ones set there.
		jPanel1.setPreferredSize(new Dimension(150, 30));
		jPanel1.setMinimumSize(new Dimension(96, 30));
		// The buttons are disabled so the user cannot change them, which is why updateGui sets the
		// disabled icon as well. Adding index 2 first puts bit 2 on the left.
		for (int i=2; i>=0; i--) {
			bits[i] = new JRadioButton();
			jPanel1.add(bits[i]);
			bits[i].setIcon(null);
			bits[i].setDisabledIcon(null);
			bits[i].setEnabled(false);
			bits[i].setSelected(false);
		}
	}

	@Override
	public ModuleTrafficLight getBaseModule() {
		return (ModuleTrafficLight) super.getBaseModule();
	}

	@Override
	public void resetGui() {
		super.resetGui();
	}

	@Override
	public void updateGui() {
		int values=getBaseModule().getValues();
		int mask=1;
		// For values 5 (binary 101), index 0 shows red, index 2 shows green, and index 1 has no
		// icon.
		for (int index=0; index<3; index++) {
			if ((values&mask)==0) {
				bits[index].setDisabledIcon(null);
				bits[index].setIcon(null);
			}
			else {
				bits[index].setDisabledIcon(icons[index]);
				bits[index].setIcon(icons[index]);
			}
			mask <<= 1;
		}
		super.updateGui();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		jPanel1 = new JPanel();

		setTitle("Leds");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		jPanel1.setMinimumSize(new Dimension(220, 30));
		jPanel1.setPreferredSize(new Dimension(240, 30));

		getContentPane().add(jPanel1, BorderLayout.SOUTH);
	}

	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}
}
