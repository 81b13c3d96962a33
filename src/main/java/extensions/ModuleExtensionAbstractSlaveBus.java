package extensions;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;
import core.ModuleExtension;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.InOutPin;
import pins.InPin;
import pins.Pin;

/**
 * Adds part of slave bus interface to a module extension class.
 */
@SuppressWarnings("serial")
public abstract class ModuleExtensionAbstractSlaveBus extends ModuleExtension
{
    /**
     * Slave bus support class.
     *
     */
    protected abstract class SlaveBusState
    {
        public abstract void processState()
                throws SSignalConflictException;
    }


    /* Constants: */
    private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin"; //json field name
    private static final String FIELD_DATA_BUS_PIN = "dataBusPin"; //json field name
    private static final String FIELD_CS_PIN = "csPin"; //json field name
    private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin"; //json field name

    private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS"; //name of address bus fixed pin
    protected static final String DATA_BUS_PIN_NAME = "DATA"; //name of data bus fixed pin
    private static final String CHIP_SELECT_PIN_NAME = "CS"; //name of chip select pin
    private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA"; //name of sub-word addressing pin


    /* Pin Declarations: */
    protected InPin addressBusPin; //address bus input pin
    protected InOutPin dataBusPin; //data bus input/output pin
    protected EnPin csPin; //chip select pin
    protected InPin swaPin; //sub-word addressing pin

    protected ModuleExtensionAddressableWords addressableWords; //address storage class for reading/writing addressable words
    protected SlaveBusState busState; //Current state of the slave bus logic


    /**
     * Constructs a new ModuleExtension class.
     *
     * @param container The module object to which the extension is added.
     * @param addrWords
     *            Class which holds access to the addressable space.
     * @param side Side of the module on which the data bus pin is placed.
     */
    public ModuleExtensionAbstractSlaveBus(Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side)
    {
        super(container, addrWords.getElementNBits());

        this.addressableWords = addrWords;

        dataBusPin = new InOutPin(container, DATA_BUS_PIN_NAME, addrWords.getElementNBits(), side);
        csPin = new EnPin(container, CHIP_SELECT_PIN_NAME, 1, Pin.Shape.CIRCLE);

        int nParts = addrWords.getNWordParts();
        if (nParts > 1) swaPin = new InPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
        else swaPin = null;

        int addrBusNBits = addressableWords.getAddressNBits();
        if (addrBusNBits > 0) addressBusPin = new InPin(container, ADDRESS_BUS_PIN_NAME, addrBusNBits);
        else addressBusPin = null;
    }

    /**
     * Constructs new module extension class from JSON data.
     *
     * @param container The module object to which the extension is added.
     * @param addrWords
     *            Class which holds access to the addressable space.
     * @param side Side of the module on which the data bus pin is placed.
     * @param jsonObjectValue The JSON object value from which data is to be loaded.
     * @throws SJsonParserException
     */
    public ModuleExtensionAbstractSlaveBus(Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side,
            JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        super(container, jsonObjectValue);

        this.addressableWords = addrWords;

        dataBusPin = new InOutPin(container,jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
        dataBusPin.setSide(side);
        dataBusPin.setElementNBits(addrWords.getElementNBits());
        csPin = new EnPin(container,jsonObjectValue.getObjectFieldValue(FIELD_CS_PIN));

        if (addrWords.getNWordParts() > 1) swaPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
        else swaPin = null;

        if (addrWords.getAddressNBits() > 0)
        {
            addressBusPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
            addressBusPin.setElementNBits(addrWords.getAddressNBits());
        }
        else addressBusPin = null;
    }

    /**
     * Writes module extension's persistent properties to the JSON stream,
     * in order to save the configuration file.
     * @param jGen JSON generator used to write the configuration file.
     * @throws java.io.IOException
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
        dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
        csPin.save(jGen, FIELD_CS_PIN);
        if (addressableWords.getNWordParts() > 1) swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
        if (addressableWords.getAddressNBits() > 0) addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
    }

    /**
     * Called when simulation status is reset to READY.
     * It should reset all blocks to their initial state.
     */
    @Override
    public void resetSim()
    {
        super.resetSim();
        initSlaveBusState();
    }

    /**
     * Prepares the block for simulation start.
     * If startWhenReady is also set to true, simulation can be resumed
     * immediately after the preparation is finished if there are no
     * other blocks which take preparation more time.
     * This method is executed only if simulation status is READY.
     * @param startWhenPrepared If true, simulation is restarted after preparation.
     */
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared)
    {
        super.prepareAndStartElement(startWhenPrepared);
        if(startWhenPrepared) dataBusPin.setModeInput(0);
    }

    /**
     * Initializes the module element extension's transient data.
     */
    @Override
    protected void initTransientData()
    {
        super.initTransientData();
        initSlaveBusState();
    }

    /**
     * Initializes the state of bus logic.
     */
    abstract protected void initSlaveBusState();

    /**
     * Changes number of bits for a supported element.
     * @param nBits New number of bits of supported element.
     */
    @Override
    public void changeElementNBits(int nBits)
    {
        super.changeElementNBits(nBits);
        dataBusPin.changeElementNBits(nBits);
    }

    /**
     * Changes the width of the address bus.
     *
     * @param nBits New number of address bus input pins.
     */
    public void changeAddressBusNBits(int nBits)
    {
        if (nBits <= 0)
        {
            //Need to delete address bus and sub-word addressing pins if present:
            if (addressBusPin != null)
            {
                addressBusPin.delete();
                addressBusPin = null;
            }

            if (swaPin != null)
            {
                swaPin.delete();
                swaPin = null;
            }
        }
        else
        {
            //If present, only update the number of address bus input pins:
            if (addressBusPin != null) addressBusPin.changeElementNBits(nBits);
            else
            {
                addressBusPin = new InPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
                getContainerModule().getGraphModule().refreshGraphPins();
            }
        }
    }

    /**
     * Changes number of parts of the supported memory element.
     *
     * @param nParts New number of parts of memory element.
     */
    public void changeNWordParts(int nParts)
    {
        //If present, update the sub-word addressing pin value:
        if (swaPin != null)
        {
            if (nParts <= 1)
            {
                //Need to delete sub-word addressing pin if present:
                swaPin.delete();
                swaPin = null;
            }
            else swaPin.changeElementNBits(Globals.log2floor(nParts));
        }
        else if (nParts > 1)
        {
            swaPin = new InPin(getContainerModule(), SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
            getContainerModule().getGraphModule().refreshGraphPins();
        }
    }

    /**
     * Returns true if the pin value equals to a predefined pinValue.
     * If pinValue is -1, the function always returns true.
     * This function can be used as enabling condition.
     * @param pin Input pin whose value should be compared.
     * @param pinValue Pin value predefined, or -1 for "any value".
     * @return true if the pin value equals to a predefined pinValue,
     * or pinValue is -1.
     * @throws SSignalConflictException
     */
    public boolean isPin(Pin pin, int pinValue) throws SSignalConflictException
    {
        if (pinValue == -1) return true;
        else return (pin.getSignalValue() == pinValue);
    }

    /**
     * Sends the current addressable item value at its current address.
     * @param ma Addressable words from which the value is read.
     * @throws SSignalConflictException
     */
    public void sendValueToSlaveBus(ModuleExtensionAddressableWords ma) throws SSignalConflictException
    {
        dataBusPin.setModeOutput();

        int address = (addressBusPin == null) ? 0 : addressBusPin.getSignalValue();
        int nParts = (swaPin == null) ? 1 : 1 << swaPin.getSignalValue();

        int value = ma.getValue(address, nParts, false);

        dataBusPin.setDelayedSignalValue(value, getContainerModule().getModuleDelay());
    }

    /**
     * Receives the current addressable item value at its current address.
     * @param ma Addressable words into which the value is written.
     * @throws SSignalConflictException
     */
    public void receiveValueFromSlaveBus(ModuleExtensionAddressableWords ma) throws SSignalConflictException
    {
        int value = dataBusPin.getSignalValue();
        int address = (addressBusPin == null) ? 0 : addressBusPin.getSignalValue();
        int nParts = (swaPin == null) ? 1 : 1 << swaPin.getSignalValue();

        ma.setValue(address, nParts, value, false);

        dataBusPin.setModeInput(0);
    }

    /**
     * Handles slave bus logic, such as sending register value(s), or setting register value(s).
     * @throws SSignalConflictException 
     */
    public void updateBus() throws SSignalConflictException
    {
        busState.processState();
    }
}
