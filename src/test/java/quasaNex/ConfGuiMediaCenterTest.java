package quasaNex;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import extensions.ModuleExtensionMediaCenter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import media.MediaPanel;
import media.SoundVideoPanel.SoundVideoStatus;

import modules.ModuleMediaCenter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The media center's dialog, and its screens, images and sounds in simulation. */
class ConfGuiMediaCenterTest {

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void theDialogSetsTheScreensImagesAndSoundsThatTheSimulationShowsAndPlays() throws Exception {
		File folder = Files.createTempDirectory("media").toFile();
		File image = new File(folder, "image.png"), sound = new File(folder, "beep.wav");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		byte[] samples = new byte[16000];
		for (int i = 0; i < samples.length; i++) samples[i] = (byte) (Math.sin(i / 4.0) * 60);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 8, 1, true, false), samples.length),
				AudioFileFormat.Type.WAVE, sound);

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
		assertEquals(32 * 16, media.getAddressableData().getNumberOfWords());
		assertEquals(10, media.getPinByName("ADDRESS").getElementNBits());		// 512 pixels of 2 parts
		assertEquals(2, media.getAddressableData().getNumberOfPixelScreens());
		assertEquals(image.getAbsolutePath(), media.getImagePath(0));
		assertEquals(sound.getAbsolutePath(), media.getSoundVideoSettings(0).getFilePathName());

		simulate();
		onEventThread(() -> { media.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		waitUntil(media.getSimGui()::isShowing);
		onEventThread(() -> null);											// the window has drawn its screens
		MediaPanel panel = media.getMediaPanel();
		ModuleExtensionMediaCenter control = (ModuleExtensionMediaCenter) media.getExtensionVector().stream()
				.filter(extension -> extension instanceof ModuleExtensionMediaCenter).findFirst().get();

		control.setValue(2 * 2, 2, 1, false);								// select pixel screen 1
		media.getAddressableData().setValue(2 * 511, 2, 0xF0F0, false);		// its last pixel: opaque green
		waitUntil(() -> onEventThread(() -> panel.getPixelScreenImagePanel(1).getImage().getRGB(31, 15)) == 0xF000F000);
		assertEquals(512, media.getAddressableData().getPixelArray(0).length);

		control.setValue(2 * 33, 2, 0, false);								// select the background image 0
		waitUntil(() -> onEventThread(() -> panel.getBackgroundImagePanel().getSourceImageWidth()) == 40);

		control.setValue(2 * 45, 2, 0, false);								// play sound 0
		waitUntil(() -> control.getValue(2 * 40, 2, false) == SoundVideoStatus.PLAYING.getStatusNumber());
		control.setValue(2 * 51, 2, 0, false);								// stop it
		waitUntil(() -> control.getValue(2 * 40, 2, false) == SoundVideoStatus.STOPPED.getStatusNumber());
	}
}
