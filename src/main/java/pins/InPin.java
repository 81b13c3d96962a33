/*
 * Input pin that never drives its connection and can be fixed to a constant instead of reading it.
 * The fixed state is a string saved under pinFixedTo and changed through updatePinData, which also
 * passes it to the GraphInPin made by getNewGraphPin. While the pin is fixed, getSignalValue
 * returns the constant before asking the superclass, so the connection value is ignored.
 */
package pins;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import gef.GraphInPin;
import gef.GraphModule;
import gef.GraphPin;

import java.io.IOException;

public class InPin extends Pin {
	static private final String FIELD_PIN_FIXED_TO = "pinFixedTo";

	// Persistent Data: read and write to files -----------------------------------------  
	protected String fixedTo;					// "-" when the pin is free, "0" or "1" when its value is fixed
	// ----------------------------------------------------------------------------------	

	public InPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
		fixedTo = "-";
	}
	
	public InPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}
	
	public InPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public InPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}
	
	public InPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public InPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public InPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
		// Files without the field load as a free pin.
		fixedTo = jsonObjectValue.getStringFieldValue(FIELD_PIN_FIXED_TO, "-");
	}	
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeStringField(FIELD_PIN_FIXED_TO, getFixedToStatus());
	}
	
	@Override
	public GraphPin getNewGraphPin(GraphModule graphModuleContainer) {
		// Kept in graphPin because updatePinData calls changeFixedToStatus on it, so this must run
		// before any updatePinData.
		graphPin = new GraphInPin(graphModuleContainer, this);
		return graphPin;
	}
	
	@Override
	public String getFixedToStatus() {
		return fixedTo;
	}
	
	public boolean isPinValueFixed() {
		// Any string other than "-" counts as fixed.
		return !"-".equals(fixedTo);
	}
	
	@Override
	public boolean hasAnyChange(int pinFirstBit, int connectionFirstBit, String fixedToString) {
		// A change of fixed status alone counts as a change, even when both first bits are
		// unchanged.
		return super.hasAnyChange(pinFirstBit, connectionFirstBit, fixedToString) || !fixedTo.equals(fixedToString);
	}
	
	@Override
	public void updatePinData(int pinFirstBit, int connectionFirstBit, String fixedToString) {
		super.updatePinData(pinFirstBit, connectionFirstBit, fixedToString);
		fixedTo = fixedToString;
		((GraphInPin) graphPin).changeFixedToStatus(fixedTo);
	}
	
	// A pin fixed to 1 has all its bits at 1
	@Override
	public int getSignalValue() throws SSignalConflictException {
		if (isPinValueFixed()) {
			// Any fixed string other than "0" is treated as 1.
			return fixedTo.equals("0") ? 0 : maxValueNBits();
		}
		return super.getSignalValue();
	}

	// An input pin drives nothing
	@Override
	public SSignal getSignal() {
		return new SSignal();
	}
}
