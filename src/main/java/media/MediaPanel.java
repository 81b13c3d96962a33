package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

//-----------------------------------------------
//     B A S E   M E D I A   P A N E L
//-----------------------------------------------

//----------------------------------------------------------------
// D E S C R I P T I O N:
//----------------------------------------------------------------

//An object of this class is a container with a background and a foreground image panel (ImagePanel)
//that show image files and give access to the images. It allows pixel-based animation on pixel screens,
//brightness fading and the selection, loading, playing and control of sound and video panels
//(SoundVideoPanel, configured by SoundVideoSettings). It is mainly used by modules (ModuleMediaCenter).
//The optional Runnable doubleClickActionForJavaFX is run by executeDoubleClickAction().

public class MediaPanel extends GraphicsPanel {

	//----------------------------------------
	// P U B L I C   C L A S S   C O N S T A N T S
	//----------------------------------------
	// This limits the number of pixel screen panels.
	public static final int MAX_NUMBER_PIXEL_SCREENS = 16;
	//--------------------------------------------------------------------------------
	// C L A S S   C O N S T A N T S   F O R   F A D I N G   A N D   P A T T E R N S:
	//--------------------------------------------------------------------------------
	private static final String NO_BACKGROUND_IMAGE_SELECTED = "No background image selected";
	// The time step (millis) used by a fading thread.
	public static final int FADE_TIME_STEP_MILLIS = 50;
	// Pixel pattern names:
	private static final String NONE_PATTERN_NAME = "None";
	private static final String DOTS_PATTERN_NAME = "Dots";
	private static final String BIG_DOTS_PATTERN_NAME = "Big dots";
	private static final String RINGS_PATTERN_NAME = "Rings";
	private static final String CHESS_PATTERN_NAME = "Chess";
	private static final String BIG_CHESS_PATTERN_NAME = "Big chess";
	private static final String HUGE_CHESS_PATTERN_NAME = "Huge chess";
	private static final String GRID_PATTERN_NAME = "Grid";
	private static final String HORIZONTAL_STRIPES_PATTERN_NAME = "Horizontal stripes";
	private static final String VERTICAL_STRIPES_PATTERN_NAME = "Vertical stripes";
	private static final String TILTED_STRIPES_PATTERN_NAME = "Tilted stripes";
	private static final String RANDOM_PATTERN_NAME = "Random";
	// Fade names:
	private static final String NO_FADE_NAME = "No fade";
	private static final String VERY_SLOW_FADE_NAME = "Very slow fade";
	private static final String SLOW_FADE_NAME = "Slow fade";
	private static final String FAST_FADE_NAME = "Fast fade";
	private static final String VERY_FAST_FADE_NAME = "Very fast fade";


	//-----------------------------------------------------------------
	// P U B L I C   C L A S S   E N U M S   F O R   F A D I N G:
	//-----------------------------------------------------------------
	// Patterns of fade (name, assigned number to store fade type, fade step added to brightness at each step).
	public enum FadePatterns {
		/**
		 * Starting from 100, a fade takes ceil(100 / step) steps of 50 ms: 34 steps (1.7 s) very
		 * slow, 20 (1.0 s) slow, 12 (0.6 s) fast, 7 (0.35 s) very fast.
		 */
		NO_FADE(NO_FADE_NAME, 0, 0),
		VERY_SLOW_FADE(VERY_SLOW_FADE_NAME, 1, 3),
		SLOW_FADE(SLOW_FADE_NAME, 2, 5),
		FAST_FADE(FAST_FADE_NAME, 3, 9),
		VERY_FAST_FADE(VERY_FAST_FADE_NAME, 4, 16);

		private String fadeName;
		private int fadeNumber;
		private int fadeStep;

		FadePatterns(String name, int fadeNo, int step){
			fadeName = name;
			fadeNumber = fadeNo;
			fadeStep  = step;
		}
		public String getFadeName(){
			return fadeName;
		}
		public int getFadeNumber(){
			return fadeNumber;
		}
		public String toString(){
			return fadeName;
		}
		public int getFadeStep(){
			return fadeStep;
		}
	}

	//----------------------------------------------------------------------------
	// P U B L I C   C L A S S   E N U M S   F O R   P I X E L   S C R E E N:
	//----------------------------------------------------------------------------
	// Patterns (name, assigned number to store pattern type).
	public enum PixelPatterns{
		NONE_PATTERN(NONE_PATTERN_NAME, 0), //Clears each pixel to transparent black.
		DOTS_PATTERN(DOTS_PATTERN_NAME, 1), // Sets the pixels at odd line and odd column to sRGBColor.
		BIG_DOTS_PATTERN(BIG_DOTS_PATTERN_NAME, 2), // Sets a 1/4 of the pixels to sRGBColor.
		RINGS_PATTERN(RINGS_PATTERN_NAME, 3), // Square rings of sRGBColor.
		CHESS_PATTERN(CHESS_PATTERN_NAME, 4), // Every 2nd pixel at odd and even coordinates to sRGBColor.
		BIG_CHESS_PATTERN(BIG_CHESS_PATTERN_NAME, 5), // Chess board of 2x2 pixel squares.
		HUGE_CHESS_PATTERN(HUGE_CHESS_PATTERN_NAME, 6), // Chess board of 4x4 pixel squares.
		GRID_PATTERN(GRID_PATTERN_NAME, 7), // Every 4th line and every 4th column to sRGBColor.
		HORIZONTAL_STRIPES_PATTERN(HORIZONTAL_STRIPES_PATTERN_NAME, 8), // Every 4th line to sRGBColor.
		VERTICAL_STRIPES_PATTERN(VERTICAL_STRIPES_PATTERN_NAME, 9), // Every 4th column to sRGBColor.
		TILTED_STRIPES_PATTERN(TILTED_STRIPES_PATTERN_NAME, 10), // Every 4th diagonal to sRGBColor.
		RANDOM_PATTERN(RANDOM_PATTERN_NAME, 11);// Different colors for all elements. Including alpha value!

		private String patternName;
		private int patternNumber;

		PixelPatterns(String name, int patternNo){
			patternName = name;
			patternNumber = patternNo;
		}
		public String getPatternName(){
			return patternName;
		}
		public int getPatternNumber(){
			return patternNumber;
		}
		public String toString(){
			return patternName;
		}

		//Gets the pixel value of pixel [pixelLine][pixelColumn]. sRGBColor is the assigned color.
		public int getPixelValue(int pixelLine, int pixelColumn, int sRGBColor){
			int pixelColor = 0xFF000000; // Opaque black.
			switch(patternName){
				case NONE_PATTERN_NAME:
					pixelColor = 0; // Clears each pixel to transparent black.
					break;
				case DOTS_PATTERN_NAME:
					// Odd line and odd column: one pixel in each 2 x 2 block.
					pixelColor = ((pixelLine % 2 == 1) && (pixelColumn  % 2 == 1)) ? sRGBColor : 0;
					break;
				case BIG_DOTS_PATTERN_NAME:
					// Positions 1 and 2 of each 4 x 4 cell give a 2 x 2 block, that is 4 of 16
					// pixels.
					pixelColor = (((pixelLine % 4 == 1) || (pixelLine % 4 == 2)) && ((pixelColumn  % 4 == 1)|| (pixelColumn  % 4 == 2)))
							? sRGBColor : 0;
					break;
				case RINGS_PATTERN_NAME:{
					//A 4x4 square with a 2x2 hole in each 8x8 cell.
					int lineModulus =  pixelLine % 8;
					int columnModulus =  pixelColumn  % 8;
					// In each 8 x 8 cell, 16 pixels of the 4 x 4 square minus the 4 of the hole,
					// so 12 of 64 pixels are set.
					pixelColor = ((lineModulus >= 2) && (lineModulus <= 5) // A band 4 pixels wide is allowed.
							&& (columnModulus >= 2) && (columnModulus <= 5)
							&& !((lineModulus >= 3) && (lineModulus <= 4) // The hole center is cleared.
							&& (columnModulus >= 3) && (columnModulus <= 4))) ? sRGBColor : 0;
				}	break;
				case CHESS_PATTERN_NAME:
					pixelColor = (((pixelLine % 2 == 0) && (pixelColumn % 2 == 0)) || ((pixelLine % 2 == 1) && (pixelColumn % 2 == 1)))
							? sRGBColor : 0;
					break;
				case BIG_CHESS_PATTERN_NAME:
					pixelColor = (((pixelLine % 4 < 2) && (pixelColumn % 4 < 2)) || ((pixelLine % 4 >= 2) && (pixelColumn % 4 >= 2)))
							? sRGBColor : 0;
					break;
				case HUGE_CHESS_PATTERN_NAME:
					pixelColor = (((pixelLine % 8 < 4) && (pixelColumn % 8 < 4)) || ((pixelLine % 8 >= 4) && (pixelColumn % 8 >= 4)))
							? sRGBColor : 0;
					break;
				case GRID_PATTERN_NAME:
					// Lines and columns with index % 4 == 2 (2, 6, 10, ...) form the grid.
					pixelColor = (((pixelLine % 4) != 2) && ((pixelColumn  % 4) != 2)) ? 0 : sRGBColor;
					break;
				case HORIZONTAL_STRIPES_PATTERN_NAME:
					pixelColor = (pixelLine % 4) == 0 ? sRGBColor : 0;
					break;
				case VERTICAL_STRIPES_PATTERN_NAME:
					pixelColor = (pixelColumn % 4) == 0 ? sRGBColor : 0;
					break;
				case TILTED_STRIPES_PATTERN_NAME:
					// Equal line + column sums form anti-diagonals running from upper right to
					// lower left.
					pixelColor = ((pixelLine + pixelColumn) % 4) == 0 ? sRGBColor : 0;
					break;
				case RANDOM_PATTERN_NAME:
					int lineColor = (int)(256 * Math.random()); //The random R, G, B, and alpha components.
					int columnColor = (int)(256 * Math.random());
					int randomColor = (int)(256 * Math.random());
					int randomAlpha = (int)(256 * Math.random());
					// AND-ing with sRGBColor keeps each random component within the bits set in
					// sRGBColor. A zero component of sRGBColor stays zero, and zero alpha gives a
					// fully transparent pixel.
					pixelColor = sRGBColor & ((randomAlpha << 24) | (lineColor << 16) | (columnColor << 8) | randomColor);
					break;
			}
			return pixelColor;
		}
	}

	//----------------------------------------------------------------------------------
	// I N S T A N C E   F I E L D S:
	//----------------------------------------------------------------------------------
	protected JLayeredPane layeredPane;// making components of a graphics panel overlap.

	protected ImagePanel backgroundImagePanel;// Basal image. The image can be drawn onto by the user.
	protected Vector<SoundVideoPanel> soundVideoPanels;// Added to JLayeredPane.DEFAULT_LAYER.
	protected GraphicsPanel brightnessPanel;// In JLayeredPane.PALETTE_LAYER.

	protected ImagePanel foregroundImagePanel; // Upper image plane in LayeredPane.DEFAULT_LAYER.
	protected ImagePanel[] pixelScreenImagePanels;// The user can draw onto this image and view it using refreshPixelScreen().
	protected int numberOfPixelScreens;
	protected boolean autoHidePanel;

	protected int currentBrightness; // Current brightness, 0 .. 100.
	protected int fadingBrightness; // Brightness during fading, may be outside [0..100].
	protected FadePatterns currentFadePattern; // The current fade pattern.
	protected boolean brightnessIsFading; // If true, a forked fading thread is active.
	Runnable doubleClickActionForJavaFX; // Run by executeDoubleClickAction().

	//----------------------------------------------------------------------------------
	// C O N S T R U C T O R S:
	//----------------------------------------------------------------------------------
	// The basal image can occupy the entire graphics panel of the graphical window.
	public MediaPanel( BufferedImage backgroundImage, String emptyImageMessage, int initialWidth, int initialHeight,
	                   int nColumns, int nLines, Component refComponent, boolean autoHide, Runnable actionForJavaFX) {
		super(initialWidth, initialHeight, true, refComponent);
		autoHidePanel = autoHide; // Whether sound/video panels are hidden when stopped.
		doubleClickActionForJavaFX = actionForJavaFX; // May be null.
		layeredPane = new JLayeredPane(); // Making components of a graphics panel overlap.
		this.add(layeredPane, BorderLayout.CENTER); // Covers the whole GraphicsPanel container of the Window if possible.
		backgroundImagePanel = new ImagePanel(backgroundImage, emptyImageMessage,initialWidth, initialHeight, true, this);
		backgroundImagePanel.setBorder(BorderFactory.createLineBorder(Color.black));
		// Position -1 is the bottom of the layer, so the background stays behind the foreground
		// and the videos.
		layeredPane.add(backgroundImagePanel, JLayeredPane.DEFAULT_LAYER, -1); // Lowest position.
		foregroundImagePanel = new ImagePanel(null,null,initialWidth, initialHeight, false, this);
		foregroundImagePanel.setBorder(BorderFactory.createLineBorder(Color.black));
		layeredPane.add(foregroundImagePanel, JLayeredPane.DEFAULT_LAYER, 0);
		foregroundImagePanel.setVisible(false); // No picture yet.
		// First configuration, to be changed by setupPixelScreenAndSoundVideoPanels()
		pixelScreenImagePanels = new ImagePanel[MAX_NUMBER_PIXEL_SCREENS];
		pixelScreenImagePanels[0] = new ImagePanel(new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB),
				null, initialWidth, initialHeight, false, this);
		numberOfPixelScreens = 1;
		brightnessPanel = new GraphicsPanel(initialWidth, initialHeight, false, this){
			public void paintComponent(Graphics g){ // Called by repaint().
				super.paintComponent(g);
				// A black rectangle is drawn whose opacity grows as the brightness drops.
				fadingBrightness = fadingBrightness < 0 ? 0 : (fadingBrightness > 100 ? 100 : fadingBrightness);
				// Alpha is 255 * (1 - brightness / 100): 100 gives 0 (invisible), 0 gives 255
				// (black), 50 gives 127.5, rounded to 128.
				g.setColor(new Color(0, 0, 0, Math.round(255f * (1f - fadingBrightness / 100f))));
				g.fillRect(0, 0, width, height);
			}
		};
		brightnessPanel.setPreferredSize(new Dimension(initialWidth, initialHeight));

		layeredPane.add(pixelScreenImagePanels[0], JLayeredPane.PALETTE_LAYER, 0);
		// Position -1 puts the dark rectangle at the bottom of PALETTE_LAYER, below the pixel
		// screens. Fading darkens the images and videos of DEFAULT_LAYER but leaves pixel screens
		// drawn over it.
		layeredPane.add(brightnessPanel, JLayeredPane.PALETTE_LAYER, -1); // PALETTE_LAYER for fading.

		soundVideoPanels = new Vector<SoundVideoPanel>(); // Can be empty.
		// brightnessPanel must exist before this call, because setCurrentBrightness repaints it.
		setCurrentBrightness(100); // Full brightness, not fading.
		currentFadePattern = FadePatterns.NO_FADE;
		brightnessIsFading = false;
	}

	// Basic constructor.
	public MediaPanel(BufferedImage backgroundImage, int initialWidth, int initialHeight,
	                  int nColumns, int nLines, Component refComponent, boolean autoHide, Runnable actionForJavaFX) {
		this(backgroundImage, NO_BACKGROUND_IMAGE_SELECTED, initialWidth, initialHeight,
				nColumns, nLines, refComponent, autoHide, actionForJavaFX);
	}

	//----------------------------------------------------------------------------------
	// P U B L I C   I N S T A N C E   M E T H O D S:
	//----------------------------------------------------------------------------------
	public int getCurrentBrightness() { return currentBrightness; }
	public void setCurrentBrightness(int bright) { // Values outside 0 .. 100 give full brightness.
		// Out-of-range values are not clamped to the nearest bound: both 150 and -5 give 100.
		currentBrightness = (bright >= 0 && bright <= 100) ? bright: 100;
		fadingBrightness = currentBrightness;
		brightnessPanel.repaint();
	}
	public void setCurrentFadePattern(FadePatterns newFadePattern) { currentFadePattern = newFadePattern; }
	public FadePatterns getCurrentFadePattern() { return currentFadePattern; }
	public boolean isFading() { return brightnessIsFading; }
	public void brightnessFadeIn() {
		// Besides blocking overlapping fades, this guard matters because NO_FADE has step 0, and a
		// step of 0 would never end the loops below.
		if (brightnessIsFading || currentFadePattern == FadePatterns.NO_FADE) {
			return;
		}
		int brightStep = currentFadePattern.getFadeStep(); // Positive.
		// The flag is set before the thread starts, so a second call made right away returns at
		// the guard.
		brightnessIsFading = true;
		onFadingStatusChanged(brightnessIsFading);
		// A fade in always starts from full darkness, whatever brightness was shown before.
		fadingBrightness = 0; // Start fully dark.
		brightnessPanel.repaint();
		Thread brightnessThread = new Thread(()->{
			try {
				while (fadingBrightness < currentBrightness) {
					Thread.sleep(FADE_TIME_STEP_MILLIS);
					fadingBrightness += brightStep;
					brightnessPanel.repaint();
				}
			} catch (InterruptedException ignored) {}
			fadingBrightness = currentBrightness; // To prevent roundings and repaint().
			brightnessIsFading = false;
			onFadingStatusChanged(brightnessIsFading);
		});
		// A daemon thread does not keep the JVM alive when the application exits during a fade.
		brightnessThread.setDaemon(true);
		brightnessThread.start();
	}
	public void brightnessFadeOut() {
		if (brightnessIsFading || currentFadePattern == FadePatterns.NO_FADE) {
			return;
		}
		int brightStep = currentFadePattern.getFadeStep(); // Positive.
		brightnessIsFading = true;
		onFadingStatusChanged(brightnessIsFading);
		// After a fade out the screen stays dark; currentBrightness is unchanged and is the target
		// of the next fade in.
		fadingBrightness = currentBrightness;
		brightnessPanel.repaint();
		Thread brightnessThread = new Thread(()->{
			try {
				while (fadingBrightness > 0) {
					Thread.sleep(FADE_TIME_STEP_MILLIS);
					fadingBrightness -= brightStep;
					brightnessPanel.repaint();
				}
			} catch (InterruptedException ignored) {}
			fadingBrightness = 0; // To prevent roundings and repaint().
			brightnessIsFading = false;
			onFadingStatusChanged(brightnessIsFading);
		});
		brightnessThread.setDaemon(true);
		brightnessThread.start();
	}
	public void executeActionWithBrightnessFadeOutFadeIn(Runnable action) {
		// A fade already running makes this call return without running the action; the action is
		// not queued.
		if (brightnessIsFading) return; // loss of action
		if (currentFadePattern == FadePatterns.NO_FADE) {
			if (action != null) action.run();
			return;
		}
		int brightStep = currentFadePattern.getFadeStep(); // Positive.
		brightnessIsFading = true;
		onFadingStatusChanged(brightnessIsFading);
		fadingBrightness = currentBrightness;
		Thread brightnessThread = new Thread(()->{
			try {
				while (fadingBrightness > 0) {
					Thread.sleep(FADE_TIME_STEP_MILLIS);
					fadingBrightness -= brightStep;
					brightnessPanel.repaint();
				}
				fadingBrightness = 0; // To prevent roundings and repaint().
				// The action runs on the fading thread, not on the EDT, at the darkest point. A
				// null action only produces the dark dip.
				if (action != null) action.run();
				while (fadingBrightness < currentBrightness) {
					Thread.sleep(FADE_TIME_STEP_MILLIS);
					fadingBrightness += brightStep;
					brightnessPanel.repaint();
				}
			} catch (InterruptedException ignored) {}
			fadingBrightness = currentBrightness; // To prevent roundings and repaint().
			brightnessIsFading = false;
			onFadingStatusChanged(brightnessIsFading);
		});
		brightnessThread.setDaemon(true);
		brightnessThread.start();
	}

	public ImagePanel getBackgroundImagePanel() { return backgroundImagePanel; } // Used for accessing and modifying the image.
	public void setBackgroundImage(BufferedImage newImage, String emptyImageMessage) {
		backgroundImagePanel.setImage(newImage, emptyImageMessage);
	}
	public void setBackgroundImage(BufferedImage newImage) {
		backgroundImagePanel.setImage(newImage, NO_BACKGROUND_IMAGE_SELECTED);
	}
	public void showBackgroundImageFile(String pathname, String emptyImageMessage) { // May be null.
		backgroundImagePanel.showImageFile(pathname, emptyImageMessage);
	}
	public void showBackgroundImageFile(String pathname) { // null to clear.
		backgroundImagePanel.showImageFile(pathname, NO_BACKGROUND_IMAGE_SELECTED);
	}
	public void clearBackgroundImage() { showBackgroundImageFile(null, null); }

	public void showForegroundImageFile(String pathname) { // null hides the foreground image.
		SwingUtilities.invokeLater(() -> {
			if (pathname != null) {
				foregroundImagePanel.showImageFile(pathname, null);// no message
				// Moving the foreground to the front puts it above any video in DEFAULT_LAYER.
				layeredPane.moveToFront(foregroundImagePanel);
			    foregroundImagePanel.setVisible(true);
		    } else foregroundImagePanel.setVisible(false);
		});
	}
	public void clearForegroundImage() { showForegroundImageFile(null); }

	public ImagePanel getPixelScreenImagePanel(int pixelScreenIndex){
		// Slots at or beyond numberOfPixelScreens may still hold removed panels, so the count
		// decides, not the array.
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return null;
		return pixelScreenImagePanels[pixelScreenIndex];
	}

	// Replaces the images of all pixel screens by new, empty images of the given size.
	public void updatePixelScreensSize(int nColumns, int nLines){
		// The new images are applied later on the EDT, not when this method returns.
		SwingUtilities.invokeLater(() -> { // Update components on the EDT
			for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
				pixelScreenImagePanels[pixelScreenIndex].setImage(
						new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null);
			}
		});
	}

	public void showPixelScreen(int pixelScreenIndex, boolean show) {
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return;
		SwingUtilities.invokeLater(() -> {
			pixelScreenImagePanels[pixelScreenIndex].setVisible(show);
		});
	}
	public boolean isPixelScreenVisible(int pixelScreenIndex) {
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return false;
		return pixelScreenImagePanels[pixelScreenIndex].isVisible();
	}

	// Invalid indices are ignored.
	public synchronized void setPixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor32ARGB) {
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return;
		BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
		// The image reference is taken now; the write happens later on the EDT into this same
		// image object.
		if (pixelScreenImage != null && pixelLine < pixelScreenImage.getHeight()
				&& pixelColumn < pixelScreenImage.getWidth()) {
			SwingUtilities.invokeLater(() -> { // Update components on the EDT
				pixelScreenImage.setRGB(pixelColumn, pixelLine, pixelColor32ARGB);
				pixelScreenImagePanels[pixelScreenIndex].repaint();
			});
		}
	}

	public synchronized void clearPixelScreenImage(int pixelScreenIndex) {
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return; //Index must be valid.
		BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
		if (pixelScreenImage != null) {
			// The size is read before queuing, so the EDT loop clears exactly the image captured
			// here.
			int imageHeight = pixelScreenImage.getHeight();
			int imageWidth = pixelScreenImage.getWidth();
			SwingUtilities.invokeLater(() -> { // Update components on the EDT
				for (int line = 0; line < imageHeight; line++) {
					for (int column = 0; column < imageWidth; column++) {
						pixelScreenImage.setRGB(column, line, 0); //alpha 0 & RGB 0 = totally transparent black
					}
				}
				pixelScreenImagePanels[pixelScreenIndex].repaint();
			});
		}
	}

	public synchronized void clearAllPixelScreenImages() {
		for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
			clearPixelScreenImage(pixelScreenIndex);
		}
	}

	// Copies the module's pixel word array of the given screen into the pixel screen image,
	// converting each word to a 32 bit sRGB color.
	public synchronized void refreshPixelScreen(ModuleMediaCenter module, int pixelScreenIndex){

		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return; //Index must be valid.
		int[] pixelArray = module.getAddressableData().getPixelArray(pixelScreenIndex); // Word array.
		if (pixelArray == null) return;
		ImagePanel imagePanel = pixelScreenImagePanels[pixelScreenIndex];
		if (imagePanel == null) return;
		BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
		if (pixelScreenImage == null) return;
		int imageHeight = pixelScreenImage.getHeight();
		int imageWidth = pixelScreenImage.getWidth();
		// The word array is row-major, with width * height words; for example a 32 x 16 screen
		// needs 512 words.
		if (imageWidth * imageHeight != pixelArray.length){
			AbstractGui.showInternalErrorMessage("The length of the pixel word array (" + pixelArray.length +
					") is not width * height (" + imageWidth + " * " + imageHeight +
					") of the pixel screen image.");
			return;
		}
		SwingUtilities.invokeLater(() -> { // Update components on the EDT
			for (int line = 0; line < imageHeight; line++) {
				for (int column = 0; column < imageWidth; column++) {
					pixelScreenImage.setRGB(column, line, module.get32sRGBColor(pixelArray[line * imageWidth + column]));
				}
			}
			   pixelScreenImagePanels[pixelScreenIndex].repaint();
		});
	}
	public synchronized void refreshAllPixelScreens(ModuleMediaCenter module){
		for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
			refreshPixelScreen(module, pixelScreenIndex);
		}
	}

	// Draws the pattern on the screen in color sRGBColor. With gradient, the alpha value
	// decays quadratically to the right.
	// Invalid indices are ignored.
	public synchronized void drawPixelPattern(int pixelScreenIndex, PixelPatterns pattern, boolean gradient, int sRGBColor){
		if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) return; //Index must be valid.
		BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
		if (pixelScreenImage == null) return;
		int imageHeight = pixelScreenImage.getHeight();
		int imageWidth = pixelScreenImage.getWidth();
		SwingUtilities.invokeLater(() -> { // Update components on the EDT
			for (int line = 0; line < imageHeight; line++) {
				for (int column = 0; column < imageWidth; column++) {
					int pixelColor = pattern.getPixelValue(line, column, sRGBColor);
					if (gradient){ // Adds a gradient to the pattern. Alters only the alpha value.
						// The alpha is multiplied by (1 - column / width)^2, and >>> 24 reads it
						// unsigned. For width 100 and alpha 255, column 0 keeps 255 and column 50
						// gets 63 (63.75 truncated). Because column < width, the factor never
						// reaches 0.
						pixelColor = (int)((pixelColor >>> 24) * Math.pow((1. - (double) column/imageWidth), 2.)) << 24
								| (pixelColor & 0x00FFFFFF); // Only the alpha value is altered.
					}
					pixelScreenImage.setRGB(column, line, pixelColor);
				}
			}
			pixelScreenImagePanels[pixelScreenIndex].repaint();
		});
	}

	//--------------------------------------------------------------------------
	// P U B L I C   I N S T A N C E   S O U N D   V I D E O   M E T H O D S:
	//--------------------------------------------------------------------------
	public SoundVideoPanel getSoundVideoPanel(int index) {
		if (index >= 0 && index < soundVideoPanels.size()) {
			return soundVideoPanels.elementAt(index);
		} else {
			return null;
		}
	}

	// Shows the panel at index in front, unless it is audio only and auto hidden.
	public SoundVideoPanel selectSoundVideoPanel(int index){
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(index);
			SwingUtilities.invokeLater(() -> { // Update components on the EDT
				if (soundVideoPanel.isAudioOnly()) {
					if (!autoHidePanel) {
						soundVideoPanel.setVisible(true);
						layeredPane.moveToFront(soundVideoPanel);
					} //else keep hidden.
				} else { //Video
					soundVideoPanel.setVisible(true);
					layeredPane.moveToFront(soundVideoPanel);
				}
			});
			return soundVideoPanel;
		} else {
			return null;
		}
	}

	//----------------------------------------------------------------------------------
	// P U B L I C   I N S T A N C E   S T A G E   M E T H O D S:
	//----------------------------------------------------------------------------------
	// The two elements are swapped.
	public void swapSoundVideoPanelIndices(int indexOne, int indexTwo){
		// Both indices must be valid, since Vector.elementAt throws otherwise. Only the Vector
		// order changes, not the layered pane positions.
		SoundVideoPanel oneSoundVideoPanel = soundVideoPanels.elementAt(indexOne);
		soundVideoPanels.setElementAt(soundVideoPanels.elementAt(indexTwo), indexOne);
		soundVideoPanels.setElementAt(oneSoundVideoPanel, indexTwo);
	}

	// Creates a sound/video panel that forwards its events to this MediaPanel.
	public void addSoundVideoPanel(SoundVideoSettings soundVideoSettings) {
		SoundVideoPanel soundVideoPanel = new SoundVideoPanel(soundVideoSettings, width, height, this, autoHidePanel) {
			@Override // onStatusChanged() is declared in the superclass.
			public void onStatusChanged(SoundVideoPanel.SoundVideoStatus newStatus) {
				MediaPanel.this.onStatusChanged(this, newStatus);
			}
			@Override // onCurrentTimeSecondsUpdate() is declared in the superclass.
			public void onCurrentTimeSecondsUpdate(float newCurrentTimeSeconds) {
				// The superclass handling runs before the update is forwarded to this MediaPanel.
				super.onCurrentTimeSecondsUpdate(newCurrentTimeSeconds);
				MediaPanel.this.onCurrentTimeSecondsUpdate(this, newCurrentTimeSeconds);
			}
		};
		layeredPane.add(soundVideoPanel, JLayeredPane.DEFAULT_LAYER);// Lowest layer.
		// The new panel goes behind everything else in DEFAULT_LAYER; selectSoundVideoPanel,
		// startPlaying or the READY status bring a video forward.
		layeredPane.moveToBack(soundVideoPanel);
		soundVideoPanels.add(soundVideoPanel);// MediaPanel attribute.
	}

	public void addSoundVideoArray(SoundVideoSettings[] soundVideoSettingsArray){
		if(soundVideoSettingsArray != null) {
			for (int i = 0; i < soundVideoSettingsArray.length; i++){
				addSoundVideoPanel(soundVideoSettingsArray[i]);
			}
		}
	}

	public void deleteSoundVideoPanel(int index) {
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoToDelete = getSoundVideoPanel(index);
			// Playback is stopped before the panel is disposed and removed from both the Vector
			// and the layered pane.
			soundVideoToDelete.stopPlaying();
			soundVideoToDelete.dispose();
			soundVideoPanels.remove(index);
			layeredPane.remove(layeredPane.getIndexOf(soundVideoToDelete));
		}
	}

	public void deleteAllSoundVideoPanels(){
		if(!soundVideoPanels.isEmpty()) {
			// Deleting from the last index down keeps the indices still to be deleted unchanged.
			for (int i = soundVideoPanels.size() - 1; i >= 0; i--) { // i decrement
				deleteSoundVideoPanel(i);
			}
		}
	}

	// Adapts the pixel screens and rebuilds the sound/video panels if their settings changed.
	public void setupPixelScreenAndSoundVideoPanels(int nPixelScreens, int nColumns, int nLines, SoundVideoSettings[]
	soundVideoSettingsArray){

		if (nPixelScreens >= 1 && nPixelScreens <= MAX_NUMBER_PIXEL_SCREENS) {
			// Only screen 0 is compared, since all screens share one size. Existing screens, up to
			// the new count, get new empty images; screens added below are created with the new
			// size.
			if (nColumns != pixelScreenImagePanels[0].getSourceImageWidth()
					|| nLines != pixelScreenImagePanels[0].getSourceImageHeight()) {
				for (int i = 0; i < Math.min(numberOfPixelScreens, nPixelScreens); i++) {
					pixelScreenImagePanels[i].setImage(new BufferedImage(nColumns, nLines,
							BufferedImage.TYPE_INT_ARGB), null);
				}
			}
			if (nPixelScreens > numberOfPixelScreens) { // Enlarging.
				for (int i = numberOfPixelScreens; i < nPixelScreens; i++) {
					pixelScreenImagePanels[i] = new ImagePanel(new BufferedImage(nColumns, nLines,
							BufferedImage.TYPE_INT_ARGB), null, getWidth(), getHeight(), false, this);
					// New pixel screens go to PALETTE_LAYER at position i, above the brightness
					// panel.
					layeredPane.add(pixelScreenImagePanels[i], JLayeredPane.PALETTE_LAYER, i);
				}
			}
			// Removed panels stay in the array. The index checks against numberOfPixelScreens hide
			// them, and enlarging again replaces them with new panels.
			for (int i = nPixelScreens; i < numberOfPixelScreens; i++) { // Reducing.
				layeredPane.remove(pixelScreenImagePanels[i]);
			}
			numberOfPixelScreens = nPixelScreens;
		}
		//setup SoundVideoPanels
		boolean soundVideoSettingsChanged = soundVideoPanels.size() != (soundVideoSettingsArray == null
				? 0 : soundVideoSettingsArray.length);
		// Equal sizes make get(i) valid for every i of the array here.
		if(!soundVideoSettingsChanged && soundVideoSettingsArray != null){ //either null or populated
			for(int i = 0; i < soundVideoSettingsArray.length; i++){
				if(!soundVideoPanels.get(i).getsoundVideoSettings().equals(soundVideoSettingsArray[i])){
					soundVideoSettingsChanged = true;
					break; //from for
				}
			}
		}
		if(soundVideoSettingsChanged) {
			deleteAllSoundVideoPanels();
			addSoundVideoArray(soundVideoSettingsArray);
		}
	}

	// Audio starts at once, video starts between a fade out and a fade in, or at once while a fade is in progress.
	public void startPlaying(int index) {
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(index);
				// A video is made visible and brought to the front on the EDT; playback itself
				// starts on the calling thread or the fading thread.
				if (!soundVideoPanel.isAudioOnly()) { //Video
					SwingUtilities.invokeLater(()->{
						soundVideoPanel.setVisible(true);
						layeredPane.moveToFront(soundVideoPanel);
						});
					}
			// While a fade runs, executeActionWithBrightnessFadeOutFadeIn would drop the action,
			// so the video starts at once instead of not at all.
			if (soundVideoPanel.isAudioOnly() || brightnessIsFading) { //Runs in the current thread
				soundVideoPanel.startPlaying();
			} else { //Video with fading
				// The video starts while the screen is fully dark, then fades in.
				executeActionWithBrightnessFadeOutFadeIn(() -> {
					soundVideoPanel.startPlaying();
				});
			}
		}
	}

	public void resumePlaying(int index) {   //fading not needed.
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(index);
			soundVideoPanel.resumePlaying();
		}
	}

	public void resumePlayingAll() {
		if(!soundVideoPanels.isEmpty()){
			for (int i = 0; i < soundVideoPanels.size(); i++) {
				SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(i);
				// Clips are excluded from the pause-all and resume-all operations.
				if (!soundVideoPanel.isPlayAsClip() &&
						soundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PAUSED) {
					resumePlaying(i);
				}
			}
		}
	}

	public int getNSoundsVideosPlaying(){
		int nSoundsVideosPlaying = 0;
		if(!soundVideoPanels.isEmpty()){
			for (int i = 0; i < soundVideoPanels.size(); i++) {
				if(soundVideoPanels.elementAt(i).getStatus() == SoundVideoPanel.SoundVideoStatus.PLAYING)
					nSoundsVideosPlaying++;
			}
		}
		return nSoundsVideosPlaying;
	}

	public void pausePlaying(int index) {   //fading not needed.
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(index);
			soundVideoPanel.pausePlaying();
		}
	}

	public void pausePlayingAll() {
		if(!soundVideoPanels.isEmpty()){
			for (int i = 0; i < soundVideoPanels.size(); i++) {
				SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(i);
				if (!soundVideoPanel.isPlayAsClip() &&
						soundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PLAYING) {
					pausePlaying(i);
				}
			}
		}
	}

	public void stopPlayingAll() {
		if(!soundVideoPanels.isEmpty()){
			// Unlike stopPlaying(index), this never hides the panels.
			for (int i = 0; i < soundVideoPanels.size(); i++) { // No fading.
				soundVideoPanels.elementAt(i).stopPlaying();
			}
		}
	}

	public void stopPlaying(int index) {
		if (index >= 0 && index < soundVideoPanels.size()) {
			SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(index);
			// Only with auto hide is the panel hidden and sent to the back; the stop itself always
			// happens.
			if(autoHidePanel) {
				SwingUtilities.invokeLater(() -> {// Update components on the EDT
					soundVideoPanel.setVisible(false);
					layeredPane.moveToBack(soundVideoPanel);
				});
			}
			soundVideoPanel.stopPlaying();
		}
	}

	// Mutes or unmutes all sound/video panels.
	public void setMuteStatusAll(boolean mute) {
		if (!soundVideoPanels.isEmpty()) {
			for (int i = 0; i < soundVideoPanels.size(); i++) {
				soundVideoPanels.elementAt(i).setMute(mute);
			}
		}
	}

	//----------------------------------------------------------------------------------
	// P U B L I C   I N S T A N C E   C A L L - B A C K   M E T H O D S:
	//----------------------------------------------------------------------------------
	public void onStatusChanged(SoundVideoPanel soundVideoPanel, SoundVideoPanel.SoundVideoStatus newStatus) {
		// When a video is READY it is brought in front of the other DEFAULT_LAYER components.
		if (newStatus == SoundVideoPanel.SoundVideoStatus.READY) {
			if (!soundVideoPanel.isAudioOnly()) { //Video
				SwingUtilities.invokeLater(() -> { // Update components on the EDT
					layeredPane.moveToFront(soundVideoPanel);
				});
			}
		}
	}
	public void onCurrentTimeSecondsUpdate(SoundVideoPanel soundVideoPanel, float newCurrentTimeSeconds) {
		//Fades out and in when the front video gets close to its end.
		if (brightnessIsFading || currentFadePattern == FadePatterns.NO_FADE) {
			return;
		}
		// Within a layer, position 0 is the topmost component, so only the video currently in
		// front triggers the fade.
		boolean fadingToDo = !soundVideoPanel.isAudioOnly() && layeredPane.getPosition(soundVideoPanel) == 0;
		if(!fadingToDo) return;
		// The lead time equals a full fade out from 100 at this step: 100 / step * 50 ms. With
		// SLOW_FADE (step 5) that is 20 steps, so fading starts 1.0 s before the end; with
		// VERY_SLOW_FADE (step 3) it is about 1.67 s.
		fadingToDo = newCurrentTimeSeconds >= soundVideoPanel.getDuration()
			- 100f / currentFadePattern.getFadeStep() * FADE_TIME_STEP_MILLIS / 1000f;
		if(fadingToDo) executeActionWithBrightnessFadeOutFadeIn(null);
	}

	public void onFadingStatusChanged(boolean fading) { // Hook for subclasses.
	}

	/**
	 * The action runs on the calling thread; a null action does nothing.
	 */
	public void executeDoubleClickAction() {
		if (doubleClickActionForJavaFX != null) {
			doubleClickActionForJavaFX.run();
		}
	}

}
