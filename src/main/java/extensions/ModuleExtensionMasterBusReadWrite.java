/*
 * Models the master side of a processor's memory bus: it creates the data, address,
 * sub-word-addressing (SWA), RD, WR and optional WAIT and DMA handshake pins, saves and restores
 * them as JSON, and edits their settings in a configuration panel. A processor starts an access
 * with one of the start methods, which drive address, SWA, RD and WR after their delays. After
 * that, each clock edge passed to clockHasChanged is handed to the current MasterBusState object,
 * which moves the bus through its phases. The access fields written by the start methods are
 * shared with the state classes, which read the data bus into accessValue or drive it from there.
 * The GUI part expects initExtensionComponents before updateGui, checkChanges or
 * updateExtensionData, because those methods use the text fields it creates.
 */
package extensions;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.ModuleExtension;
import core.ModuleProcessor;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;
import exceptions.UnalignedDataAccessException;
import exceptions.UnalignedFetchException;

import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;
import pins.TristateOutPin;

public class ModuleExtensionMasterBusReadWrite extends ModuleExtension {

    private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
    private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
    private static final String FIELD_SUB_WORD_ADDRESSING_PIN = "swaPin";
    private static final String FIELD_RD_PIN = "rdPin";
    private static final String FIELD_WR_PIN = "wrPin";
    private static final String FIELD_WAIT_PIN = "waitPin";
    private static final String FIELD_BUS_GRANT_PIN = "busGrantPin";
    private static final String FIELD_BUS_REQ_PIN = "busReqPin";
    private static final String FIELD_ENDIANNESS = "endianness";
    /**
     * Keys for the four pin-to-clock delays stored in the JSON object; FIELD_DELAY_TWD is only
     * read, as a fallback for Td, and is never written by savePersistentData.
     */
    private static final String FIELD_DELAY_TA = "delay_Ta";
    private static final String FIELD_DELAY_TD = "delay_Td";
    private static final String FIELD_DELAY_TWD = "delay_Twd";        // Old version
    private static final String FIELD_DELAY_TW = "delay_Tw";
    private static final String FIELD_DELAY_TR = "delay_Tr";
    
    private static final String ADDRESS_BUS_PIN_NAME = "ADDRESS";
    private static final String DATA_BUS_PIN_NAME = "DATA";
    private static final String SUB_WORD_ADDRESSING_PIN_NAME = "SWA";
    private static final String READ_PIN_NAME = "RD";
    private static final String WRITE_PIN_NAME = "WR";
    private static final String WAIT_PIN_NAME = "WAIT";
    private static final String BUS_GRANT_PIN_NAME = "BUS_GRANT";
    private static final String BUS_REQUEST_PIN_NAME = "BUS_REQ";
    
    /**
     * One instance of each bus state per extension, so busState only ever points at one of these
     * five objects and state changes never allocate.
     */
    protected final MasterBusState READ_WRITE_IDLE = new MasterBusReadWriteIdle();
    protected final MasterBusState READ_WRITE_READING = new MasterBusReadWriteReading();
    protected final MasterBusState READ_WRITE_WRITING_1 = new MasterBusReadWriteWriting_1();
    protected final MasterBusState READ_WRITE_WRITING_2 = new MasterBusReadWriteWriting_2();
    protected final MasterBusState READ_WRITE_DMA = new MasterBusReadWriteDMA();
    
    protected InOutPin dataBusPin;
    protected TristateOutPin addressBusPin;
    protected TristateOutPin swaPin;
    protected TristateOutPin rdPin;
    protected TristateOutPin wrPin;
    protected InPin waitPin;
    protected OutPin busGrantPin;
    protected InPin busReqPin;
    
    /**
     * A value of 0 or less means the bus has no address pin; getNWords uses it as a power of two,
     * e.g. 16 bits and 4 parts give 65536 / 4 = 16384 words.
     */
    protected int addressNBits;
    /**
     * Number of separately addressable parts in one data word; values above 1 add the SWA pin and
     * the endianness setting.
     */
    protected int nWordParts;
    protected String endianness;

    protected int delay_Ta;
    protected int delay_Td;
    protected int delay_Tr;
    protected int delay_Tw;
    
    /**
     * Current phase of the access, switched by the start methods and by the state objects
     * themselves; reset to READ_WRITE_IDLE by initMasterBusState.
     */
    protected MasterBusState busState;
    

    // GUI members
    private JTextField numberOfAddressBitsTextField;
    private JTextField wordWidthTextField;
    
    private JTextField numberOfWordPartsTextField;
    private JTextField partWidthTextField;
    
    private JComboBox<String> endiannessComboBox;
    private JTextField endiannessTextField;
    protected boolean showEndiannessComboBox;
    
    private JTextField taTextField;
    private JTextField tdTextField;
    private JTextField trTextField;
    private JTextField twTextField;
    
    protected ConfGuiModule confGui;
    
    // Simulation members
    protected int accessAddress;
    protected int accessNParts;
    protected int accessValue;

    
    /**
     * Builds a new bus from explicit settings. WAIT and BUS_REQ are pull-down inputs, so they read
     * 0 when nothing drives them, and DMA support adds both BUS_GRANT and BUS_REQ together.
     */
    public ModuleExtensionMasterBusReadWrite(ModuleProcessor container, Pin.Side side, int addrNBits, int nParts, String endian, boolean canChangeEndianness,
            int delay_Ta, int delay_Td, int delay_Tr, int delay_Tw, boolean hasWaitSupport, boolean hasDMASupport) {
        super(container, container.getElementNBits());

        addressNBits = addrNBits;
        nWordParts = nParts;
        endianness = endian;
        showEndiannessComboBox = canChangeEndianness;

        this.delay_Ta = delay_Ta;
        this.delay_Td = delay_Td;
        this.delay_Tr = delay_Tr;
        this.delay_Tw = delay_Tw;
        
        dataBusPin = new InOutPin(container, DATA_BUS_PIN_NAME, container.getElementNBits(), side);
        rdPin = new TristateOutPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
        wrPin = new TristateOutPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
        waitPin = hasWaitSupport ? new PullDownInPin(container, WAIT_PIN_NAME, 1) : null;
        busGrantPin = hasDMASupport ? new OutPin(container, BUS_GRANT_PIN_NAME, 1) : null;
        busReqPin = hasDMASupport ? new PullDownInPin(container, BUS_REQUEST_PIN_NAME, 1) : null;
        
        // No address bits means no address pin, and no SWA pin either, even when nParts is above
        // 1.
        if (addrNBits > 0) {
            addressBusPin = new TristateOutPin(container, ADDRESS_BUS_PIN_NAME, addrNBits);
        } else {
            addressBusPin = null;
        }
        if (nParts > 1 && addrNBits > 0) {
            swaPin = new TristateOutPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
        } else {
            swaPin = null;
        }
    }

    /**
     * Rebuilds the bus from saved JSON; the pin objects come from their stored fields, while
     * widths and side are taken from the arguments, so the current processor settings win over
     * what was saved.
     */
    public ModuleExtensionMasterBusReadWrite(ModuleProcessor container, Pin.Side side, JsonObjectValue jsonObjectValue, int addrNBits, int nParts,
            String endian, boolean canChangeEndianness, boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
        super(container, container.getElementNBits());

        dataBusPin = new InOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
        dataBusPin.setSide(side);
        // The stored data pin width is replaced by the processor's element width so a changed word
        // size still matches the bus.
        dataBusPin.setElementNBits(container.getElementNBits());

        rdPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
        wrPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
        if (hasWaitSupport) {
            // WAIT, BUS_GRANT and BUS_REQ are read with a null default because a saved module may
            // not contain them, for example when support was added later.
            waitPin = new PullDownInPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WAIT_PIN, null));
            if (waitPin == null) {
                waitPin = new PullDownInPin(container, WAIT_PIN_NAME, 1);
            }
        } else {
            waitPin = null;
        }
        
        if (hasDMASupport) {
            busGrantPin = new OutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BUS_GRANT_PIN, null));
            if (busGrantPin == null) {
                busGrantPin = new OutPin(container, BUS_GRANT_PIN_NAME, 1);
            }
            busReqPin = new PullDownInPin(container, jsonObjectValue.getObjectFieldValue(FIELD_BUS_REQ_PIN,  null));
            if (busReqPin == null) {
                busReqPin = new PullDownInPin(container, BUS_REQUEST_PIN_NAME, 1);
            }
        } else {
            busGrantPin = null;
            busReqPin = null;
        }

        addressNBits = addrNBits;
        if (addressNBits > 0) {
            addressBusPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
            if (addressBusPin == null) {
                addressBusPin = new TristateOutPin(container, ADDRESS_BUS_PIN_NAME, addrNBits);
            } else {
                addressBusPin.setElementNBits(addrNBits);
            }
        } else {
            addressBusPin = null;
        }

        nWordParts = nParts;
        // Unlike the other constructor, the SWA pin here depends only on the part count, not on
        // the address width.
        if (nWordParts > 1) {
            swaPin = new TristateOutPin(container, jsonObjectValue.getObjectFieldValue(FIELD_SUB_WORD_ADDRESSING_PIN));
            if (swaPin == null) {
                swaPin = new TristateOutPin(container, SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
            }
        } else {
            swaPin = null;
        }

        endianness = endian;
        showEndiannessComboBox = canChangeEndianness;

        delay_Ta = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TA);
        // A value of -1 stands for a missing field; any negative stored Td also sends the lookup
        // to the older key, and that lookup has no default.
        delay_Td = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TD, -1);
        if (delay_Td < 0) {
            // Field not found, try old version instead
            delay_Td = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TWD);
        }
        delay_Tr = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TR);
        delay_Tw = jsonObjectValue.getIntFieldValue(FIELD_DELAY_TW);
    }

    /**
     * Same as the previous constructor, but the endianness comes from the JSON, with Big-Endian
     * when the field is missing.
     */
    public ModuleExtensionMasterBusReadWrite(ModuleProcessor container, Pin.Side side, JsonObjectValue jsonObjectValue, int addrNBits, int nParts,
            boolean canChangeEndianness, boolean hasWaitSupport, boolean hasDMASupport) throws SJsonParserException {
        this(container, side, jsonObjectValue, addrNBits, nParts, jsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS, "Big-Endian"), canChangeEndianness,
                hasWaitSupport, hasDMASupport);
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
        rdPin.save(jGen, FIELD_RD_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
        if (addressNBits > 0) {
            addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
        }
        if (nWordParts > 1) {
            swaPin.save(jGen, FIELD_SUB_WORD_ADDRESSING_PIN);
            jGen.writeStringField(FIELD_ENDIANNESS, endianness);
        }
        if (waitPin != null) {
            waitPin.save(jGen, FIELD_WAIT_PIN);
        }
        if (busGrantPin != null) {
            // The DMA pins are saved only as a pair, matching the constructors, which create or
            // omit them together.
            if (busReqPin != null) {
                busGrantPin.save(jGen, FIELD_BUS_GRANT_PIN);
                busReqPin.save(jGen, FIELD_BUS_REQ_PIN);
            }
        }
        jGen.writeNumberField(FIELD_DELAY_TA, delay_Ta);
        jGen.writeNumberField(FIELD_DELAY_TD, delay_Td);
        jGen.writeNumberField(FIELD_DELAY_TR, delay_Tr);
        jGen.writeNumberField(FIELD_DELAY_TW, delay_Tw);
    }

    @Override
    public void resetSim() {
        super.resetSim();
        initMasterBusState();
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
        
        // Init bus
        dataBusPin.setActive(true);
        dataBusPin.setModeInput(0);
        
        if (addressBusPin != null) {
            addressBusPin.setActive(true);
            addressBusPin.setModeActive();
            addressBusPin.forceDelayedSignalValue(0, 0);
        }
        
        if (swaPin != null) {
            swaPin.setModeActive();
            // At rest the SWA pin carries the value for a full-word access, the same value
            // startFetchAccess drives.
            swaPin.forceDelayedSignalValue(Globals.log2floor(nWordParts), 0);
        }
        
        rdPin.setActive(true);
        rdPin.setModeActive();
        rdPin.forceDelayedSignalValue(1, 0);
        
        // WR is the only pin set to strong awareness here.
        wrPin.setStrongAwareness(true);
        wrPin.setActive(true);
        wrPin.setModeActive();
        wrPin.forceDelayedSignalValue(1, 0);
        
        if (busGrantPin != null) {
            busGrantPin.forceDelayedSignalValue(0, 0);
        }
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        initMasterBusState();
    }

    protected void initMasterBusState() {
        busState = READ_WRITE_IDLE;
    }
    
    @Override
    public ModuleProcessor getContainerModule() {
        return (ModuleProcessor)super.getContainerModule();
    }

    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        dataBusPin.changeElementNBits(nBits);
    }
    
    /**
     * A width of 0 or less removes both the address pin and the SWA pin. A positive width resizes
     * the existing address pin or creates it again. Only the address pin is re-created here;
     * changeNWordParts creates the SWA pin when the part count is above 1.
     */
    public void changeAddressBusNBits(int nBits) {
        addressNBits = nBits;
        if (nBits <= 0) {
            if (addressBusPin != null) {
                addressBusPin.delete();
                addressBusPin = null;
            }
            if (swaPin != null) {
                swaPin.delete();
                swaPin = null;
            }
        } else {
            if (addressBusPin != null) {
                addressBusPin.changeElementNBits(nBits);
            } else {
                addressBusPin = new TristateOutPin(getContainerModule(), ADDRESS_BUS_PIN_NAME, nBits);
                // Graph pins are refreshed only when a pin object is created; resizing an existing
                // pin skips this.
                getContainerModule().getGraphModule().refreshGraphPins();
            }
        }
    }
    
    public int getAddressNBits() {
        return  addressNBits;
    }
    
    public int getWordNBits() {
        return containerModule.getElementNBits();
    }
    
    /**
     * Removes the SWA pin when the count drops to 1 or less, resizes it to log2floor of the count,
     * or creates it if it was missing and the count is now above 1.
     */
    public void changeNWordParts(int nParts) {
        nWordParts = nParts;
        if (swaPin != null) {
            if (nParts <= 1) {
                swaPin.delete();
                swaPin = null;
            } else {
                swaPin.changeElementNBits(Globals.log2floor(nParts));
            }
        } else {
            if (nParts > 1) {
                swaPin = new TristateOutPin(getContainerModule(), SUB_WORD_ADDRESSING_PIN_NAME, Globals.log2floor(nParts));
                getContainerModule().getGraphModule().refreshGraphPins();
            }
        }
    }
    
    /**
     * Counts whole words in the address space; the integer division drops any remainder when the
     * part count does not divide 2^addressNBits.
     */
    public int getNWords() {
        return (1 << addressNBits) / nWordParts;
    }
    
    public int getNWordParts() {
        return nWordParts;
    }
    
    /**
     * With integer division, a 32-bit word in 4 parts gives 8 bits per part.
     */
    public int getWordPartNBits() {
        return getWordNBits() / getNWordParts();
    }
    
    public String getEndianness() {
        return endianness;
    }
    
    public void changeEndianness(String newEndianness) {
        endianness = newEndianness;
    }
    
    public int getTa() {
        return delay_Ta;
    }
    
    public int getTd() {
        return delay_Td;
    }
    
    public int getTr() {
        return delay_Tr;
    }
    
    public int getTw() {
        return delay_Tw;
    }
    
    public void setTa(int ta) {
        delay_Ta = ta;
    }
    
    public void setTd(int td) {
        delay_Td = td;
    }
    
    public void setTr(int tr) {
        delay_Tr = tr;
    }
    
    public void setTw(int tw) {
        delay_Tw = tw;
    }
    
    @Override
    public void initExtensionComponents(ConfGuiModule containerConfGui) {
        super.initExtensionComponents(containerConfGui);
        
        confGui = containerConfGui;
        DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();

        if (nWordParts > 1) {
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of address bits:");
            numberOfAddressBitsTextField = new JTextField();
            numberOfAddressBitsTextField.setEditable(false);
            numberOfAddressBitsTextField.setHorizontalAlignment(JTextField.RIGHT);
            moduleGroup.addComponent(numberOfAddressBitsTextField);
            
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of bits of each data word:");
            wordWidthTextField = new JTextField();
            wordWidthTextField.setEditable(false);
            wordWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
            moduleGroup.addComponent(wordWidthTextField, 30);
            
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of individually addressable word parts:");
            numberOfWordPartsTextField = new JTextField();
            numberOfWordPartsTextField.setEditable(false);
            numberOfWordPartsTextField.setHorizontalAlignment(JTextField.RIGHT);
            moduleGroup.addComponent(numberOfWordPartsTextField);
            
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of bits of each word part:");
            partWidthTextField = new JTextField();
            partWidthTextField.setEditable(false);
            partWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
            moduleGroup.addComponent(partWidthTextField, 30);
    
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Endianness:");
            // An editable combo box is shown only when the endianness may change; otherwise a
            // read-only text field holds the value.
            if (showEndiannessComboBox) {
                endiannessComboBox = confGui.getNewCenteredComboBox(new String[] {"Little-Endian", "Big-Endian"});
                // Any selection change makes the panel re-run checkChanges, so the combo box
                // colour and the change state follow the selection.
                endiannessComboBox.addActionListener(e -> containerConfGui.checkChanges());
                moduleGroup.addComponent(endiannessComboBox);
            } else {
                endiannessTextField = new JTextField();
                endiannessTextField.setEditable(false);
                endiannessTextField.setHorizontalAlignment(JTextField.CENTER);
            }
        }
        
        moduleGroup.gotoNextLine();
        moduleGroup.addLabel("Internal delays (simulation time units):");
        moduleGroup.gotoNextLine(5);
        moduleGroup.addLabel("Ta");
        taTextField = containerConfGui.createCheckedDecimalField(3, 4);
        taTextField.setToolTipText("Reaction delay between the edges of the clock and the address bus");
        moduleGroup.addComponent(taTextField);
        moduleGroup.addHorizontalSeparator();
        moduleGroup.addLabel("Td");
        tdTextField = containerConfGui.createCheckedDecimalField(3, 4);
        tdTextField.setToolTipText("Reaction delay between the edges of the clock and the data bus");
        moduleGroup.addComponent(tdTextField);
        moduleGroup.addHorizontalSeparator();
        moduleGroup.addLabel("Tr");
        trTextField = containerConfGui.createCheckedDecimalField(3, 4);
        trTextField.setToolTipText("Reaction delay between the edges of the clock and the read pin (RD)");
        moduleGroup.addComponent(trTextField);
        moduleGroup.addHorizontalSeparator();
        moduleGroup.addLabel("Tw");
        twTextField = containerConfGui.createCheckedDecimalField(3, 4);
        twTextField.setToolTipText("Reaction delay between the edges of the clock and the write pin (WR)");
        moduleGroup.addComponent(twTextField);
    }
    
    @Override
    public void updateGui() {
        // These fields only exist when the word has several parts
        if (numberOfAddressBitsTextField != null) {
            numberOfAddressBitsTextField.setText(String.valueOf(getAddressNBits()));
            wordWidthTextField.setText(String.valueOf(getWordNBits()));
        }
        
        if (nWordParts > 1) {
            numberOfWordPartsTextField.setText(String.valueOf(nWordParts));
            partWidthTextField.setText(String.valueOf(getWordPartNBits()));
            
            if (showEndiannessComboBox) {
                endiannessComboBox.setSelectedItem(getEndianness());
            } else {
                endiannessTextField.setText(getEndianness());
            }
        }

        taTextField.setText(String.valueOf(getTa()));
        tdTextField.setText(String.valueOf(getTd()));
        trTextField.setText(String.valueOf(getTr()));
        twTextField.setText(String.valueOf(getTw()));

        super.updateGui();
    }

    @Override
    public boolean updateExtensionData() {
        if (nWordParts > 1) {
            if (showEndiannessComboBox) {
                if (hasEndiannessChanged()) {
                    changeEndianness((String)endiannessComboBox.getSelectedItem());
                }
            }
        }
        setTa(AbstractGui.getIntTextField(taTextField));
        setTd(AbstractGui.getIntTextField(tdTextField));
        setTr(AbstractGui.getIntTextField(trTextField));
        setTw(AbstractGui.getIntTextField(twTextField));
        return super.updateExtensionData();
    }

    @Override
    public void checkChanges() {
        if (nWordParts > 1 && showEndiannessComboBox) {
            AbstractGui.checkChangedComponentColors(endiannessComboBox, hasEndiannessChanged());
        }
        AbstractGui.checkComponentColors(taTextField, hasTaDelayChanged(), AbstractGui.isValidIntTextField(taTextField, 0));
        AbstractGui.checkComponentColors(tdTextField, hasTdDelayChanged(), AbstractGui.isValidIntTextField(tdTextField, 0));
        AbstractGui.checkComponentColors(trTextField, hasTrDelayChanged(), AbstractGui.isValidIntTextField(trTextField, 0));
        AbstractGui.checkComponentColors(twTextField, hasTwDelayChanged(), AbstractGui.isValidIntTextField(twTextField, 0));
        super.checkChanges();
    }
    
    protected boolean hasEndiannessChanged() {
        // Only a visible combo box can hold a different value; in every other case the endianness
        // counts as unchanged.
        if (nWordParts > 1 && showEndiannessComboBox) {
            return !getEndianness().equals(endiannessComboBox.getSelectedItem());
        } else {
            return false;
        }
    }
    
    /**
     * Compares the stored delay with the parsed contents of the field; the Td, Tr and Tw versions
     * below work the same way.
     */
    protected boolean hasTaDelayChanged() {
        if (getTa() != AbstractGui.getIntTextField(taTextField)) {
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean hasTdDelayChanged() {
        if (getTd() != AbstractGui.getIntTextField(tdTextField)) {
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean hasTrDelayChanged() {
        if (getTr() != AbstractGui.getIntTextField(trTextField)) {
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean hasTwDelayChanged() {
        if (getTw() != AbstractGui.getIntTextField(twTextField)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean areThereChanges() {
        if (hasEndiannessChanged() || hasTaDelayChanged() || hasTdDelayChanged() || hasTrDelayChanged() || hasTwDelayChanged() || super.areThereChanges()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean areChangesValid() {
        if (AbstractGui.isValidIntTextField(taTextField, 0)
                && AbstractGui.isValidIntTextField(tdTextField, 0)
                && AbstractGui.isValidIntTextField(trTextField, 0)
                && AbstractGui.isValidIntTextField(twTextField, 0)
                ) {
            return true;
        }
        return false;
    }

    /**
     * A clock value of 0 is a falling edge and any other value a rising edge; the current state
     * decides what each edge does.
     */
    public void clockHasChanged(int clockValue) throws SSignalConflictException {
        if (clockValue == 0) {
            busState.processClockDown();
        } else {
            busState.processClockUp();
        }
    }
    
    /**
     * Starts a full-word read for an instruction fetch. If an access is already running the call
     * returns without doing anything, so the caller must check isBusAccessInProgress to know
     * whether the fetch was accepted.
     */
    public void startFetchAccess(int address) throws SException {
        if (isBusAccessInProgress()) {
            return;
        }
        
        // Check validity of access
        if ((address % nWordParts) != 0) {
            // Unaligned access - Exception
            throw new UnalignedFetchException(getContainerModule());
        }
        
        addressBusPin.forceDelayedSignalValue(address, delay_Ta);
        swaPin.setDelayedSignalValue(Globals.log2floor(nWordParts), delay_Ta);
        rdPin.forceDelayedSignalValue(1, delay_Tr);
        wrPin.forceDelayedSignalValue(1, delay_Tw);
        // The data bus is turned to input after Td so the value driven by the slave can be sampled
        // on the rising edge.
        dataBusPin.setModeInput(delay_Td);
        
        accessAddress = address;
        accessNParts = nWordParts;
        
        busState = READ_WRITE_READING;
    }
    
    /**
     * Same sequence as startFetchAccess, but for nParts word parts; nParts must be nonzero, since
     * the modulo below would throw ArithmeticException on 0.
     */
    public void startDataReadAccess(int address, int nParts) throws SException {
        if (isBusAccessInProgress()) {
            return;
        }
        
        // Check validity of access
        if ((address % nParts) != 0) {
            // Unaligned access - Exception
            throw new UnalignedDataAccessException(getContainerModule());
        }
        
        addressBusPin.forceDelayedSignalValue(address, delay_Ta);
        swaPin.setDelayedSignalValue(Globals.log2floor(nParts), delay_Ta);
        rdPin.forceDelayedSignalValue(1, delay_Tr);
        wrPin.forceDelayedSignalValue(1, delay_Tw);
        dataBusPin.setModeInput(delay_Td);
        
        accessAddress = address;
        accessNParts = nParts;
        
        busState = READ_WRITE_READING;
    }
    
    /**
     * Places address and SWA like a read, but leaves RD and WR high and the data bus as input; WR
     * is pulled low and the value is driven only on the next falling edge, in
     * MasterBusReadWriteWriting_1.
     */
    public void startDataWriteAccess(int address, int value, int nParts) throws SException {
        if (isBusAccessInProgress()) {
            return;
        }
        
        // Check validity of access
        if ((address % nParts) != 0) {
            // Unaligned access - Exception
            throw new UnalignedDataAccessException(getContainerModule());
        }

        addressBusPin.forceDelayedSignalValue(address, delay_Ta);
        swaPin.setDelayedSignalValue(Globals.log2floor(nParts), delay_Ta);
        rdPin.forceDelayedSignalValue(1, delay_Tr);
        wrPin.forceDelayedSignalValue(1, delay_Tw);
        dataBusPin.setModeInput(delay_Td);
        
        accessAddress = address;
        accessValue = value;
        accessNParts = nParts;
        
        busState = READ_WRITE_WRITING_1;
    }
    
    /**
     * Hands the bus to another master: address, SWA, RD and WR go to tristate, the data bus
     * becomes an input, and BUS_GRANT rises only after the slowest of the four delays. For
     * example, Ta=2, Tr=3, Tw=1 and Td=5 give a grant after 5. It needs the DMA pins, because
     * busGrantPin is used without a null check.
     */
    public void startDMAAccess() throws SSignalConflictException {
        if (isBusAccessInProgress()) {
            return;
        }
        
        addressBusPin.setTristate(delay_Ta);
        swaPin.setTristate(delay_Ta);
        rdPin.setTristate(delay_Tr);
        wrPin.setTristate(delay_Tw);
        dataBusPin.setModeInput(delay_Td);

        busGrantPin.forceDelayedSignalValue(1, Math.max(Math.max(delay_Ta, delay_Tr), Math.max(delay_Tw, delay_Td)));
        
        busState = READ_WRITE_DMA;
    }
    
    /**
     * Only the idle state reports false; every other state uses the base class default of true.
     */
    public boolean isBusAccessInProgress() {
        return busState.isBusAccessInProgress();
    }
    
    /**
     * Valid as the read result once the state has returned to idle; after a write it still holds
     * the value that was written.
     */
    public int getDataReadFromBus() {
        return accessValue;
    }
    
    /**
     * Returns 0 for a part count outside 1..nWordParts. For a full word it returns the whole bus
     * value; otherwise it masks out the addressed parts and shifts them down to bit 0.
     */
    public int receiveValueFromMasterBus(int address, int nParts) throws SSignalConflictException {
        if (nParts < 1 || nParts > nWordParts) {
            return 0;
        }
        
        int value = dataBusPin.getSignalValue();
        if (nParts == nWordParts) {
            return value;
        } else {
            // Extract the addressed word parts from the full bus word
            int nBitsToAccess = nParts * getWordPartNBits();
            int mask = (1 << nBitsToAccess) - 1;

            // The low address bits pick the first part, which works as a remainder when nWordParts
            // is a power of two. Example: 32-bit word, 4 parts, 1 part at address 5 gives mask
            // 0xFF and shift (5 & 3) * 8 = 8.
            int shift = (address & (nWordParts - 1)) * getWordPartNBits(); 
            // Little-endian counts parts from bit 0 upward, so the example reads bits 8..15.
            // Big-endian counts from the top, so the shift becomes 32 - 8 - 8 = 16 and it reads
            // bits 16..23.
            if (endianness.equals("Little-Endian")) {
                mask <<= shift;
                value &= mask;
                value >>>= shift;
            } else {
                mask <<=  (getWordNBits() - nBitsToAccess - shift);
                value &= mask;
                value >>>= (getWordNBits() - nBitsToAccess - shift);
            }
            return value;
        }
    }
    
    /**
     * Does nothing for a part count outside 1..nWordParts. Otherwise it switches the data bus to
     * output at once and drives the value after Td.
     */
    public void sendValueToMasterBus(int address, int nParts, int value) throws SSignalConflictException {
        if (nParts < 1 || nParts > nWordParts) {
            return;
        }
        
        if (nParts != nWordParts) {
            // Place the value at the position of the addressed word parts
            int nBitsToAccess = nParts * getWordPartNBits();
            int mask = (1 << nBitsToAccess) - 1;

            int shift = (address & (nWordParts - 1)) * getWordPartNBits(); 
            value &= mask;
            if (endianness.equals("Little-Endian")) {
                value <<= shift;
            } else {
                value <<= (getWordNBits() - nBitsToAccess - shift);
            }
        }

        dataBusPin.setModeOutput();
        dataBusPin.setDelayedSignalValue(value, delay_Td);
    }
    
    
    // Class for bus state when performing an access - Abstract State pattern
    protected abstract class MasterBusState {

        public abstract void processClockDown() throws SSignalConflictException;
        public abstract void processClockUp() throws SSignalConflictException;
        public boolean isBusAccessInProgress() {
            return true;
        }
    }
    
    protected class MasterBusReadWriteIdle extends MasterBusState {

        @Override
        public void processClockDown() throws SSignalConflictException {
            // Nothing to do
        }

        @Override
        public void processClockUp() throws SSignalConflictException {
            // Nothing to do
        }

        @Override
        public boolean isBusAccessInProgress() {
            return false;
        }
    }

    /**
     * Read phase: the falling edge pulls RD low after Tr. Each rising edge samples the data bus,
     * and when WAIT is missing or low, RD goes high and the bus becomes idle. While WAIT is high
     * the state stays, RD is pulled low again on the next falling edge, and the sample is taken
     * again on the next rising edge.
     */
    protected class MasterBusReadWriteReading extends MasterBusState {

        @Override
        public void processClockDown() throws SSignalConflictException {
            rdPin.forceDelayedSignalValue(0, delay_Tr);
        }

        @Override
        public void processClockUp() throws SSignalConflictException {
            accessValue = receiveValueFromMasterBus(accessAddress, accessNParts);
            
            if ((waitPin == null) || (waitPin.getSignalValue() == 0)) {
                rdPin.forceDelayedSignalValue(1, delay_Tr);
                busState = READ_WRITE_IDLE;
            }
            
        }
    }
    
    /**
     * First write phase: the falling edge pulls WR low and drives the value; the rising edge only
     * moves on to the second phase, so WR stays low for at least one full clock.
     */
    protected class MasterBusReadWriteWriting_1 extends MasterBusState {

        @Override
        public void processClockDown() throws SSignalConflictException {
            wrPin.forceDelayedSignalValue(0, delay_Tw);
            sendValueToMasterBus(accessAddress, accessNParts, accessValue);
        }

        @Override
        public void processClockUp() throws SSignalConflictException {
            busState =  READ_WRITE_WRITING_2;
        }
    }
    
    /**
     * Second write phase: WAIT is checked separately on each edge. When it is missing or low, the
     * falling edge raises WR and the following rising edge turns the data bus back to input and
     * ends the access.
     */
    protected class MasterBusReadWriteWriting_2 extends MasterBusState {

        @Override
        public void processClockDown() throws SSignalConflictException {
            if ((waitPin == null) || (waitPin.getSignalValue() == 0)) {
                wrPin.forceDelayedSignalValue(1, delay_Tw);
            }
        }

        @Override
        public void processClockUp() throws SSignalConflictException {
            if ((waitPin == null) || (waitPin.getSignalValue() == 0)) {
                dataBusPin.setModeInput(delay_Td);
                busState = READ_WRITE_IDLE;
            }
        }
    }
    
    /**
     * The bus stays handed over until a rising edge finds BUS_REQ low. Then BUS_GRANT drops at
     * once, the master pins are driven again with RD and WR high, and the state returns to idle.
     */
    protected class MasterBusReadWriteDMA extends MasterBusState {

        @Override
        public void processClockDown() throws SSignalConflictException {
            // Nothing to do
        }

        @Override
        public void processClockUp() throws SSignalConflictException {
            // The bus is taken back when the request ends
            if (busReqPin.getSignalValue() == 0) {
                busGrantPin.forceDelayedSignalValue(0, 0);
                addressBusPin.setModeActive();
                swaPin.setModeActive();
                rdPin.setModeActive();
                rdPin.forceDelayedSignalValue(1, delay_Tr);
                wrPin.setModeActive();
                wrPin.forceDelayedSignalValue(1, delay_Tw);
                busState = READ_WRITE_IDLE;
            }
        }
    }
}
