/*
 * Simulates a bus-attached media device: a pixel memory of one or more screens sits beside
 * numbered control commands that drive images, sounds/videos, brightness and transitions on the
 * sim gui's media panel. Both constructors build the data extension, sized from the column and
 * line address bits, and the control extension. They then build a bus interface that joins the
 * two, and link that interface back into both. Last they register the read and write commands as
 * lambdas on the control extension, and update() hands each simulation step to the bus interface.
 * The commands share a selected screen, a row-major current pixel index with optional
 * auto-increment, and a pen color packed with a component width derived from the word width.
 * Master suspend, resume and stop requests are spaced at least 100 ms apart by a timer. The
 * configuration round-trips through JSON, including the position of the separate pixel memory
 * window.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiMediaCenter;
import confguis.ConfGuiModule;

import core.AbstractGui;
import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionMediaCenter;
import extensions.ModuleExtensionMemoryMediaCenter;
import extensions.ModuleExtensionSlaveBusReadWriteDataControl;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import media.MediaPanel;
import media.SoundVideoPanel;
import media.SoundVideoSettings;

import pins.Pin;

import simguis.SimGuiMediaCenter;
import simguis.SimGuiPixelMemory;

/** ModuleMediaCenter
  *
  * A graphics ram, single port, synchronous element with a pixel memory
  * and an addressable control.
  */
//-----------------------------------------------------------------------
public class ModuleMediaCenter extends ModuleWithSimGui
{	public  static final int DEFAULT_NUMBER_PIXEL_SCREENS = 1; // pixel screens
	
	/**
	 * Default grid is 2^7 = 128 columns by 2^6 = 64 lines, which is 8192 pixels, because
	 * getNColumns and getNLines return 1 shifted left by these bit counts.
	 */
	private static final int DEFAULT_COLUMN_ADDRESS_N_BITS = 7;
	private static final int DEFAULT_LINE_ADDRESS_N_BITS  = 6;
	/**
	 * Default window screen size in pixels, separate from the pixel grid; in this class it is only
	 * stored, persisted and returned by getWindowScreenWidth and getWindowScreenHeight.
	 */
	private static final int DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS = 1024;
	private static final int DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS = 512;
	
	/**
	 * Keys for the pen color as four 8-bit components; the JSON constructor reads them only when
	 * the packed pen color key is absent, and savePersistentData never writes them.
	 */
	private static final String FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT = "defaultPixelAlphaComponent";
	private static final String FIELD_DEFAULT_PIXEL_RED_COMPONENT = "defaultPixelRedComponent";
	private static final String FIELD_DEFAULT_PIXEL_GREEN_COMPONENT = "defaultPixelGreenComponent";
	private static final String FIELD_DEFAULT_PIXEL_BLUE_COMPONENT = "defaultPixelBlueComponent";
	/**
	 * Key for the pen color already packed at the module's component width; savePersistentData
	 * always writes this one, so reloaded files use it.
	 */
	private static final String FIELD_DEFAULT_PEN_COLOR = "defaultPenColor";
	private static final String FIELD_COLUMN_ADDRESS_N_BITS = "columnAddressNBits";
	private static final String FIELD_LINE_ADDRESS_N_BITS = "lineAddressNBits";
	private static final String FIELD_WINDOW_SCREEN_WIDTH_PIXELS = "windowScreenWidthPixels";
	/**
	 * The constructor reads and savePersistentData writes this exact string, so changing its
	 * spelling would make heights in existing files fall back to the default.
	 */
	private static final String FIELD_WINDOW_SCREEN_HEIGHT_PIXELS = "windowScreenHeightixels";
	/**
	 * Image paths are saved in portable form and expanded to full paths when loaded.
	 */
	private static final String FIELD_IMAGE_PATHS = "image paths";
	private static final String FIELD_SOUNDS_VIDEOS_SETTINGS = "sounds/videos settings";
	/**
	 * Legacy key holding plain sound file paths; the JSON constructor reads it only when the
	 * settings array key is missing, and nothing writes it.
	 */
	private static final String FIELD_SOUND_PATHS = "sound paths";
	
	/**
	 * Flag and position of the separate pixel memory window; the two position keys are written and
	 * read only when the flag is true.
	 */
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION = "simGuiPixelMemoryVisibleInSimulation";
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE = "simGuiPixelMemoryXRelative";
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE = "simGuiPixelMemoryYRelative";
	
	private static final String MODULE_MEDIA_CENTER_NAME = "Media center";
	
	/**
	 * Smallest width allowed for one word part; getNumberOfBitsIntegerArray multiplies it by the
	 * part count to get the narrowest word width offered.
	 */
	private static final int MIN_PIXEL_WORD_PART_WIDTH = 4; // nibble
	/**
	 * Size argument given to the control extension in both constructors.
	 */
	private static final int ADRRESS_CONTROL_N_BITS = 8;
	
	/**
	 * Passed to both extensions in both constructors.
	 */
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	/**
	 * Side on which the bus interface is built, passed with both extensions.
	 */
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

	//-----------------------------------------------------------------------
	// Addressable control commands
	//-----------------------------------------------------------------------
	// Read only commands:
	private static final int GET_SCREEN_WIDTH_COMMAND   = 0;
	/**
	 * Read commands live in their own table, filled by createReadCommands, so their numbers
	 * overlap the write codes: reading code 2 returns the selected screen, while writing code 2
	 * selects one. Codes 0 to 12 concern the pixel memory and 32 to 42 the images and media.
	 */
	private static final int GET_SCREEN_HEIGHT_COMMAND  = 1;
	private static final int GET_SELECTED_PIXEL_SCREEN_COMMAND  = 2;
	private static final int IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND  = 3;
	/**
	 * Line and column are not stored; they are derived from currentPixelIndex by division and
	 * remainder.
	 */
	private static final int GET_PIXEL_LINE_COMMAND = 4;
	private static final int GET_PIXEL_COLUMN_COMMAND = 5;
	private static final int GET_PIXEL_INDEX_COMMAND = 6;
	private static final int GET_AUTO_INCREMENT_COMMAND = 7;
	private static final int GET_CURRENT_PIXEL_COLOR_COMMAND = 8;
	private static final int GET_PEN_COLOR_COMMAND = 9;
	/**
	 * The three status reads return one pixel as 0/1, one word part and one full word. They
	 * advance the index by 1, by getWordPartNBits() and by getWordNBits() respectively.
	 */
	private static final int GET_PIXEL_COLOR_STATUS_COMMAND = 10;
	private static final int GET_WORD_PART_COLOR_STATUS_COMMAND = 11;
	private static final int GET_FULL_WORD_COLOR_STATUS_COMMAND = 12;
	
	/**
	 * Reads about a single sound/video act on the current selection and return a fixed fallback
	 * when nothing is selected.
	 */
	private static final int GET_N_BACKGROUND_IMAGES_COMMAND = 32;
	private static final int GET_SELECTED_BACKGROUND_IMAGE_COMMAND = 33;
	private static final int GET_N_SOUNDS_VIDEOS_DEFINED_COMMAND = 34;
	private static final int GET_SELECTED_SOUND_VIDEO_COMMAND  = 35;
	private static final int GET_VOLUME_COMMAND = 36;
	private static final int GET_MUTE_STATUS_COMMAND = 37;
	private static final int GET_BRIGHTNESS_COMMAND = 38;
	private static final int GET_TRANSITION_COMMAND = 39;
	private static final int GET_SOUND_VIDEO_STATUS_COMMAND = 40;
	private static final int GET_N_SOUNDS_VIDEOS_PLAYING_COMMAND = 41;
	private static final int GET_PLAY_N_TIMES_COMMAND = 42;
	
	// Write only commands:
	private static final int CLEAR_PIXEL_SCREEN_COMMAND = 0; // param: 0..nPixelScreens - 1
	/**
	 * Write codes restart at 0 in a separate table, so the same number means a different action
	 * here than among the read commands.
	 */
	private static final int CLEAR_PIXEL_SCREENS_ALL_COMMAND = 1; // no param
	private static final int SELECT_PIXEL_SCREEN_COMMAND = 2; // param: 0..nPixelScreens - 1
	private static final int SHOW_PIXEL_SCREEN_COMMAND = 3; // param: 0..nPixelScreens - 1
	private static final int HIDE_PIXEL_SCREEN_COMMAND = 4; // param: 0..nPixelScreens - 1
	/**
	 * Line, column and index writes ignore values outside these ranges and leave currentPixelIndex
	 * as it was.
	 */
	private static final int SET_PIXEL_LINE_COMMAND = 5; // param: 0..nLines - 1
	private static final int SET_PIXEL_COLUMN_COMMAND = 6; // param: 0..nColumns - 1
	private static final int SET_PIXEL_INDEX_COMMAND = 7; // param: 0..nColumns * nLines - 1
	private static final int SET_AUTO_INCREMENT_COMMAND = 8; // param: 0 = false / other = true
	/**
	 * The written color is masked to the element width before it is stored.
	 */
	private static final int SET_CURRENT_PIXEL_COLOR_COMMAND = 9; // param: 0..2^elementNBits - 1, index auto increment
	private static final int SET_PEN_COLOR_COMMAND = 10; // param: 0..2^elementNBits - 1
	private static final int SET_PIXEL_WITH_PEN_COLOR_COMMAND = 11; // no param, index auto icrement
	private static final int CLEAR_PIXEL_COLOR_COMMAND = 12; // no param, index auto icrement
	private static final int SET_PIXEL_COLOR_STATUS_COMMAND = 13; // param: 1 = set to pen color / 0 = clear pixel
	/**
	 * Like their read counterparts, these two advance the index by the word part's bit count and
	 * the word's bit count.
	 */
	private static final int SET_WORD_PART_COLOR_STATUS_COMMAND = 14;
	private static final int SET_FULL_WORD_COLOR_STATUS_COMMAND = 15;
	/**
	 * Both pattern commands take an ordinal of MediaPanel.PixelPatterns and draw in the pen color
	 * converted to 32-bit sRGB.
	 */
	private static final int DRAW_PIXEL_PATTERN_COMMAND = 16;
	private static final int DRAW_PIXEL_PATTERN_GRADIENT_COMMAND = 17;
	
	/**
	 * Image and media writes start at 32, like the media reads.
	 */
	private static final int CLEAR_BACKGROUND_IMAGE_COMMAND = 32; // no param
	private static final int SELECT_BACKGROUND_IMAGE_COMMAND = 33; // param: 0..nBackgroundImages - 1
	private static final int CLEAR_FOREGROUND_IMAGE_COMMAND = 34; // no param
	private static final int SELECT_FOREGROUND_IMAGE_COMMAND = 35; // param: 0..nBackgroundImages - 1
	/**
	 * Mute, unmute, play, loop, pause, resume and stop take an index and first make it the
	 * selected sound/video, so they also change what the single-item read commands report.
	 */
	private static final int SELECT_SOUND_VIDEO_COMMAND = 36; // param: 0..nSoundsVideos - 1
	private static final int SET_VOLUME_COMMAND = 37; // param: 0..100
	private static final int MUTE_COMMAND = 38; // param: 0..nSoundsVideos - 1
	private static final int UNMUTE_COMMAND = 39; // param: 0..nSoundsVideos - 1
	private static final int MUTE_ALL_COMMAND = 40; // no param
	private static final int UNMUTE_ALL_COMMAND = 41; // no param
	private static final int SET_BRIGHTNESS_COMMAND = 42; // param: brightness
	private static final int SET_TRANSITION_COMMAND = 43; // param: fadePattern
	private static final int SET_PLAY_N_TIMES_COMMAND = 44; // param: nTimes
	private static final int PLAY_COMMAND = 45; // param: 0..nSoundsVideos - 1
	private static final int PLAY_LOOP_COMMAND = 46; // param: 0..nSoundsVideos - 1
	private static final int PAUSE_COMMAND = 47; // param: 0..nSoundsVideos - 1
	private static final int RESUME_COMMAND = 48; // param: 0..nSoundsVideos - 1
	private static final int PAUSE_ALL_COMMAND = 49; // no param
	private static final int RESUME_ALL_COMMAND = 50; // no param
	private static final int STOP_COMMAND = 51; // param: 0..nSoundsVideos - 1
	private static final int STOP_ALL_COMMAND = 52; // no param

	//-----------------------------------------------------------------------
	protected int columnAddressNBits;
	/**
	 * The grid is kept as address bit counts and expanded with a shift, so each dimension is a
	 * power of two: 7 bits give 128 columns.
	 */
	protected int lineAddressNBits;
	protected int windowScreenWidthPixels;
	protected int windowScreenHeightixels; 
	/**
	 * Pen color packed as four components of colorComponentNBits each, alpha highest;
	 * SET_PEN_COLOR_COMMAND overwrites it during simulation, and savePersistentData writes
	 * whatever value it then holds.
	 */
	protected int defaultPenColor;
	/**
	 * Null rather than empty when nothing is configured by either constructor; the count getters
	 * turn null into 0.
	 */
	protected String[] imageFilePathsArray;
	protected SoundVideoSettings[] soundVideoSettingsArray;

	/**
	 * The three extensions reference each other: the bus interface is built from the data and
	 * control extensions, which then receive it through setSlaveBus.
	 */
	protected ModuleExtensionSlaveBusReadWriteDataControl busInterface;
	protected ModuleExtensionMediaCenter addressableControl;
	protected ModuleExtensionMemoryMediaCenter addressableData;
	
	/**
	 * Kept in step with the window by the move listener in getSimGuiPixelMemory and by
	 * savePersistentData.
	 */
	protected boolean simGuiPixelMemoryVisibleInSimulation;
	protected int simGuiPixelMemoryXRelative;
	protected int simGuiPixelMemoryYRelative;

	//-----------------------------------------------------------------------
	protected SimGuiPixelMemory simGuiPixelMemory;

	//-----------------------------------------------------------------------
	protected int selectedPixelScreenIndex;
	protected int currentPixelIndex;
	/**
	 * When true, each pixel access through the control commands moves currentPixelIndex forward by
	 * that command's step.
	 */
	protected boolean autoIncrement;
	/**
	 * Field initializers run after the superclass constructor returns, so getElementNBits()
	 * already sees the width set there. Subtraction binds tighter than the shift, giving 1 <<
	 * (log2floor(bits) - 2), because four components share one word. With log2floor(16) = 4 each
	 * component gets 4 bits, and with 32-bit words 8 bits. changeElementNBits recomputes this
	 * field and the next.
	 */
	protected int colorComponentNBits = 1 << Globals.log2floor(getElementNBits()) - 2;
	/**
	 * Mask for one component, such as 15 for 4-bit components or 255 for 8-bit ones; used when
	 * packing and unpacking colors.
	 */
	protected int maxColorComponentValue = (1 << colorComponentNBits) - 1;
	protected int currentPenColor;
	/**
	 * -1 means no image; getImagePath turns it into a null path.
	 */
	protected int selectedBackgroundImageIndex;
	protected int selectedForegroundImageIndex;
	protected int selectedSoundVideoIndex;
	/**
	 * currentMasterRequest is the request whose 100 ms window is still open, or NONE when idle;
	 * pendingMasterRequest is the latest request that arrived during that window.
	 */
	protected MasterRequests currentMasterRequest;
	protected MasterRequests pendingMasterRequest;
	
	//-----------------------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------------------
	public ModuleMediaCenter(String name,  int dataNBits, int nParts, String endian,
					   int nPixelScreens, int colAddrNBits, int lineAddrNBits,
					   int wScreenWidthPixels, int wScreenHeightixels, Color initialPenColor)
	{	super(name, dataNBits);
		
		// initial addressable data:
		columnAddressNBits = colAddrNBits;
		lineAddressNBits = lineAddrNBits;
		windowScreenWidthPixels = wScreenWidthPixels;
		windowScreenHeightixels = wScreenHeightixels;
		// colorComponentNBits is already set by its field initializer at this point, so the Color
		// is packed at the component width of dataNBits; Color.RED becomes 0xFF00 with 4-bit
		// components.
		this.defaultPenColor = getARGBFrom32BitColorObject(initialPenColor);
		// A module built this way starts with no images and no sounds/videos until
		// updateConfigData supplies them.
		imageFilePathsArray = null;
		soundVideoSettingsArray = null;
		
		// create the addressable data extension:
		int capacityInPixels = (1 << columnAddressNBits) * (1 << lineAddressNBits);
		// One data word per pixel; the defaults give 128 * 64 = 8192 pixels and 8192 * 16 = 131072
		// data bits, passed together with the screen count.
		int capacityInDataBits = capacityInPixels * dataNBits;
		addressableData = new ModuleExtensionMemoryMediaCenter(this, null,
								   capacityInDataBits, nPixelScreens, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts,
								   4, endian);
		
		// create the addressable control extension:
		addressableControl = new ModuleExtensionMediaCenter(this, null,
							ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts,
							4, endian);
		
		// Subword components are hidden on the control extension only; no such call is made on the
		// data extension.
		addressableControl.setShowSubwordComponents(false);
		
		// create the bus interface extension:
		busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this,
									addressableData, addressableControl, DATA_BUS_SIDE);
		
		// update memory&control bus interface:
		addressableData.setSlaveBus(busInterface);
		// These back links can only be set once the bus interface exists, and that interface needs
		// both extensions first.
		addressableControl.setSlaveBus(busInterface);
		
		// A new module starts with the pixel memory window hidden at relative position 0,0.
		simGuiPixelMemoryVisibleInSimulation = false;
		simGuiPixelMemoryXRelative = 0;
		simGuiPixelMemoryYRelative = 0;
		
		// Registration comes last because the lambdas are stored in addressableControl, which must
		// already exist; the lambdas read module state only when a command runs.
		createReadCommands();
		createWriteCommands();
	}
	
	//---------------------------------------------------------------------------
	public ModuleMediaCenter()
	{	this(MODULE_MEDIA_CENTER_NAME, 16, 2, "Big-Endian",
		 DEFAULT_NUMBER_PIXEL_SCREENS, DEFAULT_COLUMN_ADDRESS_N_BITS, DEFAULT_LINE_ADDRESS_N_BITS,
		 DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS, DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS, Color.RED);
	}
	 
	//-----------------------------------------------------------------------
	public ModuleMediaCenter(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{	super(jsonObjectValue);
	
		// media default configuration:
		columnAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_COLUMN_ADDRESS_N_BITS, DEFAULT_COLUMN_ADDRESS_N_BITS);
		lineAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_LINE_ADDRESS_N_BITS, DEFAULT_LINE_ADDRESS_N_BITS);
		windowScreenWidthPixels = jsonObjectValue.getIntFieldValue(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS);
		windowScreenHeightixels = jsonObjectValue.getIntFieldValue(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS);
		// -1 is the absent-field default. When it comes back, the pen color is rebuilt from the
		// four 8-bit component keys, whose defaults 255, 255, 0, 0 give opaque red, 0xFF00 with
		// 4-bit components.
		defaultPenColor = jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PEN_COLOR, -1);
		if (defaultPenColor == -1)
		{	int MAX_COLOR_COMPONENT_VALUE = 255;
			
			defaultPenColor = getARGBFrom8BitComponents(
					 jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT,
										255),
					 jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_RED_COMPONENT,
										255),
					 jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_GREEN_COMPONENT,
										0),
					 jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_BLUE_COMPONENT,
										0));
		}
		
		// background/foreground image default configuration:
		imageFilePathsArray = null;
		// An absent or empty array leaves imageFilePathsArray null; each stored path is expanded
		// with getFullFilePathName, mirroring getPortableFilePathName in savePersistentData.
		JsonArrayValue fieldImagePathsArray = jsonObjectValue.getArrayFieldValue(FIELD_IMAGE_PATHS, null);
		if (fieldImagePathsArray != null)
		{	int nImageFilePaths = fieldImagePathsArray.getSize();
			if (nImageFilePaths > 0)
			{	imageFilePathsArray = new String[nImageFilePaths];
				for (int i = 0; i < nImageFilePaths; i++)
				{	imageFilePathsArray[i] = getFullFilePathName(fieldImagePathsArray.getStringItemValue(i));
				}
			}
		}
		
		// sounds/videos default configuration:
		soundVideoSettingsArray = null;
		// The settings array is used whenever its key exists, even when empty; only when the key
		// is missing is the legacy path list read, and each path is wrapped in a
		// SoundVideoSettings.
		JsonArrayValue fieldSoundVideosArray = jsonObjectValue.getArrayFieldValue(FIELD_SOUNDS_VIDEOS_SETTINGS, null);
		if (fieldSoundVideosArray != null)
		{	int nSoundsVideos = fieldSoundVideosArray.getSize();
			if (nSoundsVideos > 0)
			{	soundVideoSettingsArray = new SoundVideoSettings[nSoundsVideos];
				for (int i = 0; i < nSoundsVideos; i++)
				{	soundVideoSettingsArray[i] = new SoundVideoSettings(fieldSoundVideosArray.getObjectItemValue(i));
				}
			}
		}
		else
		{	// older field with sound paths only:
			JsonArrayValue fieldSoundPathsArray = jsonObjectValue.getArrayFieldValue(FIELD_SOUND_PATHS, null);
			if (fieldSoundPathsArray != null)
			{	int nSoundFilePaths = fieldSoundPathsArray.getSize();
				if (nSoundFilePaths > 0)
				{	soundVideoSettingsArray = new SoundVideoSettings[nSoundFilePaths];
					for (int i = 0; i < nSoundFilePaths; i++)
					{	soundVideoSettingsArray[i] =
							new SoundVideoSettings(getFullFilePathName(fieldSoundPathsArray.getStringItemValue(i)));
					}
				}
			}
		}
		
		// create the addressable data extension:
		int capacityInPixels = (1 << columnAddressNBits) * (1 << lineAddressNBits);
		// Uses getElementNBits() because the word width comes from the JSON read by the superclass
		// constructor. Unlike the other constructor, no screen count, part count or endianness is
		// passed here, only the stored extension object.
		int capacityInDataBits = capacityInPixels * getElementNBits();
		addressableData = new ModuleExtensionMemoryMediaCenter(this, 
					jsonObjectValue.getObjectFieldValue("addressable data"),
					capacityInDataBits, HAS_SUBWORD_ADDRESSING_SUPPORT, 4);
		
		// create the addressable control extension:
		addressableControl = new ModuleExtensionMediaCenter(this,
				  jsonObjectValue.getObjectFieldValue("addressable control"),
				  ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, 4);
		
		// Same as in the other constructor: hidden on the control extension only.
		addressableControl.setShowSubwordComponents(false);
		
		// create the bus interface extension:
		busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, addressableData,
								addressableControl, DATA_BUS_SIDE,
							 jsonObjectValue.getObjectFieldValue("bus interface"));
		
		// update memory&control bus interface:
		addressableData.setSlaveBus(busInterface);
		// The linking order matches the other constructor: build both extensions, then the
		// interface, then the back links.
		addressableControl.setSlaveBus(busInterface);
		
		// The position keys are read only when the flag is true, matching savePersistentData;
		// otherwise both coordinates keep the Java default of 0.
		simGuiPixelMemoryVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, false);
		if (simGuiPixelMemoryVisibleInSimulation) // optional fields
		{	simGuiPixelMemoryXRelative = jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, 0);
			simGuiPixelMemoryYRelative = jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, 0);
		}

		// Registered after the control extension is rebuilt from JSON, as in the other
		// constructor.
		createReadCommands();
		createWriteCommands();
	}

	//-----------------------------------------------------------------------
	// File methods:
	//-----------------------------------------------------------------------
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{	super.savePersistentData(jGen);
		
		// default configuration:
		jGen.writeNumberField(FIELD_COLUMN_ADDRESS_N_BITS, getNColumnAddressBits());
		jGen.writeNumberField(FIELD_LINE_ADDRESS_N_BITS, getNLineAddressBits());
		jGen.writeNumberField(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, getWindowScreenWidth());
		jGen.writeNumberField(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, getWindowScreenHeight());
		// The pen color is written packed, so on reload the -1 branch and the component keys are
		// skipped.
		jGen.writeNumberField(FIELD_DEFAULT_PEN_COLOR, getDefaultPenColor());
		
		// Arrays are written only when they are non-empty; on reload the missing key leaves the
		// field null, which gives the same count of 0.
		int nImageFilePaths = getNumberOfBackgroundImages();
		if (nImageFilePaths > 0) 
		{	jGen.writeFieldName(FIELD_IMAGE_PATHS);
			jGen.writeStartArray();
				for (int i = 0; i < nImageFilePaths; i++)
				{	jGen.writeString(getPortableFilePathName(imageFilePathsArray[i]));
				}
			jGen.writeEndArray();
		}
		
		// Only the settings array key is written, so a saved file never produces the legacy sound
		// paths key.
		int nSoundsVideos = getNumberOfSoundsVideos();
		if (nSoundsVideos > 0) 
		{	jGen.writeFieldName(FIELD_SOUNDS_VIDEOS_SETTINGS);
			jGen.writeStartArray();
				for (int i = 0; i < nSoundsVideos; i++)
				{	soundVideoSettingsArray[i].save(jGen);
				}
			jGen.writeEndArray();
		}
		
		// extensions:
		addressableData.save(jGen, "addressable data");
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
		
		// The flag is always written; the position follows only when it is true.
		jGen.writeBooleanField(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, simGuiPixelMemoryVisibleInSimulation);
		
		if (simGuiPixelMemoryVisibleInSimulation)
		{	// optional fields
			// When the window exists, its present location is captured before writing, so the file
			// records where it is now.
			if (simGuiPixelMemory != null)
			{	simGuiPixelMemoryXRelative = AbstractGui.getXRelative(simGuiPixelMemory);
				simGuiPixelMemoryYRelative = AbstractGui.getYRelative(simGuiPixelMemory);
			}
			jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, simGuiPixelMemoryXRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, simGuiPixelMemoryYRelative);
		}
	}

	//-----------------------------------------------------------------------
	// Reset methods:
	//-----------------------------------------------------------------------
	@Override
	protected void initTransientData()
	{	super.initTransientData();
		
		// Both -1 values mean nothing is selected; the pixel screen, pixel index and auto
		// increment start from zero.
		selectedBackgroundImageIndex = -1;
		selectedSoundVideoIndex = -1;
		selectedPixelScreenIndex = 0;
		currentPixelIndex = 0;
		autoIncrement = false;
		
		// Dropping the reference makes getSimGuiPixelMemory build a new window on its next call.
		simGuiPixelMemory = null;
		// NONE lets the next master request run immediately instead of being parked.
		currentMasterRequest = MasterRequests.NONE;
	}
	 
	//-----------------------------------------------------------------------
	@Override
	public void resetSim()
	{	super.resetSim();
		
		// Clears every screen's memory and, when the sim gui exists, its images; this also sets
		// currentPixelIndex to 0.
		clearAllPixelScreens(); // clear panels
		
		// Same selection state as initTransientData, except that the existing pixel memory window
		// is kept.
		selectedBackgroundImageIndex = -1;
		selectedSoundVideoIndex = -1;
		selectedPixelScreenIndex = 0;
		currentPixelIndex = 0;
		autoIncrement = false;
		
		currentMasterRequest = MasterRequests.NONE;
	}
	
	//-----------------------------------------------------------------------
	@Override
	public void resetElement()
	{	super.resetElement();
		
		// The test uses getTrueSimGuiPixelMemory because getSimGuiPixelMemory would create the
		// window as a side effect.
		if (getTrueSimGuiPixelMemory() != null)
		{	getSimGuiPixelMemory().resetGui(); // update to current memory
		}
	}
	 
	//-----------------------------------------------------------------------
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared)
	{	// Make the pixel memory gui visible (in simulation startup),
		// opened in the awt thread
		if (simGuiPixelMemoryVisibleInSimulation)
		{	SwingUtilities.invokeLater(() -> getSimGuiPixelMemory().setVisible(true));
		}
		
		// The window request above is only queued on the event dispatch thread, so it can run
		// after the superclass has already started the element.
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	//-----------------------------------------------------------------------
	// Get gui methods:
	//-----------------------------------------------------------------------
	@Override
	protected ConfGuiMediaCenter getNewConfigGui()
	{	return new ConfGuiMediaCenter(this);
	}
	
	//-----------------------------------------------------------------------
	@Override
	public ConfGuiMediaCenter getConfigGui()
	{	return (ConfGuiMediaCenter)super.getConfigGui();
	}
	
	//-----------------------------------------------------------------------
	@Override
	protected SimGuiMediaCenter getNewSimGui()
	{	return new SimGuiMediaCenter(this, addressableData);
	}
	
	//-----------------------------------------------------------------------
	@Override
	public SimGuiMediaCenter getSimGui() 
	{	return (SimGuiMediaCenter)super.getSimGui();
	}
	
	//-----------------------------------------------------------------------
	public MediaPanel getMediaPanel()
	{	return getSimGui().getMediaPanel();
	}
	
	//-----------------------------------------------------------------------
	public SimGuiPixelMemory getSimGuiPixelMemory()
	{	if (simGuiPixelMemory == null)
		{	simGuiPixelMemory = new SimGuiPixelMemory(this);
			// The window is created lazily on first request. The listener copies its relative
			// position into the fields on every move, so savePersistentData and
			// applicationScreenHasChanged use the latest spot.
			simGuiPixelMemory.addComponentListener(new ComponentAdapter()
			{	@Override
				public void componentMoved(ComponentEvent e)
				{	simGuiPixelMemoryXRelative = AbstractGui.getXRelative(simGuiPixelMemory);
					simGuiPixelMemoryYRelative = AbstractGui.getYRelative(simGuiPixelMemory);
				}
			});
		}
		
		// This runs on every call, not only at creation, so each request moves the window back to
		// the stored relative position.
		simGuiPixelMemory.setAbsoluteLocation(simGuiPixelMemoryXRelative, simGuiPixelMemoryYRelative, false);
		
		return simGuiPixelMemory;
	}
	 
	//-----------------------------------------------------------------------
	public final SimGuiPixelMemory getTrueSimGuiPixelMemory()
	{	return simGuiPixelMemory;
	}
	
	//-----------------------------------------------------------------------
	public void setSimGuiPixelMemoryVisibleInSimulation(boolean simVisible)
	{	if (simVisible != simGuiPixelMemoryVisibleInSimulation)
		{	simGuiPixelMemoryVisibleInSimulation = simVisible;
			// Only a real change marks the circuit as modified.
			applicationController.markCircuitChanged();
		}
	}
	
	//-----------------------------------------------------------------------
	public final void updateSimGuiPixelMemoryPosition(int x, int y)
	{	simGuiPixelMemoryXRelative = x;
		simGuiPixelMemoryYRelative = y;
	}
	
	//-----------------------------------------------------------------------
	public int getSimGuiPixelMemoryXRelative() {	return simGuiPixelMemoryXRelative; }
	public int getSimGuiPixelMemoryYRelative() {	return simGuiPixelMemoryYRelative; }
	 
	 
	//-----------------------------------------------------------------------
	@Override
	public void showGui(Globals.ApplicationMode applicationMode)
	{	switch (applicationMode)
		{	case SIMULATION:
				if (isSimGuiVisible()) // a gui may not be yet created
				{	getSimGuiPixelMemory().setVisible(true);
					// Showing the window also records that it should open at the next simulation
					// start; unlike setSimGuiPixelMemoryVisibleInSimulation, this does not mark
					// the circuit changed.
					simGuiPixelMemoryVisibleInSimulation = true;
				}
				break;
			
			// No pixel memory window is shown outside simulation.
			case DESIGN:
			case HELP:
				break;
		}
		
		super.showGui(applicationMode);
	}
	
	//-----------------------------------------------------------------------
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode)
	{	super.applicationModeChanged(newApplicationMode);
		
		// This method leaves simGuiPixelMemoryVisibleInSimulation unchanged, so when it is still
		// true, returning to SIMULATION reopens the window.
		switch (newApplicationMode)
		{	case DESIGN:
				if (getTrueSimGuiPixelMemory() != null)
				{	getSimGuiPixelMemory().closeSimGui();
				}
				break;
				
			case SIMULATION:
				if (simGuiPixelMemoryVisibleInSimulation)
				{	getSimGuiPixelMemory().setVisible(true);
				}
				break;
				
			case HELP:
				if (getTrueSimGuiPixelMemory() != null)
				{	getSimGuiPixelMemory().closeSimGui();
				}
				break;
		}
	}
	 
	//-----------------------------------------------------------------------
	@Override
	public void applicationScreenHasChanged()
	{	super.applicationScreenHasChanged();
		
		// Repositions from the stored relative coordinates, passing true where
		// getSimGuiPixelMemory passes false, and only if the window already exists.
		if (getTrueSimGuiPixelMemory() != null)
		{	getTrueSimGuiPixelMemory().setAbsoluteLocation(
					simGuiPixelMemoryXRelative, simGuiPixelMemoryYRelative, true);
		}
	}
	
	//-----------------------------------------------------------------------
	// Master listener methods:
	//-----------------------------------------------------------------------
	@Override
	public void masterHasSuspended(boolean suspend)
	{	executeMasterRequest(suspend ? MasterRequests.SUSPEND : MasterRequests.RESUME);
		// The media request is issued before the superclass is told of the suspension.
		super.masterHasSuspended(suspend);
	}
	
	//-----------------------------------------------------------------------
	@Override
	public void masterHasStopped()
	{	executeMasterRequest(MasterRequests.STOP);
		// Stopping all media goes through the same throttle as suspend and resume.
		super.masterHasStopped();
	}
	
	//-----------------------------------------------------------------------
	public void executeMasterRequest(MasterRequests request)
	{	if (currentMasterRequest != MasterRequests.NONE)
		{	pendingMasterRequest = request;
			// While a request's 100 ms window is open, a new request is parked and replaces any
			// earlier parked one. SUSPEND, RESUME and STOP within 100 ms run SUSPEND at once and
			// STOP when the window closes, and RESUME is dropped.
			return;
		}

		currentMasterRequest = request;
		// Cleared before scheduling, so the timer replays only requests that arrive after this
		// one.
		pendingMasterRequest = MasterRequests.NONE;
				
		// A new daemon Timer is created for each request; its task runs on the timer's own thread,
		// so a replayed request reaches the media panel from that thread.
		new Timer("startSuspendTimer", true).schedule(new TimerTask()
		{	@Override
			public void run()
			{	currentMasterRequest = MasterRequests.NONE;
				if (pendingMasterRequest != MasterRequests.NONE)
				{	executeMasterRequest(pendingMasterRequest);
				}
			}
	    }, 100); // must elapse to accept subsequent commands
				
		// NONE matches no case, and because it leaves currentMasterRequest at NONE it does not
		// hold back later requests either.
		switch (request)
		{	case SUSPEND: getMediaPanel().pausePlayingAll(); break;
			case RESUME: getMediaPanel().resumePlayingAll(); break;
			case STOP: getMediaPanel().stopPlayingAll(); break;
		}
	}
	
	//-----------------------------------------------------------------------
	// Simulator listener methods:
	//-----------------------------------------------------------------------
	@Override
	public void simulationHasStarted()
	{	applicationController.addMasterListener(this);	
		
		// Registers for master notifications before the superclass handles the start.
		super.simulationHasStarted();
	 }
	
	//-----------------------------------------------------------------------
	@Override
	public void simulationHasStopped()
	{	super.simulationHasStopped();
		
		// Forwarded only when getTrueSimGui reports an existing sim gui.
		if (getTrueSimGui() != null)
		{	getSimGui().simulationHasStopped();
		}
	}
	
	//-----------------------------------------------------------------------
	// Addressable data memory methods:
	//-----------------------------------------------------------------------
	public ModuleExtensionMemoryMediaCenter getAddressableData()
	{	return addressableData;
	}
	
	//-----------------------------------------------------------------------
	public int getSelectedPixelScreenIndex()
	{	return selectedPixelScreenIndex;
	}
	
	//-----------------------------------------------------------------------
	public void setSelectedPixelScreenIndex(int pixelScreenIndex)
	{	if (pixelScreenIndex >= 0 && pixelScreenIndex < addressableData.getNumberOfPixelScreens())
		{	selectedPixelScreenIndex = pixelScreenIndex;
			// Out-of-range indices are ignored without error; the pixel memory window is told of
			// the change only if it already exists.
			if (getTrueSimGuiPixelMemory() != null)
			{	getSimGuiPixelMemory().showSelectedPixelScreenMemory(pixelScreenIndex);
			}
		}
	}
	
	//-----------------------------------------------------------------------
	public void updateSelectedPixelScreenIndex(int pixelScreenIndex)
	{	if (pixelScreenIndex >= 0 && pixelScreenIndex < addressableData.getNumberOfPixelScreens())
		{	selectedPixelScreenIndex = pixelScreenIndex;
		}
	}
	
	//-----------------------------------------------------------------------
	@Override
	public String getNBitsName()
	{	return "bits/pixels per word in memory";
	}
	 
	//-----------------------------------------------------------------------
	@Override
	public Integer[] getNumberOfBitsIntegerArray()
	{	// word parts being edited in a visible config gui take precedence
		// While the config gui is open and visible, the part count being edited there is used
		// instead of the stored one.
		ConfGuiModule configGui = getTrueConfigGui();
		int nParts;
		
		if (configGui == null || !configGui.isVisible())
		{	nParts = addressableData.getNWordParts();
		}
		else
		{	nParts = addressableData.getCurrentNWordParts();
		}
		
		// Four bits per part, so 2 parts give a minimum of 8 bits, passed with the upper bound 32
		// to the AbstractGui helper.
		int minimumNumberOfBits = MIN_PIXEL_WORD_PART_WIDTH * nParts;
		
		return AbstractGui.getIntegerPowerOf2ArrayFactor(minimumNumberOfBits, 32);
	}
	
	//-----------------------------------------------------------------------
	public void updateConfigData(int nPixelScreens, int nPixelMemoryDataWordBits,
					 int nColumns, int nLines,
					 int wScreenWidth, int wScreenHeight,
					 int newDefaultPenColor,
					 String[] newImageFilePathsArray, SoundVideoSettings[] newsoundVideoSettingsArray)
	{	changeElementNBits(nPixelMemoryDataWordBits); // change control and change bus interface word parts
		
		// changeElementNBits has already run, so colorComponentNBits matches the new word width
		// when newDefaultPenColor is stored below. Only the address bit counts are kept, so
		// getNColumns later returns 1 << log2floor(nColumns).
		columnAddressNBits = Globals.log2floor(nColumns);
		lineAddressNBits = Globals.log2floor(nLines);
		windowScreenWidthPixels = wScreenWidth;
		windowScreenHeightixels = wScreenHeight; 
		defaultPenColor = newDefaultPenColor;
		
		imageFilePathsArray = newImageFilePathsArray; // don't copy
		soundVideoSettingsArray = newsoundVideoSettingsArray; // don't copy
		
		// update image/sound panels:
		if (getTrueSimGui() != null)
		{	getMediaPanel().setupPixelScreenAndSoundVideoPanels(nPixelScreens, nColumns, nLines,
													   soundVideoSettingsArray);
		}
		
		// update addressable data size:
		addressableData.updateCapacity(nPixelScreens, nColumns * nLines * nPixelMemoryDataWordBits);
	}
	
	//-----------------------------------------------------------------------
	public int getNColumnAddressBits()
	{	return columnAddressNBits;
	}
	
	//-----------------------------------------------------------------------
	public int getNLineAddressBits()
	{	return lineAddressNBits;
	}
	
	//-----------------------------------------------------------------------
	public int getNColumns()
	{	return 1 << columnAddressNBits;
	}
	
	//-----------------------------------------------------------------------
	public int getNLines()
	{	return 1 << lineAddressNBits;
	}
	 
	//-----------------------------------------------------------------------
	// Current (current word/pixel) memory methods:
	//-----------------------------------------------------------------------
	public int getCurrentPixelIndex()
	{	return currentPixelIndex;
	}
	 
	//-----------------------------------------------------------------------
	public void autoIncrementCurrentPixelIndex(int indexStep)
	{	if (autoIncrement)
		{	currentPixelIndex += indexStep;
			// Wraps to 0 instead of taking a remainder: with 8192 words, index 8190 plus step 16
			// is 8206 and becomes 0, not 14. With autoIncrement off, the index is left as it is.
			if (currentPixelIndex >= addressableData.getNumberOfWords())
			{	currentPixelIndex = 0;
			}
		}
	}
	
	//-----------------------------------------------------------------------
	public int getCurrentPixelLine()
	{	return currentPixelIndex / getNColumns();
	}

	//-----------------------------------------------------------------------
	public int getCurrentPixelColumn()
	{	return currentPixelIndex % getNColumns();
	}

	//-----------------------------------------------------------------------
	// Screen size and color methods:
	//-----------------------------------------------------------------------
	public int getWindowScreenWidth()
	{	return windowScreenWidthPixels;
	}

	//-----------------------------------------------------------------------
	public int getWindowScreenHeight()
	{	return windowScreenHeightixels;
	}
	
	//-----------------------------------------------------------------------
	public int getPenAlphaComponent()
	{	return defaultPenColor >>> 3 * colorComponentNBits & maxColorComponentValue;
	}
	
	//-----------------------------------------------------------------------
	public int getPenRedComponent()
	{	return defaultPenColor >>> 2 * colorComponentNBits & maxColorComponentValue;
	}
	
	//-----------------------------------------------------------------------
	public int getPenGreenComponent()
	{	return defaultPenColor >>> colorComponentNBits & maxColorComponentValue;
	}
	
	//-----------------------------------------------------------------------
	public int getPenBlueComponent()
	{	return defaultPenColor & maxColorComponentValue;
	}
	
	//-----------------------------------------------------------------------
	public int getDefaultPenColor()
	{	return defaultPenColor;
	}
	
	//-----------------------------------------------------------------------
	public int getARGBFrom32BitColorObject(Color color32sRGB)
	{	int color;
		// Color.getRGB returns the channels as 0xAARRGGBB.
		int colorValue = color32sRGB.getRGB();
		
		// Subtraction binds before the shifts and the mask after them. Each term brings the top
		// colorComponentNBits bits of one 8-bit channel down, masks them and moves them to the
		// packed slot in the order alpha, red, green, blue. With 4-bit components, Color.RED
		// (0xFFFF0000) gives alpha 0xF, red 0xF, green 0, blue 0, packed as 0xFF00.
		color = (colorValue >>> 32 - colorComponentNBits & maxColorComponentValue) << 3 * colorComponentNBits
				| (colorValue >>> 24 - colorComponentNBits & maxColorComponentValue) << 2 * colorComponentNBits
				| (colorValue >>> 16 - colorComponentNBits & maxColorComponentValue) << colorComponentNBits
				| (colorValue >>> 8 - colorComponentNBits & maxColorComponentValue);

		return color;
	}
	
	//-----------------------------------------------------------------------
	public int getARGBFrom8BitComponents(int alpha8Bit, int red8Bit, int green8Bit, int blue8Bit)
	{	
		// Same packing from four 0..255 inputs, keeping each input's high bits: with 4-bit
		// components, (255, 255, 0, 0) gives 0xFF00 and (128, 64, 32, 16) gives 0x8421.
		return (alpha8Bit >>> 8 - colorComponentNBits & maxColorComponentValue) << 3 * colorComponentNBits
			   | (red8Bit >>> 8 - colorComponentNBits & maxColorComponentValue) << 2 * colorComponentNBits
			   | (green8Bit >>> 8 - colorComponentNBits & maxColorComponentValue) << colorComponentNBits
			   | (blue8Bit >>> 8 - colorComponentNBits & maxColorComponentValue);
	}
	
	//-----------------------------------------------------------------------
	public int get32sRGBColor(int colorARGB)
	{	int alpha = (colorARGB >>> 3 * colorComponentNBits & maxColorComponentValue) << 32 - colorComponentNBits;
		// The reverse placement puts each component at the top of its 8-bit channel and leaves the
		// lower bits at 0. So 0xFF00 becomes 0xF0F00000, not 0xFFFF0000, and converting that back
		// with getARGBFrom32BitColorObject gives 0xFF00 again.
		int red = (colorARGB >>> 2 * colorComponentNBits & maxColorComponentValue) << 24 - colorComponentNBits;
		int green = (colorARGB >>> colorComponentNBits & maxColorComponentValue) << 16 - colorComponentNBits;
		int blue = (colorARGB & maxColorComponentValue) << 8 - colorComponentNBits;
		
		return alpha | red | green | blue;
	}
	
	//-----------------------------------------------------------------------
	public int getColorComponentNBits()
	{	return colorComponentNBits;
	}
	 
	//-----------------------------------------------------------------------
	public int getMaxColorComponentValue()
	{	return maxColorComponentValue;
	}
	 
	//-----------------------------------------------------------------------
	@Override
	public void changeElementNBits(int nBits)
	{	super.changeElementNBits(nBits);
		// Both extensions take the new width before the component width is recomputed from it.
		addressableData.changeElementNBits(nBits);
		addressableControl.changeElementNBits(nBits);
		
		// Existing packed colors such as defaultPenColor are not repacked here; updateConfigData
		// stores a new pen color right after calling this.
		colorComponentNBits = 1 << Globals.log2floor(getElementNBits()) - 2;
		maxColorComponentValue = (1 << colorComponentNBits) - 1;
	}
	 
	//---------------------------------------------------------------------------
	public String getImagePath(int index)
	{	if (imageFilePathsArray == null)
		{	return null;	
		}
		
		// Any index outside the array, including the -1 sentinel, gives null.
		return index >= 0 && index < imageFilePathsArray.length ? imageFilePathsArray[index] : null;
	}
	 
	//---------------------------------------------------------------------------
	public String getBackgroundImagePath()
	{	return getImagePath(selectedBackgroundImageIndex);
	}

	//---------------------------------------------------------------------------
	public String getForegroundImagePath()
	{	return getImagePath(selectedForegroundImageIndex);
	}
	
	//---------------------------------------------------------------------------
	public String[] getImageFilePaths()
	{	return imageFilePathsArray;
	}
 
	//-----------------------------------------------------------------------
	// Background and foreground image methods:
	//-----------------------------------------------------------------------
	public int getNumberOfBackgroundImages()
	{	return imageFilePathsArray == null ? 0 : imageFilePathsArray.length;
	}
	 
	//-----------------------------------------------------------------------
	public int getBackgroundImageIndex()
	{	if (imageFilePathsArray == null)
		{	return -1;
		}
		
		// -1 is returned whenever no image paths are configured, whatever the stored index is.
		return selectedBackgroundImageIndex;
	}
	 
	//-----------------------------------------------------------------------
	public void setBackgroundImageIndex(int index) 
	{	if (imageFilePathsArray == null || index < 0 || index >= imageFilePathsArray.length)
		{	selectedBackgroundImageIndex = -1;
		}
		else
		{	selectedBackgroundImageIndex = index;
		}
		
		// update the displayed image:
		if (getTrueSimGui() != null)
		{	getMediaPanel().showBackgroundImageFile(getBackgroundImagePath());
		}
	}
	 
	//-----------------------------------------------------------------------
	public void clearBackgroundImageIndex() 
	{	selectedBackgroundImageIndex = -1;

		// update the displayed image:
		if (getTrueSimGui() != null)
		{	getMediaPanel().clearBackgroundImage();
		}
	}
	 
	//-----------------------------------------------------------------------
	public void setForegroundImageIndex(int index) 
	{	if (imageFilePathsArray == null || index < 0 || index >= imageFilePathsArray.length)
		{	selectedForegroundImageIndex = -1;
		}
		else
		{	selectedForegroundImageIndex = index;
		}

		// update the displayed image:
		if (getTrueSimGui() != null)
		{	getMediaPanel().showForegroundImageFile(getForegroundImagePath());
		}
	}
	 
	//-----------------------------------------------------------------------
	public void clearForegroundImageIndex() 
	{	selectedForegroundImageIndex = -1;
			
		// update the displayed image:
		if (getTrueSimGui() != null)
		{	getMediaPanel().clearForegroundImage();
		}
	}
 
	//-----------------------------------------------------------------------
	// Sound and video methods:
	//-----------------------------------------------------------------------
	public int getNumberOfSoundsVideos()
	{	return soundVideoSettingsArray == null ? 0 : soundVideoSettingsArray.length;
	}
	 
	//-----------------------------------------------------------------------
	public int getSelectedSoundVideoIndex()
	{	return soundVideoSettingsArray == null ? -1 : selectedSoundVideoIndex;
	}
	
	//-----------------------------------------------------------------------
	public SoundVideoSettings getSelectedSoundVideoSettings()
	{	return getSoundVideoSettings(selectedSoundVideoIndex);
	}

	//-----------------------------------------------------------------------
	public SoundVideoSettings getSoundVideoSettings(int index)
	{	if (soundVideoSettingsArray == null)
		{	return null;
		}
		
		// Null when no settings exist or the index is out of range, so
		// getSelectedSoundVideoSettings returns null for the -1 sentinel.
		return index >= 0 && index < soundVideoSettingsArray.length
				? soundVideoSettingsArray[index] : null;
	}
	
	//-----------------------------------------------------------------------
	public void setSelectedSoundVideoIndex(int index) 
	{	if (soundVideoSettingsArray == null || index < 0 || index >= soundVideoSettingsArray.length)
		{	selectedSoundVideoIndex = -1;
		}
		else
		{	selectedSoundVideoIndex = index;
			// An invalid index sets -1 without touching the media panel; a valid one also selects
			// the matching panel in the sim gui's media panel.
			getMediaPanel().selectSoundVideoPanel(index); // select and return sound/video panel
		}
	}
	
	//-----------------------------------------------------------------------
	public SoundVideoPanel getSelectedSoundVideo() 
	{	if (selectedSoundVideoIndex >= 0)
		{	return getMediaPanel().selectSoundVideoPanel(selectedSoundVideoIndex);
			// select and return sound/video panel
		}
		
		// The index is -1 after any invalid selection, so every single-item media command then
		// finds no panel.
		return null;
	}
	
	//---------------------------------------------------------------------------
	public SoundVideoSettings[] getsoundVideoSettingsArray()
	{	return soundVideoSettingsArray;
	}
	
	//---------------------------------------------------------------------------
	public SoundVideoSettings[] getDeepCopyOfsoundVideoSettingsArray()
	{	if (soundVideoSettingsArray != null)
		{	SoundVideoSettings[] deepCopyArray = new SoundVideoSettings[soundVideoSettingsArray.length];
			
			// Each entry is replaced by its own getDeepCopy result; a null array is returned as
			// null.
			for (int i = 0; i < soundVideoSettingsArray.length; i++)
			{	deepCopyArray[i] = soundVideoSettingsArray[i].getDeepCopy();
			}
			
			return deepCopyArray;
		}
		
		return soundVideoSettingsArray;
	}
	 
	//-----------------------------------------------------------------------
	// Pixel screen methods:
	//-----------------------------------------------------------------------
	public void clearPixelScreen(int pixelScreenIndex)
	{	if (pixelScreenIndex >= 0 && pixelScreenIndex < addressableData.getNumberOfPixelScreens())
		{	addressableData.clearMemory(pixelScreenIndex);
				 
			// update the image:
			if (getTrueSimGui() != null)
			{	getMediaPanel().clearPixelScreenImage(pixelScreenIndex);
			}
		
			// The index resets only when a valid screen was cleared, even if that screen is not
			// the selected one.
			currentPixelIndex = 0;
		}
	}
		
	//-----------------------------------------------------------------------
	public synchronized void clearAllPixelScreens()
	{	addressableData.clearMemory();
		
		// update all images:
		if (getTrueSimGui() != null)
		{	getMediaPanel().clearAllPixelScreenImages();
		}
		
		// Synchronized like update(), so a clear from resetSim and a bus update on this module
		// cannot run at the same time.
		currentPixelIndex = 0;
	}
	 
	//-----------------------------------------------------------------------
	public void createReadCommands()
	{	addressableControl.setReadCommand(GET_SCREEN_WIDTH_COMMAND,
		() -> getNColumns());

		// Width and height report the pixel grid, nColumns and nLines, not the window screen size.
		addressableControl.setReadCommand(GET_SCREEN_HEIGHT_COMMAND,
		() -> getNLines());
		
		addressableControl.setReadCommand(GET_SELECTED_PIXEL_SCREEN_COMMAND,
		() -> getSelectedPixelScreenIndex());
		
		// Visibility of the selected screen is reported as 1 or 0.
		addressableControl.setReadCommand(IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND,
		() -> getMediaPanel().isPixelScreenVisible(getSelectedPixelScreenIndex()) ? 1 : 0);
		
		addressableControl.setReadCommand(GET_PIXEL_LINE_COMMAND,
		() -> getCurrentPixelLine());
		
		addressableControl.setReadCommand(GET_PIXEL_COLUMN_COMMAND,
		() -> getCurrentPixelColumn());
		
		// The raw row-major index is returned, the same value SET_PIXEL_INDEX_COMMAND writes.
		addressableControl.setReadCommand(GET_PIXEL_INDEX_COMMAND,
		() -> currentPixelIndex);
		
		addressableControl.setReadCommand(GET_AUTO_INCREMENT_COMMAND,
		() -> autoIncrement ? 1 : 0);
		
		// Reads the selected screen's pixel at the current index and then steps by one pixel if
		// autoIncrement is set; the value returned is the one read before the step.
		addressableControl.setReadCommand(GET_CURRENT_PIXEL_COLOR_COMMAND,
		() ->
		{	int pixelColor = addressableData.getPixelIndexColor(getSelectedPixelScreenIndex(), currentPixelIndex);
		
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		
			return pixelColor;
		});
		
		addressableControl.setReadCommand(GET_PEN_COLOR_COMMAND,
		() -> getDefaultPenColor());
		
		// Any non-zero color counts as set, so this returns 1 even when the pixel holds a color
		// other than the pen color.
		addressableControl.setReadCommand(GET_PIXEL_COLOR_STATUS_COMMAND,
		() ->
		{	int pixelColor = addressableData.getPixelIndexColor(getSelectedPixelScreenIndex(), currentPixelIndex);
			
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		
			return pixelColor == 0 ? 0 : 1; // inactive or active color status
		});
		
		// The step after this read is getWordPartNBits(), not 1, so one read moves the index by
		// that many pixels.
		addressableControl.setReadCommand(GET_WORD_PART_COLOR_STATUS_COMMAND,
		() ->
		{	int wordPartValue = addressableData.getWordPartColorStatus(getSelectedPixelScreenIndex(), currentPixelIndex);
			
			// manual counting
			autoIncrementCurrentPixelIndex(addressableData.getWordPartNBits());
		
			return wordPartValue;
		});
		
		// The step is getWordNBits(), the same as the full-word status write.
		addressableControl.setReadCommand(GET_FULL_WORD_COLOR_STATUS_COMMAND,
		() ->
		{	int wordValue = addressableData.getWordColorStatus(getSelectedPixelScreenIndex(), currentPixelIndex);
		
			// manual counting
			autoIncrementCurrentPixelIndex(addressableData.getWordNBits());
		
			return wordValue;
		});
		
		// 0 when no image paths are configured.
		addressableControl.setReadCommand(GET_N_BACKGROUND_IMAGES_COMMAND,
		() -> getNumberOfBackgroundImages());

		addressableControl.setReadCommand(GET_SELECTED_BACKGROUND_IMAGE_COMMAND,
		() -> getBackgroundImageIndex());

		addressableControl.setReadCommand(GET_N_SOUNDS_VIDEOS_DEFINED_COMMAND,
		() -> getNumberOfSoundsVideos());
		
		addressableControl.setReadCommand(GET_SELECTED_SOUND_VIDEO_COMMAND,
		() -> getSelectedSoundVideoIndex());
		
		// The panel volume is a fraction: 0.456 gives Math.round(45.6f) = 46, and anything above 1
		// is capped at 100. With no selection the result is 0.
		addressableControl.setReadCommand(GET_VOLUME_COMMAND,
		() -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	return Math.min(100, Math.round(soundVideoPanel.getSoundVolume() * 100.0F));
				// value rounded to int in percentage (clamped to 100)
			}
			
			return 0;
		});
		
		// 0 when nothing is selected, the same value as not muted.
		addressableControl.setReadCommand(GET_MUTE_STATUS_COMMAND,
		() -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	return soundVideoPanel.isMute() ? 1 : 0; // bool in int (1 = true)
			}
			
			return 0;
		});
		
		// Returned as the media panel reports it, with no scaling.
		addressableControl.setReadCommand(GET_BRIGHTNESS_COMMAND,
		() -> getMediaPanel().getCurrentBrightness());
		
		// Returns the pattern's getFadeNumber, while SET_TRANSITION_COMMAND takes an ordinal into
		// FadePatterns.
		addressableControl.setReadCommand(GET_TRANSITION_COMMAND,
		() -> getMediaPanel().getCurrentFadePattern().getFadeNumber());
		
		// The UNKNOWN status number is returned when nothing is selected.
		addressableControl.setReadCommand(GET_SOUND_VIDEO_STATUS_COMMAND,
		() -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
		 	if (soundVideoPanel != null) 
			{	return soundVideoPanel.getStatus().getStatusNumber();
			}
			
			return SoundVideoPanel.SoundVideoStatus.UNKNOWN.getStatusNumber();
		});
		
		// Counted by the media panel over all sounds/videos, not only the selected one.
		addressableControl.setReadCommand(GET_N_SOUNDS_VIDEOS_PLAYING_COMMAND,
		() -> getMediaPanel().getNSoundsVideosPlaying());
		
		// Falls back to 1 when no sound/video is selected.
		addressableControl.setReadCommand(GET_PLAY_N_TIMES_COMMAND,
		() -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	return soundVideoPanel.getCycleCount();
			}
			
			return 1;
		});
	}

	//-----------------------------------------------------------------------
	public void createWriteCommands()
	{	addressableControl.setWriteCommand(CLEAR_PIXEL_SCREEN_COMMAND, (int cmdValue) -> 
		{	clearPixelScreen(cmdValue);
		});

		// Each write lambda receives the written value as cmdValue; commands without a parameter
		// ignore it.
		addressableControl.setWriteCommand(CLEAR_PIXEL_SCREENS_ALL_COMMAND, (int cmdValue) -> 
		{	clearAllPixelScreens();
		});

		// Goes through setSelectedPixelScreenIndex, so an out-of-range value is ignored and an
		// open pixel memory window follows the change.
		addressableControl.setWriteCommand(SELECT_PIXEL_SCREEN_COMMAND, (int cmdValue) -> 
		{	setSelectedPixelScreenIndex(cmdValue);
		});

		// The screen number is passed to the media panel without a range check here.
		addressableControl.setWriteCommand(SHOW_PIXEL_SCREEN_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().showPixelScreen(cmdValue, true);
		});
		
		addressableControl.setWriteCommand(HIDE_PIXEL_SCREEN_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().showPixelScreen(cmdValue, false);
		});
		
		addressableControl.setWriteCommand(SET_PIXEL_LINE_COMMAND, (int cmdValue) -> 
		{	if (cmdValue >= 0  && cmdValue < getNLines())
			{	currentPixelIndex = cmdValue * getNColumns() + getCurrentPixelColumn();
			}
		});
		
		// Keeps the current line: from index 300, writing 10 gives 2 * 128 + 10 = 266.
		addressableControl.setWriteCommand(SET_PIXEL_COLUMN_COMMAND, (int cmdValue) -> 
		{	if (cmdValue >= 0  && cmdValue < getNColumns())
			{	currentPixelIndex = getCurrentPixelLine() * getNColumns() + cmdValue;
			}
		});
		
		// The bound is the grid size, 8192 with the defaults.
		addressableControl.setWriteCommand(SET_PIXEL_INDEX_COMMAND, (int cmdValue) -> 
		{	if (cmdValue >= 0  && cmdValue < getNLines() * getNColumns())
			{	currentPixelIndex = cmdValue;
			}
		});
		
		// Any non-zero value turns auto increment on, not only 1.
		addressableControl.setWriteCommand(SET_AUTO_INCREMENT_COMMAND, (int cmdValue) -> 
		{	autoIncrement = cmdValue != 0;
		});
		
		// The mask is built as a long so a 32-bit element gives 0xFFFFFFFF; an int 1 << 32 would
		// be 1 and the mask 0. With 16 bits the mask is 0xFFFF.
		addressableControl.setWriteCommand(SET_CURRENT_PIXEL_COLOR_COMMAND, (int cmdValue) -> 
		{	addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(),
					currentPixelIndex, cmdValue & (int)((1L << getElementNBits()) - 1));
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		});
		
		// The value replaces the pen color in the packed component layout; it is not converted
		// from 32-bit sRGB.
		addressableControl.setWriteCommand(SET_PEN_COLOR_COMMAND, (int cmdValue) -> 
		{	defaultPenColor = cmdValue & (int)((1L << getElementNBits()) - 1);
		});
		
		// Paints the current pixel with the packed pen color and then steps like the other
		// single-pixel writes.
		addressableControl.setWriteCommand(SET_PIXEL_WITH_PEN_COLOR_COMMAND, (int cmdValue) -> 
		{	addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), currentPixelIndex,
									   defaultPenColor);
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		});

		// Writes 0, which GET_PIXEL_COLOR_STATUS_COMMAND reports as an inactive pixel.
		addressableControl.setWriteCommand(CLEAR_PIXEL_COLOR_COMMAND, (int cmdValue) -> 
		{	addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), currentPixelIndex, 0);
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		});
		
		// Only bit 0 counts: 1 or 3 paint with the pen color, 0 or 2 clear the pixel.
		addressableControl.setWriteCommand(SET_PIXEL_COLOR_STATUS_COMMAND, (int cmdValue) -> 
		{	addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), currentPixelIndex,
								(cmdValue & 1) == 0 ? 0 : defaultPenColor);
			// manual counting
			autoIncrementCurrentPixelIndex(1);
		});
		
		// The written value goes to the data extension unmasked, and the index then moves by
		// getWordPartNBits().
		addressableControl.setWriteCommand(SET_WORD_PART_COLOR_STATUS_COMMAND, (int cmdValue) -> 
		{	addressableData.setWordPartColorStatus(getSelectedPixelScreenIndex(), currentPixelIndex, cmdValue);

			// manual counting
			autoIncrementCurrentPixelIndex(addressableData.getWordPartNBits());
		});
		
		// Like the word-part write, but the step is getWordNBits().
		addressableControl.setWriteCommand(SET_FULL_WORD_COLOR_STATUS_COMMAND, (int cmdValue) -> 
		{	addressableData.setWordColorStatus(getSelectedPixelScreenIndex(), currentPixelIndex, cmdValue);
		
			// manual counting
			autoIncrementCurrentPixelIndex(addressableData.getWordNBits());
		});
		
		// values() lists the constants in declaration order, so cmdValue selects by ordinal;
		// out-of-range values are ignored.
		addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_COMMAND, (int cmdValue) -> 
		{	MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
			if (cmdValue >= 0  && cmdValue < patternArray.length)
			{	getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(), patternArray[cmdValue],
										 false, get32sRGBColor(defaultPenColor));
			}
		});
		
		// Same ordinal lookup, with the gradient flag set to true.
		addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_GRADIENT_COMMAND, (int cmdValue) -> 
		{	MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
			if (cmdValue >= 0  && cmdValue < patternArray.length)
			{	getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(), patternArray[cmdValue],
										 true, get32sRGBColor(defaultPenColor));
			}
		});

		// Sets the index to -1 and clears the displayed image only if the sim gui exists.
		addressableControl.setWriteCommand(CLEAR_BACKGROUND_IMAGE_COMMAND, (int cmdValue) -> 
		{	clearBackgroundImageIndex();
		});

		addressableControl.setWriteCommand(SELECT_BACKGROUND_IMAGE_COMMAND, (int cmdValue) -> 
		{	setBackgroundImageIndex(cmdValue);
		});

		addressableControl.setWriteCommand(CLEAR_FOREGROUND_IMAGE_COMMAND, (int cmdValue) -> 
		{	clearForegroundImageIndex();
		});

		addressableControl.setWriteCommand(SELECT_FOREGROUND_IMAGE_COMMAND, (int cmdValue) -> 
		{	setForegroundImageIndex(cmdValue);
		});

		// An invalid index leaves -1 as the selection, which disables the single-item media
		// commands until a valid selection is made.
		addressableControl.setWriteCommand(SELECT_SOUND_VIDEO_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
		});
		
		// Accepts 0 to 100 only and scales to a fraction, so 50 becomes 0.5f; other values, or no
		// selection, leave the volume unchanged.
		addressableControl.setWriteCommand(SET_VOLUME_COMMAND, (int cmdValue) -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null && cmdValue >= 0 && cmdValue <= 100) 
			{	// provide fractional value to volume setter
				soundVideoPanel.setSoundVolume(cmdValue / 100.f);
			}
		});
		
		// An invalid cmdValue sets the selection to -1, getSelectedSoundVideo then returns null,
		// and nothing is muted.
		addressableControl.setWriteCommand(MUTE_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	soundVideoPanel.setMute(true);
			}
		});
		
		addressableControl.setWriteCommand(UNMUTE_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	soundVideoPanel.setMute(false);
			}
		});
		
		// Acts on every sound/video through the media panel without changing the selection.
		addressableControl.setWriteCommand(MUTE_ALL_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().setMuteStatusAll(true);
		});
	 
		addressableControl.setWriteCommand(UNMUTE_ALL_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().setMuteStatusAll(false);
		});
		
		// The value reaches the media panel with no range check.
		addressableControl.setWriteCommand(SET_BRIGHTNESS_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().setCurrentBrightness(cmdValue);
		});
		
		// Selects by FadePatterns ordinal; invalid values are ignored.
		addressableControl.setWriteCommand(SET_TRANSITION_COMMAND, (int cmdValue) -> 
		{	MediaPanel.FadePatterns[] patternArray = MediaPanel.FadePatterns.values();
			if (cmdValue >= 0  && cmdValue < patternArray.length)
			{	getMediaPanel().setCurrentFadePattern(patternArray[cmdValue]);
			}
		});

		// Negative counts are ignored; 0 is accepted, the same value PLAY_LOOP_COMMAND sets.
		addressableControl.setWriteCommand(SET_PLAY_N_TIMES_COMMAND, (int cmdValue) -> 
		{	SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null && cmdValue >= 0) 
			{	soundVideoPanel.setCycleCount(cmdValue);
			}
		});

		// The selected-panel lookup only gates the start; the media panel is then addressed by the
		// same index.
		addressableControl.setWriteCommand(PLAY_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	getMediaPanel().startPlaying(cmdValue);
			}
		});

		// Replaces any count set by SET_PLAY_N_TIMES_COMMAND for this entry before starting it.
		addressableControl.setWriteCommand(PLAY_LOOP_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	soundVideoPanel.setCycleCount(0); // infinite cycles
				getMediaPanel().startPlaying(cmdValue);
			}
		});

		// Pausing, like resuming and stopping, also makes the entry the selected sound/video.
		addressableControl.setWriteCommand(PAUSE_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	getMediaPanel().pausePlaying(cmdValue);
			}
		});

		addressableControl.setWriteCommand(RESUME_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	getMediaPanel().resumePlaying(cmdValue);
			}
		});

		// These act on every sound/video and leave the selection unchanged.
		addressableControl.setWriteCommand(PAUSE_ALL_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().pausePlayingAll();
		});
		
		addressableControl.setWriteCommand(RESUME_ALL_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().resumePlayingAll();
		});

		// An invalid index selects nothing and stops nothing.
		addressableControl.setWriteCommand(STOP_COMMAND, (int cmdValue) -> 
		{	setSelectedSoundVideoIndex(cmdValue);
			SoundVideoPanel soundVideoPanel = getSelectedSoundVideo();
			if (soundVideoPanel != null) 
			{	getMediaPanel().stopPlaying(cmdValue);
			}
		});
		
		// The same call executeMasterRequest makes for a master STOP, but without the 100 ms
		// throttle.
		addressableControl.setWriteCommand(STOP_ALL_COMMAND, (int cmdValue) -> 
		{	getMediaPanel().stopPlayingAll();
		});
	}

	 //-----------------------------------------------------------------------
	// Bus interface methods:
	//-----------------------------------------------------------------------
	@Override
	public synchronized void update() throws SException
	{	busInterface.updateBus();
	}
	
	//*************************************************************************
	// MediaCenter pending master request
	//*************************************************************************
	private enum MasterRequests
	{	NONE,
		/**
		 * NONE means no request window is open. The other three map to pausePlayingAll,
		 * resumePlayingAll and stopPlayingAll in executeMasterRequest.
		 */
		SUSPEND,
		RESUME,
		STOP;
	}
}
//-----------------------------------------------------------------------
