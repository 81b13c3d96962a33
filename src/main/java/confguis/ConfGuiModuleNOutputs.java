/*
 * Extends the module dialog with a combo box for the module's number of outputs, offering
 * getMinNOutputs to getMaxNOutputs (1 to 32 unless overridden). The box is added to the module
 * group after the base widgets and set from the module before the base refresh. It is compared
 * with the module in checkChanges and areThereChanges, and written with changeNOutputs before the
 * base class applies its own data.
 */
package confguis;

import core.Module;
import core.ModuleNOutputs;

import javax.swing.JComboBox;

public abstract class ConfGuiModuleNOutputs extends ConfGuiModule{
	
	private static final int MIN_NUMBER_OUTPUTS = 1;
	private static final int MAX_NUMBER_OUTPUTS = 32;
	
	protected JComboBox<Integer> numberOfOutputsComboBox;

	public ConfGuiModuleNOutputs(Module baseModule){
		super(baseModule);
	}

	@Override
	public ModuleNOutputs getBaseModule(){
		return (ModuleNOutputs)super.getBaseModule();
	}
	@Override
	protected void initComponents() {
		super.initComponents();
		/* NUMBER OF OUTPUTS */
		numberOfOutputsComboBox = getNewCenteredComboBox(getIntegerNOutputs());
		numberOfOutputsComboBox.addActionListener((event) -> {
			checkChanges();
		});
		
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Number of " + getOutputNameQualifier() + " outputs");
		getModuleGroup().addComponent(numberOfOutputsComboBox);		
	}	
	public Integer[] getIntegerNOutputs() {
		return getIntegerArray(getMinNOutputs(), getMaxNOutputs());
	}
	public abstract String getOutputNameQualifier();
	public int getMinNOutputs(){ return MIN_NUMBER_OUTPUTS; }
	public int getMaxNOutputs(){ return MAX_NUMBER_OUTPUTS; }
	// Sets various components to values of baseModule
	@Override
	public void updateGui() {
		numberOfOutputsComboBox.setSelectedItem(getBaseModule().getNOutputs());
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		// The output count is set on every apply, even when unchanged, before the base class
		// writes name, delay, bits and pins.
		getBaseModule().changeNOutputs((Integer)numberOfOutputsComboBox.getSelectedItem());
		return super.updateElementData();			
	}
	@Override
	public void checkChanges() {
		checkChangedComponentColors(numberOfOutputsComboBox, (Integer)numberOfOutputsComboBox.getSelectedItem() != getBaseModule().getNOutputs());
		super.checkChanges();
	}	
	@Override
	protected boolean areThereChanges() {
		boolean changedNOutputs = getBaseModule().getNOutputs() != (Integer)numberOfOutputsComboBox.getSelectedItem();
		if (changedNOutputs || super.areThereChanges())
			return true;
		else
			return false;
	}
	
}
