/*
 * Adds a third, "Value Z", row to the high/low color dialog for ModuleLeds, using dot color icons
 * for all three colors. The row is added to the inherited colorGroup, so it must be built after
 * super.initComponents has created that group. Each override handles the Z color first and then
 * defers to ConfGuiHighLowColors for the value 1 and value 0 colors.
 */
package confguis;

import core.AbstractGui;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleLeds;

/**
 * The configuration-GUI for the 1-bit {@link modules.ModuleLeds ModuleLeds}.<br>
 * Three {@code JComboBox}es to select the {@code HIGH} (value 1), {@code LOW} (value 0) and {@code High-Z} colors.
 * Three {@code JButtons} to show the results on real time.
 * @see ConfGuiHighLowColors
 */
public class ConfGuiLeds extends ConfGuiHighLowColors {
	
	private JComboBox<String> zColorComboBox;
	private AbstractButton zLed;
	
	
	public ConfGuiLeds( ModuleLeds module ) { super( module ); }
	
	@Override
	public ModuleLeds getBaseModule() { return ( (ModuleLeds) super.getBaseModule() ); }
	
	@Override
	public String[] getColorArray() { return AbstractGui.DotColorIcons.getColorArray(); }
	
	@Override
	public ImageIcon getImageIcon( String color ) { return AbstractGui.DotColorIcons.getImageIcon( color ); }
	
	@Override
	protected void initComponents() {
		super.initComponents();
		// Z color
		zColorComboBox= getNewCenteredComboBox( AbstractGui.DotColorIcons.getColorArray() );
		zColorComboBox.addActionListener( event -> checkChanges() );
		zLed= getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel( "Value Z" );
		colorGroup.addComponent( zColorComboBox );
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent( zLed );
	}
	
	@Override
	public void updateGui() {
		this.zColorComboBox.setSelectedItem( getBaseModule().getZColor() );
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		getBaseModule().setZColor( (String) this.zColorComboBox.getSelectedItem() );
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		checkChangedComponentColors( this.zColorComboBox, !getBaseModule().getZColor().equals( (String) this.zColorComboBox.getSelectedItem() ) );
		// The Z preview icon follows the selection, like the other two previews.
		zLed.setIcon( AbstractGui.DotColorIcons.getImageIcon( (String) this.zColorComboBox.getSelectedItem() ) );
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		// A differing Z color returns true without asking the superclass.
		if ( !getBaseModule().getZColor().equals( (String) this.zColorComboBox.getSelectedItem() ) || super.areThereChanges() ) return true;
		return false;
	}
	
}
