/*
 * Extends the hexa-digit configuration with a "Display colors" group where the ON-segment color
 * and the high-Z color are picked and previewed on two HexaDisplay instances. The group is built
 * after the inherited components and added as a new line of the main panel. Each combo box change
 * runs checkChanges, which marks changed combo boxes and redraws both previews from the current
 * selections before deferring to the digit-count checks.
 */
package confguis;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import javax.swing.JComboBox;

import modules.ModuleHexaDisplays;

import simguis.HexaDisplay;

/**
 * The configuration-GUI for the {@link modules.ModuleHexaDisplays ModuleHexaDisplays}.<br>
 * Two {@code JComboBox}es to select the ON-segments color and the high-Z color.
 * Two {@code HexaDisplay}s to show the results on real time.
 * @see ConfGuiHexaDigits
 */
public class ConfGuiHexaDisplays extends ConfGuiHexaDigits {
	
	/**
	 * Holds both color rows; it is created in initComponents, so this and the fields below stay
	 * null until that has run.
	 */
	private DynamicGroupLayoutPanel displayColorGroup;
	private JComboBox<String> onColorComboBox;
	private HexaDisplay onDisplay;
	private JComboBox<String> zColorComboBox;
	private HexaDisplay zDisplay;
	
	
	public ConfGuiHexaDisplays( ModuleHexaDisplays module ) { super( module ); }
	
	@Override
	public ModuleHexaDisplays getBaseModule() { return ( (ModuleHexaDisplays) super.getBaseModule() ); }
	
	@Override
	protected void initComponents() {
		super.initComponents();
		// Comes after super.initComponents so that the inherited rows are added to the main panel
		// first.
		displayColorGroup= new DynamicGroupLayoutPanel( false, true, "Display colors" );
		// ON Color
		onColorComboBox= getNewCenteredComboBox( AbstractGui.BarColorIcons.getColorArray() );
		onColorComboBox.addActionListener( event -> checkChanges() );
		onDisplay= new HexaDisplay();
		displayColorGroup.gotoNextLine();
		displayColorGroup.addLabel( "Segments ON" );
		displayColorGroup.addComponent( onColorComboBox );
		displayColorGroup.addHorizontalSeparator();
		displayColorGroup.addComponent( onDisplay );
		// High-Z Color
		zColorComboBox= getNewCenteredComboBox( AbstractGui.BarColorIcons.getColorArray() );
		zColorComboBox.addActionListener( event -> checkChanges() );
		zDisplay= new HexaDisplay();
		displayColorGroup.gotoNextLine();
		displayColorGroup.addLabel( "Input at high-Z" );
		displayColorGroup.addComponent( zColorComboBox );
		displayColorGroup.addHorizontalSeparator();
		displayColorGroup.addComponent( zDisplay );
		// add to main panel
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent( displayColorGroup );
	}
	
	/**
	 * Loads the module's colors into the combo boxes first, then lets the superclass load the
	 * digit count.
	 */
	@Override
	public void updateGui() {
		ModuleHexaDisplays module= getBaseModule();
		this.onColorComboBox.setSelectedItem( module.getOnColor() );
		this.zColorComboBox.setSelectedItem( module.getZColor() );
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		ModuleHexaDisplays module= getBaseModule();
		// Writes both colors to the module before the superclass applies the digit count and
		// supplies the result.
		module.setOnColor( (String) this.onColorComboBox.getSelectedItem() );
		module.setZColor( (String) this.zColorComboBox.getSelectedItem() );
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		ModuleHexaDisplays module= getBaseModule();
		checkChangedComponentColors( this.onColorComboBox, !module.getOnColor().equals( (String) this.onColorComboBox.getSelectedItem() ) );
		checkChangedComponentColors( this.zColorComboBox, !module.getZColor().equals( (String) this.zColorComboBox.getSelectedItem() ) );
		// The previews follow the combo box selection, not the module, so the user sees a color
		// before applying it.
		onDisplay.reset( (String) onColorComboBox.getSelectedItem(), (String) onColorComboBox.getSelectedItem() );
		zDisplay.reset( (String) zColorComboBox.getSelectedItem(), (String) zColorComboBox.getSelectedItem() );
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		ModuleHexaDisplays module= getBaseModule();
		// Any differing color returns true at once, without asking the superclass.
		if ( !module.getOnColor().equals( (String) this.onColorComboBox.getSelectedItem() ) ) return true;
		if ( !module.getZColor().equals( (String) this.zColorComboBox.getSelectedItem() ) ) return true;
		if ( super.areThereChanges() ) return true;
		return false;
	}
	
}
