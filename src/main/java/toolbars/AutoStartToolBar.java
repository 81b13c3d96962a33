/*
 * Adds an "Auto start" label and checkbox to a toolbar and uses the checkbox's selection as the
 * auto-start flag. Subclasses must call initAutoStartToolBarComponents before any accessor, since
 * the fields stay null until then.
 */
package toolbars;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public abstract class AutoStartToolBar extends AbstractToolBar {

	protected static final String EDITABLE_STANDBY_ONLY=" (editable only when in a standby status: Ready, Stopped, or Not Ready)";
	public static final String AUTOSTART_TOOL_TIP="Starts automatically"+EDITABLE_STANDBY_ONLY;

	protected JLabel autoStartLabel;
	protected JCheckBox autoStartCheckBox;

	public AutoStartToolBar(String toolBarTitle) {
		super(toolBarTitle);
	}

	protected void initAutoStartToolBarComponents(boolean autoStart) {
// Autoarranque
		autoStartLabel=new JLabel("Auto start");
		autoStartLabel.setToolTipText(AUTOSTART_TOOL_TIP);
		addComponent(autoStartLabel);
		autoStartCheckBox=new JCheckBox();
		autoStartCheckBox.setSelected(autoStart);
		// The checkbox reuses the label's tooltip, so both show the same text.
		autoStartCheckBox.setToolTipText(autoStartLabel.getToolTipText());
		// Fires only on user clicks, because setSelected raises no action event.
		autoStartCheckBox.addActionListener((evt) -> {
			checkToolBarChanges();
		});
		addHorizontalGap(5);
		addComponent(autoStartCheckBox);
	}

	public JCheckBox getAutoStartCheckBox() {
		return autoStartCheckBox;
	}

	public boolean isAutoStart() {
		return autoStartCheckBox.isSelected();
	}

	public void setAutoStart(boolean autoStart) {
		autoStartCheckBox.setSelected(autoStart);
	}

	/**
	 * Calls checkToolBarChanges itself, because setAutoStart fires no listener.
	 */
	public void changeAutoStart(boolean autoStart) {
		setAutoStart(autoStart);
		checkToolBarChanges();
	}
}
