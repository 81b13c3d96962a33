/*
 * Serves as the base for toolbar panels: a gray panel with fixed, scaled insets, plus two button
 * classes that share one styling routine. setupButton sets the text, font, icons looked up under
 * the TOOLBAR_BUTTONS key, tooltip, flat border and enabled state. ToolBarButton and ToggleButton
 * call it either from their full constructor or later through setup. Subclasses must implement
 * checkToolBarChanges.
 */
package toolbars;

import application.Globals;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public abstract class AbstractToolBar extends DynamicGroupLayoutPanel implements Globals {

	protected static final String TOOLBAR_BUTTONS="toolbarButtons";

	public AbstractToolBar(String toolBarTitle) {
		super(false,true,toolBarTitle);
		setBorderPadding(false);
		setOpaque(true);
		setBackground(AbstractGui.BACKGROUND_GRAY);
	}

	@Override
	public Insets getInsets() {
		// The insets are top 20, left 15, bottom 10 and right 15, each scaled by realSize, and a
		// new Insets object is built on every call.
		return new Insets(AbstractGui.realSize(20),AbstractGui.realSize(15),AbstractGui.realSize(10),AbstractGui.realSize(15));
	}

	static void setupButton(AbstractButton button,String name,String enabledIcon,String disabledIcon,String toolTip,boolean enabled) {
		// A null name leaves the text, font and component name unset, which gives an icon-only
		// button.
		if (name!=null) {
			button.setText(name);
			button.setFont(new java.awt.Font("Dialog", Font.PLAIN, AbstractGui.getRealFontSize(12)));
			button.setName(name);
		}
		ImageIcon imageIcon;
		imageIcon=AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS,enabledIcon);
		// When an icon is not found, the button keeps its current icon instead of losing it.
		if (imageIcon!=null) {
			button.setIcon(imageIcon);
		}
		imageIcon=AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS,disabledIcon);
		if (imageIcon!=null) {
			button.setDisabledIcon(imageIcon);
		}
		button.setToolTipText(toolTip);
		button.setMargin(new Insets(0,0,0,0));
		button.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		button.setBackground(AbstractGui.BACKGROUND_GRAY);
		// These two calls place the text centred under the icon.
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setEnabled(enabled);
	}

	public abstract void checkToolBarChanges();

	public static class ToolBarButton extends JButton {

		public ToolBarButton(String name,String enabledIcon,String disabledIcon,String toolTip,boolean enabled) {
			setup(name,enabledIcon,disabledIcon,toolTip,enabled);
		}

		/**
		 * This constructor leaves the button unstyled until setup is called.
		 */
		public ToolBarButton() {
		}

		public void setup(String name,String enabledIcon,String disabledIcon,String toolTip,boolean enabled) {
			setupButton(this,name,enabledIcon,disabledIcon,toolTip,enabled);
		}
	}

	public static class ToggleButton extends JToggleButton {

		/**
		 * Only this constructor sets a selected icon. A toggle styled through setup gets no
		 * selected icon from this class.
		 */
		public ToggleButton(String name,String enabledIcon,String disabledIcon,String selectedIcon,String toolTip,boolean enabled) {
			setupButton(this,name,enabledIcon,disabledIcon,toolTip,enabled);
			ImageIcon imageIcon;
			imageIcon=AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS,selectedIcon);
			if (imageIcon!=null) {
				setSelectedIcon(imageIcon);
			}
		}

		public ToggleButton() {
		}

		public void setup(String name,String enabledIcon,String disabledIcon,String toolTip,boolean enabled) {
			setupButton(this,name,enabledIcon,disabledIcon,toolTip,enabled);
		}

	}
}
