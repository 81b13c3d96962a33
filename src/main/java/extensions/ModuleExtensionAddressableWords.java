package extensions;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;
import core.ModuleExtension;

import exceptions.SJsonParserException;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Extension for accessing, through a read/write abstract method, a set of 
 * multi-bit Words. It also provides the ability to configure the access mode
 * of each Word (e.g. split into smaller Parts using a specified endianness).
 *
 */
public abstract class ModuleExtensionAddressableWords extends ModuleExtension {
    // Constant Strings used in JSON descriptions for this Module
    private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
    /**
     * Written by savePersistentData only when subword addressing is supported, and endianness only
     * when there is more than one Part. The JSON constructor reads them under the same conditions,
     * so both sides must change together.
     */
    private static final String FIELD_N_WORD_PARTS = "nWordParts";
    private static final String FIELD_ENDIANNESS = "endianness";
    
    /**
     * Internal stored number of bits of the address bus used to access this module. 
     * Determines the number of addressable Parts.
     *
     */
    protected int addressNBits;
    /**
     * Internal stored number of parts (bit groups) that compose the Word.
     * Must be power-of-2 to allow simple binary address decoding. Address bus 
     * must be of sufficient size to represent all Parts
     *
     */
    protected int nWordParts;
    /// Set endianness - "Little-Endian" or "Big-Endian"
    protected String endianness;      
    /// The policy that determines the addressNBits: negative for manual policy
    private int addressNBitsPolicy;
    /**
     * Indicates whether addressing parts of Words (subwords) is supported or
     * if only the full Word can be fully accessed.
     *
     */
    protected boolean subwordAddressingSupport;
    /// Indicates subset of codeletComponents to be added and managed
    protected boolean showSubwordComponents;
    /// Address bus width limit
    protected int maximumAddressNBits;
    /// Minimum number of bits of each Word Part
    protected int minimumPartNBits;
    
    // Codelet-specific configuration components, depending on configuration properties
    /// ComboBox of the number of address bits, only added for the manual policy
    private JComboBox<Integer> numberOfAddressBitsComboBox;
    /// ComboBox of Word Parts
    private JComboBox<Integer> numberOfWordPartsComboBox;
    /// Word Part Width label
    private JLabel partWidthLabel;
    /// Word Part Width textField
    private JTextField partWidthTextField;
    /// Minimum part width
    private JLabel minPartWidthLabel;
    /// Endianness label
    private JLabel endiannessLabel;
    /// Endianness ComboBox
    private JComboBox<String> endiannessComboBox;
    /// Flag of visibility of {@link #numberOfAddressBitsComboBox} 
    protected boolean showNAddressBitsComboBox;
    
    /**
     * Slave bus through which this extension is accessed, if any.
     *
     */
    protected ModuleExtensionAbstractSlaveBus busInterface ;
    
    /**
     * Set in initExtensionComponents. refreshNPartsDependentInfo packs it, so that method may only
     * run after the components were created.
     */
    protected ConfGuiModule confGui;
    
        
    /**
     * Intermediate compatibility constructor that allows passing all modifiers.
     * 
     * @param container
     * @param bus
     * @param addrNBits
     * @param addrNBitsPolicy 
     * @param maxAddrNBits
     * @param swaSupport
     * @param nParts
     * @param minPartNBits
     * @param endian 
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModuleExtensionAddressableWords (Module container, ModuleExtensionAbstractSlaveBus bus, 
            int addrNBits, int addrNBitsPolicy, int maxAddrNBits, 
            boolean swaSupport, int nParts, int minPartNBits, String endian) {
        
        // The Word width is read from the container Module, so it must already be set there before
        // this extension is built.
        super(container, container.getElementNBits());
        
        // Assign quick references to the bus structure 
        this.busInterface = bus;
        
        // Set the subword interface properties
        this.subwordAddressingSupport = swaSupport;
        // Without subword support the subword GUI is never shown, and the Word counts as a single
        // Part whatever nParts says.
        showSubwordComponents = subwordAddressingSupport;
        if (this.subwordAddressingSupport) 
            this.nWordParts = nParts;
        else 
            this.nWordParts = 1; // Word is atomically accessed
        
        this.minimumPartNBits = minPartNBits;
        this.endianness = endian;
        this.maximumAddressNBits = maxAddrNBits;
        
        //Show the GUI component by default if the creation policy is manual
        this.showNAddressBitsComboBox = (addrNBitsPolicy == -1);
        
        // A policy of -1 is manual and shows the address comboBox; 0 keeps the given width. Both
        // use addrNBits as passed, while a positive policy derives the width instead.
        if (addrNBitsPolicy <= 0) this.addressNBits = addrNBits;
        else {
            // nWordParts must already be set here. E.g. policy 1024 with 4 Parts over 32-bit Words
            // gives ceil(4096 / 32) = 128, and log2floor(128) = 7 address bits.
            this.addressNBits = Globals.log2floor((int) Math.ceil((float) (addrNBitsPolicy*nWordParts)/container.getElementNBits()));
        }
        // Everything getNumberOfWords depends on is set by now. The resize below runs before the
        // body of any subclass constructor, so implementations cannot rely on their own field
        // initialisers there.
        this.addressNBitsPolicy = addrNBitsPolicy;
        
        //// Initialize all Lists with sufficient default Words
        resizeAddressableWords(this.getNumberOfWords());
    }
    
    /**
     * Intermediate compatibility constructor that allows passing all modifiers.
     * 
     * @param container
     * @param jsonObjectValue
     * @param addrNBitsPolicy 
     * @param maxAddrNBits 
     * @param swaSupport
     * @param minPartNBits
     * @throws exceptions.SJsonParserException
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModuleExtensionAddressableWords(Module container, JsonObjectValue jsonObjectValue,
            int addrNBitsPolicy, int maxAddrNBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {
        
        super (container, jsonObjectValue);
        //busInterface is null and will be defined at the module implementation
        //level, previously to calling the initialization of fields.
        this.busInterface = null;

        // Set the subword interface properties
        this.subwordAddressingSupport = swaSupport;
        showSubwordComponents = subwordAddressingSupport;
        if (this.subwordAddressingSupport) {
            // The Parts field is present only when the data was saved with subword support, so
            // swaSupport must match the value used when saving.
            this.nWordParts = jsonObjectValue.getIntFieldValue (FIELD_N_WORD_PARTS);
            // Single-Part Words save no endianness, so Little-Endian is the default here and on
            // the unsupported path.
            if (this.nWordParts > 1)    // Endianness only valid for multi-part words
                this.endianness = jsonObjectValue.getStringFieldValue (FIELD_ENDIANNESS); 
            else 
                this.endianness = "Little-Endian";
        }
        else {
            this.nWordParts = 1;
            this.endianness = "Little-Endian";
        }
        
        this.minimumPartNBits = minPartNBits;
        this.maximumAddressNBits = maxAddrNBits;
        
        //Show the GUI component by default if the creation policy is manual
        this.showNAddressBitsComboBox = (addrNBitsPolicy == -1); 
        
        // The saved width is used only for policies of 0 or below. A positive policy recomputes it
        // and ignores the stored value, as in the other constructor.
        if (addrNBitsPolicy <= 0) this.addressNBits = jsonObjectValue.getIntFieldValue (FIELD_ADDRESS_N_BITS);
        else {
            // This path uses the extension's own getElementNBits(), set by the superclass
            // constructor, rather than the container's width.
            this.addressNBits = Globals.log2floor((int)Math.ceil(((float)(addrNBitsPolicy*nWordParts))/getElementNBits()));
        }
        this.addressNBitsPolicy = addrNBitsPolicy;
        
        //// Initialize all Lists with sufficient default Words
        resizeAddressableWords(this.getNumberOfWords());
    }
    
    @Override
    public void savePersistentData (JsonGenerator jGen) throws IOException {
        // These conditional writes must mirror what the JSON constructor reads. addressNBits is
        // always written, even when a positive policy will recompute it on load.
        super.savePersistentData(jGen);
        
        // Save Word Subfield properties
        if (subwordAddressingSupport) {
            jGen.writeNumberField (FIELD_N_WORD_PARTS, nWordParts);
            if (nWordParts > 1) // Endianness only valid for multi-part words
                jGen.writeStringField (FIELD_ENDIANNESS, endianness);
        }
        
        // Save physical bus properties
        jGen.writeNumberField (FIELD_ADDRESS_N_BITS, addressNBits);
    }

    @Override
    protected void initTransientData () {
        super.initTransientData();
        
        // Restored instances start detached, and the owner must call setSlaveBus again before bus
        // propagation resumes.
        this.busInterface = null;  // the bus is separately managed
    }
    
    /**
     * Set the flag of the bus interface that identifies this extension.
     * 
     * @param bus 
     */
    public void setSlaveBus (ModuleExtensionAbstractSlaveBus bus) {
        this.busInterface = bus;
    }
    
    
    /**
     * Change the Word size of this module, and propagate along the bus.
     * 
     * @param nBits 
     */
    @Override
    public void changeElementNBits (int nBits) {
        // Before setSlaveBus is called the width change stays local; once a bus is attached, it is
        // kept in step.
        super.changeElementNBits (nBits);
        
        // Update Bus properties if busInterface already initialized
        if (this.busInterface != null) {
            this.busInterface.changeElementNBits (nBits);
        }
    }
    
    /**
     * Obtain the internal stored width of the external address bus. This is not
     * necessarily equal to the external address bus modelled in the bus. 
     * 
     * @return
     */
    public int getAddressNBits () {
        return addressNBits;
    }
    /**
     * Obtain the highest address reachable with the internal stored width of
     * the address bus.
     * 
     * @return
     */
    public int getHighestAddress () {
        // E.g. 8 address bits give 255. Addresses passed to getValue and setValue are masked with
        // this value.
        return (1 << (addressNBits))-1;
    }
    
    /** 
     * Change the address bus width of this extension, and propagate it to the
     * bus, if existing.
     * 
     * @param nBits 
     */
    public void changeAddressNBits (int nBits) {
        // Neither this nor changeNWordParts resizes the Word list. updateExtensionData compares
        // the Word count before and after, then resizes once.
        this.addressNBits = nBits;
        
        if (this.busInterface != null)
            this.busInterface.changeAddressBusNBits(nBits);
    }  
    
    /// Change the address creation policy
    public void changeAddressNBitsPolicy (int addrNBitsPolicy) {
        this.addressNBitsPolicy = addrNBitsPolicy;
    }
    
    /**
     * Return the number of bits of each Word, as set in the container Module.
     * 
     * @return
     */
    public int getWordNBits () {
        return this.containerModule.getElementNBits();
    }
    
    /**
     * Return the number of Words addressable with the current address width
     * and number of Parts.
     * 
     * @return 
     */
    public int getNumberOfWords () {
        // E.g. 10 address bits with 4 Parts give 1 << 8 = 256 Words. When addressNBits is below
        // log2floor(nWordParts), the exponent is clamped to 0 and one Word is reported.
        return 1 << (Math.max(0, addressNBits - Globals.log2floor(nWordParts)));
    }
    
    /**
     * Obtain the directly selected number of Parts (e.g. can be higher than effective nParts).
     * 
     * @return 
     */
    public int getCurrentNWordParts () {                    
        // Reads the pending, not yet applied, selection. The comboBox exists only after
        // initExtensionComponents ran with subword components shown.
        return ((Integer)this.numberOfWordPartsComboBox.getSelectedItem());
    }
    
    /**
     * Obtain the number of bits of each Word Part.
     * 
     * @return 
     */
    public int getWordPartNBits () {
        // Integer division: 32-bit Words in 4 Parts give 8. A width not divisible by the Part
        // count drops the remainder bits.
        return getWordNBits() / getNWordParts(); // Assumes nWordParts is power of 2
    }
    
    /**
     * Obtain the number of individually addressable Word Parts in this Module.
     * 
     * @return 
     */
    public int getNWordParts() {
        return nWordParts;
    }
    
    /**
     * Update the expected width of Parts in this Module, and propagate it to
     * the bus, if existing.
     * 
     * @param nParts 
     */
    public void changeNWordParts (int nParts) {
        // The value is stored as given, and getValue and setValue rely on it being a power of 2
        // for their masking.
        this.nWordParts = nParts;
        
        if (this.busInterface != null) {
            this.busInterface.changeNWordParts(nParts);
        }
    }

    /**
     * Obtain the endianness of the Parts in the Module.
     * 
     * @return 
     */
    public String getEndianness () {
        return endianness;
    }
    
    /**
     * Update the endianness of Parts in this Module.
     * 
     * @param newEndianness
     */
    public void changeEndianness (String newEndianness) {
        // Only the exact string "Little-Endian" selects little-endian access in getValue and
        // setValue; any other value is treated as big-endian.
        this.endianness = newEndianness;
    }
    
    
    /**
     * Read an entire Word or a subset of its Parts, shifted down or not.
     * <p>
     * Reads the n consecutive Parts formed by Word Parts at the specified address.
     * Address bits above the address width are ignored, and addresses not
     * aligned to nParts read 0.
     * 
     * @param address Address of Part to be read (must be a multiple of nParts)
     * @param nParts Atomically read as part of a single Part the first nParts consecutive Parts
     * @param partsOnly Shift the returned value so as to exclude unselected Parts (higher positions preferred)
     */
    public int getValue (int address, int nParts, boolean partsOnly) {
        int value;    // Variable to realign the subbitfield without messing the register
        int mask;
        int index;
        int nBitsToAccess, shift;

        // Check if the requested number of Parts is supported
        if (nParts < 1 || nParts > this.nWordParts) return 0;
        
        // Remove potential offset from address (resulting from DSE for other address bits)
        address = address & getHighestAddress();
        
        // Obtain the index associated to requested address
        if (address % nParts != 0) return 0; // Misaligned address is wrong
        // Dividing by nWordParts, not nParts, maps every Part address of a Word to the same Word:
        // with 4 Parts, addresses 4 to 7 all give index 1.
        index = address / nWordParts;     // Store the index to get the Register. Should be divided by nParts, but has to be multiplied by it to shift address
        
        // A full-Word read ignores both endianness and partsOnly.
        if (nParts == this.nWordParts)                 // All Parts of the Word are requested
            return getWord (index);

        // Otherwise obtain the Word, and select some of their Parts
        value = getWord(index);
        nBitsToAccess = nParts * getWordPartNBits();
        mask = (1<<nBitsToAccess)-1;
        // Offset of the first requested Part, counted from bit 0. E.g. 4 Parts of 8 bits, address
        // 6, nParts 2: shift = 2 * 8 = 16.
        shift = (address & (this.nWordParts-1)) * getWordPartNBits();     // Assumes nWordParts is power of 2
        if (this.endianness.equals ("Little-Endian")) {
            mask = mask << shift;              // Mask with the bit cut of the Register
            value = value & mask;                                                // Obtain the subbitfield
            // Unsigned shift, so a field that reaches the top bit is not sign-extended.
            if (partsOnly) value = value >>> shift;                              // Realigned if requested
        }
        else {                                                                  // Big-endian
            // Big-endian counts Parts from the top of the Word. In the example above 32 - 16 - 16
            // = 0, so the mask is 0x0000FFFF instead of the little-endian 0xFFFF0000.
            mask = mask << (this.getWordNBits()-nBitsToAccess - shift);    // Mask with the bit cut of the Register
            value = value & mask;                                                // Obtain the subbitfield
            if (partsOnly) value = value >>> (this.getWordNBits()-nBitsToAccess - shift);    // Realigned if requested
        }
        
        return value;
    }
    
    /**
     * Update a Word or a subset of its Parts.
     * <p>
     * Write a n LSB Parts to the n consecutive Parts of the Word at the specified address.
     * Address bits above the address width are ignored, and addresses not
     * aligned to nParts are not written.
     * 
     * @param address Address of Part to be written (must be a multiple of nParts)
     * @param nParts Atomically written as part of a single Word a number of consecutive Parts
     * @param value Word to store in the Part
     * @param partsOnly Specified Word is seen as that of the updated Parts and only that will be changed
     */
    public synchronized void setValue (int address, int nParts, int value, boolean partsOnly) {
        int oldvalue;
        int mask;
        int index;        
        int nBitsToAccess, shift;
    	// Synchronized so two partial writes through this method to the same Word cannot
    	// interleave their read-modify-write. getValue, setWord and setRawWord are not covered by
    	// this lock.
    	if (nParts < 1 || nParts > this.nWordParts) return;
        
        // Remove potential offset from address (resulting from DSE for other address bits)
        address = address & getHighestAddress();
        
        // Obtain the index associated to requested address
        if (address % nParts != 0) return; // Misaligned address is wrong
        // Same Word index rule as getValue: every Part address of a Word maps to address /
        // nWordParts.
        index = address / nWordParts;     // Store the index to get the Register
        
        // A full-Word write replaces the Word with the value masked to the Word width, regardless
        // of partsOnly and endianness.
        if (nParts == this.nWordParts) {    // All Parts
            setWord (index, value);
            return;
        }
        
        // Otherwise write in the fraction of the word
        oldvalue = getWord(index);
        nBitsToAccess = nParts * getWordPartNBits();
        mask = (1<<nBitsToAccess)-1;
        shift = (address & (this.nWordParts-1)) * getWordPartNBits();     // Assumes nWordParts is power of 2
        if (this.endianness.equals ("Little-Endian")) {
            mask = mask << shift;              // Align the bits to overwrite with the mask 
            // With partsOnly false, the value is taken as already placed at the Parts' position in
            // the Word.
            if (partsOnly) value = value << shift;  // Also the value if not already shifted
        }
        else {                                                                  // Big-endian
            mask = mask << (this.getWordNBits()-nBitsToAccess - shift);
            if (partsOnly) value = value << (this.getWordNBits()-nBitsToAccess - shift);
        }
        // E.g. little-endian, 4 Parts of 8 bits, address 5, nParts 1, value 0xAB with partsOnly:
        // the mask is 0x0000FF00 and the value becomes 0x0000AB00, so the other three Parts keep
        // their old bits.
        oldvalue = oldvalue & (~mask);                      // 1's where to keep their value and 0's where to copy
        value = value & mask;                               // 0's where keep their value and the new value's bits where to copy
        setWord (index, oldvalue | value);     // oldvalue and value have zeroes where to keep their values, enabling OR to take the ones from the copy side    
    } 
    
        
    /**
     * Obtain a Word, accessed atomically and masked to the Word width.
     * 
     * @param index Index of the Word to be read
     * @return Value read, or 0 if the index is out of range
     */
    public int getWord (int index) {
        
        // Out-of-range indexes, negative ones included, read 0 and never reach getRawWord.
        if (index < 0 || index >= this.getNumberOfWords()) return 0;
        
        return getRawWord(index) & Globals.maxValueNBits(getWordNBits());
    }
    
    /**
     * Update a Word, accessed atomically and masked to the Word width.
     * 
     * @param index Index of the Word to be written
     * @param value Value to replace in the Word
     */
    public void setWord (int index, int value) {
        
        if (index < 0 || index >= this.getNumberOfWords()) return;
        
        // Subclasses therefore never receive bits above the Word width, and out-of-range writes
        // are dropped silently.
        value = value & Globals.maxValueNBits(getWordNBits()); // Drop any higher bits
        setRawWord(index, value);
    }

    
    /**
     * Obtain the Word at the specified index of the Words List.
     * 
     * @param index Index of the Word to be read
     * @return Value read
     */
    public abstract int getRawWord (int index);
    
    /**
     * Update the Word at the specified index of the Words List.
     * 
     * @param index Index of the Word to be written
     * @param value Value to replace in the Word
     */
    public abstract void setRawWord (int index, int value);
    
    /**
     * Resize the Words List to the specified size, discarding the overflowing
     * Words if the list is reduced.
     * 
     * @param newNWords Number of words to include in the List
     * @return If the resize was actually performed
     */
    public abstract boolean resizeAddressableWords (int newNWords);
    
    /**
     * Determine whether to show configGUI components that allow addressing
     * individual parts of the Word (e.g. byte-wise addressing for separate lines).
     * 
     * @return 
     */
    public boolean getShowSubwordComponents () {
        return this.showSubwordComponents;
    }
    /**
     * Change the flag indicating whether configGUI components that allow addressing
     * individual parts of the Word (e.g. byte-wise addressing for separate lines)
     * should be added to the GUI.
     * 
     * @param showComponents 
     */
    public void setShowSubwordComponents (boolean showComponents) {
        // Update the marker
        this.showSubwordComponents = showComponents && this.subwordAddressingSupport;
    }
        
    /* #########################################################################
       ############################ ConfigGui management #######################
       ########################################################################
    */
    
    /**
     * Edge template for ConfigGui creation from the configuration dialog to collect
     * mandatory data from the window. 
     * 
     * @param containerConfGui 
     */
    @Override
    public void initExtensionComponents (ConfGuiModule containerConfGui) {
        
        // Superclass components go first, and the ones below are appended after them in the same
        // module group.
        super.initExtensionComponents(containerConfGui);
        
        // Kept for refreshNPartsDependentInfo, which packs the dialog after visibility changes.
        confGui = containerConfGui;
        DynamicGroupLayoutPanel moduleGroup = confGui.getModuleGroup();
        
        // Each comboBox exists only if its flag was set at this point. Later methods dereference
        // them under the same flags, so the flags must not be switched on afterwards.
        if (this.showNAddressBitsComboBox) {
            // Create the number of address bits comboBox
            numberOfAddressBitsComboBox = confGui.getNewCenteredComboBox(AbstractGui.getIntegerArray (0, this.maximumAddressNBits));
            numberOfAddressBitsComboBox.addActionListener((ActionEvent event) -> {
                // Update the GUI (information and drop-down options) to match new data
                if (showSubwordComponents) {
                    // Drop every part selected (except 1) if the number of address bits is 0 bits (there are no parts!)
                    int selectedNAddressBits = ((Integer)this.numberOfAddressBitsComboBox.getSelectedItem());
                    // With no address bits there is nothing to select a Part with, so only 1 Part
                    // is offered.
                    if (selectedNAddressBits == 0) {
                        this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (new Integer[] {1}));
                    }
                    else {
                        // Refresh the options of number of parts with properly sized values
                        int selectedNBits = ((Integer)containerConfGui.getNumberOfBitsComboBox().getSelectedItem());
                        // Remembered before the model is replaced, so the previous choice is kept
                        // when the new list still contains it.
                        int selectedNParts = ((Integer)this.numberOfWordPartsComboBox.getSelectedItem());
                        this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (this.getNumberOfPartsIntegerArray(selectedNBits, selectedNAddressBits)));
                        this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
                    }
                }
                // Refresh the text of changed components, especially all those above
                containerConfGui.checkChanges ();
            });
            
            // Visually add the comboBox
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of address bits");
            moduleGroup.addComponent(numberOfAddressBitsComboBox);
        }
        if (showSubwordComponents) {                                // Number of WordParts (e.g. for multi-width parallel paths divided in bytes)
            // Create the interface ahead of the bus to display updated content
            this.numberOfWordPartsComboBox = confGui.getNewCenteredComboBox(getNumberOfPartsIntegerArray(containerModule.getElementNBits(), this.addressNBits));
            // The container's bit-width options are rebuilt whenever the Part count changes,
            // keeping the current width selected when it is still offered.
            this.numberOfWordPartsComboBox.addActionListener((ActionEvent event) -> {
                // Update the number of bits if the number of parts decreased by too much
                JComboBox<Integer> nBitsCombobox = containerConfGui.getNumberOfBitsComboBox();
                if (nBitsCombobox != null) {            // only a module whose number of bits can change has this comboBox
                    int selectedNBits = ((Integer)nBitsCombobox.getSelectedItem());
                    nBitsCombobox.setModel(new DefaultComboBoxModel<> (this.getContainerModule().getNumberOfBitsIntegerArray()));
                    nBitsCombobox.setSelectedItem(selectedNBits);
                }
                
                // Update the Part width and other properties displayed in the GUI
                this.refreshNPartsDependentInfo((nBitsCombobox != null ? (Integer)nBitsCombobox.getSelectedItem() : containerModule.getElementNBits()), (Integer)this.numberOfWordPartsComboBox.getSelectedItem());
                
                // Repaint the components dependent on the combobox content
                containerConfGui.checkChanges ();
            });
            
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of individually addressable word parts");
            moduleGroup.addComponent(numberOfWordPartsComboBox);
            
            // Word part width is a non-editable text field that must match the standard text field format
            partWidthLabel = new JLabel("Number of bits of each word part");
            // Read-only; its text is set by refreshNPartsDependentInfo from the selected width and
            // Part count.
            this.partWidthTextField = new JTextField();
            this.partWidthTextField.setEditable(false);
            this.partWidthTextField.setHorizontalAlignment(JTextField.RIGHT);
            minPartWidthLabel = new JLabel("(min: "+minimumPartNBits+")");
            
            moduleGroup.gotoNextLine();
            moduleGroup.addComponent(partWidthLabel);
            moduleGroup.addComponent(partWidthTextField, 30);
            moduleGroup.addComponent(minPartWidthLabel);
            
            // Create the interface ahead of the bus to display updated content if needed
            endiannessLabel = new JLabel("Endianness:");
            // A comboBox with Little and Big Endian
            endiannessComboBox = confGui.getNewCenteredComboBox(new String[] {"Little-Endian", "Big-Endian"});
            // The selection is applied only in updateExtensionData; here it only recolors the
            // changed components.
            endiannessComboBox.addActionListener((ActionEvent event) -> {
                // Repaint the components dependent on the combobox content
                containerConfGui.checkChanges ();
            });
            
            moduleGroup.gotoNextLine();
            moduleGroup.addComponent(endiannessLabel);
            moduleGroup.addComponent(endiannessComboBox);
        }
    }
    /**
     * Currently only update the GUI to reflect the data of this extension
     */
    @Override
    public void updateGui () {
        // If in this GUI there's interaction with the number of data bits, must first update it and then the selected value
        if (this.showNAddressBitsComboBox) {
            // The range is capped by maximumAddressNBits and by min(30, 28 +
            // log2floor(nWordParts)). The stored width is clamped into it so setSelectedItem finds
            // an item in the list.
            int maxNAddressBits = Math.min(this.maximumAddressNBits, 
                    Math.min(30, 28 + Globals.log2floor(this.nWordParts))
                    );
            this.numberOfAddressBitsComboBox.setModel(new DefaultComboBoxModel<> (AbstractGui.getIntegerArray (0, maxNAddressBits)));
            this.numberOfAddressBitsComboBox.setSelectedItem(Math.min(maxNAddressBits, this.getAddressNBits()));
        }
        if (this.showSubwordComponents) {
            // The model is rebuilt before selecting so that the stored Part count can be found in
            // the list.
            this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (this.getNumberOfPartsIntegerArray(this.getContainerModule().getElementNBits(), this.addressNBits)));
            this.numberOfWordPartsComboBox.setSelectedItem(this.getNWordParts());
            this.endiannessComboBox.setSelectedItem(this.getEndianness());
            this.refreshNPartsDependentInfo (this.getContainerModule().getElementNBits(), this.getNWordParts());
        }
        // The superclass GUI is refreshed last, after this extension's comboBoxes hold the stored
        // values.
        super.updateGui();
    }
    
    /**
     * Apply the subword-relevant properties of the selected number of parts
     * to related components.
     * 
     * @param selectedNBits
     * @param selectedNWordParts 
     */
    public void refreshNPartsDependentInfo (int selectedNBits, int selectedNWordParts) {
        // Integer division, e.g. 32 bits over 4 Parts shows 8, so selectedNWordParts must not be
        // 0. Part width, minimum and endianness are hidden for a single Part.
        this.partWidthTextField.setText(String.valueOf(selectedNBits/selectedNWordParts));
        this.partWidthLabel.setVisible(selectedNWordParts > 1);
        this.partWidthTextField.setVisible(selectedNWordParts > 1);
        this.minPartWidthLabel.setVisible(selectedNWordParts > 1);
        this.endiannessLabel.setVisible(selectedNWordParts > 1);
        this.endiannessComboBox.setVisible(selectedNWordParts > 1);
        this.confGui.pack();
    }
    
    /**
     * Edge template for ConfigGui update after changing/opening the configuration dialog.
     * 
     * @return 
     */
    @Override
    public boolean updateExtensionData() {
        // Check if the Words List must be resized and reflect that if so
        int oldNWords = this.getNumberOfWords();
        
        // oldNWords is captured before any change so the final comparison can tell whether the
        // Word list needs resizing. Parts are applied before the address width because the
        // policy-0 branch uses the new nWordParts.
        if (showSubwordComponents) {
            if (this.hasNumberOfWordPartsChanged())
                this.changeNWordParts((Integer)this.numberOfWordPartsComboBox.getSelectedItem());
            if (this.hasEndiannessChanged()) 
                this.changeEndianness((String)this.endiannessComboBox.getSelectedItem());
        }
        
        // Update bus data if requested
        if (this.showNAddressBitsComboBox) {
            if (this.hasAddressNBitsChanged()) 
                this.changeAddressNBits((Integer)this.numberOfAddressBitsComboBox.getSelectedItem());
        }
        else if (this.addressNBitsPolicy == 0) { 
            // Policy 0 keeps the Word count fixed: 256 Words with a new count of 4 Parts give
            // log2floor(1024) = 10 address bits.
            this.changeAddressNBits (Globals.log2floor(oldNWords * nWordParts));
        } 
        else if (this.addressNBitsPolicy > 0){  // Resize the address
            // Obtain the selected data bus width
            int selectedNBits = (Integer)this.getContainerModule().getConfigGui().getNumberOfBitsComboBox().getSelectedItem();
            // The Part count comes from the pending selection, not from nWordParts, since the new
            // address width must fit the Parts about to be used.
            int selectedNParts = (this.subwordAddressingSupport ? ((Integer)this.numberOfWordPartsComboBox.getSelectedItem()) : 1);
            // Must resize the address bus to the new width
            this.changeAddressNBits (Globals.log2floor((int)Math.ceil((float)(addressNBitsPolicy*selectedNParts)/selectedNBits)));
            
            // Update the number of parts combobox
            if (addressNBits <= 0) {
                // With no address bits only a single Part can be addressed, so both the stored
                // count and the offered options drop to 1.
                this.changeNWordParts(1);
                if (this.subwordAddressingSupport) this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (new Integer[] {1}));
            }
            else {
                if (this.subwordAddressingSupport) {
                    this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (this.getNumberOfPartsIntegerArray(selectedNBits, this.addressNBits)));
                    this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
                }
            }
        }
        
        // Resizing once after all changes avoids discarding Words in an intermediate step.
        if (oldNWords != this.getNumberOfWords()) 
            this.resizeAddressableWords (this.getNumberOfWords());
        
        return super.updateExtensionData();
    }
    
    /**
     * Update the properties of the auxiliary fields that depend on the currently
     * selected number of bits, and apply the new Word width.
     * 
     * @param newSelectedNBits 
     */
    @Override
    public void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
        // When the address comboBox is shown, its pending width is used so the Part options match
        // what will be applied.
        if (showSubwordComponents) {
            // Obtain the currently selected number of Parts
            int selectedNParts = ((Integer)this.numberOfWordPartsComboBox.getSelectedItem());
            
            // Update the number of parts comboBox with current data
            int addrNBits = (showNAddressBitsComboBox ? ((Integer)this.numberOfAddressBitsComboBox.getSelectedItem()) : addressNBits);
            this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<> (this.getNumberOfPartsIntegerArray(newSelectedNBits, addrNBits)));
            // Ensure it selects the same number of parts
            this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
            
            // Update nBits related fields with the selected number of Parts
            this.refreshNPartsDependentInfo (newSelectedNBits, (Integer)this.numberOfWordPartsComboBox.getSelectedItem());
        }
        
        // Apply the new Word width
        this.changeElementNBits(newSelectedNBits);
    }
    
    /**
     * Modify the color of the changed comboBoxes to reflect any changes that
     * may require confirmation, and call the parent method.
     */
    @Override
    public void checkChanges() {
        
        // Each comboBox is colored only if it was created.
        if (this.showNAddressBitsComboBox) 
            AbstractGui.checkChangedComponentColors(numberOfAddressBitsComboBox, this.hasAddressNBitsChanged());
        if (this.showSubwordComponents) {
            AbstractGui.checkChangedComponentColors(numberOfWordPartsComboBox, this.hasNumberOfWordPartsChanged());
            AbstractGui.checkChangedComponentColors(endiannessComboBox, this.hasEndiannessChanged());
        }
        
        super.checkChanges();
    }
    
    /**
     * Explicit intermediate method that asks whether the number of address bits
     * has changed.
     * 
     * @return 
     */
    protected boolean hasAddressNBitsChanged () {
        if (this.showNAddressBitsComboBox) {
            // Compares the stored width with the pending selection.
            if (this.getAddressNBits() != ((Integer)this.numberOfAddressBitsComboBox.getSelectedItem())) return true;
            else return false;
        }
        return false;
    }
    /**
     * Explicit intermediate method that asks whether the number of word parts
     * has changed.
     * 
     * @return 
     */
    protected boolean hasNumberOfWordPartsChanged () {
        if (this.showSubwordComponents) {
            if (this.getNWordParts() != ((Integer)this.numberOfWordPartsComboBox.getSelectedItem())) return true;
            else return false;
        }
        return false;
    }
    
    /**
     * Explicit intermediate method that asks whether the endianness
     * has changed.
     * 
     * @return 
     */
    protected boolean hasEndiannessChanged () {
        if (this.showSubwordComponents) {
            // The selected item is passed to equals, so a null selection counts as changed.
            if (!this.getEndianness().equals(this.endiannessComboBox.getSelectedItem())) return true;
            else return false;
        }
        return false;
    }
    
    @Override
    public boolean areThereChanges() {
        if (this.hasAddressNBitsChanged() 
                || this.hasNumberOfWordPartsChanged()
                || this.hasEndiannessChanged() || super.areThereChanges()) return true;
        
        return false;
    }
    
	/**
     * No additional validation is performed; changes are always valid.
     */
    @Override
    public boolean areChangesValid() {
        
        return true;
    }

    
    
    
    /**
     * Obtain an Integer array with the powers of 2 that divide the number of
     * data bits into Parts of at least the minimum Part width, limited by the
     * number of address bits if applicable.
     * 
     * @param nDataBits
     * @param nAddrBits 
     * @return  
     */
    public Integer[] getNumberOfPartsIntegerArray (int nDataBits, int nAddrBits) {
        
        // Candidates are 1, 2, 4, … up to nDataBits.
        List<Integer> nPartsList = new ArrayList<>();
        int nParts = 1;
        
        // add nParts if it is a power of 2
        while(nParts<=nDataBits)   
        {
            // A count is kept when it divides nDataBits exactly, leaves Parts of at least
            // minimumPartNBits, and, when limited, fits 1 << nAddrBits. E.g. 32 data bits, minimum
            // 8, 1 address bit: 1 and 2 are kept, while 4 exceeds 1 << 1.
            if(((nDataBits%nParts)==0) && ((nDataBits/nParts)>=this.minimumPartNBits)
                    && (!this.isNPartsLimitedByAddressBits() || nParts <= (1<<nAddrBits)))
                nPartsList.add(nParts);
            nParts = nParts<<1;
        }
        
        // The array is empty when minimumPartNBits exceeds nDataBits or nDataBits is below 1.
        return nPartsList.toArray(new Integer[nPartsList.size()]);
    }
    
    /**
     * Returning false in a subclass drops the address-width limit in getNumberOfPartsIntegerArray.
     */
    public boolean isNPartsLimitedByAddressBits () {
        return true;
    }
    
}
