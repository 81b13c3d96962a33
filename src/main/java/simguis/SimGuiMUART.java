/*
 * Shows a small Swing window for a UART module with four hexadecimal register fields and two UART
 * state labels, and uses the module as the only store of values. Pressing Enter in a register
 * field writes that field's hex text to the module, and the RDU buttons call the module's read for
 * a data register. Every handler then calls updateGui, which rereads all four registers and both
 * states into the fields. The simulation toolbar is a subclass that swaps in MUART-specific tool
 * tips, and the start, stop, step and pause hooks do nothing here.
 */
package simguis;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import modules.ModuleMUART;

import toolbars.SimulationToolBarModule;

/** Minimal User interface for UART. */
public class SimGuiMUART extends SimGuiModuleToolBar {
   // Tool tip strings used to customize the simulation toolbar.
   protected final static String START_MUART_BUTTON_TOOL_TIP = "Start MUART";
   protected final static String RESTART_MUART_BUTTON_TOOL_TIP = "Restart MUART";
   protected final static String RESUME_MUART_BUTTON_TOOL_TIP = "Resume MUART";
   protected final static String STEP_MUART_BUTTON_TOOL_TIP = "Step MUART";
   protected final static String PAUSE_MUART_BUTTON_TOOL_TIP = "Pause MUART";
   /**
    * STOP and RESET tips reach the toolbar only through initToolBarComponents, because the toolbar
    * subclass below overrides no stop or reset setter.
    */
   protected final static String STOP_MUART_BUTTON_TOOL_TIP = "Stop MUART"; 
   protected final static String RESET_MUART_BUTTON_TOOL_TIP = "Reset MUART";
   
   /** Creates new form uart */
   public SimGuiMUART(ModuleMUART baseModule) {
      super(baseModule);
   }
   
   @Override
   public ModuleMUART getBaseModule() {
      // The cast holds for the module passed to the constructor, which accepts only a ModuleMUART.
      return (ModuleMUART)super.getBaseModule();
   }
   
   // The registers take the bottom of the window, where an apply panel would go
   @Override
   protected boolean hasApplyCancelPanel() {
      return false;
   }

   @Override
   public void updateGui() {
      // The fields are refreshed from the module before the inherited update runs.
      wakeUserInterface();
      super.updateGui();
   }

   /**
    * Register indexes are fixed: 0 goes to the RCU field, 1 to REP, 2 to RDU1 and 3 to RDU2. The
    * write handlers use the same indexes, so a field always shows the register it writes.
    */
   public void wakeUserInterface() {
      // Example: a register value of 10 becomes "a" from toHexString, then "0A" after padding to
      // width 2.
      rep.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(1)),2));
      rcu.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(0)),2));
      rdu1.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(2)),2));
      rdu2.setText(rightJustify(Integer.toHexString(getBaseModule().readReg(3)),2));
      // getState(0) and getState(1) give the texts for the first and second UART.
      uart1_state.setText(getBaseModule().getState(0));
      uart2_state.setText(getBaseModule().getState(1));
   }
   
   /**
    * Pads with leading zeros up to width and upper-cases the result. A string already at or beyond
    * width gets no padding and is not cut, so "1ff" stays three characters as "1FF".
    */
   private String rightJustify(String str, int width) {
      for (int i = width-str.length(); i>0; --i) {
         str = "0" + str;
      }
      return str.toUpperCase();
   }
   
   /** This method is called from within the constructor to
    * initialize the form.
    */
   @Override
      protected void initComponents() {
      // The inherited components are built first, so the panels added below join a content pane
      // that is already set up.
      super.initComponents();//GEN-BEGIN:initComponents
      
      jPanel3 = new javax.swing.JPanel();
      lrcu = new javax.swing.JLabel();
      rcu = new javax.swing.JTextField();
      lrep = new javax.swing.JLabel();
      rep = new javax.swing.JTextField();
      brdu1 = new javax.swing.JButton();
      rdu1 = new javax.swing.JTextField();
      brdu2 = new javax.swing.JButton();
      rdu2 = new javax.swing.JTextField();
      jPanel1 = new javax.swing.JPanel();
      jPanel2 = new javax.swing.JPanel();
      jLabel1 = new javax.swing.JLabel();
      uart1_state = new javax.swing.JLabel();
      jPanel4 = new javax.swing.JPanel();
      jLabel2 = new javax.swing.JLabel();
      uart2_state = new javax.swing.JLabel();
      
      // The close button goes to exitForm, which only hides the frame.
      addWindowListener(new java.awt.event.WindowAdapter() {
         public void windowClosing(java.awt.event.WindowEvent evt) {
            exitForm(evt);
         }
      });
      
      // The row count is nonzero, so the column count follows from the component count: 8
      // components in 2 rows give 4 columns. Row one holds RCU label, rcu, REP label, rep, and row
      // two holds RDU1 button, rdu1, RDU2 button, rdu2, in the order they are added.
      jPanel3.setLayout(new java.awt.GridLayout(2, 1));
      
      lrcu.setHorizontalAlignment(SwingConstants.CENTER);
      lrcu.setText("RCU");
      lrcu.setBorder(BorderFactory.createBevelBorder(0));
      lrcu.setPreferredSize(new Dimension(30, 17));
      jPanel3.add(lrcu);
      
      // "00" is shown only until the first updateGui replaces it with the register value.
      rcu.setText("00");
      rcu.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            rcuActionPerformed(evt);
         }
      });
      
      jPanel3.add(rcu);
      
      lrep.setHorizontalAlignment(SwingConstants.CENTER);
      lrep.setText("REP");
      lrep.setBorder(BorderFactory.createBevelBorder(0));
      lrep.setPreferredSize(new Dimension(30, 17));
      jPanel3.add(lrep);
      
      rep.setText("00");
      rep.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            repActionPerformed(evt);
         }
      });
      
      jPanel3.add(rep);
      
      brdu1.setText("RDU1");
      brdu1.setToolTipText("Press to read");
      brdu1.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            brdu1ActionPerformed(evt);
         }
      });
      
      jPanel3.add(brdu1);
      
      rdu1.setText("00");
      rdu1.setToolTipText("Press <enter> to write");
      rdu1.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            rdu1ActionPerformed(evt);
         }
      });
      
      jPanel3.add(rdu1);
      
      brdu2.setText("RDU2");
      brdu2.setToolTipText("Press to read");
      brdu2.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            brdu2ActionPerformed(evt);
         }
      });
      
      jPanel3.add(brdu2);
      
      rdu2.setText("00");
      rdu2.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            rdu2ActionPerformed(evt);
         }
      });
      
      jPanel3.add(rdu2);
      
      // The register grid sits at the bottom. The state panel below takes the center.
      getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);
      
      // With 2 rows and 0 columns, the two state panels stack vertically: UART1 on top, UART2
      // below.
      jPanel1.setLayout(new java.awt.GridLayout(2, 0));
      
      jPanel2.setLayout(new java.awt.BorderLayout());
      
      jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel1.setText("UART1: ");
      jPanel2.add(jLabel1, java.awt.BorderLayout.CENTER);
      
      // The state text goes at the top of its panel, above the "UART1: " caption in the center.
      jPanel2.add(uart1_state, java.awt.BorderLayout.PAGE_START);
      
      jPanel1.add(jPanel2);
      
      jPanel4.setLayout(new java.awt.BorderLayout());
      
      jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel2.setText("UART2: ");
      jLabel2.setMinimumSize(new java.awt.Dimension(30, 16));
      jLabel2.setPreferredSize(new java.awt.Dimension(30, 16));
      jPanel4.add(jLabel2, java.awt.BorderLayout.CENTER);
      
      jPanel4.add(uart2_state, java.awt.BorderLayout.PAGE_START);
      
      jPanel1.add(jPanel4);
      
      getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
      
   }//GEN-END:initComponents
   
   private void rdu2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdu2ActionPerformed
      // The field text is parsed as hex, so "1f" writes 31 to register 3. Text that is not hex
      // makes parseInt throw NumberFormatException, so nothing is written and the GUI is not
      // refreshed.
      getBaseModule().writeData(3, Integer.parseInt(rdu2.getText(),16));
      updateGui();
   }//GEN-LAST:event_rdu2ActionPerformed
   
   private void rdu1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rdu1ActionPerformed
      getBaseModule().writeData(2, Integer.parseInt(rdu1.getText(),16));
      updateGui();
   }//GEN-LAST:event_rdu1ActionPerformed
   
   private void rcuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rcuActionPerformed
      // Same flow as the data fields: index 0 is the RCU register, and the refresh shows whatever
      // value the module kept after the write.
      getBaseModule().writeData(0,Integer.parseInt(rcu.getText(),16));
      updateGui();
   }//GEN-LAST:event_rcuActionPerformed
   
   private void repActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_repActionPerformed
      getBaseModule().writeData(1,Integer.parseInt(rep.getText(),16));
      updateGui();
   }//GEN-LAST:event_repActionPerformed
   
   private void bResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bResetActionPerformed
   }//GEN-LAST:event_bResetActionPerformed
   
   /** Hides the window when it is closed */
   private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
      setVisible(false);
   }//GEN-LAST:event_exitForm
   
   private void brdu2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_brdu2ActionPerformed
      // The module performs its read of register 3. The refresh then shows the register contents
      // after that read.
      getBaseModule().readData(3);
      updateGui();
   }//GEN-LAST:event_brdu2ActionPerformed
   
   private void brdu1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_brdu1ActionPerformed
      getBaseModule().readData(2);
      updateGui();
   }//GEN-LAST:event_brdu1ActionPerformed
   @Override
   public SimulationToolBarModule getNewSimulationToolBar() {
      // Each overridden setter ignores the tool tip it receives and passes the matching MUART
      // constant, so the toolbar's mode changes always show MUART wording.
      SimulationToolBarModule simToolBar = new SimulationToolBarModule(this) {
         @Override
         public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
            super.setPauseStepButtonToStepMode(SimGuiMUART.STEP_MUART_BUTTON_TOOL_TIP, enabled);
         }
         
         @Override
         public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
            super.setPauseStepButtonToPauseMode(SimGuiMUART.PAUSE_MUART_BUTTON_TOOL_TIP, enabled);
         }
         
         @Override
         public void setStartButtonToStartMode(String toolTip, boolean enabled) {
            super.setStartButtonToStartMode(SimGuiMUART.START_MUART_BUTTON_TOOL_TIP, enabled);
         }
         
         @Override
         public void setStartButtonToRestartMode(String toolTip, boolean enabled) {
            super.setStartButtonToRestartMode(SimGuiMUART.RESTART_MUART_BUTTON_TOOL_TIP, enabled);
         }
         
         @Override
         public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
            super.setStartButtonToResumeMode(SimGuiMUART.RESUME_MUART_BUTTON_TOOL_TIP, enabled);
         }
      };
      
      // Initial state comes from the module: its current simulation status, autostart flag and
      // whether it is simulation master.
      simToolBar.initToolBarComponents(getBaseModule().getSimulationStatus(),
            SimGuiMUART.START_MUART_BUTTON_TOOL_TIP, SimGuiMUART.STOP_MUART_BUTTON_TOOL_TIP, SimGuiMUART.RESET_MUART_BUTTON_TOOL_TIP,
            getBaseModule().isAutoStart(), getBaseModule().isSimulationMaster());
      
      return simToolBar;
   }
   
   @Override
   public void stopAction(ActionEvent evt) {
      // Nothing to do
   }
   
   @Override
   public void startAction() {
      // Nothing to do
   }

   @Override
   public void stepSimulation() {
      // Nothing to do
   }
   
   @Override
   public void pauseSimulation() {
      // Nothing to do
   }
   
   // Variables declaration
   private javax.swing.JButton brdu1;
   private javax.swing.JButton brdu2;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanel4;
   private javax.swing.JLabel lrcu;
   private javax.swing.JLabel lrep;
   private javax.swing.JTextField rcu;
   private javax.swing.JTextField rdu1;
   private javax.swing.JTextField rdu2;
   private javax.swing.JTextField rep;
   /**
    * Filled from getState(0) and getState(1) on every update.
    */
   private javax.swing.JLabel uart1_state;
   private javax.swing.JLabel uart2_state;
   // End of variables declaration//GEN-END:variables
   
}
