/*
 * Models a keypad matrix of lines by columns, where the input pin carries one bit per line and the
 * output pin one bit per column. The selected key is kept in the inherited value field as a
 * 1-based key number, and zero or less means no key is pressed. update drives the output with the
 * pressed key's column bit, but only while that key's line bit is set in the input. Layout and
 * color settings go to and from the JSON fields named by the constants, and each change to them
 * invalidates the simulation GUI.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiKeypad;

import core.AbstractGui;
import core.ModuleWithSimGuiValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import simguis.SimGuiKeypad;

// Configuration data:
//		 * Lines / Columns values.

// Internal data:
//		 * int value.

public class ModuleKeypad extends ModuleWithSimGuiValue {    
    // Module data constants.
    private static final String FIELD_KEYPAD_COLUMNS = "columns";
    /**
     * These keys are shared by the JSON constructor and savePersistentData, so renaming one on
     * either side loses that setting when a file is loaded.
     */
    private static final String FIELD_KEYPAD_NUMBER_RADIX = "key numbers radix";
    private static final String FIELD_KEYPAD_COLOR = "key color";
    private static final String FIELD_KEYPAD_NUMBER_COLOR = "key numbers color";
    private static final String FIELD_KEYPAD_WIDTH = "key width";
    private static final String FIELD_KEYPAD_HEIGHT = "key height";
    private static final String FIELD_KEYPAD_GAP = "key gap";

    
    private static final String MODULE_KEYPAD_NAME = "Keypad";
    
    // Maximum number of keypad lines and columns
    private static final int MAX_NUMBER_LINES_COLUMNS = 16;

    // I/O Pins.
    protected InPin inPin;
    protected OutPin outPin;
    
    /**
     * Only the column count is stored here; the line count is the base class's element bit count,
     * which is also the width of inPin.
     */
    private int nColumns;
    private String keyNumberRadix;
    private String keyColor;
    private String keyNumberColor;
    private int keyWidth;
    private int keyHeight;
    private int keyGap;


    public ModuleKeypad() {
        // Builds a 4 by 4 keypad with hexadecimal key numbers and keys of 30 by 30 with a gap of
        // 2.
        this(MODULE_KEYPAD_NAME, 4, 4, "Hexadecimal", "Default", "Black", 30, 30, 2); // Default 4x4 (Hexa)
    }

    public ModuleKeypad(String name, int nLines, int nColumns,
            String keyNumberRadix, String keyColor, String keyNumberColor,
            int keyWidth, int keyHeight, int keyGap) {
        // nLines is passed as the element bit count, so changeElementNBits is the path that later
        // changes the number of lines.
        super(name, nLines);
        
        this.nColumns = nColumns;
        
        this.keyNumberRadix = keyNumberRadix;
        this.keyColor = keyColor;
        this.keyNumberColor = keyNumberColor;
        this.keyWidth = keyWidth;
        this.keyHeight = keyHeight;
        this.keyGap = keyGap;
        
        // Pins.
        this.inPin = new InPin(this, "IN", nLines);
        this.outPin = new OutPin(this, "OUT", nColumns);
    }
    
    /**
     * Each attribute that is missing from the JSON falls back to the same value the default
     * constructor uses.
     */
    public ModuleKeypad(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);        
        // Attributes.
        this.nColumns = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_COLUMNS, 4); // Default 4x4 (Hexa)
        this.keyNumberRadix = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_NUMBER_RADIX, "Hexadecimal");
        this.keyColor = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_COLOR, "Default");
        this.keyNumberColor = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_NUMBER_COLOR, "Black");
        this.keyWidth = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_WIDTH, 30);
        this.keyHeight = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_HEIGHT, 30);
        this.keyGap = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_GAP, 2);
        
        // Pins.
        this.inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
        // The pins are restored from the inPin and outPin objects written by savePersistentData,
        // with their widths taken from there.
        this.outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        
        // Attributes.
        jGen.writeNumberField(FIELD_KEYPAD_COLUMNS, this.getNColumns());
        jGen.writeStringField(FIELD_KEYPAD_NUMBER_RADIX, this.keyNumberRadix);
        jGen.writeStringField(FIELD_KEYPAD_COLOR, this.keyColor);
        jGen.writeStringField(FIELD_KEYPAD_NUMBER_COLOR, this.keyNumberColor);
        jGen.writeNumberField(FIELD_KEYPAD_WIDTH, this.keyWidth);
        jGen.writeNumberField(FIELD_KEYPAD_HEIGHT, this.keyHeight);
        jGen.writeNumberField(FIELD_KEYPAD_GAP, this.keyGap);
        
        // Pins.
        this.inPin.save(jGen, "inPin");
        this.outPin.save(jGen, "outPin");
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // A value of 0 means no key is pressed, so update drives 0 until a key is selected.
        value = 0;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        // Clearing the key on reset makes the next update drive the columns to 0.
        value = 0;
    }
    
    @Override
    protected ConfGuiKeypad getNewConfigGui() {
        return new ConfGuiKeypad(this);
    }
    
    @Override
    public ConfGuiKeypad getConfigGui() {
        return (ConfGuiKeypad) super.getConfigGui();
    }
    
    @Override
    protected SimGuiKeypad getNewSimGui() {
        return new SimGuiKeypad(this);
    }
    
    @Override
    public SimGuiKeypad getSimGui() {
        return (SimGuiKeypad) super.getSimGui();
    }
    
    @Override
    public String getNBitsName() {
        return "keypad lines";
    }
    
    @Override
    public Integer[] getNumberOfBitsIntegerArray() {
        // Passes the range 1 to MAX_NUMBER_LINES_COLUMNS to AbstractGui.getIntegerArray to build
        // the line-count choices.
        return AbstractGui.getIntegerArray(1, MAX_NUMBER_LINES_COLUMNS);
    }

    public int getMaxNUmberOfLinesColumns() {
        return MAX_NUMBER_LINES_COLUMNS;
    }
    
    
    
    @Override
    public void changeElementNBits(int nbits) {
        super.changeElementNBits(nbits);
        
        // Change the sizes of the pins.
        inPin.changeElementNBits(nbits);
        
        // The GUI is invalidated because the key grid depends on the number of lines.
        invalidateSimGui();
    }
    
    public int getNColumns() {
        return nColumns;
    }

    
    /**
     * The column count and the OUT width change together, so key numbering in update and the
     * output width stay consistent; the new count is not checked against the maximum.
     */
    public void changeNColumns(int nCols) {
        this.nColumns = nCols;
        outPin.changeElementNBits(nCols);
        invalidateSimGui();
    }
    
    public String getKeyNumberRadix() {
        return keyNumberRadix;
    }
    
    public String getKeyColor() {
        return keyColor;
    }
    
    public String getKeyNumberColor() {
        return keyNumberColor;
    }
    
    public int getKeyWidth() {
        return keyWidth;
    }
    
    public int getKeyHeight() {
        return keyHeight;
    }
    
    public int getKeyGap() {
        return keyGap;
    }

    
    public void changeKeypadLayoutData(String kNumberRadix, String kColor,
            String kNumberColor, int kWidth, int kHeight, int kGap) {
        this.keyNumberRadix = kNumberRadix;
        this.keyColor = kColor;
        this.keyNumberColor = kNumberColor;
        // Only this path passes the sizes through AbstractGui.realSize, while the constructors
        // store them as given.
        this.keyWidth = AbstractGui.realSize(kWidth);
        this.keyHeight = AbstractGui.realSize(kHeight);
        this.keyGap = AbstractGui.realSize(kGap);
        invalidateSimGui();
    }
    
    @Override
    public synchronized void update() throws SSignalConflictException {
        int keyLineMask, keyColumnMask;
        int input = inPin.getSignalValue();
        
        // The output is cleared when no key is pressed or when no line bit is set in the input.
        if (value <= 0 || input == 0) {
            outPin.setDelayedSignalValue(0, moduleDelay);
        } else {
            // Key numbers run row by row across the columns. With 4 columns and value 6, (6 - 1) /
            // 4 = 1, so the line mask is 0b10.
            keyLineMask = (1 << ((value - 1) / this.getNColumns()));
            // For the same example, (6 - 1) % 4 = 1 gives a column mask of 0b10, which is driven
            // only if input bit 1 is set and is 0 otherwise.
            keyColumnMask = (1 << ((value - 1) % this.getNColumns()));
            // Set the selected column only if the selected line is active.
            outPin.setDelayedSignalValue(((keyLineMask & input) == 0 ? 0 : keyColumnMask), moduleDelay);
        }
    }
}
