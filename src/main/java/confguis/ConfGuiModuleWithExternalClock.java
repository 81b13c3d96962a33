package confguis;

import core.Module;
import core.ModuleWithExternalClock;

import javax.swing.JComboBox;

/**
 * The configuration panel of a default module that can have an external clock.
 *
 */
public class ConfGuiModuleWithExternalClock extends ConfGuiModuleWithToolBar
{
	/**
	 * Only these two strings appear in the combo. Only "External" maps to a true clockExternal
	 * flag.
	 */
	private static final String CLOCK_INTERNAL = "Internal";
	private static final String CLOCK_EXTERNAL = "External";

	private JComboBox<String> intExtComboBox;

	/**
	 * Constructs the ConfGuiModuleWithExternalClock instance associated to the given module.
	 * 
	 * @param module the module of the simulation.
	 */
	public ConfGuiModuleWithExternalClock(Module module)
	{
		super(module);
	}

	@Override
	public ModuleWithExternalClock getBaseModule()
	{
		return (ModuleWithExternalClock)super.getBaseModule();
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		intExtComboBox = getNewCenteredComboBox(new String[]{CLOCK_INTERNAL,CLOCK_EXTERNAL});
		intExtComboBox.addActionListener(event ->
		{
			// The period controls are enabled only for the internal clock source.
			setPeriodEnabled(intExtComboBox.getSelectedItem().equals(CLOCK_INTERNAL));
			checkChanges();
		});

		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Clock source");
		getModuleGroup().addComponent(intExtComboBox);
	}

	/**
	 * @return "Internal" or "External" depending on the value of "clockExternal" property of the inherent {@link ModuleWithExternalClock} instance.
	 */
	public String getClockSource()
	{
		return (getBaseModule().isClockExternal() ? CLOCK_EXTERNAL : CLOCK_INTERNAL);
	}

	@Override
	public void updateGui()
	{
		// Runs before super.updateGui, which then refills the period and check boxes.
		intExtComboBox.setSelectedItem(getClockSource());

		super.updateGui();
	}

	@Override
	protected boolean updateElementData()
	{
		// Any selection other than "External" stores an internal clock.
		getBaseModule().setClockExternal(intExtComboBox.getSelectedItem().equals(CLOCK_EXTERNAL));

		return super.updateElementData();
	}

	@Override
	public void checkChanges()
	{
		checkChangedComponentColors(intExtComboBox,!getClockSource().equals(intExtComboBox.getSelectedItem()));
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges()
	{
		// Reports no change only when the combo matches the module's source and the superclass
		// reports none.
		if (intExtComboBox.getSelectedItem().equals(getClockSource()) && !super.areThereChanges())
			return false;

		return true;
	}
}
