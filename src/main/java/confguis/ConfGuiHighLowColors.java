/*
 * Abstract base for configuration dialogs that pick the colors shown for value 1 and value 0 of a
 * ModuleHighLowColors. Subclasses supply the list of color names and the icon for a color name;
 * this class builds a "Colors" group with a combo box and a preview button per value, each button
 * taken from the module's getNewButton. The protected colorGroup lets subclasses add further rows
 * once initComponents here has run. Each selection change runs checkChanges, which marks changed
 * combo boxes and refreshes the preview icons.
 */
package confguis;

import core.DynamicGroupLayoutPanel;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleHighLowColors;

/**
 * The configuration-GUI for the 1-bit {@link modules.ModuleHighLowColors ModuleHighLowColors}.<br>
 * Two {@code JComboBox}es to select the {@code HIGH} (value 1) and {@code LOW} (value 0) colors.
 * Two {@code JButtons} to show the results on real time.
 * @see ConfGuiModule
 */
public abstract class ConfGuiHighLowColors extends ConfGuiModule {
	
	/**
	 * Protected so subclasses can add rows; null until initComponents has created it.
	 */
	protected DynamicGroupLayoutPanel colorGroup;
	private JComboBox<String> highColorComboBox;
	private AbstractButton highColorButton;
	private JComboBox<String> lowColorComboBox;
	private AbstractButton lowColorButton;
	
	
	public ConfGuiHighLowColors( ModuleHighLowColors module ) { super( module ); }
	
	@Override
	public ModuleHighLowColors getBaseModule() { return ( (ModuleHighLowColors) super.getBaseModule() ); }
	
	/**
	 * Names offered in both combo boxes; they must match the names the module stores, since
	 * changes are detected with equals.
	 */
	public abstract String[] getColorArray();
	
	/**
	 * Maps a selected color name to the icon placed on a preview button.
	 */
	public abstract ImageIcon getImageIcon( String color );
	
	@Override
	protected void initComponents() {
		super.initComponents();
		colorGroup= new DynamicGroupLayoutPanel( false, true, "Colors" );
		// HIGH Color
		highColorComboBox= getNewCenteredComboBox( getColorArray() );
		highColorComboBox.addActionListener( event -> checkChanges() );
		highColorButton= getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel( "Value 1" );
		colorGroup.addComponent( highColorComboBox );
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent( highColorButton );
		// LOW Color
		lowColorComboBox= getNewCenteredComboBox( getColorArray() );
		lowColorComboBox.addActionListener( event -> checkChanges() );
		lowColorButton= getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel( "Value 0" );
		colorGroup.addComponent( lowColorComboBox );
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent( lowColorButton );
		// add to main panel
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent( colorGroup );
	}
	
	@Override
	public void updateGui() {
		ModuleHighLowColors module= getBaseModule();
		this.highColorComboBox.setSelectedItem( module.getHighColor() );
		this.lowColorComboBox.setSelectedItem( module.getLowColor() );
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		ModuleHighLowColors module= getBaseModule();
		// Both colors go to the module before the superclass applies its own fields and supplies
		// the result.
		module.setHighColor( (String) this.highColorComboBox.getSelectedItem() );
		module.setLowColor( (String) this.lowColorComboBox.getSelectedItem() );
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		ModuleHighLowColors module= getBaseModule();
		checkChangedComponentColors( this.highColorComboBox, !module.getHighColor().equals( (String) this.highColorComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.lowColorComboBox, !module.getLowColor().equals( (String) this.lowColorComboBox.getSelectedItem() ) );
		// The previews use the selection, not the module, so they show colors not yet applied.
		highColorButton.setIcon( getImageIcon( (String) this.highColorComboBox.getSelectedItem() ) );
		lowColorButton.setIcon( getImageIcon( (String) this.lowColorComboBox.getSelectedItem() ) );
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		ModuleHighLowColors module= getBaseModule();
		// Stops at the first differing color; the superclass is only consulted when both colors
		// match.
		if ( !module.getHighColor().equals( (String) this.highColorComboBox.getSelectedItem() ) ) return true;
		if ( !module.getLowColor().equals( (String) this.lowColorComboBox.getSelectedItem() ) ) return true;
		if ( super.areThereChanges() ) return true;
		return false;
	}
	
}
