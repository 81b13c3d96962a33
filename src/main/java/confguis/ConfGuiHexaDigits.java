/*
 * Edits how many digits a ModuleHexaDigits shows, through one combo box added to the module group
 * built by ConfGuiModule. Each override first handles this combo box and then defers to the
 * superclass, so the inherited fields keep working: updateGui copies module to screen,
 * updateElementData writes the selection back, and checkChanges and areThereChanges compare the
 * two.
 */
package confguis;

import javax.swing.JComboBox;

import modules.ModuleHexaDigits;

/**
 * The configuration-GUI for the {@link modules.ModuleHexaDigits ModuleHexaDigits}.<br>
 * A {@code JComboBox} to set the number of hexa-digits.
 * @see ConfGuiModule
 */
public class ConfGuiHexaDigits extends ConfGuiModule {
	
	private JComboBox<Integer> numberOfHexaDigitsComboBox;
	
	
	public ConfGuiHexaDigits( ModuleHexaDigits module ) { super( module ); }
	
	@Override
	public ModuleHexaDigits getBaseModule() { return ( (ModuleHexaDigits) super.getBaseModule() ); }
	
	@Override
	protected void initComponents() {
		super.initComponents();
		ModuleHexaDigits module= getBaseModule();
		// The choices start at 1 and use as upper bound the integer quotient of element bits over
		// bits per digit; for 32 bits at 4 bits per digit that bound is 8.
		numberOfHexaDigitsComboBox= getNewCenteredComboBox( getIntegerArray( 1, module.getMaxElementNBits()/module.getNBitsPerDigit() ) );
		numberOfHexaDigitsComboBox.addActionListener( event -> checkChanges() );
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel( "Number of "+module.getNHexaDigitsName() );
		getModuleGroup().addComponent( numberOfHexaDigitsComboBox );
	}
	
	@Override
	public void updateGui() {
		this.numberOfHexaDigitsComboBox.setSelectedItem( getBaseModule().getNHexaDigits() );
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		getBaseModule().changeNHexaDigits( (Integer) this.numberOfHexaDigitsComboBox.getSelectedItem() );
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		checkChangedComponentColors( numberOfHexaDigitsComboBox, ( (Integer) numberOfHexaDigitsComboBox.getSelectedItem() ) != getBaseModule().getNHexaDigits() );
		super.checkChanges();
	}
	
	@Override
	protected boolean areThereChanges() {
		if ( getBaseModule().getNHexaDigits() != ( (Integer) numberOfHexaDigitsComboBox.getSelectedItem() ) || super.areThereChanges() ) return true;
		return false;
	}
	
}
