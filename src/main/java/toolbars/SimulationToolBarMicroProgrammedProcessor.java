/*
 * Extends the processor simulation tool bar with six microcode and mapping ROM buttons, builds the
 * whole layout in one call, and keeps the extra buttons' enabled state in step with the simulation
 * status. updateToolBarStatus and disableAllComponents first run the inherited logic, then set all
 * six buttons together through setMicrocodeButtonsEnable. The buttons exist only after
 * initToolBarComponents has run, so status updates and disabling must come after it.
 */
package toolbars;

import simguis.SimGuiMicroPEPE16;
import simguis.SimGuiModuleProcessor;

public class SimulationToolBarMicroProgrammedProcessor extends SimulationToolBarProcessor
{
   protected ToolBarButton loadCodeButton;
   protected ToolBarButton saveCodeButton;
   protected ToolBarButton resetCodeButton;
   protected ToolBarButton loadMapButton;
   protected ToolBarButton saveMapButton;
   protected ToolBarButton resetMapButton;

   /**
    * The module is stored as a SimGuiModuleProcessor but read back through the casting getter
    * below, so it must actually be a SimGuiMicroPEPE16.
    */
   public SimulationToolBarMicroProgrammedProcessor(SimGuiModuleProcessor gui)
   {
      super(gui);
   }
   

   @Override
   public void initToolBarComponents(SimulationStatus initialStatus, boolean autoStart,
         boolean master)
   {
      // The call order fixes the component order: status and start, pause and step, stop and
      // reset, program buttons, microcode buttons, and then, after gotoNextLine, the auto start,
      // master and auto step controls.
      initStatusAndStartToolBarComponents(initialStatus, "Start or resume program");
      initPauseStepToolBarComponents();
      initStopAndResetToolBarComponents("Stop program", "Reset processor");
      addHorizontalGap(20);
      initProgramButtonsToolBarComponents();
      addHorizontalGap(10);
      initMicroProgramButtonsToolBarComponents();
      gotoNextLine(5);
      initAutoStartToolBarComponents(autoStart);
      addHorizontalSeparator();
      initSimulationMasterToolBarComponents(master);
      addHorizontalSeparator();
      initAutoStepToolBarComponents();
   }
   
   
   /**
    * All six buttons are created disabled and only updateToolBarStatus can enable them.
    */
   protected void initMicroProgramButtonsToolBarComponents()
   {
      loadCodeButton = new ToolBarButton("loadcode", "loadcode.png",
         "loadcodeDisabled.png", "Load MicroCode", false);
      saveCodeButton = new ToolBarButton("savecode", "savecode.png",
            "savecodeDisabled.png", "Save MicroCode", false);
      resetCodeButton = new ToolBarButton("resetcode", "resetcode.png",
            "resetcodeDisabled.png", "Reset MicroCode", false);
      loadMapButton = new ToolBarButton("loadmap", "loadmap.png",
            "loadmapDisabled.png", "Load Mapping ROM", false);
      saveMapButton = new ToolBarButton("savemap", "savemap.png",
            "savemapDisabled.png", "Save Mapping ROM", false);
      resetMapButton = new ToolBarButton("resetmap", "resetmap.png",
            "resetmapDisabled.png", "Reset Mapping ROM", false);
      
      // A gap of 0 keeps each group of three buttons together, while the gap of 10 separates the
      // microcode group from the mapping ROM group.
      addComponent(loadCodeButton);
      addHorizontalGap(0);
      addComponent(saveCodeButton);
      addHorizontalGap(0);
      addComponent(resetCodeButton);
      addHorizontalGap(10);
      addComponent(loadMapButton);
      addHorizontalGap(0);
      addComponent(saveMapButton);
      addHorizontalGap(0);
      addComponent(resetMapButton);

      loadCodeButton.addActionListener(event -> {});
      saveCodeButton.addActionListener(event -> {});
      resetCodeButton.addActionListener(event -> {});
      loadMapButton.addActionListener(event -> {});
      saveMapButton.addActionListener(event -> {});
      resetMapButton.addActionListener(event -> {});
   }


   /**
    * Throws ClassCastException if the module passed to the constructor is not a SimGuiMicroPEPE16.
    * The start, stop and reset listeners of the base class reach the module through this method,
    * so their clicks depend on this cast.
    */
   @Override
   public SimGuiMicroPEPE16 getSimGuiWithToolBar()
   {
      return (SimGuiMicroPEPE16) super.getSimGuiWithToolBar();
   }


   public ToolBarButton getLoadCodeButton()
   {
      return loadCodeButton;
   }


   public ToolBarButton getSaveCodeButton()
   {
      return saveCodeButton;
   }


   public ToolBarButton getResetCodeButton()
   {
      return resetCodeButton;
   }


   public ToolBarButton getLoadMapButton()
   {
      return loadMapButton;
   }


   public ToolBarButton getSaveMapButton()
   {
      return saveMapButton;
   }


   public ToolBarButton getResetMapButton()
   {
      return resetMapButton;
   }


   /**
    * Requires initMicroProgramButtonsToolBarComponents to have run, because until then all six
    * fields are null.
    */
   protected void setMicrocodeButtonsEnable(boolean enabled)
   {
      loadCodeButton.setEnabled(enabled);
      saveCodeButton.setEnabled(enabled);
      resetCodeButton.setEnabled(enabled);

      loadMapButton.setEnabled(enabled);
      saveMapButton.setEnabled(enabled);
      resetMapButton.setEnabled(enabled);
   }


   @Override
   public void updateToolBarStatus(SimulationStatus status)
   {
      // The superclass sets the status label and the start, stop, reset and auto start controls
      // first.
      super.updateToolBarStatus(status);
      switch(status)
      {
         // Same rule as the reset button. In NOT_READY the buttons are enabled only when the
         // application controller reports a running simulation, so isSimulationRunning returning
         // true enables them. Every other status disables them.
         case NOT_READY:
            setMicrocodeButtonsEnable(!shouldDisableAllButtons());
            break;
         case READY:
            setMicrocodeButtonsEnable(false);
            break;
         case STOPPED:
            setMicrocodeButtonsEnable(false);
            break;
         case RUNNING:
            setMicrocodeButtonsEnable(false);
            break;
         case STEPPING:
            setMicrocodeButtonsEnable(false);
            break;
         case WAITING:
            setMicrocodeButtonsEnable(false);
            break;
         case PAUSED:
            setMicrocodeButtonsEnable(false);
            break;
      }
   }


   @Override	
   public void disableAllComponents()
   { 
      // Also disables the six buttons that the base class does not know about.
      super.disableAllComponents();	
      setMicrocodeButtonsEnable(false);	
   }
}
