/*
 * Shows a module's media output (pixel screens, a background image and sound/video panels) in one
 * stretchable window backed by a MediaPanel. The constructor registers this GUI with the memory
 * extension, which can then call writePixelInScreen to draw single pixels. updateGui resizes the
 * window to the module's screen size and repaints all screens from module data. resetGui clears
 * every image, and simulationHasStopped stops all playback.
 */
package simguis;

import application.Globals;

import core.AbstractGui;

import extensions.ModuleExtensionMemoryMediaCenter;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import media.MediaPanel;

import modules.ModuleMediaCenter;

public class SimGuiMediaCenter extends SimGuiModule {
   private MediaPanel mediaPanel;
   
   public SimGuiMediaCenter(ModuleMediaCenter module, ModuleExtensionMemoryMediaCenter pixelScreenModule) {
      super(module);
      // Registering here lets the extension reach this GUI later, for example to call
      // writePixelInScreen.
      pixelScreenModule.setSimGuiMediaCenter(this);
   }
   
   @Override
   public ModuleMediaCenter getBaseModule() {
      return (ModuleMediaCenter)super.getBaseModule();
   }
   
   @Override
   protected void initComponents() {
      super.initComponents();
      ModuleMediaCenter module = getBaseModule();
      setPreferredSize(new AbstractGui.RealDimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
      getMainPanel().setBorderPadding(false);
      // The screen is divided into the module's columns and lines. The callback reopens the GUI in
      // simulation mode.
      mediaPanel = new MediaPanel(null, module.getWindowScreenWidth(), module.getWindowScreenHeight(),
            module.getNColumns(), module.getNLines(), getMainPanel(), true, () -> getBaseModule().showGui(Globals.ApplicationMode.SIMULATION));
      getMainPanel().addComponent(mediaPanel);
      // One pixel screen is created for each screen the addressable data reports, all with the
      // same column and line counts.
      mediaPanel.setupPixelScreenAndSoundVideoPanels(module.getAddressableData().getNumberOfPixelScreens(), module.getNColumns(), module.getNLines(), module.getsoundVideoSettingsArray());
      
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseReleased(MouseEvent e) {
            // A double click reopens the GUI in simulation mode, the same action the MediaPanel
            // callback performs.
            if (e.getClickCount() == 2) {
               getBaseModule().showGui(Globals.ApplicationMode.SIMULATION);
            }
         }
      });
   }
   
   @Override
   protected GridBagConstraints getGridBagConstraints() {
      GridBagConstraints constraints = new GridBagConstraints();
      // Filling both ways with weight 1 lets the media panel take all extra space when the window
      // is resized.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1;
      constraints.weighty = 1;
      return constraints;
   }
   
   @Override
   public void resetGui() {
      super.resetGui();
      mediaPanel.clearAllPixelScreenImages();
      mediaPanel.clearBackgroundImage();
      mediaPanel.clearForegroundImage();
   }
   
   public MediaPanel getMediaPanel() {
      return mediaPanel;
   }
   
   @Override
   public void updateGui() {
      ModuleMediaCenter module = getBaseModule();
      // The preferred size is reread on each update, so a changed window size in the module takes
      // effect here.
      setPreferredSize(new AbstractGui.RealDimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
      mediaPanel.refreshAllPixelScreens(module);
      mediaPanel.showBackgroundImageFile(module.getBackgroundImagePath());
      super.updateGui();
   }
   
   public void writePixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor) {
      // The module converts the color value to 32-bit sRGB before the pixel is set at the given
      // line and column.
      mediaPanel.setPixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, getBaseModule().get32sRGBColor(pixelColor));
   }
   
   public void simulationHasStopped() {
      mediaPanel.stopPlayingAll();
   }
}
