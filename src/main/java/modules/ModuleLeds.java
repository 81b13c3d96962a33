/*
 * Models an LED display module with one input pin as wide as its LED count, adding a third colour,
 * zColor, to the high and low colours of its base class. Settings are saved to and restored from
 * JSON. Each update copies the connected signal's value and hands it to the simulation window on
 * the Swing event thread.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiLeds;

import connections.Connection;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import pins.InPin;

import simguis.SimGuiLeds;

public class ModuleLeds extends ModuleHighLowColors {
	//Json
	private static final String FIELD_Z_COLOR = "zColor";
	//Sconfgui
	private static final String MODULE_LEDS_NAME = "Leds";
	//Pines
	protected InPin inPin;
	//Color
	protected String zColor;
	
	public ModuleLeds(String id, int nBits, String hightColor,String lowColor, String zColor) {
		super(id, nBits, hightColor, lowColor);
		setZColor(zColor);
		// The input pin is sized to nBits, so it carries one bit per LED.
		inPin=new InPin(this, "IN", nBits);
	}

	public ModuleLeds() {
		this(MODULE_LEDS_NAME,1,"Red","Black","Black_White");
	}
	
	public ModuleLeds(JsonObjectValue jsMod) throws SJsonParserException{
		super(jsMod);
		// zColor falls back to Black_White when the saved module has no such field.
		setZColor(jsMod.getStringFieldValue(FIELD_Z_COLOR, "Black_White"));
		// The pin is restored from the object that savePersistentData writes under inPin.
		inPin=new InPin(this,jsMod.getObjectFieldValue("inPin"));
	}
	
	@Override
	public void savePersistentData(JsonGenerator jgen) throws IOException{
		super.savePersistentData(jgen);
		jgen.writeStringField(FIELD_Z_COLOR, zColor);
		inPin.save(jgen, "inPin");
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
	}
	
	@Override
	protected ConfGuiLeds getNewConfigGui() {
		return new ConfGuiLeds(this);
	}
	
	@Override
	public ConfGuiLeds getConfigGui() {
		return (ConfGuiLeds)super.getConfigGui();
	}
	
	@Override
	protected SimGuiLeds getNewSimGui() {
		return new SimGuiLeds(this);
	}
	
	@Override
	public SimGuiLeds getSimGui() {
		return (SimGuiLeds)super.getSimGui();
	}
	
	//LEDS
	
	@Override
	public AbstractButton getNewButton() {
		return new JRadioButton();
	}

	@Override
	public String getNBitsName() {
		return "leds";
	}

	public String getZColor() {
		return zColor;
	}
	public void setZColor(String zColor) {
		this.zColor = zColor;
	}
	
	// CHANGE PINS NBITS
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// The input pin is resized together with the module, so its width keeps matching the
		// number of LEDs.
		inPin.changeElementNBits(nBits);
	}
	
	@Override
	public synchronized void update() throws SException {
		Connection conn=inPin.getSConnection();
		// Without a connection, the shown value is left as it was.
		if (conn!=null) {
			value=conn.getLastBroadcastedSignal().getValue();
			// A broadcast value of -1 is kept as it is and passed to the window; any other value
			// is replaced by the input pin's own reading.
			if (value!=-1)
				value=inPin.getSignalValue();
			// The window is refreshed only when one exists, on the Swing event thread; the lambda
			// reads the field value when it runs, not when it is queued.
			if (getTrueSimGui()!=null) SwingUtilities.invokeLater(() -> getSimGui().update(value));
		}
	}
}
