/*
 * Simulates a four-floor elevator in a Swing window that trades one int IO word in each direction
 * with a ModuleElevator. Mouse handlers set and clear bits in the module's out state for hall call
 * buttons, cabin buttons, the stop button and floor sensors. getUpdateMsg wraps each incoming word
 * in an updateMsg event that lights the lamps, shows the floor number and door state, and starts
 * or stops the cabin. Movement is a chain of delayed events: updateMsg schedules levelReached,
 * which sets a floor sensor and, while the motor runs, schedules levelExit, which clears that
 * sensor and schedules the next levelReached. motorState, lastPiso and betweenPisos are shared by
 * the three event classes and the floor-click handlers, and delayedEvent holds the pending event
 * so disableEvent can cancel it.
 */
package simguis;

import core.AbstractGui;

import events.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import modules.ModuleElevator;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import toolbars.SimulationToolBarModule;

public class SimGuiElevator extends SimGuiModuleToolBar {

    /** Definitions of various tool tips. 
     ** These replace the generic tool tips.
     */
    protected static final String START_ELEVATOR_BUTTON_TOOL_TIP = "Start elevator";
    protected static final String RESTART_ELEVATOR_BUTTON_TOOL_TIP = "Restart elevator";
    protected static final String RESUME_ELEVATOR_BUTTON_TOOL_TIP = "Resume elevator";
    protected static final String STEP_ELEVATOR_BUTTON_TOOL_TIP = "Step elevator";
    protected static final String PAUSE_ELEVATOR_BUTTON_TOOL_TIP = "Pause elevator";
    protected static final String STOP_ELEVATOR_BUTTON_TOOL_TIP = "Stop elevator";
    protected static final String RESET_ELEVATOR_BUTTON_TOOL_TIP = "Reset elevator";



    
    /** Bit masks to shift inputs and outputs to their right places
     */
    private final int BC_P1_DESCER = 1<<1;
    /**
     * Hall call bits, used both in the outgoing word when a call button is held and in the
     * incoming word as the call lamps: bits 1 to 3 are down calls on floors 1 to 3, and bits 4 to
     * 6 are up calls on floors 0 to 2. Floor 0 has no down call and floor 3 has no up call.
     */
    private final int BC_P2_DESCER = 1<<2;
    private final int BC_P3_DESCER = 1<<3;
    private final int BC_P0_SUBIR = 1<<4;
    private final int BC_P1_SUBIR = 1<<5;
    private final int BC_P2_SUBIR = 1<<6;
    /**
     * Cabin button bits 8 to 11, for floors 0 to 3. Pressing a cabin button sets its bit in the
     * outgoing word, and the same bit in the incoming word paints that button yellow.
     */
    private final int BE_P0 = 1<<8;
    private final int BE_P1 = 1<<9;
    private final int BE_P2 = 1<<10;
    private final int BE_P3 = 1<<11;
    /**
     * Floor sensor bits 12 to 15 of the outgoing word, one per floor. The code keeps at most one
     * of them set, and clears all of them while the cabin is between floors.
     */
    private final int SENSOR_P0 = 1<<12;
    private final int SENSOR_P1 = 1<<13;
    private final int SENSOR_P2 = 1<<14;
    private final int SENSOR_P3 = 1<<15;
    
    /**
     * Shift that turns a floor index into its sensor bit: floor 2 gives 1 << (2 + 12) = 1 << 14,
     * which is SENSOR_P2.
     */
    private final int SENSORBASE = 12; //Numero de deslocamentos em bits para o sensor
    /**
     * All four sensor bits, 0xF000. It is cleared as a block before the cabin moves and before a
     * manual floor click sets a new sensor.
     */
    private final int SENSORMASK = SENSOR_P0 | SENSOR_P1 | SENSOR_P2 | SENSOR_P3;

    // Estados dos elevadores
    private final int L_BC_P1_DESCER = 1<<1;
    /**
     * These hold the same bit positions as the BC_ and BE_ masks above.
     */
    private final int L_BC_P2_DESCER = 1<<2;
    private final int L_BC_P3_DESCER = 1<<3;
    private final int L_BC_P0_SUBIR = 1<<4;
    private final int L_BC_P1_SUBIR = 1<<5;
    private final int L_BC_P2_SUBIR = 1<<6;
    
    private final int L_BE_P0 = 1<<8;
    private final int L_BE_P1 = 1<<9;
    private final int L_BE_P2 = 1<<10;
    private final int L_BE_P3 = 1<<11;
    

    // Motor do Elevador
    private final int MOTOR_UP = 1<<12;
    private final int MOTOR_DOWN = 1<<13;
    /**
     * Motor bits of the incoming word: 12 means up and 13 means down. When both or neither are
     * set, updateMsg takes its stop branch. These positions overlap SENSOR_P0 and SENSOR_P1, which
     * belong to the outgoing word.
     */
    private final int MOTOR_MASK = MOTOR_UP | MOTOR_DOWN;

    // Indicadores do piso
    private final int INDICADOR_PISO_MASK = (1<<14) | (1<<15);
    /**
     * Two-bit floor number in bits 14 and 15 of the incoming word. Masking and shifting by 14
     * always gives 0 to 3, so it indexes iconsPisos directly.
     */
    private final int INDICADOR_PISO_BASE = 14;
    
    // Porta do elevador
    private final int PORTA_ABERTA = 1<<0;
    
    // Variáveis de controle
    private int estadoBotoes;
    /**
     * Zero (NOPISO) while the cabin is stopped, otherwise MOTOR_UP or MOTOR_DOWN. updateMsg only
     * starts a movement from zero, so going from up to down needs a stop word in between.
     */
    private int motorState;
    /**
     * Floor the cabin last reached, or the floor it started from. It stays between 0 and 3 because
     * updateMsg and levelExit refuse to schedule past floor 3 or below floor 0.
     */
    private int lastPiso;
    /**
     * Values of betweenPisos. ACIMA means the cabin left lastPiso upward, ABAIXO means it left
     * downward, and NOPISO means it sits at lastPiso.
     */
    private final int ACIMA = 1;
    private final int ABAIXO = -1;
    private final int NOPISO = 0;
    /**
     * Set when a movement starts or a floor is left, and cleared by levelReached or a floor click.
     * updateMsg uses it to choose the target floor and to warn about an open door.
     */
    private int betweenPisos;
    /**
     * Floor indicator images for floors 0 to 3. A slot stays null when its image could not be
     * loaded.
     */
    private Icon[] iconsPisos;
    /**
     * Door labels indexed by floor number. A label's enabled state is the door display that
     * updateMsg toggles from the door bit.
     */
    private JLabel[] portas;

    /**
     * Builds the window through the superclass, loads the floor number images, maps each floor to
     * its door label, then applies the reset state and sends it to the module.
     */
    public SimGuiElevator(ModuleElevator module) {
        super(module);
        
        // Initial IO state
        estadoBotoes = MOTOR_UP;

        // Prepare images
        iconsPisos = new Icon[4];
        // Each image is stored only when getFileImageIcon returns one. Otherwise the slot stays
        // null, and later setIcon calls with that slot leave jLabel6 without an icon.
        ImageIcon imageIcon;
        imageIcon = AbstractGui.getFileImageIcon("number2_00.gif");
        if (imageIcon != null)
            iconsPisos[0] = imageIcon;
        imageIcon = AbstractGui.getFileImageIcon("number2_01.gif");
        if (imageIcon != null)
            iconsPisos[1] = imageIcon;
        imageIcon = AbstractGui.getFileImageIcon("number2_02.gif");
        if (imageIcon != null)
            iconsPisos[2] = imageIcon;
        imageIcon = AbstractGui.getFileImageIcon("number2_03.gif");
        if (imageIcon != null)
            iconsPisos[3] = imageIcon;
        // Order follows the floors, not the label names: jLabel14 is the door on floor 0's panel,
        // jLabel13 on floor 1, jLabel11 on floor 2 and jLabel12 on floor 3. These labels must
        // already be built at this point, because they are read right after super(module).
        portas = new JLabel[4];
        portas[0] = jLabel14;
        portas[1] = jLabel13;
        portas[2] = jLabel11;
        portas[3] = jLabel12;
        
        // Called last, so iconsPisos and portas exist before resetGui reads them.
        resetGui();
    }

    /** Gets access to the base module */
    @Override
    public ModuleElevator getBaseModule() {
        // Narrows the superclass's module to ModuleElevator so the elevator-specific calls below
        // compile.
        return (ModuleElevator) super.getBaseModule();
    }

    @Override
    public void updateGui() {
        super.updateGui();
    }

    /**
     * The anonymous subclass drops whatever tool tip text the caller passes and uses the elevator
     * texts instead, so the toolbar always shows the elevator wording whichever mode it switches
     * to.
     */
    @Override
    public SimulationToolBarModule getNewSimulationToolBar() {
        // Override the textual information
        SimulationToolBarModule simToolBar = new SimulationToolBarModule(this) {

            @Override
            public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
                super.setPauseStepButtonToStepMode(STEP_ELEVATOR_BUTTON_TOOL_TIP, enabled);
            }

            @Override
            public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
                super.setPauseStepButtonToPauseMode(PAUSE_ELEVATOR_BUTTON_TOOL_TIP, enabled);
            }

            @Override
            public void setStartButtonToStartMode(String toolTip, boolean enabled) {
                super.setStartButtonToStartMode(START_ELEVATOR_BUTTON_TOOL_TIP, enabled);
            }

            @Override
            public void setStartButtonToRestartMode(String toolTip, boolean enabled) {
                super.setStartButtonToRestartMode(RESTART_ELEVATOR_BUTTON_TOOL_TIP, enabled);
            }

            @Override
            public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
                super.setStartButtonToResumeMode(RESUME_ELEVATOR_BUTTON_TOOL_TIP, enabled);
            }
        };
        // Builds the toolbar buttons from the module's current simulation status, auto-start flag
        // and master flag, using the elevator tool tips for start, stop and reset.
        simToolBar.initToolBarComponents(
                getBaseModule().getSimulationStatus(),
                START_ELEVATOR_BUTTON_TOOL_TIP,
                STOP_ELEVATOR_BUTTON_TOOL_TIP,
                RESET_ELEVATOR_BUTTON_TOOL_TIP,
                getBaseModule().isAutoStart(),
                getBaseModule().isSimulationMaster());

        return simToolBar;
    }

    @Override
    public void startAction() {
    }

    @Override
    public void stepSimulation() {
    }

    @Override
    public void pauseSimulation() {
    }

    @Override
    public void stopAction(ActionEvent evt) {
    }

    /**
     * Returns the cabin to a stopped state at floor 0 with its door shown, lamps off and the arrow
     * hidden. It then sends the reset word to the module.
     */
    @Override
    public void resetGui() {
        super.resetGui();
        // Cancels any pending levelReached or levelExit first, so a timer set before the reset
        // cannot move the cabin afterwards.
        disableEvent();
        // MOTOR_UP is 1 << 12, the same bit as SENSOR_P0. Sending it therefore marks the floor 0
        // sensor as set, which matches lastPiso = 0.
        estadoBotoes = MOTOR_UP;
        motorState = NOPISO;
        lastPiso = 0;
        betweenPisos = NOPISO;
        jButton2.setSelected(false);
        jButton4.setSelected(false);
        jButton5.setSelected(false);
        jButton7.setSelected(false);
        jButton8.setSelected(false);
        jButton10.setSelected(false);
        jLabel11.setEnabled(false);
        jLabel12.setEnabled(false);
        jLabel13.setEnabled(false);
        // Only floor 0's door label starts enabled, so the first incoming word with the door bit
        // clear disables it and calls stopRTClock.
        jLabel14.setEnabled(true);
        jLabel5.setEnabled(false);
        jLabel6.setIcon(iconsPisos[0]);
        jButton11.setEnabled(false);
        jButton16.setBackground(Color.lightGray);
        jButton15.setBackground(Color.lightGray);
        jButton14.setBackground(Color.lightGray);
        jButton13.setBackground(Color.lightGray);
        // Making the cabin buttons opaque lets the lightGray and YELLOW backgrounds set by
        // updateMsg be painted.
        jButton16.setOpaque(true);
        jButton15.setOpaque(true);
        jButton14.setOpaque(true);
        jButton13.setOpaque(true);
        
        // Send reset state to the module
        getBaseModule().setOutState(estadoBotoes);
    }
    
    /**
     * Does the same state and widget reset as resetGui, but it skips super.resetGui() and the
     * setOpaque calls.
     */
    public void clear() {
        disableEvent();
        estadoBotoes = MOTOR_UP;
        motorState = NOPISO;
        lastPiso = 0;
        betweenPisos = NOPISO;
        jButton2.setSelected(false);
        jButton4.setSelected(false);
        jButton5.setSelected(false);
        jButton7.setSelected(false);
        jButton8.setSelected(false);
        jButton10.setSelected(false);
        jLabel11.setEnabled(false);
        jLabel12.setEnabled(false);
        jLabel13.setEnabled(false);
        jLabel14.setEnabled(true);
        jLabel5.setEnabled(false);
        jLabel6.setIcon(iconsPisos[0]);
        jButton11.setEnabled(false);
        jButton16.setBackground(Color.lightGray);
        jButton15.setBackground(Color.lightGray);
        jButton14.setBackground(Color.lightGray);
        jButton13.setBackground(Color.lightGray);
        
        // Send reset state to the module
        getBaseModule().setOutState(estadoBotoes);
    }

    /** Definition of a subclass that acts as an event which applies the
     *  IO data received from the module to the GUI and starts the
     *  movement of the elevator.
     */
    class updateMsg extends RunningEvent {

        /**
         * The incoming IO word this event applies. It is copied in when the event is built, so
         * later words do not affect it.
         */
        int data;

        /**
         * Queues the event on the Swing event dispatch thread instead of running it on the
         * caller's thread.
         */
        @Override
        public void execute() {
            SwingUtilities.invokeLater(this);
        }

        /**
         * Decodes one incoming word, in this order: call lamps, cabin lamps, floor indicator,
         * motor command, then door bit and the between-floors warning. Because the door step reads
         * lastPiso, a movement started here still uses the floor the cabin is leaving.
         */
        @Override
        protected void perform() {
            // Each call button shows its lamp as its selected icon. For example, bit 5 set selects
            // jButton7, the up arrow on floor 1.
            jButton8.setSelected((data & BC_P1_DESCER) != 0);
            jButton5.setSelected((data & BC_P2_DESCER) != 0);
            jButton2.setSelected((data & BC_P3_DESCER) != 0);
            jButton10.setSelected((data & BC_P0_SUBIR) != 0);
            jButton7.setSelected((data & BC_P1_SUBIR) != 0);
            jButton4.setSelected((data & BC_P2_SUBIR) != 0);
            
            // Cabin buttons 0 to 3 (jButton16 down to jButton13) turn yellow when their lamp bit
            // is set and light gray when it is clear.
            if ((data & BE_P0) == 0)
                jButton16.setBackground(Color.lightGray);
            else
                jButton16.setBackground(Color.YELLOW);
            if ((data & BE_P1) == 0)
                jButton15.setBackground(Color.lightGray);
            else
                jButton15.setBackground(Color.YELLOW);
            if ((data & BE_P2) == 0)
                jButton14.setBackground(Color.lightGray);
            else
                jButton14.setBackground(Color.YELLOW);
            if ((data & BE_P3) == 0)
                jButton13.setBackground(Color.lightGray);
            else
                jButton13.setBackground(Color.YELLOW);
            
            int npiso;
            // Floor indicator value from the IO data
            npiso = (data & INDICADOR_PISO_MASK) >> INDICADOR_PISO_BASE;
            // For example, with bits 14 and 15 both set, (data & 0xC000) >> 14 = 3, which selects
            // floor 3's image.
            jLabel6.setIcon(iconsPisos[npiso]);
            // Only an exact match counts as up. With both motor bits set, neither this branch nor
            // the down branch matches, and the word is handled as a stop.
            if ((data & MOTOR_MASK) == MOTOR_UP) {
                // Ignored while already moving, so repeated up words do not schedule extra arrival
                // events.
                if (motorState == NOPISO) {
                    // Acima do ultimo piso bate na estrutura
                    if (lastPiso > 2 && betweenPisos != ABAIXO) {
                        // At floor 3 with no downward gap pending, the cabin cannot go higher. It
                        // only reports the collision: motorState stays zero and nothing is
                        // scheduled.
                        getApplicationGui().printSimulationMessage("O Elevador bateu no topo");
                    } else {
                        // Selected shows the up arrow, and enabling it makes the arrow visible;
                        // while disabled it shows the blank icon.
                        jButton11.setSelected(true);
                        jButton11.setEnabled(true);
                        // Novo estado do motor é indo para cima
                        motorState = MOTOR_UP;
                        int nextPiso;
                        // Define the next floor to be reached depending on the current position
                        if (betweenPisos == ABAIXO) {
                            // Reversing mid-gap. For example, after leaving floor 2 downward,
                            // lastPiso is still 2 with ABAIXO, so going up targets floor 2 again.
                            // betweenPisos is left as ABAIXO until levelReached clears it.
                            nextPiso = lastPiso;
                        } else {
                            // Starting from a floor, for example lastPiso 1 gives target 2 and
                            // marks the cabin as having left upward.
                            nextPiso = lastPiso + 1;
                            betweenPisos = ACIMA;
                        }
                        
                        // Indica na UI que o elevador está entre pisos
                        jLabel5.setEnabled(true);
                        // Limpa todos os sensores no estado
                        getBaseModule().setOutState(getBaseModule().getOutState() & (~SENSORMASK));
                        // Agenda o evento levelReached para a chegada ao proximo piso
                        getBaseModule().setDelayedSensor(delayedEvent = new levelReached(nextPiso));
                    }
                }
            } else if ((data & MOTOR_MASK) == MOTOR_DOWN) {
                // Mirror of the up branch. It only reacts while stopped, and it uses ACIMA to
                // detect a reversal in the gap.
                if (motorState == NOPISO) {
                    // Abaixo do primeiro piso bate na estrutura
                    if (lastPiso < 1 && betweenPisos != ACIMA) {
                        // At floor 0 with no upward gap pending, the cabin cannot go lower, so
                        // only the message is printed.
                        getApplicationGui().printSimulationMessage("O Elevador bateu no fundo");
                    } else {
                        jButton11.setSelected(false);
                        jButton11.setEnabled(true);
                        // Novo estado do motor é indo para baixo
                        motorState = MOTOR_DOWN;
                        int nextPiso;
                        // Define the next floor to be reached depending on the current position
                        if (betweenPisos == ACIMA) {
                            // Reversing mid-gap. For example, after leaving floor 0 upward,
                            // lastPiso is still 0 with ACIMA, so going down returns to floor 0.
                            nextPiso = lastPiso;
                        } else {
                            // From a floor, for example lastPiso 3 gives target 2, and
                            // betweenPisos becomes ABAIXO.
                            nextPiso = lastPiso - 1;
                            betweenPisos = ABAIXO;
                        }
                        // Indica na UI que o elevador está entre pisos
                        jLabel5.setEnabled(true);
                        // Limpa todos os sensores no estado
                        getBaseModule().setOutState(getBaseModule().getOutState() & (~SENSORMASK));
                        // Agenda o evento levelReached para a chegada ao proximo piso
                        getBaseModule().setDelayedSensor(delayedEvent = new levelReached(nextPiso));
                    }
                }
            } else {
                // A stop word, or both motor bits set, halts a running cabin. It hides the arrow
                // and cancels the pending arrival or exit. betweenPisos is not reset, so a cabin
                // stopped in a gap still counts as between floors.
                if (motorState != NOPISO) {
                    jButton11.setEnabled(false);
                    disableEvent(); // Cancela o evento pendente
                    motorState = NOPISO;
                }
            }
            // Update the gui according to the door state in the Elevator IO map
            boolean lastDoorState = (portas[lastPiso]).isEnabled();
            // Acts only on a change between the door label's enabled state at lastPiso and the
            // door bit. A closing door stops the module's real-time clock, and an opening door
            // starts it, so repeated words with the same door bit trigger nothing.
            if (lastDoorState && (data & PORTA_ABERTA) == 0) {
                (portas[lastPiso]).setEnabled(false);
                // Stop the real-time clock when the doors are closed
                getBaseModule().stopRTClock();
            } else {
                if (!lastDoorState && (data & PORTA_ABERTA) != 0) {
                    (portas[lastPiso]).setEnabled(true);
                    // Start the real-time clock when the doors are opened
                    getBaseModule().startRTClock();
                }
            }
            // If the doors are opened while the elevator is between floors then alert the user
            if (betweenPisos != NOPISO && (data & PORTA_ABERTA) != 0) {
                // Checked on every incoming word, so the warning repeats for as long as the door
                // bit stays set while betweenPisos is nonzero.
                getApplicationGui().printSimulationMessage("PERIGO !!! Porta do piso aberta sem o elevador no piso");
            }
        }

        /** Creates a new instance of updateMsg */
        public updateMsg(int data) {
            this.data = data;
        }
    };

    /** Definition of a subclass that acts as a delayed event which will simulate
     *  the arrivel of the elevator at a given floor.
     *  When executed sets the floor sensor.
     */
    class levelReached extends RunningEvent {
        
        /**
         * Target floor, 0 to 3. Its sensor bit is 1 << (piso + 12).
         */
        int piso;

        /** Creates a new instance of levelReached */
        public levelReached(int piso) {
            // The constructor only stores the floor. updateMsg or levelExit then hands the event
            // to the module as a delayed sensor and records it in delayedEvent.
            this.piso = piso;
        }

        @Override
        public void execute() {
            SwingUtilities.invokeLater(this);
        }

        @Override
        protected void perform() {
            // Arrival: the cabin is now at piso, and the gap flag and the "Entre Pisos" label are
            // cleared.
            lastPiso = piso;
            betweenPisos = 0;
            // Indica na UI que o elevador não está mais entre pisos
            jLabel5.setEnabled(false);
            // Sets the sensor based on the current floor
            int sensores = getBaseModule().getOutState() | (1 << (piso + SENSORBASE));
            // ORs in only this floor's sensor. For example, reaching floor 2 sets bit 14, and the
            // other bits already in the out state are kept.
            getBaseModule().setOutState(sensores);
            // While the motor still runs, the cabin will pass this floor, so a levelExit is queued
            // as the new pending event. If the motor stopped, the cabin stays here with its sensor
            // set.
            if (motorState != NOPISO) {
                getBaseModule().resetDelayedSensor(delayedEvent = new levelExit());
            }
        }
    };

    /** Definition of a subclass that acts as a delayed event which will simulate
     *  the exit of the elevator from a given floor.
     *  When executed sets the state to simulate exit from a floor and excecutes
     *  levelReached event.
     */
    class levelExit extends RunningEvent {

        /** Creates a new instance of levelExit */
        public levelExit() {
        }

        @Override
        public void execute() {
            SwingUtilities.invokeLater(this);
        }

        @Override
        protected void perform() {
            // Departure from lastPiso in the current motor direction. It marks the gap, queues
            // levelReached for the neighbouring floor, and in every case clears the sensor of
            // lastPiso.
            if (motorState == MOTOR_UP) {
                // At floor 3 moving up there is no next floor. The collision is reported, nothing
                // is queued, and the cabin stays in motorState up until a stop word arrives.
                if (lastPiso > 2) {
                    getApplicationGui().printSimulationMessage("O Elevador bateu no topo");
                } else {
                    // Same value as ACIMA. lastPiso stays at the floor being left until
                    // levelReached runs.
                    betweenPisos = 1;
                    jLabel5.setEnabled(true);
                    getBaseModule().setDelayedSensor(delayedEvent = new levelReached(lastPiso + 1));
                }
            } else if (motorState == MOTOR_DOWN) {
                // At floor 0 moving down, the collision is reported and nothing further is queued.
                if (lastPiso < 1) {
                    getApplicationGui().printSimulationMessage("O Elevador bateu no fundo");
                } else {
                    // Same value as ABAIXO.
                    betweenPisos = -1;
                    jLabel5.setEnabled(true);
                    getBaseModule().setDelayedSensor(delayedEvent = new levelReached(lastPiso - 1));
                }
            }
            // Clears the sensor of the floor being left
            int sensores = getBaseModule().getOutState() & (~(1 << (lastPiso + SENSORBASE)));
            // For example, leaving floor 1 clears 1 << 13. It runs after the scheduling above, and
            // lastPiso is unchanged at this point, so the bit cleared belongs to the floor being
            // left.
            getBaseModule().setOutState(sensores);
        }
    };

    /** Returns the event that applies the given IO data to the GUI. */
    public RunningEvent getUpdateMsg(int data) {
        // Each call returns a new event holding its own copy of data. Applying it is left to
        // whoever calls execute on it.
        return new updateMsg(data);
    };

    /**
     * Cancels the pending levelReached or levelExit, if there is one, and forgets it, so a second
     * call does nothing. Stop words, resets and floor clicks call it before changing the cabin
     * state.
     */
    public void disableEvent() {
        // Nothing is pending before the first movement or after a previous cancel.
        if (delayedEvent == null)
            return;
        // disable is called on the event object itself, so a scheduled event that is already held
        // by the module is the one being cancelled.
        delayedEvent.disable();
        delayedEvent = null;
    }
    
    //--------------------------------> Inicia Modelamento da parte visual <--------------------

    @Override
    protected void initComponents() {
        // Builds the window: on the west, a stack of four floor panels (floors 3 down to 0) above
        // the "Entre Pisos" label; on the east, the cabin panel with the floor indicator,
        // direction arrow, stop button and cabin buttons 3 to 0.
        super.initComponents();
        
        jPanel8 = new JPanel();
        jPanel5 = new JPanel();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        jButton2 = new JButton();
        jLabel12 = new JLabel();
        jPanel2 = new JPanel();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jLabel2 = new JLabel();
        jLabel11 = new JLabel();
        jPanel4 = new JPanel();
        jButton7 = new JButton();
        jButton8 = new JButton();
        jLabel3 = new JLabel();
        jLabel13 = new JLabel();
        jPanel6 = new JPanel();
        jButton10 = new JButton();
        jLabel4 = new JLabel();
        jLabel14 = new JLabel();
        jPanel7 = new JPanel();
        jLabel5 = new JLabel();
        jPanel9 = new JPanel();
        jPanel1 = new JPanel();
        jLabel6 = new JLabel();
        jButton11 = new JButton();
        jButton17 = new JButton();
        jButton13 = new JButton();
        jButton14 = new JButton();
        jButton15 = new JButton();
        jButton16 = new JButton();

        // Closing the window only hides it, through exitForm.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel8.setLayout(new BorderLayout());

        jPanel5.setPreferredSize(new Dimension(140, 340));
        // Four rows filled in add order, so floor 3's panel is at the top and floor 0's is at the
        // bottom.
        jPanel5.setLayout(new GridLayout(4, 1));

        jPanel3.setMaximumSize(new Dimension(132, 85));
        jPanel3.setLayout(new AbsoluteLayout());

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("3");
        jLabel1.setBorder(BorderFactory.createBevelBorder(0));
        jPanel3.add(jLabel1, new AbsoluteConstraints(120, 10, -1, -1));

        // Floor 3's down call button. Mouse press and release, not clicks, set and clear its bit,
        // so the bit stays set only while the mouse button is held.
        jButton2.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton2.setPreferredSize(new Dimension(19, 22));
        jButton2.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        jButton2.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton2MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton2MouseReleased(evt);
            }
        });

        jPanel3.add(jButton2, new AbsoluteConstraints(10, 40, 20, -1));

        // Door display for floor 3. It shows elevator1a.gif when enabled and elevator1b.gif when
        // disabled, and a click moves the cabin here by hand.
        jLabel12.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel12.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel12.setAlignmentX(0.5F);
        jLabel12.setBorder(BorderFactory.createEtchedBorder());
        jLabel12.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel12.setMinimumSize(new Dimension(40, 40));
        jLabel12.setEnabled(false);
        jLabel12.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel12MouseClicked(evt);
            }
        });

        jPanel3.add(jLabel12, new AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel3);

        jPanel2.setMaximumSize(new Dimension(132, 85));
        jPanel2.setLayout(new AbsoluteLayout());

        // On floors 1 and 2, the upper button is the up call and the lower button is the down
        // call.
        jButton4.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton4.setPreferredSize(new Dimension(19, 22));
        jButton4.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton4.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton4MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton4MouseReleased(evt);
            }
        });

        jPanel2.add(jButton4, new AbsoluteConstraints(10, 30, 20, -1));

        jButton5.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton5.setPreferredSize(new Dimension(19, 22));
        jButton5.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        jButton5.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton5MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton5MouseReleased(evt);
            }
        });

        jPanel2.add(jButton5, new AbsoluteConstraints(10, 50, 20, -1));

        jLabel2.setFont(new Font("Dialog", 1, 14));
        jLabel2.setText("2");
        jLabel2.setBorder(BorderFactory.createBevelBorder(0));
        jPanel2.add(jLabel2, new AbsoluteConstraints(120, 10, -1, -1));

        jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel11.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel11.setAlignmentX(0.5F);
        jLabel11.setBorder(BorderFactory.createEtchedBorder());
        jLabel11.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel11.setMinimumSize(new Dimension(40, 40));
        jLabel11.setEnabled(false);
        jLabel11.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel11MouseClicked(evt);
            }
        });

        jPanel2.add(jLabel11, new AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel2);

        jPanel4.setMaximumSize(new Dimension(132, 85));
        jPanel4.setLayout(new AbsoluteLayout());

        jButton7.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton7.setPreferredSize(new Dimension(19, 22));
        jButton7.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton7.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton7MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton7MouseReleased(evt);
            }
        });

        jPanel4.add(jButton7, new AbsoluteConstraints(10, 30, 20, -1));

        jButton8.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton8.setPreferredSize(new Dimension(19, 22));
        jButton8.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        jButton8.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton8MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton8MouseReleased(evt);
            }
        });

        jPanel4.add(jButton8, new AbsoluteConstraints(10, 50, 20, -1));

        jLabel3.setFont(new Font("Dialog", 1, 14));
        jLabel3.setText("1");
        jLabel3.setBorder(BorderFactory.createBevelBorder(0));
        jPanel4.add(jLabel3, new AbsoluteConstraints(120, 10, -1, -1));

        jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel13.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel13.setAlignmentX(0.5F);
        jLabel13.setBorder(BorderFactory.createEtchedBorder());
        jLabel13.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel13.setMinimumSize(new Dimension(40, 40));
        jLabel13.setEnabled(false);
        jLabel13.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel13MouseClicked(evt);
            }
        });

        jPanel4.add(jLabel13, new AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel4);

        jPanel6.setMaximumSize(new Dimension(132, 85));
        jPanel6.setLayout(new AbsoluteLayout());

        // Floor 0 has only an up call button.
        jButton10.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton10.setPreferredSize(new Dimension(19, 22));
        jButton10.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton10.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton10MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton10MouseReleased(evt);
            }
        });

        jPanel6.add(jButton10, new AbsoluteConstraints(10, 40, 20, -1));

        jLabel4.setFont(new Font("Dialog", 1, 14));
        jLabel4.setText("0");
        jLabel4.setBorder(BorderFactory.createBevelBorder(0));
        jPanel6.add(jLabel4, new AbsoluteConstraints(120, 10, -1, -1));

        // Unlike the other three door labels, this one is not disabled here, which matches the
        // floor 0 start in resetGui.
        jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel14.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel14.setAlignmentX(0.5F);
        jLabel14.setBorder(BorderFactory.createEtchedBorder());
        jLabel14.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel14.setMinimumSize(new Dimension(40, 40));
        jLabel14.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel14MouseClicked(evt);
            }
        });

        jPanel6.add(jLabel14, new AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel6);

        jPanel8.add(jPanel5, BorderLayout.NORTH);

        jPanel7.setMinimumSize(new Dimension(50, 34));
        jPanel7.setPreferredSize(new Dimension(50, 34));
        // The red "Entre Pisos" label is enabled while the cabin is between floors and disabled at
        // a floor.
        jLabel5.setFont(new Font("Dialog", 0, 18));
        jLabel5.setForeground(Color.red);
        jLabel5.setText("Entre Pisos");
        jLabel5.setBorder(BorderFactory.createEtchedBorder());
        jLabel5.setEnabled(false);
        jPanel7.add(jLabel5);

        jPanel8.add(jPanel7, BorderLayout.SOUTH);

        getContentPane().add(jPanel8, BorderLayout.WEST);

        // The cabin panel is absolutely laid out, and its seven-row grid holds the indicator,
        // arrow, stop and the four floor buttons from top to bottom.
        jPanel9.setBackground(new Color(51, 0, 51));
        jPanel9.setPreferredSize(new Dimension(80, 260));
        jPanel9.setLayout(new AbsoluteLayout());

        jPanel1.setMaximumSize(new Dimension(200, 85));
        jPanel1.setPreferredSize(new Dimension(50, 250));
        jPanel1.setLayout(new GridLayout(7, 1));

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/images/number2_00.gif")));
        jLabel6.setMinimumSize(new Dimension(40, 40));
        jLabel6.setPreferredSize(new Dimension(40, 40));
        jPanel1.add(jLabel6);

        // Direction arrow: its selected icon is shown for up and its plain icon for down. Both
        // disabled icons are blank, so it vanishes while the cabin is stopped.
        jButton11.setIcon(new ImageIcon(getClass().getResource("/images/arrw08a-big.gif")));
        jButton11.setDisabledIcon(new ImageIcon(getClass().getResource("/images/blank.gif")));
        jButton11.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/images/blank.gif")));
        jButton11.setMinimumSize(new Dimension(40, 40));
        jButton11.setPreferredSize(new Dimension(40, 40));
        jButton11.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b-big.gif")));
        jButton11.setEnabled(false);
        jPanel1.add(jButton11);

        // Stop button. It reports pressed and released through stopElevator instead of through a
        // bit in the out state.
        jButton17.setIcon(new ImageIcon(getClass().getResource("/images/stop1.gif")));
        jButton17.setMinimumSize(new Dimension(40, 40));
        jButton17.setPreferredSize(new Dimension(40, 40));
        jButton17.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton17MousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton17MouseReleased(evt);
            }
        });
        jPanel1.add(jButton17);

        // Cabin buttons are numbered 3 to 0 from top to bottom. jButton14 and jButton15 get their
        // initial gray background later, from resetGui.
        jButton13.setBackground(Color.lightGray);
        jButton13.setFont(new Font("SansSerif", 0, 24));
        jButton13.setText("3");
        jButton13.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton13MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton13MouseReleased(evt);
            }
        });
        jPanel1.add(jButton13);

        jButton14.setFont(new Font("SansSerif", 0, 24));
        jButton14.setText("2");
        jButton14.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton14MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton14MouseReleased(evt);
            }
        });
        jPanel1.add(jButton14);

        jButton15.setFont(new Font("SansSerif", 0, 24));
        jButton15.setText("1");
        jButton15.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton15MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton15MouseReleased(evt);
            }
        });
        jPanel1.add(jButton15);
        jButton16.setBackground(Color.lightGray);
        jButton16.setFont(new Font("SansSerif", 0, 24));
        jButton16.setText("0");
        jButton16.addActionListener((ActionEvent evt) -> {
            jButton16ActionPerformed(evt);
        });
        jButton16.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jButton16MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jButton16MouseReleased(evt);
            }
        });
        jPanel1.add(jButton16);

        // The cabin column is placed at a fixed offset inside the dark panel, and its size is left
        // as -1.
        jPanel9.add(jPanel1, new AbsoluteConstraints(20, 30, -1, -1));

        // The cabin panel goes on the east side of the content pane, facing the floor stack on the
        // west.
        getContentPane().add(jPanel9, BorderLayout.EAST);
    }

    /**
     * Reports the stop button released; the pressed handler below reports true, so the module sees
     * true only while it is held.
     */
    private void jButton17MouseReleased(MouseEvent evt) {
        getBaseModule().stopElevator(false);
    }

    private void jButton17MousePressed(MouseEvent evt) {
        getBaseModule().stopElevator(true);
    }

    /**
     * Moves the cabin to floor 3 at once: it stops and cancels any movement, moves an open-door
     * display to floor 3, clears the gap, and leaves SENSOR_P3 as the only sensor set.
     */
    private void jLabel12MouseClicked(MouseEvent evt) {
        if (motorState != NOPISO) {
            jButton11.setEnabled(false);
            disableEvent();
            motorState = NOPISO;
        }
        // The enabled door state moves only when it was shown at the old floor. For example, from
        // floor 0 with jLabel14 enabled, jLabel12 becomes enabled and jLabel14 disabled, so
        // updateMsg's door check then runs against floor 3.
        if (lastPiso != 3) {
            if ((portas[lastPiso]).isEnabled()) {
                (portas[3]).setEnabled(true);
                (portas[lastPiso]).setEnabled(false);
            }
        }
        lastPiso = 3;
        betweenPisos = NOPISO;
        jLabel5.setEnabled(false);
        // Clearing all four sensors first keeps a single sensor set. For example, an out state of
        // 0x1100 (floor 0 sensor and cabin button 0) becomes 0x0100, then 0x8100.
        int sensores = getBaseModule().getOutState() & (~SENSORMASK);
        sensores = sensores | SENSOR_P3;
        getBaseModule().setOutState(sensores);
    }

    /**
     * Same manual placement as the floor 3 click handler, for floor 2. It leaves SENSOR_P2 (1 <<
     * 14) as the only sensor.
     */
    private void jLabel11MouseClicked(MouseEvent evt) {
        if (motorState != NOPISO) {
            jButton11.setEnabled(false);
            disableEvent();
            motorState = NOPISO;
        }
        if (lastPiso != 2) {
            if ((portas[lastPiso]).isEnabled()) {
                (portas[2]).setEnabled(true);
                (portas[lastPiso]).setEnabled(false);
            }
        }
        lastPiso = 2;
        betweenPisos = NOPISO;
        jLabel5.setEnabled(false);
        int sensores = getBaseModule().getOutState() & (~SENSORMASK);
        sensores = sensores | SENSOR_P2;
        getBaseModule().setOutState(sensores);
    }

    /**
     * Manual placement at floor 1, ending with SENSOR_P1 (1 << 13) as the only sensor.
     */
    private void jLabel13MouseClicked(MouseEvent evt) {
        if (motorState != NOPISO) {
            jButton11.setEnabled(false);
            disableEvent();
            motorState = NOPISO;
        }
        if (lastPiso != 1) {
            if ((portas[lastPiso]).isEnabled()) {
                (portas[1]).setEnabled(true);
                (portas[lastPiso]).setEnabled(false);
            }
        }
        lastPiso = 1;
        betweenPisos = NOPISO;
        jLabel5.setEnabled(false);
        int sensores = getBaseModule().getOutState() & (~SENSORMASK);
        sensores = sensores | SENSOR_P1;
        getBaseModule().setOutState(sensores);
    }

    /**
     * Manual placement at floor 0, ending with SENSOR_P0 (1 << 12) as the only sensor.
     */
    private void jLabel14MouseClicked(MouseEvent evt) {
        if (motorState != NOPISO) {
            jButton11.setEnabled(false);
            disableEvent();
            motorState = NOPISO;
        }
        if (lastPiso != 0) {
            if ((portas[lastPiso]).isEnabled()) {
                (portas[0]).setEnabled(true);
                (portas[lastPiso]).setEnabled(false);
            }
        }
        lastPiso = 0;
        betweenPisos = NOPISO;
        jLabel5.setEnabled(false);
        int sensores = getBaseModule().getOutState() & (~SENSORMASK);
        sensores = sensores | SENSOR_P0;
        getBaseModule().setOutState(sensores);
    }

    /**
     * Cabin and call buttons act as momentary contacts: press ORs the bit into the module's
     * current out state and release masks it off, and every other bit is read back and kept.
     */
    private void jButton13MouseReleased(MouseEvent evt) {
        // Apaga botão entrada
        getBaseModule().setOutState(getBaseModule().getOutState()&~BE_P3);
    }

    /**
     * Cabin button 3 held: sets bit 11, so for example 0x1000 becomes 0x1800.
     */
    private void jButton13MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BE_P3));
    }

    /**
     * Cabin button 2 released: clears bit 10.
     */
    private void jButton14MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BE_P2);
    }

    private void jButton14MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BE_P2));
    }

    /**
     * Cabin button 1 released: clears bit 9.
     */
    private void jButton15MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BE_P1);
    }

    private void jButton15MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BE_P1));
    }

    /**
     * Cabin button 0 released: clears bit 8.
     */
    private void jButton16MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BE_P0);
    }

    private void jButton16MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BE_P0));
    }

    /**
     * Hall call handlers follow the same press-sets, release-clears rule, writing the BC_ bit of
     * their floor and direction.
     */
    private void jButton2MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P3_DESCER);
    }

    /**
     * Floor 3 down call held: sets bit 3.
     */
    private void jButton2MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P3_DESCER));
    }

    private void jButton4MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P2_SUBIR);
    }

    /**
     * Floor 2 up call held: sets bit 6.
     */
    private void jButton4MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P2_SUBIR));
    }

    private void jButton5MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P2_DESCER);
    }

    /**
     * Floor 2 down call held: sets bit 2.
     */
    private void jButton5MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P2_DESCER));
    }

    private void jButton7MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P1_SUBIR);
    }

    /**
     * Floor 1 up call held: sets bit 5.
     */
    private void jButton7MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P1_SUBIR));
    }

    private void jButton8MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P1_DESCER);
    }

    /**
     * Floor 1 down call held: sets bit 1.
     */
    private void jButton8MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P1_DESCER));
    }

    private void jButton10MouseReleased(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()&~BC_P0_SUBIR);
    }

    /**
     * Floor 0 up call held: sets bit 4.
     */
    private void jButton10MousePressed(MouseEvent evt) {
        getBaseModule().setOutState(getBaseModule().getOutState()|(BC_P0_SUBIR));
    }

    private void jButton16ActionPerformed(ActionEvent evt) {

    }

    /** Hides the window */
    private void exitForm(WindowEvent evt) {
        // The window is only hidden, so the fields and any pending event are kept for when it is
        // shown again.
        setVisible(false);
    }

    // Variables declaration - do not modify
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton13;
    private JButton jButton14;
    private JButton jButton15;
    private JButton jButton16;
    private JButton jButton17;
    private JButton jButton2;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton7;
    private JButton jButton8;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    /**
     * The one delayed event currently handed to the module, replaced each time a levelReached or
     * levelExit is scheduled. disableEvent cancels it and sets it back to null.
     */
    private RunningEvent delayedEvent = null;// End of variables declaration
}
