/*
 * Models a bank of hexadecimal display digits fed by one input pin whose width is the digit count
 * times the bits per digit. The constructors and savePersistentData keep the on color, the z color
 * and the pin in matching JSON fields. During simulation, update stores the pin's value in the
 * shared value field and queues a refresh of the simulation GUI on the Swing event thread.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiHexaDisplays;

import connections.Connection;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import simguis.SimGuiHexaDisplays;

public class ModuleHexaDisplays extends ModuleHexaDigits {
    
    private static final String FIELD_ON_COLOR = "onColor";
    private static final String FIELD_Z_COLOR = "zColor";

    private static final String MODULE_HEXA_DISPLAY_NAME = "Hexadecimal displays";
    
    // I/O Pins.
    protected InPin inPin;
    
    // Colors.
    protected String onColor;
    protected String zColor;


    /**
     * The colors are taken as zColor first, then onColor, and are stored through their setters;
     * the IN pin is sized to hold every digit's bits.
     */
    public ModuleHexaDisplays(String name, int nHexaDigits, int nBitsPerDigit, 
            String zColor, String onColor) {
        super(name, nHexaDigits, nBitsPerDigit);

        this.setOnColor(onColor);
        this.setZColor(zColor);

        inPin = new InPin(this, "IN", nHexaDigits * nBitsPerDigit);
    }

    public ModuleHexaDisplays() {
        // Builds one 4-bit digit, so IN is 4 bits wide, with "Black_White" as the z color and
        // "Red" as the on color.
        this(MODULE_HEXA_DISPLAY_NAME, 1, 4, "Black_White", "Red");
    }

    /**
     * Reads the onColor, zColor and inPin fields that savePersistentData writes, so those key
     * names must stay the same on both sides.
     */
    public ModuleHexaDisplays(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        // Colors.
        this.setOnColor(jsonObjectValue.getStringFieldValue(FIELD_ON_COLOR));
        this.setZColor(jsonObjectValue.getStringFieldValue(FIELD_Z_COLOR));

        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        // Colors.
        jGen.writeStringField(FIELD_ON_COLOR, this.onColor);
        jGen.writeStringField(FIELD_Z_COLOR, this.zColor);

        inPin.save(jGen, "inPin");
    }
    
    @Override
    protected ConfGuiHexaDisplays getNewConfigGui() {
        return new ConfGuiHexaDisplays(this);
    }
    
    @Override
    public ConfGuiHexaDisplays getConfigGui() {
        return (ConfGuiHexaDisplays) super.getConfigGui();
    }
    
    @Override
    protected SimGuiHexaDisplays getNewSimGui() {
        return new SimGuiHexaDisplays(this);
    }
    
    @Override
    public SimGuiHexaDisplays getSimGui() {
        return (SimGuiHexaDisplays) super.getSimGui();
    }
    
    /* Name of the hexadecimal digits */
    @Override
    public String getNHexaDigitsName() {
        return "hexadecimal displays";
    }
    
    @Override
    public void changeNHexaDigits(int nDigits) {
        super.changeNHexaDigits(nDigits);
        // super runs first so the new digit count is in place, then IN is resized: for example, 3
        // digits of 4 bits give a 12-bit pin.
        inPin.changeElementNBits(nDigits * this.getNBitsPerDigit());
    }
    
    /* Colors */
    public String getOnColor() {
        return onColor;
    }
    
    public void setOnColor(String onColor) {
        this.onColor = onColor;
    }
    
    public String getZColor() {
        return zColor;
    }
    
    public void setZColor(String zColor) {
        this.zColor = zColor;
    }
    
    @Override
    public synchronized void update() throws SSignalConflictException {
        Connection connection;
        
        // With no connection on IN, nothing is read and value keeps its previous content.
        connection = inPin.getSConnection();
        
        if (connection != null) {
            // The last broadcast signal is checked before the pin is read, so a high impedance
            // input leaves -1 in value for the GUI to show.
            value = connection.getLastBroadcastedSignal().getValue();
            if (value != -1) { // Read the input only when it is not in high impedance
                value = inPin.getSignalValue();
            }

            // If the module is bound to a sim_gui, changes must be propagated to it
            if (this.getTrueSimGui() != null) {
                // The lambda reads the value field when it runs on the event thread, not when it
                // is queued, so it shows whatever value holds at that time.
                SwingUtilities.invokeLater(() -> {
                    getSimGui().update(value);
                });
            }
        }
    }
}
