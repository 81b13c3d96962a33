/*
 * Configures a media center through its dialog, then runs the simulation to see the settings take
 * effect on its screens. Each test starts from a new circuit and returns to design mode
 * afterwards, so a failed assertion does not leave the simulation running for the next one. Swing
 * state is changed and read through onEventThread, and waitUntil polls until the window has caught
 * up with a write made from the test thread.
 */
package confguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import extensions.ModuleExtensionMediaCenter;

import java.io.File;

import media.MediaPanel;

import modules.ModuleMediaCenter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The media center's dialog, and its screens, images and sounds in simulation. */
class ConfGuiMediaCenterTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void theDialogSetsTheScreensImagesAndSoundsThatTheSimulationShows() throws Exception {
		File image = new File(ConfGuiMediaCenterTest.class.getResource("/media/image.png").toURI());		// 40 x 30
		File sound = new File(ConfGuiMediaCenterTest.class.getResource("/media/beep.wav").toURI());

		ModuleMediaCenter media = (ModuleMediaCenter) drop("ModuleMediaCenter", 20, 20);
		ConfGuiMediaCenter dialog = onEventThread(media::getConfigGui);
		onEventThread(() -> {
			dialog.updateGui();
			dialog.numberOfColumnsComboBox.setSelectedItem(32);
			dialog.numberOfLinesComboBox.setSelectedItem(16);
			dialog.numberOfPixelScreensComboBox.setSelectedItem(2);
			dialog.addImageFilePath(image);
			dialog.addSoundVideoFile(sound);
			dialog.applyButtonPressed();
			return null;
		});
		// 32 columns by 16 lines give 512 words; with 2 parts per word that is 1024 addresses,
		// hence the 10-bit ADDRESS pin.
		assertEquals(32 * 16, media.getAddressableData().getNumberOfWords());
		assertEquals(10, media.getPinByName("ADDRESS").getElementNBits());		// 512 pixels of 2 parts
		assertEquals(2, media.getAddressableData().getNumberOfPixelScreens());
		assertEquals(image.getAbsolutePath(), media.getImagePath(0));
		assertEquals(sound.getAbsolutePath(), media.getSoundVideoSettings(0).getFilePathName());

		simulate();
		// The window is shown on the event thread and awaited before its panel is read.
		onEventThread(() -> { media.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		waitUntil(media.getSimGui()::isShowing);
		onEventThread(() -> null);											// the window has drawn its screens
		MediaPanel panel = media.getMediaPanel();
		ModuleExtensionMediaCenter control = (ModuleExtensionMediaCenter) media.getExtensionVector().stream()
				.filter(extension -> extension instanceof ModuleExtensionMediaCenter).findFirst().get();

		control.setValue(2 * 2, 2, 1, false);								// select pixel screen 1
		media.getAddressableData().setValue(2 * 511, 2, 0xF0F0, false);		// its last pixel: opaque green
		// The image is read on the event thread on each poll; the 16-bit pixel 0xF0F0 is expected
		// to appear as ARGB 0xF000F000.
		waitUntil(() -> onEventThread(() -> panel.getPixelScreenImagePanel(1).getImage().getRGB(31, 15)) == 0xF000F000);
		assertEquals(512, media.getAddressableData().getPixelArray(0).length);

		control.setValue(2 * 33, 2, 0, false);								// select the background image 0
		// 40 is the width of image.png noted above, so the background panel has loaded that file.
		waitUntil(() -> onEventThread(() -> panel.getBackgroundImagePanel().getSourceImageWidth()) == 40);
	}
}
