/*
 * Adds a cache size selector to the PEPE16 processor panel, following the same load, store, colour
 * and change-detection steps as its superclasses. The combo box values come from
 * getIntegerPowerOf2ArrayWithZero, and every selection triggers checkChanges. areChangesValid is
 * not overridden, so the cache size adds no rule of its own.
 */
package confguis;

import core.AbstractGui;

import javax.swing.JComboBox;

import modules.ModulePEPE16;

public class ConfGuiPEPE16 extends ConfGuiModuleProcessor
{
    /**
     * Passed as the limit to getIntegerPowerOf2ArrayWithZero when building the list of sizes
     * offered.
     */
    protected static final int MAX_INDEX_BITS_CACHE = 12;
    protected JComboBox<Integer> cacheSizeComboBox;

    public ConfGuiPEPE16(ModulePEPE16 processor)
    {
        super(processor);
    }

    @Override
    public ModulePEPE16 getBaseModule() {
        return (ModulePEPE16)super.getBaseModule();
    }

    @Override
    protected void initComponents() {

        super.initComponents();

        cacheSizeComboBox = getNewCenteredComboBox(AbstractGui.getIntegerPowerOf2ArrayWithZero(MAX_INDEX_BITS_CACHE));
        cacheSizeComboBox.addActionListener(event -> checkChanges());

        getModuleGroup().gotoNextLine();
        getModuleGroup().addLabel("Cache Size");
        getModuleGroup().addComponent(cacheSizeComboBox);
        getModuleGroup().addLabel("words");
    }

    @Override
    public void updateGui() {

        ModulePEPE16 module = getBaseModule();
        cacheSizeComboBox.setSelectedItem(module.getCacheSize());
        super.updateGui();
    }

    @Override
    protected boolean updateElementData() {

        ModulePEPE16 module = getBaseModule();
        module.setCacheSize((Integer)cacheSizeComboBox.getSelectedItem());

        return super.updateElementData();
    }

    protected boolean hasCacheSizeChanged() {

        // The selected Integer is compared with the module's stored cache size.
        if (getBaseModule().getCacheSize() != (Integer)cacheSizeComboBox.getSelectedItem())
            return true;
        return false;
    }

    @Override
    public void checkChanges() {
        checkChangedComponentColors(cacheSizeComboBox,hasCacheSizeChanged());
        super.checkChanges();
    }

    @Override
    protected boolean areThereChanges() {

        // The panel has changes when any superclass field changed or the selected cache size
        // differs from the module's.
        if (!super.areThereChanges() && !hasCacheSizeChanged())
            return false;
        return true;
    }
}
