/*
 * Extends the module dialog with a combo box for the module's number of inputs, offering
 * getMinNInputs to getMaxNInputs (1 to 32 unless overridden). The box is added to the module group
 * after the base widgets and set from the module before the base refresh. It is compared with the
 * module in checkChanges and areThereChanges, and written with changeNInputs before the base class
 * applies its own data.
 */
package confguis;

import core.Module;
import core.ModuleNInputs;

import javax.swing.JComboBox;

public abstract class ConfGuiModuleNInputs extends ConfGuiModule{

	private static final int MIN_NUMBER_INPUTS = 1;
	private static final int MAX_NUMBER_INPUTS = 32;

	protected JComboBox<Integer> numberOfInputsComboBox;
	
	public ConfGuiModuleNInputs(Module baseModule){
		super(baseModule);
	}
	
	@Override
	public ModuleNInputs getBaseModule(){
		return (ModuleNInputs)super.getBaseModule();
	}
	@Override
	protected void initComponents() {
		super.initComponents();
		/* NUMBER OF INPUTS */
		numberOfInputsComboBox = getNewCenteredComboBox(getIntegerNInputs());
		numberOfInputsComboBox.addActionListener((event) -> {
			checkChanges();
		});
		
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Number of " + getInputNameQualifier() + " inputs");
		getModuleGroup().addComponent(numberOfInputsComboBox);
	}	
	public Integer[] getIntegerNInputs() {
		return getIntegerArray(getMinNInputs(), getMaxNInputs());
	}
	public abstract String getInputNameQualifier();
	public int getMinNInputs(){ return MIN_NUMBER_INPUTS; }
	public int getMaxNInputs(){ return MAX_NUMBER_INPUTS; }
	// Sets various components to values of baseModule
	@Override
	public void updateGui() {
		numberOfInputsComboBox.setSelectedItem(getBaseModule().getNInputs());
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		// The input count is set on every apply, even when unchanged, before the base class writes
		// name, delay, bits and pins.
		getBaseModule().changeNInputs((Integer)numberOfInputsComboBox.getSelectedItem());
		return super.updateElementData();			
	}

	@Override
	public void checkChanges() {
		checkChangedComponentColors(numberOfInputsComboBox, (Integer)numberOfInputsComboBox.getSelectedItem() != getBaseModule().getNInputs());
		super.checkChanges();
	}	
	@Override
	protected boolean areThereChanges() {
		boolean changedNInputs = getBaseModule().getNInputs() != (Integer)numberOfInputsComboBox.getSelectedItem();
		if (changedNInputs || super.areThereChanges())
			return true;
		else
			return false;
	}
	
}
