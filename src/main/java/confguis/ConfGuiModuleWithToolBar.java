package confguis;

import core.Module;
import core.ModuleWithToolBar;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The configuration panel of a default module that has a tool bar.
 *
 */
public class ConfGuiModuleWithToolBar extends ConfGuiModule
{
	protected JCheckBox autoStartCheckBox, simulationMasterCheckBox;

	private JTextField periodTextField;
	private JLabel periodLabel, periodUnitsLabel;

	/**
	 * Constructs the ConfGuiModuleWithToolBar instance associated to the given module.
	 * 
	 * @param module the module of the simulation.
	 */
	public ConfGuiModuleWithToolBar(Module module)
	{
		super(module);
	}

	@Override
	public ModuleWithToolBar getBaseModule()
	{
		return (ModuleWithToolBar)super.getBaseModule();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		autoStartCheckBox = new JCheckBox();
		autoStartCheckBox.addActionListener(event -> checkChanges());

		getModuleGroup().gotoNextLine();

		getModuleGroup().addLabel("Auto start");
		getModuleGroup().addComponent(autoStartCheckBox);

		simulationMasterCheckBox = new JCheckBox();
		simulationMasterCheckBox.addActionListener(event -> checkChanges());

		getModuleGroup().addHorizontalSeparator();

		getModuleGroup().addLabel("Simulation master");
		getModuleGroup().addComponent(simulationMasterCheckBox);

		// The minimum is read once here, so the label does not follow later changes of the
		// module's minimum.
		periodLabel = new JLabel("Clock period (>= "+getBaseModule().getMinimumPeriod()+")");
		periodTextField = createCheckedDecimalField(6,4);
		periodUnitsLabel = new JLabel("("+getBaseModule().getPeriodUnits()+")");

		getModuleGroup().gotoNextLine();
		getModuleGroup().addComponent(periodLabel);
		getModuleGroup().addComponent(periodTextField);
		getModuleGroup().addComponent(periodUnitsLabel);
	}

	/* *********************************************************************************************
	 * METHODS USED TO UPDATE THE COMPONENTS IN THE PANEL
	 **********************************************************************************************/

	/**
	 * Enables or disables the components related to the period.
	 * 
	 * @param periodEnabled true to enable those components, or false to disable them.
	 */
	public void setPeriodEnabled(boolean periodEnabled)
	{
		periodLabel.setEnabled(periodEnabled);
		periodTextField.setEnabled(periodEnabled);
		periodUnitsLabel.setEnabled(periodEnabled);
	}

	@Override
	public void updateGui()
	{
	    ModuleWithToolBar module = getBaseModule();

		autoStartCheckBox.setSelected(module.isAutoStart());
		simulationMasterCheckBox.setSelected(module.isSimulationMaster());

		periodTextField.setText(String.valueOf(module.getClockPeriod()));

		super.updateGui();
	}

	/* *********************************************************************************************
	 * METHODS USED TO UPDATE THE MODULE WITH THE TEXT OF THE DIFFERENT COMPONENTS IN THE PANEL
	 **********************************************************************************************/

	@Override
	protected boolean updateElementData()
	{
		ModuleWithToolBar module = getBaseModule();

		// An invalid period returns before any module field is written. In that case neither the
		// check boxes nor the superclass data are applied.
		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod()))
			return false;

		// This is reached only after validation, so the parsed value is at least getMinimumPeriod.
		module.setClockPeriod(getIntTextField(periodTextField));
		module.setAutoStart(autoStartCheckBox.isSelected());
		module.setSimulationMaster(simulationMasterCheckBox.isSelected());

		return super.updateElementData();
	}

	/* *********************************************************************************************
	 * METHODS USED TO CHECK THE COMPONENTS IN THE PANEL AND DETERMINE IF THERE HAVE BEEN
	 * CHANGES IN THEM
	 **********************************************************************************************/

	/**
	 * @return true if the value in the "period" {@link #periodTextField} is not valid or has changed its value, or false otherwise.
	 */
	protected boolean hasPeriodChanged()
	{
		// Check if the text is empty or doesn't represent a valid value (e.g. text has a non-digit character)
		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod()))
			return true;

		// Check if the clock period has changed.
		if (getBaseModule().getClockPeriod() != getIntTextField(periodTextField))
			return true;

		return false;
	}

	@Override
	public void checkChanges()
	{
	    // Each control is compared with the module value. XOR of two booleans is true exactly when
	    // they differ.
	    ModuleWithToolBar module = getBaseModule();

		// Period.
		checkComponentColors(periodTextField,hasPeriodChanged(),
		        isValidIntTextField(periodTextField, module.getMinimumPeriod()));

		// Auto-Start
		autoStartCheckBox.setOpaque(autoStartCheckBox.isSelected() ^ module.isAutoStart());
		// Opacity follows the changed flag, so a background is painted only on a changed check
		// box.
		checkChangedComponentColors(autoStartCheckBox, autoStartCheckBox.isSelected() ^ module.isAutoStart());

		// Simulation Master
		simulationMasterCheckBox.setOpaque(simulationMasterCheckBox.isSelected() ^ module.isSimulationMaster());
		checkChangedComponentColors(simulationMasterCheckBox, simulationMasterCheckBox.isSelected() ^ module.isSimulationMaster());

		super.checkChanges();
	}

	/* *********************************************************************************************
	* METHODS USED TO KNOW IF THERE ARE CHANGES TO APPLY AND THOSE CHANGES ARE VALID
	**********************************************************************************************/

	@Override
	protected boolean areThereChanges()
	{
		ModuleWithToolBar module = getBaseModule();

		// XOR marks a change only when the box and the module disagree, for example selected true
		// with module false.
		boolean changedAutoStart       = module.isAutoStart()       ^ autoStartCheckBox.isSelected();
		boolean changedSimulationMaster = module.isSimulationMaster() ^ simulationMasterCheckBox.isSelected();

		// Check if there any changes
		if (!hasPeriodChanged() && !changedAutoStart && !changedSimulationMaster && !super.areThereChanges())
			return false;

		return true;
	}

	@Override
	protected boolean areChangesValid()
	{
		// Check if the text is empty
		if (periodTextField.getText().equals(""))
			return false;

		// Check if the text doesn't represent a valid value (e.g. text has a non-digit character)
		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod()))
			return false;

		// Continue with super's validation
		if (super.areChangesValid() && getIntTextField(periodTextField) >= getBaseModule().getMinimumPeriod())
			return true;

		return false;
	}
}
