/*
 * Simulates a two-channel serial port. Four 8-bit registers are reached through readData and
 * writeData, and on each rising clock edge two Uart state machines shift bytes in on RX and out on
 * TX, LSB first, with one start bit and two stop bits. The clock comes either from an internal
 * ClockEvent that toggles clockValue every halfPeriod, or from the CLOCK_IN pin when halfPeriod is
 * -1. Both Uart instances share auxreg through bit offsets. Each channel raises its INT pin when a
 * frame completes and lowers it on register access.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithExternalClock;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import extensions.ModuleExtensionMUART;
import extensions.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import pins.EnEdgeTriggerPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;

import simguis.SimGuiMUART;

public class ModuleMUART extends ModuleWithExternalClock {

  /**
   * Indexes into auxreg: RCU holds one 4-bit baud divider per channel, REP holds the status flags,
   * and RDU1 and RDU2 hold each channel's data byte for both sending and receiving.
   */
  public static final int RCU = 0;
  public static final int REP = 1;
  public static final int RDU1 = 2;
  public static final int RDU2 = 3;

  /**
   * Status bits of REP for channel 1, repeated four bits higher for channel 2: ERX means a
   * received byte waits unread, ETX means the transmitter is free, IRX means a stop bit was not 1,
   * and SRX means a start bit arrived while a byte was still unread.
   */
  public static final int ERX1 = 1;
  public static final int ETX1 = 2;
  public static final int IRX1 = 4;
  public static final int SRX1 = 8;
  public static final int ERX2 = 16;
  public static final int ETX2 = 32;
  public static final int IRX2 = 64;
  public static final int SRX2 = 128;

  private static final String FIELD_HALF_PERIOD = "halfPeriod";
  private static final String FIELD_TX1_PIN = "tx1Pin";
  private static final String FIELD_RX1_PIN = "rx1Pin";
  private static final String FIELD_TX2_PIN = "tx2Pin";
  private static final String FIELD_RX2_PIN = "rx2Pin";
  private static final String FIELD_CLOCK_PIN = "clockPin";
  private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";

  private static final String MODULE_MUART_NAME = "MUART";

  /**
   * The default 200 gives halfPeriod 100, so the internal clock toggles every 100 units and rises
   * every 200.
   */
  protected static final int DEFAULT_MUART_CLOCK_PERIOD = 200;
  protected static final int MIN_MUART_CLOCK_PERIOD = 100;

  private static final String TX1_PIN_NAME = "TX1";
  private static final String RX1_PIN_NAME = "RX1";
  private static final String TX2_PIN_NAME = "TX2";
  private static final String RX2_PIN_NAME = "RX2";
  private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
  private static final String INTERRUPT_PIN_NAME = "INT";

  private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;

  private static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;

  private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
  private static final int ADRRESS_CONTROL_N_BITS = 7;


  protected OutPin tx1Pin;
  protected InPin rx1Pin;
  protected OutPin tx2Pin;
  protected InPin rx2Pin;
  protected EnEdgeTriggerPin clockPin;
  protected OutPin[] interruptPinsArray;

  protected ModuleExtensionSlaveBusReadWrite busInterface;
  protected ModuleExtensionMUART addressableControl;

  /* internal state */
  protected int[] auxreg;

	protected ClockEvent clockEvent;
	/**
	 * Current clock level, 0 or 1; the UARTs step only when it is 1 right after a change.
	 */
	protected int clockValue;
	/**
	 * When false, the internal clock is allowed to stop once it is back at 0; see restartClock.
	 */
	boolean clockActive;

  /* UARTs */
  protected Uart uart1;
  protected Uart uart2;

  /**
   * Half of the internal clock period in simulation units, or -1 when CLOCK_IN drives the module;
   * every clock method chooses its mode by the sign of this value.
   */
  protected int halfPeriod;

  /**
   * Set by init and reset; the next update then drives both TX lines idle-high and starts the
   * internal clock instead of stepping the UARTs.
   */
  private boolean firstTime;

  /* registers and states last sent to the window */
  private String shownRegisters;

  public ModuleMUART(String id, int dataNBits, int addrNBits, int nParts,
      String endian, boolean autoSimul,
      boolean master, int internalPeriod, boolean clockIsExternal) {

    super(id, dataNBits, autoSimul, master, internalPeriod, clockIsExternal);

    // A non-positive period leaves halfPeriod at -1, which selects the external clock.
    if (clockPeriod>0)
    	halfPeriod=clockPeriod/2;
    else halfPeriod=-1;
    
    /* Create the pins */
    tx1Pin = new OutPin(this, TX1_PIN_NAME, 1);
    rx1Pin = new InPin(this, RX1_PIN_NAME, 1, Pin.Side.RIGHT);

    tx2Pin = new OutPin(this, TX2_PIN_NAME, 1);
    rx2Pin = new InPin(this, RX2_PIN_NAME, 1, Pin.Side.RIGHT);

    clockPin= new EnEdgeTriggerPin(this, CLOCK_IN_PIN_NAME, 1);

    // The interrupt pins must exist before the Uart objects, because the Uart constructor takes
    // interruptPinsArray[conf] as its INT line.
    interruptPinsArray = new OutPin[2];
    interruptPinsArray[0] = new OutPin(this, INTERRUPT_PIN_NAME + "0", 1, Pin.Side.LEFT);
    interruptPinsArray[1] = new OutPin(this, INTERRUPT_PIN_NAME + "1", 1, Pin.Side.LEFT);

    /* Create the UART */
    uart1 = new Uart(0, tx1Pin, rx1Pin);
    uart2 = new Uart(1, tx2Pin, rx2Pin);
    
    /* Create the module parts */
    addressableControl = new ModuleExtensionMUART(this, null, addrNBits, 
        HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_CONTROL_WORD_PART_WIDTH,
        endian);
    // The control extension is created without a bus, the bus is built around it, and then it is
    // linked back, since each needs the other.
    busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, 
        DATA_BUS_SIDE);
    addressableControl.setSlaveBus(busInterface);
  }

  public ModuleMUART() {
    this(MODULE_MUART_NAME, 8, 4, 1, "Big-Endian", true, false,
        DEFAULT_MUART_CLOCK_PERIOD, false);
  }

  public ModuleMUART(JsonObjectValue jsMod) throws SJsonParserException {
    super(jsMod);
    // Falls back to half the restored clock period when no halfPeriod was saved.
    halfPeriod= jsMod.getIntFieldValue(FIELD_HALF_PERIOD, clockPeriod/2);
    tx1Pin= new OutPin(this, jsMod.getObjectFieldValue(FIELD_TX1_PIN));
    rx1Pin= new InPin(this, jsMod.getObjectFieldValue(FIELD_RX1_PIN));
    tx2Pin= new OutPin(this, jsMod.getObjectFieldValue(FIELD_TX2_PIN));
    rx2Pin= new InPin(this, jsMod.getObjectFieldValue(FIELD_RX2_PIN));
    clockPin = new EnEdgeTriggerPin(this, jsMod.getObjectFieldValue(FIELD_CLOCK_PIN));

    // Exactly two interrupt pins are read, matching the two-element array that savePersistentData
    // writes.
    interruptPinsArray = new OutPin[2];
    JsonArrayValue fieldInterruptPinsArray = jsMod.getArrayFieldValue(
        FIELD_INTERRUPT_PINS_ARRAY);
    for (int i = 0; i < interruptPinsArray.length; i++) {
      interruptPinsArray[i] = new OutPin(this, 
          fieldInterruptPinsArray.getObjectItemValue(i));
    }

    /* Create the UART */
    uart1 = new Uart(0, tx1Pin, rx1Pin);
    uart2 = new Uart(1, tx2Pin, rx2Pin);

    /* Create the module parts */
    addressableControl = new ModuleExtensionMUART(this, 
        jsMod.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS,
        HAS_SUBWORD_ADDRESSING_SUPPORT, 8);
    busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, 
        DATA_BUS_SIDE, jsMod.getObjectFieldValue("bus interface"));
    addressableControl.setSlaveBus(busInterface);
  }

  @Override
  public void savePersistentData(JsonGenerator jsGen) throws IOException {
    super.savePersistentData(jsGen);
    jsGen.writeNumberField(FIELD_HALF_PERIOD, halfPeriod);
    tx1Pin.save(jsGen, FIELD_TX1_PIN);
    rx1Pin.save(jsGen, FIELD_RX1_PIN);
    tx2Pin.save(jsGen, FIELD_TX2_PIN);
    rx2Pin.save(jsGen, FIELD_RX2_PIN);
    clockPin.save(jsGen, FIELD_CLOCK_PIN);
    // The interrupt pins are written as an array in index order, so the JSON constructor can read
    // them back by position.
    jsGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
    jsGen.writeStartArray();
    for(int i=0; i<interruptPinsArray.length; i++)
    	interruptPinsArray[i].save(jsGen);
    jsGen.writeEndArray();
    addressableControl.save(jsGen, "addressable control");
    busInterface.save(jsGen, "bus interface");
  }

  @Override 
  protected void initTransientData() {
    super.initTransientData();
    // Four registers, indexed by RCU, REP, RDU1 and RDU2, all starting at 0.
    auxreg=new int[4];
	clockEvent= new ClockEvent();
	clockValue=0;
	clockActive=true;
	firstTime= true;
  }

  @Override
  public void resetSim() {
    super.resetSim();
    auxreg=new int[4];
    // A pending toggle from the previous run is cancelled, so it cannot flip clockValue after the
    // reset.
    if (clockEvent!=null)
    	clockEvent.disable();
    clockValue=0;
    clockActive=true;
    // auxreg is recreated first because the Uart constructor sets its transmitter-free bit in the
    // new REP register.
    uart1 = new Uart(0, tx1Pin, rx1Pin);
    uart2 = new Uart(1, tx2Pin, rx2Pin);
    firstTime=true;
  }

  @Override
  public void prepareAndStartElement(boolean startWhenPrepared) {
    // Recomputed before the superclass starts the element, so the clock mode matches
    // clockIsExternal.
    halfPeriod= clockIsExternal ? -1 : clockPeriod/2;
    super.prepareAndStartElement(startWhenPrepared);
    // Both TX lines are forced high, the serial idle level, before any frame is sent.
    tx1Pin.forceDelayedSignalValue(1, 0);
    tx2Pin.forceDelayedSignalValue(1, 0);
	// A fresh ClockEvent makes firstTime() true again and carries no stale time.
	clockEvent= new ClockEvent();
  }

  @Override
  public void startModuleWithToolBar(boolean resume) {
    super.startModuleWithToolBar(resume);
  }
  
  @Override
  protected SimGuiMUART getNewSimGui() {
    return new SimGuiMUART(this);
  }

  @Override
  public SimGuiMUART getSimGui() {
    return (SimGuiMUART)super.getSimGui();
  }

  @Override
  public int getMinimumPeriod() {
    return MIN_MUART_CLOCK_PERIOD;
  }

  @Override
  public int getDefaultPeriod() {
    return DEFAULT_MUART_CLOCK_PERIOD;
  }

  @Override
  public String getPeriodUnits() {
    return "simulation time units";
  }

  
  //////////////////////////////////////////////// CLOCK ///////////////////////////////
  
  
	class ClockEvent extends RunningEvent{
		/**
		 * Simulation time of the last toggle, -1 until the first one; isOn and firstTime compare
		 * against it.
		 */
		long time=-1;
		/**
		 * Set when a toggle is scheduled and cleared when it fires, so setClockState does not
		 * schedule a second one.
		 */
		boolean armed;
		@Override
		protected void perform() {
		    // Each toggle flips clockValue 0,1,0, so two toggles make one clock period.
		    ModuleMUART.this.setModified();
		    armed=false;
			time=applicationController.getSimulationTime();
			clockValue= (~clockValue)&0x1;
		}
		public void setArmed() {
			armed=true;
		}
		public boolean isArmed() {
			return armed;
		}
		public boolean isOn() {
			// True only within the simulation instant in which the toggle fired, which is how
			// hasClockChanged reports one edge per toggle.
			if (time==applicationController.getSimulationTime())
				return true;	
			return false;
		}
		public boolean firstTime(){
			if (time==-1)
				return true;
			return false;
		}
	}


	/**
	 * Schedules the next toggle halfPeriod units ahead: with halfPeriod 100 starting from 0,
	 * toggles at 100, 200 and 300 make clockValue rise at 100 and 300.
	 */
	protected void startClock(){
		if(halfPeriod>0)
		{
		  clockEvent.setArmed();
		  onTime(clockEvent, halfPeriod);
		}
	}
	/**
	 * For the internal clock, true before the first toggle; for the external clock, true while
	 * CLOCK_IN has never changed.
	 */
	public boolean firstClock() {
	if (halfPeriod>0)
		return clockEvent.firstTime();
	else if (clockPin.lastTimeChanged()==-1)
		return true;
		return false;
	}
	
	public boolean hasClockChanged(){
		try {
		// External clock: any change on CLOCK_IN counts as an edge, and its level is copied into
		// clockValue, so update steps the UARTs only on a change to 1.
		if (halfPeriod<0){
			if (clockPin.isChanged()){
				clockValue=clockPin.getSignalValue();
				return true;
			}
			return false;
		}
		else{
			// Internal clock: an edge exists only while the clock is active and in the same
			// instant the ClockEvent fired.
			if (clockActive && clockEvent.isOn())
				return  true;
			return false;
		}
		} catch (SException e) {System.err.println("pepe : "+e.toString());}
		return false;
	}
	
	/**
	 * Reschedules after each toggle; when inactive it still schedules the toggle from 1 back to 0,
	 * so the clock always stops low. For example, inactive with clockValue 1 schedules one more
	 * toggle, and inactive with 0 schedules none.
	 */
	public void restartClock(){
    if (halfPeriod>0)
	    if (clockEvent.isOn() && (clockActive || clockValue==1))
	    	startClock();	
	}

	public void setClockState(boolean val){
		if (halfPeriod<0)
			return;
		// A stopped internal clock restarts when turned back on only if no toggle is armed and the
		// module is not marked modified, so two toggles never overlap; external clocks ignore
		// this.
		if (val && !clockActive && clockEvent!=null && !clockEvent.isArmed() && !isModified())
			startClock();
		clockActive=val;			
	}
	/**
	 * Same restart rule as setClockState, but clockActive is left unchanged.
	 */
	public void setStartClock(){
		if (halfPeriod<0)
			return;
		if (!clockActive && clockEvent!=null && !clockEvent.isArmed() && !isModified())
			startClock();
	}
	  
   /**
    * commandIndex goes straight to readData as a register index; values above 3 read as 0.
    */
   public synchronized int executeReadCommand(int commandIndex) {
    int aux=readData(commandIndex);
    
    return(aux);
    
   }

   /**
    * Out-of-range indexes and data above 255 are dropped by writeData.
    */
   public synchronized void executeWriteCommand(int commandIndex, int cData) {
    writeData(commandIndex, cData);
  }

  @Override
  public synchronized void update() throws SException {
    // The bus side is updated on every call, whether or not a clock edge occurred.
    busInterface.updateBus();
    
    try{
 
      // The first call after init or reset only sets the TX lines idle-high and starts the
      // internal clock; the UARTs do not step.
      if( this.firstTime) {
        this.firstTime = false;
       	tx1Pin.setDelayedSignalValue(1, 0);
      	tx2Pin.setDelayedSignalValue(1, 0);
      	startClock();
      } else if (hasClockChanged()) {
      	  // Rescheduled right after the edge is detected, so the next toggle is already pending.
      	  restartClock();
      	  
      	  // The UARTs advance once per rising edge; the low half of each period does nothing.
      	  if(clockValue == 1){

              uart1.update();
              uart2.update();
              
      	  } 
      }  
      // Runs on every call, edge or not, so register changes made through the bus also reach the
      // window.
      update_reg();
   } catch(SException ex){
		  System.err.println("pepe : "+ex.toString());
   }
  }
  
  protected void update_reg(){
	  // The window is woken only when the registers or either state string changed; shownRegisters
	  // starts null, so the first check with a window always posts.
	  String registers = Arrays.toString(auxreg) + getState(0) + getState(1);
	  if (getTrueSimGui() != null && !registers.equals(shownRegisters)) {
		  shownRegisters = registers;
		  SwingUtilities.invokeLater(() -> getSimGui().wakeUserInterface());
	  }
  }
  
  public void writeData(int addr, int tdata){
	 // Writing RCU sets both dividers at once: the low nibble for channel 1 and the high nibble
	 // for channel 2.
	 if(addr > 3 || tdata > 255){
		 return;
	 }
	 
     try {
		auxreg[addr] = tdata;
		
		// Writing a data register lowers that channel's INT line and starts a frame; if the
		// transmitter is busy, writeByte ignores the request, but the value stays in the register.
		if(addr == RDU1){
			this.interruptPinsArray[0].setDelayedSignalValue(0, 2);
			this.uart1.writeByte(tdata);
		}
		if(addr == RDU2){
			this.interruptPinsArray[1].setDelayedSignalValue(0, 2);
			this.uart2.writeByte(tdata);
		}
	} catch (SException ex) {
		System.err.println("ModuleMUART: " + ex.toString());
	}	
  }
  
  public int readData(int addr){
     if(addr > 3){
    	 return 0;
     }
     
     try {
       	 // Reading a data register lowers INT and fetches the received byte; with no unread byte,
       	 // readByte returns 0, which then replaces the register contents.
       	 if(addr == RDU1){
       		 this.interruptPinsArray[0].setDelayedSignalValue(0, 2);
       		 auxreg[addr] = this.uart1.readByte();
       	 }
       	 if(addr == RDU2){
       		 this.interruptPinsArray[1].setDelayedSignalValue(0, 2);
       		 auxreg[addr] = this.uart2.readByte();
       	 }
     } catch (SException ex) {
     	System.err.println("ModuleMUART: " + ex.toString());
     }
         
     // RCU and REP read back whatever is stored in them.
     return auxreg[addr];
	 
  }

  /**
   * Returns the register without readData's UART side effects; add must be 0 to 3.
   */
  public int readReg(int add){
	 return auxreg[add];
  }
  
  /**
   * Integer halving: 201 gives halfPeriod 100, so the real period becomes 200.
   */
  public void setPeriod(int period){
	  this.clockPeriod = period;
	  this.halfPeriod = this.clockPeriod/2;
  }

  public int getPeriod(){
	  return this.clockPeriod;
  }
  
  public String getState(int uartn){
	  if(uartn == 0)
		  return this.uart1.getState();
	  return this.uart2.getState();
  }
  
  /**
   * Passing false switches to the external clock; true leaves halfPeriod unchanged until setPeriod
   * or prepareAndStartElement recomputes it.
   */
  public void setClockType(boolean internal){
	  if(!internal)
		  this.halfPeriod = -1;
  }
  public boolean getClockType(){
	  if(this.halfPeriod > 0)
		  return true;
	  return false;
  }
  
  /**
   * Display names indexed by Uart's rx and tx state constants, so their order must match those
   * values.
   */
  static final String[] rxStrings={"WAIT_STOP_BIT_1","WAIT_STOP_BIT_2","WAIT_START_BIT","WAIT_BIT"};
  static final String[] txStrings={"SEND_STOP_BIT_1","SEND_STOP_BIT_2","SEND_START_BIT","SEND_BIT","BYTE_SENT","REPOUSO"};
  
  /**
   * One serial channel with receive and transmit state machines stepped by update, sharing the
   * enclosing module's auxreg through bit offsets chosen by conf.
   */
  class Uart {
    static final int WAIT_FOR_STOP_BIT_1 = 0;
    static final int WAIT_FOR_STOP_BIT_2 = 1;
    static final int WAIT_FOR_START_BIT = 2;
    static final int WAIT_FOR_NEXT_BIT = 3;
    
    static final int SEND_STOP_BIT_1 = 0;
    static final int SEND_STOP_BIT_2 = 1;
    static final int SEND_START_BIT = 2;
    static final int SEND_NEXT_BIT = 3;
    static final int BYTE_SENT = 4;
    static final int REPOUSO = 5;
    
    /**
     * The next_* states are what the following tick processes; rx_state and tx_state hold the
     * state last processed, which getState shows.
     */
    int next_rx_state=WAIT_FOR_START_BIT;
    int next_tx_state=REPOUSO;
    int tx_state=REPOUSO;
    int rx_state=WAIT_FOR_START_BIT;
    int rcu_pos;
    int rep_pos;
    int data_reg;
    int tx_fim;
    int rx_chegou;

    OutPin tx;
    InPin rx;
    
    /**
     * Edge counters for receive and transmit ticks; each counts modulo 16 against the channel's
     * RCU divider.
     */
    int count_clocks=0;
    int tx_count_clocks=0;
    int bits_received=0,bits_sent=0;
    int byte_to_read,byte_to_write;
    
    OutPin inte;

    /**
     * conf 0 uses REP and RCU bits 0-3 and the RDU1 register; conf 1 uses bits 4-7 and RDU2.
     * auxreg and interruptPinsArray must already exist.
     */
    public Uart(int conf, OutPin otx, InPin irx){
    	this.rcu_pos= conf*4;
    	this.rep_pos= conf*4;
        this.data_reg= RDU1+conf;  
        tx= otx;
        rx= irx;
       	// Marks the transmitter free (ETX), so the first writeByte is accepted.
       	auxreg[REP]|= (2<< rep_pos);
       	inte=interruptPinsArray[conf];
    }
    
    public void reset(){
       	count_clocks= 0;
       	tx_count_clocks= 0;
        rx_state= WAIT_FOR_START_BIT;
        next_rx_state= WAIT_FOR_START_BIT;
        tx_state= REPOUSO;
        next_tx_state= REPOUSO;
        bits_received= 0;
        bits_sent= 0;
       	// Other REP bits and all registers are left as they were.
       	auxreg[REP]|= (2<< rep_pos);
    }
    
    
    public int readByte() throws SSignalConflictException {
    	// Returns 0 when ERX is clear. Otherwise mask 9 clears ERX and SRX, the receiver goes back
    	// to start-bit search even in mid-frame, and INT is lowered.
    	if((auxreg[REP]&(1<< rep_pos)) == 0x00)
    		return 0;
    	auxreg[REP]&= ~(9<<rep_pos);
    	next_rx_state= WAIT_FOR_START_BIT;
    	bits_received= 0;
    	inte.setDelayedSignalValue(0, 2);
      	return this.byte_to_read;
       }

    public void writeByte(int byte_tw) throws SSignalConflictException {
    	// Ignored while ETX is clear, meaning a frame is still being sent; otherwise clears ETX
    	// and queues the start bit for the next transmit tick.
    	if((auxreg[REP]&(2<< rep_pos)) == 0x00)
    		return;
    	next_tx_state= SEND_START_BIT;
        bits_sent= 0;
        this.byte_to_write= byte_tw;
    	auxreg[REP]&= ~(2<<rep_pos);
    	inte.setDelayedSignalValue(0, 2);
        }
    
    public String getState(){
    	String rx=rxStrings[rx_state];
    	if(rx_state == WAIT_FOR_NEXT_BIT)
    		rx= rx+":"+bits_received;
    	String tx= txStrings[tx_state];
    	if(tx_state == SEND_NEXT_BIT)
    		tx= tx+":"+ bits_sent;
    	
    	return "RX:"+rx+" TX:"+tx;
    }
    
    public void update() throws SException{
	    // With a low nibble of 3, a tick happens every 3 rising edges; a divider of 0 matches only
	    // when the counter wraps, giving one tick per 16 edges.
	    int stopCond= ((auxreg[RCU] >> rcu_pos)&0x0f);
	    
	    tx_count_clocks++;
	    tx_count_clocks %= 16;
	    boolean tx_tick= (tx_count_clocks == stopCond);
	    if(tx_tick)
	    	tx_count_clocks = 0;
	    boolean rx_tick= true;
	    //Pensar em como failicar para ver o resultado do start-bit
	    if(next_rx_state == WAIT_FOR_START_BIT && rx.getSignalValue() == 0){
	       if(((auxreg[REP] >> rep_pos)&0x01) != 0)
	    	   auxreg[REP]|= (SRX1<< rep_pos);
	       rx_state = next_rx_state;
	       next_rx_state = WAIT_FOR_NEXT_BIT;
	       bits_received = 0;
	       byte_to_read = 0;
	       count_clocks = 0;
	       rx_tick= false;
	    }
	    
	    if(rx_tick){
	    count_clocks++;
	    count_clocks %= 16; //Com partida ja a meio
	    if(count_clocks != stopCond)
	      rx_tick= false;
	    }
	    
	    if(rx_tick){
	    //Solucao de contorno para esperar o proximo
	    //Flanco. Depois pensar e por proxima iteracao.
	    count_clocks = 0;
	    
	    // Sampling happens only on receive ticks; bits are ORed in LSB first, so the bits
	    // 1,0,1,0,0,0,0,0 give 5.
	    switch(next_rx_state){
	    
	    case WAIT_FOR_NEXT_BIT:
	    	int bit_recv= rx.getSignalValue();
	    	byte_to_read |= (bit_recv << this.bits_received);
	    	this.bits_received++;
	  	  	rx_state= next_rx_state;
	    	if(this.bits_received == 8)
	    		next_rx_state= WAIT_FOR_STOP_BIT_1;
	    	break;
	    // A first stop bit that is not 1 sets IRX and drops the frame without raising INT.
	    case WAIT_FOR_STOP_BIT_1:
	    	rx_state= next_rx_state;
	        if(rx.getSignalValue() != 1){
	           auxreg[REP]|= (IRX1 << rep_pos); //Tratar erro
	           next_rx_state= WAIT_FOR_START_BIT;
	           break;
	        }
	        next_rx_state= WAIT_FOR_STOP_BIT_2;
	        break;
	    // Only a correct second stop bit copies the byte into the data register and sets ERX;
	    // either way, INT is raised for the frame.
	    case WAIT_FOR_STOP_BIT_2:
	        if(rx.getSignalValue() != 1)
	           auxreg[REP]|= (IRX1 << rep_pos); //Tratar erro
	        else{
	           auxreg[data_reg] = byte_to_read;
	           auxreg[REP]|= (ERX1<< rep_pos);
	        }
	        inte.setDelayedSignalValue(1, 2);
	      	rx_state= next_rx_state;
	      	next_rx_state= WAIT_FOR_START_BIT;
	      	break;
	    case WAIT_FOR_START_BIT:
	    	rx_state= next_rx_state;
	    	break;
	    }
	    }
	    // Transmission advances only on transmit ticks, which are counted independently of receive
	    // ticks.
	    if(!tx_tick)
	    	return;
	    
	    switch(next_tx_state){
	    case SEND_NEXT_BIT:
	        // Data bits go out LSB first with delay 3; after the eighth, the two stop bits follow.
	        tx.setDelayedSignalValue((byte_to_write >> bits_sent)&0x01,3);
    	  	tx_state= next_tx_state;
	        this.bits_sent++;
	        if(this.bits_sent == 8)
	        	next_tx_state= SEND_STOP_BIT_1;
	    	break;
	    case SEND_STOP_BIT_1:
	         tx.setDelayedSignalValue(1, 3);
	     	 tx_state=next_tx_state;
	         next_tx_state= SEND_STOP_BIT_2;
	         break;
	    case SEND_STOP_BIT_2:
	         tx.setDelayedSignalValue(1, 3);
	      	 tx_state=next_tx_state;
	         next_tx_state= REPOUSO;
	         break;
	    case SEND_START_BIT:
	         this.bits_sent= 0;
	         // The byte sent is re-read from the data register here, not taken from writeByte's
	         // argument.
	         byte_to_write = (auxreg[data_reg]&0xff);
	    	 tx.setDelayedSignalValue(0, 3);
	         tx_state=next_tx_state;
	         next_tx_state= SEND_NEXT_BIT;
	         break;
        //Caso REPOUSO, o next_state nunca é alterado;
	    case REPOUSO:
	    	// If tx_state still holds another state, the second stop bit just went out: ETX is
	    	// set, freeing the transmitter, and INT is raised.
	    	if(tx_state != REPOUSO){
	    		auxreg[REP]|= (ETX1 << rep_pos);
	    		inte.setDelayedSignalValue(1, 2);
	    	}
	    	 tx_state=next_tx_state;
	    	 break;
	    }
	   }
  }
}
