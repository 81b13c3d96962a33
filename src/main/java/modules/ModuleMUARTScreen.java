/*
 * Simulates a display device that receives characters from a UART-style peripheral and sends
 * characters to it, over a data bus, a 4-bit address bus and RD/WR strobes that are active low.
 * sendChar puts characters into a 128-entry circular buffer, and update writes them out one per
 * write cycle, each cycle gated by the write-interrupt pin. A high read-interrupt starts a status
 * read at address 1 and schedules a ReadEvent after moduleDelay. When that event fires, update
 * moves on to a follow-up read at address 2, and a read character is shown in the
 * SimGuiScreenTxRx. A high CS disables the module.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import simguis.SimGuiScreenTxRx;

public class ModuleMUARTScreen extends ModuleWithSimGui{
	
	/**
	 * Definition of module states: reading mode disabled, read the state, 
	 * read an error value read a char of data.
	 */
	final protected static int BUFFERSIZE = 128;
	final protected static int NOT_READING = 0;
	final protected static int READ_STATE = 1;
	final protected static int READ_ERROR = 2;
	final protected static int READ_CHAR = 3;
	
	/**
	 * JSON field names.
	 */
	private static final String FIELD_DATA_BUS_PIN = "dataBusPin";
	private static final String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
	private static final String FIELD_RD_PIN = "rdPin";
	private static final String FIELD_WR_PIN = "wrPin";
	private static final String FIELD_CS_PIN = "csPin";
	private static final String FIELD_RINT_PIN = "rIntPin";
	private static final String FIELD_WINT_PIN = "wIntPin";
	
	/**
	 * Some names used for pins and module name.
	 */
	private static final String MODULE_MUART_SCREEN_NAME = "MUART screen";
	private static final String DATA_PIN_NAME = "DATA";
	private static final String ADDRESS_PIN_NAME = "ADDRESS";
	private static final String READ_PIN_NAME = "RD";
	private static final String WRITE_PIN_NAME = "WR";
	private static final String CHIP_SELECT_NAME = "CS";
	private static final String READ_INT_PIN_NAME = "RD_INT";
	private static final String WRITE_INT_PIN_NAME = "WR_INT";
	
	//Module Pins.

	
	/**
	 * The pins used by the module.
	 */
	protected InOutPin dataBusPin;
	protected OutPin addressBusPin;
	protected OutPin rdPin;
	protected OutPin wrPin;
	protected InPin csPin;
	protected InPin rIntPin;
	protected InPin wIntPin;
	
	/**
	 * Event used to schedule a read cycle.
	 */
	protected ReadEvent readEvent;
	
	/**
	 * Circular send buffer and reading state.
	 */
	protected int[] bufferBytes;
	/**
	 * bytesToSend ranges from 0 to BUFFERSIZE. pBegin is the next byte to send and pEnd is the
	 * next free slot, and both wrap modulo BUFFERSIZE.
	 */
	protected int bytesToSend;
	/**
	 * Set whenever wIntPin is high and cleared after each write, so only one byte goes out per
	 * write permission.
	 */
	protected boolean sendNextByte;
	protected int pBegin;
	protected int pEnd;
	protected int state; //see constants

	/**
	 * Constructor.
	 * It creates the pins.
	 * @param name
	 * @param nBits
	 */
	public ModuleMUARTScreen(String name, int nBits){
		super(name, nBits);
		dataBusPin = new InOutPin(this,DATA_PIN_NAME,nBits);
		// The address bus is 4 bits wide: update uses address 1 for the status read, 2 for the
		// follow-up read and 3 for writes.
		addressBusPin = new OutPin(this,ADDRESS_PIN_NAME,4);
		rdPin = new OutPin(this,READ_PIN_NAME,1,Pin.Shape.CIRCLE);
		wrPin = new OutPin(this,WRITE_PIN_NAME,1,Pin.Shape.CIRCLE);
		csPin = new InPin(this,CHIP_SELECT_NAME,1,Pin.Shape.CIRCLE);
		rIntPin = new PullDownInPin(this,READ_INT_PIN_NAME,1);
		wIntPin = new PullDownInPin(this,WRITE_INT_PIN_NAME,1);
	}
	/** Constructor.
	 * Default values of module.
	 */
	public ModuleMUARTScreen(){
		this(MODULE_MUART_SCREEN_NAME, 8);
	}
	/**
	 * Constructor (Parsing a JSON object).
	 * @param	jsonObjectValue	the JSON stream will be used to 
	 * 		initialize. 
	 * @exception	SJsonParserException	some error occurs parsing the JSON.
	 */
	public ModuleMUARTScreen(JsonObjectValue jsonObjectValue) 
		throws SJsonParserException{
		super(jsonObjectValue);

		// Pins are rebuilt from the same field names that savePersistentData writes, so the two
		// methods must stay in step.
		dataBusPin = new InOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
		addressBusPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
		rdPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
		wrPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
		csPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CS_PIN));
		rIntPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RINT_PIN));
		wIntPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_WINT_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);		
		dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
		addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
		rdPin.save(jGen, FIELD_RD_PIN);
		wrPin.save(jGen, FIELD_WR_PIN);
		csPin.save(jGen, FIELD_CS_PIN);
		rIntPin.save(jGen, FIELD_RINT_PIN);
		wIntPin.save(jGen, FIELD_WINT_PIN);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
	
		bufferBytes = new int[BUFFERSIZE];
		bytesToSend = 0;
		sendNextByte = true;
		pBegin = 0;
		pEnd = 0;
		readEvent = new ReadEvent();
		state = NOT_READING;
	}

	@Override 
	public void resetSim() {
		super.resetSim();
		// Clears the queue and read state but keeps the existing array, so any characters still
		// queued are dropped.
		bytesToSend = 0;
		sendNextByte = true;
		pBegin = 0;
		pEnd = 0;
		state = NOT_READING;
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared){
		super.prepareAndStartElement(startWhenPrepared); //Always call to super
		
		// RD and WR start high, which is inactive, with zero delay.
		dataBusPin.setModeInput(0); //Starts as input
		addressBusPin.forceDelayedSignalValue(0, 0);
		rdPin.forceDelayedSignalValue(1, 0);
		wrPin.forceDelayedSignalValue(1, 0);
		// A fresh event has time -1, so a firing time left from a previous run cannot make isOn
		// true.
		readEvent = new ReadEvent();
	}

	@Override
	protected SimGuiScreenTxRx getNewSimGui() {
		return new SimGuiScreenTxRx(this);
	}
	@Override
	public SimGuiScreenTxRx getSimGui(){
		return (SimGuiScreenTxRx) super.getSimGui();
	}

	@Override
	public boolean canChangeElementNBits(){
		// The data pin was sized by nBits when it was created, so the width cannot change
		// afterwards.
		return false;
	}
	
	/**
	 * When 128 bytes are already queued the character is silently dropped. For example, writing at
	 * pEnd 127 stores the byte and wraps pEnd to 0.
	 */
	public void sendChar(int theChar){
		
		if (bytesToSend >= BUFFERSIZE) return;
		
		bufferBytes[pEnd] = theChar;
		pEnd++;
		pEnd %= BUFFERSIZE;
		bytesToSend++;
		
		setModified();
	}
	/**
	 * RunningEvent for schedule a read cycle.
	 */
	class ReadEvent extends RunningEvent {

		/**
		 * time is the simulation time of the last firing, or -1 before the first. armed stays true
		 * from scheduleRead until perform runs.
		 */
		long time;
		boolean armed;

		ReadEvent() {
			time = -1;

		}

		@Override
		protected void perform() {
			ModuleMUARTScreen.this.setModified();
			armed = false;
			time = ModuleMUARTScreen.applicationController.getSimulationTime();
		}

		public void setArmed() {
			armed = true;
		}

		public boolean isArmed() {
			return armed;
		}

		/**
		 * This is true in every update call made at the same simulation time as the firing, once
		 * perform has cleared armed.
		 */
		public boolean isOn() {
			if (!armed && time == ModuleMUARTScreen.applicationController.getSimulationTime())
				return true;

			return false;
		}

		public boolean firstTime() {
			if (time == -1)
				return true;
			return false;
		}

	}
	protected void scheduleRead() {
		readEvent.setArmed();
		// perform records the simulation time of the firing, which isOn later compares against.
		onTime(readEvent, moduleDelay);
	}

	
	@Override
	public synchronized void update() throws SException {

		// At time zero, RD and WR are driven high again so they do not start active.
		if (applicationController.getSimulationTime() == 0) {
			rdPin.setDelayedSignalValue(1, 0);
			wrPin.setDelayedSignalValue(1, 0);
		}

		if (csPin.getSignalValue() == 1) {
			// The early return also leaves interrupts and queued bytes untouched until CS goes
			// low.
			dataBusPin.setModeInput(2); 
			//Avoid consume gates while disable always high impedance
			setEnable(false); //No pull down nor pull up pins consumes
			return;
		}
		setEnable(true);

		if (readEvent.isOn()) {
			switch (state) {
			case READ_STATE:
				int readValue = dataBusPin.getSignalValue();
				rdPin.setDelayedSignalValue(1, 0);
				// The error bit (value 4) is checked before the ready bit (value 1). A status of 5
				// therefore leads to an error read, not a character read. Both branches drop RD
				// after a delay of 2 at address 2.
				if((readValue & 4) != 0 ) { //Is an error
					addressBusPin.setDelayedSignalValue(2, 2);
					rdPin.forceDelayedSignalValue(0, 2); 
					scheduleRead();
					state = READ_ERROR;
					break;
				}
				if((readValue & 1) != 0 ) { //Memory is ready
					addressBusPin.setDelayedSignalValue(2, 2);
					rdPin.forceDelayedSignalValue(0, 2); 
					scheduleRead();
					state = READ_CHAR;
					break;
				}
				// With neither bit set, the status read ends without a second read.
				state = NOT_READING;
				break;
			case READ_ERROR:
				readValue = dataBusPin.getSignalValue();
				// The error value is read but not used further, and RD goes back high.
				rdPin.setDelayedSignalValue(1, 2);
				state = NOT_READING;
				break;
			case READ_CHAR:
				readValue = dataBusPin.getSignalValue();
				rdPin.setDelayedSignalValue(1, 2);
				// Without a GUI the received character is discarded.
				if (getTrueSimGui() != null) {
					getSimGui().getUpdateMsg(readValue).execute();
				}
				state = NOT_READING;
							
				break;
			default:
				state = NOT_READING;
				break;
			
			}
			
		}
		// This runs after the switch, so a read that finishes in this step can start a new status
		// read at once if rIntPin is still high.
		if (state == NOT_READING) { 
			if(rIntPin.getSignalValue()==1) { 
				addressBusPin.setDelayedSignalValue(1, 2);
				dataBusPin.setModeInput(2);
				rdPin.setDelayedSignalValue(0, 2);
				wrPin.setDelayedSignalValue(1, 2);
				scheduleRead();
				state = READ_STATE;
			}
		}

		if (wIntPin.getSignalValue() == 1) {
			sendNextByte = true;
		}

		// Writes wait for idle, so reads take priority. The address is set at delay 2, the data at
		// 5, WR drops at 6 and is forced high at 8, giving a write pulse around stable data.
		if (bytesToSend > 0 && sendNextByte && state == NOT_READING) {
			addressBusPin.setDelayedSignalValue(3,2);
			rdPin.setDelayedSignalValue(1, 2 );
			wrPin.setDelayedSignalValue(0, 6);
			dataBusPin.setModeOutput();
			dataBusPin.setDelayedSignalValue(bufferBytes[pBegin], 5);
			wrPin.forceDelayedSignalValue(1, 8);
						
			pBegin++;
			// If pBegin is 127, it wraps to 0 here, keeping it in step with pEnd's wrap in
			// sendChar.
			pBegin %= BUFFERSIZE;
			bytesToSend--;
			
			sendNextByte = false;
		}

	}
}
