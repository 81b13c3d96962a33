package confguis;

import core.AbstractGui;

import javax.swing.ImageIcon;

import modules.ModulePushButtons;

/**
 * The configuration-GUI for the {@link modules.ModulePushButtons ModulePushButtons} (and the toggle buttons).<br>
 * The {@code HIGH} (value 1) and {@code LOW} (value 0) colors of the buttons.
 * @see ConfGuiHighLowColors
 */
public class ConfGuiPushButtons extends ConfGuiHighLowColors {
	
	public ConfGuiPushButtons( ModulePushButtons module ) { super( module ); }
	
	@Override
	public ModulePushButtons getBaseModule() { return ( (ModulePushButtons) super.getBaseModule() ); }
	
	/**
	 * Both the colour names and their icons come from AbstractGui.ButtonColorIcons, so every name
	 * offered has a matching icon.
	 */
	@Override
	public String[] getColorArray() { return AbstractGui.ButtonColorIcons.getColorArray(); }
	
	@Override
	public ImageIcon getImageIcon( String color ) { return AbstractGui.ButtonColorIcons.getImageIcon( color ); }
	
}
