package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import simguis.SimGuiPixelMemory;

import javax.swing.JTable;

import media.MediaPanel;
import media.SoundVideoPanel.SoundVideoStatus;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The media center on a bus (media.cir: two 128 x 64 pixel screens of 16-bit ARGB words, an image and a sound). */
class MediaCenterTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	// Commands of the control addresses (the address of command c is 2 c: two parts per word)
	private static final int SELECT_PIXEL_SCREEN = 2, SHOW_PIXEL_SCREEN = 3, HIDE_PIXEL_SCREEN = 4, SET_PIXEL_INDEX = 7,
			SET_AUTO_INCREMENT = 8, SET_PEN_COLOR = 10, SET_PIXEL_WITH_PEN_COLOR = 11, SELECT_BACKGROUND_IMAGE = 33, PLAY = 45,
			STOP = 51;
	private static final int IS_SELECTED_PIXEL_SCREEN_VISIBLE = 3, GET_PIXEL_INDEX = 6, GET_SOUND_VIDEO_STATUS = 40;

	private static void command(int command, int value) throws Exception {
		Bus.press("Key control", true);
		Bus.write(2 * command, value);
		Bus.press("Key control", false);
	}

	private static int status(int command) throws Exception {
		Bus.press("Key control", true);
		int value = Bus.read(2 * command, "Media center");
		Bus.press("Key control", false);
		return value;
	}

	private static int pixel(MediaPanel panel, int screen, int column, int line) throws Exception {
		return onEventThread(() -> panel.getPixelScreenImagePanel(screen).getImage().getRGB(column, line));
	}

	@Test
	void writesToTheDataAndControlAddressesDrawPixelsSwitchImagesAndScreensAndPlayASound() throws Exception {
		open("media.cir");
		simulate();
		ModuleMediaCenter media = (ModuleMediaCenter) module("Media center");
		onEventThread(() -> { media.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		waitUntil(media.getSimGui()::isShowing);
		onEventThread(() -> null);
		MediaPanel panel = media.getMediaPanel();

		Bus.write(2 * (3 * 128 + 5), 0xF00F);						// line 3, column 5: opaque blue (4 bits a component)
		waitUntil(() -> pixel(panel, 0, 5, 3) == 0xF00000F0);

		command(SELECT_PIXEL_SCREEN, 1);
		command(SET_PIXEL_INDEX, 64 * 128 - 2);
		command(SET_AUTO_INCREMENT, 1);
		command(SET_PEN_COLOR, 0xFF00);								// opaque red
		command(SET_PIXEL_WITH_PEN_COLOR, 0);
		command(SET_PIXEL_WITH_PEN_COLOR, 0);
		waitUntil(() -> pixel(panel, 1, 127, 63) == 0xF0F00000);
		assertEquals(0xF0F00000, pixel(panel, 1, 126, 63));
		assertEquals(0, status(GET_PIXEL_INDEX));					// the index wraps after the last pixel

		command(HIDE_PIXEL_SCREEN, 1);
		assertEquals(0, status(IS_SELECTED_PIXEL_SCREEN_VISIBLE));
		command(SHOW_PIXEL_SCREEN, 1);
		assertEquals(1, status(IS_SELECTED_PIXEL_SCREEN_VISIBLE));

		command(SELECT_BACKGROUND_IMAGE, 0);
		waitUntil(() -> onEventThread(() -> panel.getBackgroundImagePanel().getSourceImageWidth()) == 40);

		assertEquals(SoundVideoStatus.UNKNOWN.getStatusNumber(), status(GET_SOUND_VIDEO_STATUS));	// no sound selected yet
		command(PLAY, 0);											// (the silent device of the tests plays it at once)
		waitUntil(() -> status(GET_SOUND_VIDEO_STATUS) != SoundVideoStatus.READY.getStatusNumber());
		command(STOP, 0);
		waitUntil(() -> status(GET_SOUND_VIDEO_STATUS) == SoundVideoStatus.STOPPED.getStatusNumber());

		onEventThread(() -> { media.showGui(Globals.ApplicationMode.SIMULATION); return null; });	// a second double click
		SimGuiPixelMemory memoryWindow = media.getSimGuiPixelMemory();
		waitUntil(memoryWindow::isShowing);
		JTable table = find(memoryWindow, JTable.class);
		assertEquals("FF00", onEventThread(() -> "" + table.getValueAt(1023, 15) + table.getValueAt(1023, 16)));
	}
}
