/*
 * Builds the configuration window of a media-center module: a pen-colour editor, pixel-screen and
 * window resolution pickers, an ordered list of background image paths and an ordered list of
 * sound/video entries, each list with its own live preview MediaPanel. updateGui copies the
 * module's settings into the widgets, and user edits then change only the widgets and the two
 * previews until updateElementData writes everything back through updateConfigData. After most
 * edits checkChanges compares every widget with the module, tints the ones that differ and enables
 * or disables buttons and labels. The sound/video list model and the sound/video preview panel are
 * kept index-aligned, so each add, delete, move and selection acts on both with the same index.
 * The colour methods all mask and shift with the per-component bit width held in
 * colorComponentNBits and maxColorComponentValue.
 */
package confguis;

import application.Globals;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import media.MediaPanel;
import media.MediaPanel.FadePatterns;
import media.MediaPanel.PixelPatterns;
import media.RangeSlider;
import media.SoundVideoPanel;
import media.SoundVideoPanel.SoundVideoStatus;
import media.SoundVideoSettings;

import modules.ModuleMediaCenter;

import simguis.DropTargetStringsFiles;

/**
 * Media-center configuration dialog. It overrides initComponents, updateGui, updateElementData,
 * checkChanges and areThereChanges of ConfGuiModule, and each override also calls the base
 * version.
 */
public class ConfGuiMediaCenter extends ConfGuiModule {

	/**
	 * Exponent limits for the pixel-screen size choices: getNumberOfColumnsIntegerArray and
	 * getNumberOfLinesIntegerArray pass 0 and these values to AbstractGui.getIntegerPowerOf2Array
	 * to build the column and line combo box items.
	 */
	protected static final int MAX_NUMBER_COLUMN_ADDRESS_BITS = 11;
	protected static final int MAX_NUMBER_LINE_ADDRESS_BITS = 10;

	/**
	 * Largest media window sizes; only log2floor of each is passed on to the width and height
	 * combo box builders as the upper exponent.
	 */
	protected static final int MAX_WINDOW_SCREEN_WIDTH_PIXELS = 2048;
	protected static final int MAX_WINDOW_SCREEN_HEIGHT_PIXELS = 1024;

	/**
	 * Layout width of the image path list; the two preview panels are sized from it, 350 wide and
	 * 350 / 2 = 175 high, each passed through realSize.
	 */
	protected static final int MEDIA_PATH_LIST_WIDTH_PIXELS = 350;

	protected static final int SAMPLE_MEDIA_WIDTH_PIXELS = realSize(MEDIA_PATH_LIST_WIDTH_PIXELS);
	protected static final int SAMPLE_MEDIA_HEIGHT_PIXELS = realSize(MEDIA_PATH_LIST_WIDTH_PIXELS / 2);

	// Images fields

	protected static final int NUMBER_OF_VISIBLE_IMAGE_PATHS = 8;

	/**
	 * Cap checked by checkImagesListSelectionChanges: the add-image button is disabled once the
	 * list holds this many paths.
	 */
	protected static final int MAX_NUMBER_OF_IMAGE_PATHS = 32;

	// Sounds and videos fields

	protected static final int NUMBER_OF_VISIBLE_SOUND_VIDEO_PATHS = 8;

	/**
	 * Cap checked by checkSoundsVideosChanges: the add button for sounds and videos is disabled
	 * once this many entries exist.
	 */
	protected static final int MAX_NUMBER_OF_SOUND_VIDEO_PATHS = 32;

	/**
	 * Caption handed to the sound/video preview MediaPanel when it is constructed.
	 */
	protected static final String NO_VIDEO_SELECTED = "No video selected";

	/**
	 * Extensions accepted both by the file chooser in addSoundVideoFile and by the drag-and-drop
	 * filter of the sound/video list.
	 */
	protected static final String[] SOUND_VIDEO_FILE_EXTENSIONS = { "aif", "aiff", "mp3", "wav", "mp4", "m4a", "m4v" };

	// Graphical user interface

	protected DynamicGroupLayoutPanel mediaPanel;
	protected DynamicGroupLayoutPanel defaultPixelColorGroup;
	protected DynamicGroupLayoutPanel slidersGroup;
	protected JSlider alphaSlider, redSlider, greenSlider, blueSlider;
	protected JLabel alphaLabel, redLabel, greenLabel, blueLabel;
	protected JLabel penColorARGBLabel;
	protected JLabel colorComponentNBitsLabel;
	protected JPanel samplePixel;
	/**
	 * Bits per colour component and the largest component value, (1 << bits) - 1. Both are read
	 * from the module in initComponents and recomputed in selectedNumberOfBitsHasChanged and
	 * updateGui; the slider ranges and every packing method depend on them.
	 */
	protected int colorComponentNBits;
	protected int maxColorComponentValue;
	
	protected DynamicGroupLayoutPanel resolutionGroup;
	protected JComboBox<Integer> numberOfColumnsComboBox, numberOfLinesComboBox;
	protected JComboBox<Integer> mediaWindowWidthComboBox, mediaWindowHeightComboBox;
	
	protected DynamicGroupLayoutPanel imagesGroup;
	protected MediaPanel selectedImageViewerPanel;
	
	protected DynamicGroupLayoutPanel imageToolbarGroup;
	protected JButton addImageButton, deleteImageButton, upImageButton, downImageButton;
	
	protected JLabel numberOfPixelScreensTextLabel;
	protected JComboBox<Integer> numberOfPixelScreensComboBox;
	protected DynamicGroupLayoutPanel imageInfoGroup;
	protected JLabel imageFormatTextLabel, imageFileExtensionLabel;
	protected JLabel imageNumberTextLabel, imageNumberLabel;

	protected DynamicGroupLayoutPanel imageResolutionGroup;
	protected JLabel imageResolutionTextLabel;
	protected JLabel imageWidthLabel, imageHeightLabel;

	protected JLabel brightnessTextLabel;
	protected JSlider brightnessSlider;
	protected JLabel brightnessLabel;
	protected JLabel brightnessPercentageTextLabel;
	
	protected JComboBox<FadePatterns> fadePatternComboBox;
	
	protected JLabel pixelPatternTextLabel;
	protected JComboBox<PixelPatterns> pixelPatternComboBox;
	protected JCheckBox gradientCheckBox;
	protected JLabel gradientTextLabel;
	
	protected JList<String> imageFilePathsList;
	protected JScrollPane imageFilePathsScrollPane;
	protected DefaultListModel<String> imageFilePathsListModel;
	/**
	 * Index of the image shown in the preview, -1 while the list is empty. Keyboard navigation,
	 * moving and deleting all start from this field rather than from the JList selection, and
	 * showSelectedImage pushes it back into the list.
	 */
	protected int selectedImageFilePathIndex;
	/**
	 * Directory of the last image added; the image file chooser starts here, and the sound/video
	 * chooser falls back to it.
	 */
	protected String selectedImageDirectoryPath;

	protected DynamicGroupLayoutPanel soundsVideosGroup;
	
	protected DynamicGroupLayoutPanel screenAndVolumeGroup;

	protected DynamicGroupLayoutPanel volumeGroup;
	protected JLabel soundVolumeTextLabel;
	protected JSlider soundVolumeSlider;
	protected JLabel soundVolumeLabel;
	protected JLabel soundPercentageTextLabel;
	protected JCheckBox muteSoundCheckBox;
	protected JLabel soundMuteTextLabel;

	protected DynamicGroupLayoutPanel soundVideoToolbarGroup;
	protected JButton addSoundVideoButton, deleteSoundVideoButton, upSoundVideoButton, downSoundVideoButton;
	
	protected DynamicGroupLayoutPanel soundVideoNumberClipGroup;
	protected JLabel soundVideoNumberTextLabel, soundVideoNumberLabel;
	protected JCheckBox asSoundClipCheckBox;
	protected JLabel asSoundClipTextLabel;
	
	protected JButton playStopSoundVideoButton, pauseResumeSoundVideoButton;
	
	protected DynamicGroupLayoutPanel soundVideoStatusFormatGroup;
	protected JLabel playerStatusLabel, playerStatusTextLabel;
	protected JLabel soundVideoFormatTextLabel, soundVideoFileExtensionLabel;
	
	protected DynamicGroupLayoutPanel videoResolutionGroup;
	protected JLabel videoResolutionTextLabel;
	protected JLabel videoWidthLabel, videoHeightLabel;
	protected JLabel audioOnlyLabel;

	protected RangeSlider soundVideoRangeSlider;
	/**
	 * Raised by updateRangeSliderValues while it moves the range slider, so the slider's change
	 * listener does not write those programmatic values back into the selected panel's start and
	 * stop times.
	 */
	protected boolean preventRangeSliderFromChangingSettings;

	protected DynamicGroupLayoutPanel soundVideoRangeTimeGroup;
	protected JLabel soundVideoStartTimeLabel, soundVideoStopTimeLabel;

	protected JSlider soundVideoCurrentTimeSlider;
	
	protected DynamicGroupLayoutPanel soundVideoCurrentTimeGroup;
	protected JLabel soundVideoCurrentTimeLabel, soundVideoDurationLabel;
	
	protected JList<SoundVideoSettings> soundsVideosList;
	protected JScrollPane soundsVideosScrollPane;
	protected DefaultListModel<SoundVideoSettings> soundsVideosListModel;
	/**
	 * Index used in both the list model and the preview's sound/video panels for the selected
	 * entry, -1 while there are none.
	 */
	protected int selectedSoundVideoIndex;
	protected String selectedSoundVideoDirectoryPath;

	protected MediaPanel selectedSoundVideoViewerPanel;
	/**
	 * Panel of the selected entry, null until one is selected; most sound/video listeners check it
	 * before acting.
	 */
	protected SoundVideoPanel selectedSoundVideoPanel = null;
	/**
	 * Cleared while the user holds the mouse on the current-time slider, so playback time updates
	 * do not pull the thumb away from where the user is dragging it.
	 */
	protected boolean updateSoundVideoCurrentTimeSlider;

	public ConfGuiMediaCenter(ModuleMediaCenter baseModule) {
		super(baseModule);
	}

	/**
	 * Narrows the base module to ModuleMediaCenter; the constructor takes only that type.
	 */
	@Override
	public ModuleMediaCenter getBaseModule() {
		return (ModuleMediaCenter) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		
		mediaPanel = new DynamicGroupLayoutPanel(false, false);

		// The bit width is read before any group is built because the four colour sliders are
		// created with maxColorComponentValue as their maximum and initial value.
		colorComponentNBits = getBaseModule().getColorComponentNBits();
		maxColorComponentValue = getBaseModule().getMaxColorComponentValue();

		initDefaultPixelColorGroup();
		mediaPanel.addComponent(defaultPixelColorGroup);
		
		// The resolution combo box listeners use both preview panels, which are created only by
		// initImagesGroup and initSoundsVideosGroup below, so those calls must complete before any
		// resolution selection event fires.
		initResolutionGroup();
		mediaPanel.addComponent(resolutionGroup);
		mediaPanel.gotoNextLine();
		
		initImagesGroup();
		mediaPanel.addComponent(imagesGroup);

		initSoundsVideosGroup();
		mediaPanel.addComponent(soundsVideosGroup);
		
		// The assembled media controls go in the east region of the base window's content pane.
		getContentPane().add(mediaPanel, BorderLayout.EAST);
	}

	protected void initDefaultPixelColorGroup() {
		// Red and alpha start at full scale and green and blue at zero, so until updateGui loads
		// the module's values the pen is opaque red. Each slider change relabels all four sliders,
		// repaints the swatch and test pattern, then re-runs checkChanges.
		defaultPixelColorGroup = new DynamicGroupLayoutPanel(false, true, "Default pen color");
		
		slidersGroup = new DynamicGroupLayoutPanel(false, true);
		slidersGroup.setBorderPadding(false);
		alphaSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
		alphaSlider.addChangeListener(event -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		redSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
		redSlider.addChangeListener(event -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		greenSlider = new JSlider(0, maxColorComponentValue, 0);
		greenSlider.addChangeListener(event -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		blueSlider = new JSlider(0, maxColorComponentValue, 0);
		blueSlider.addChangeListener(event -> {
			refreshColorLabelsAndSamplePixel();
			checkChanges();
		});
		alphaLabel = new JLabel();
		redLabel   = new JLabel();
		greenLabel = new JLabel();
		blueLabel  = new JLabel();
		alphaLabel.setForeground(Color.BLACK);
		alphaLabel.setOpaque(true);
		redLabel.setForeground(Color.RED);
		redLabel.setOpaque(true);
		greenLabel.setForeground(new Color(0, 150, 0));
		greenLabel.setOpaque(true);
		blueLabel.setForeground(Color.BLUE);
		blueLabel.setOpaque(true);
		slidersGroup.addComponent(alphaSlider);
		slidersGroup.addComponent(alphaLabel);
		slidersGroup.gotoNextLine(5);
		slidersGroup.addComponent(redSlider);
		slidersGroup.addComponent(redLabel);
		slidersGroup.gotoNextLine(5);
		slidersGroup.addComponent(greenSlider);
		slidersGroup.addComponent(greenLabel);
		slidersGroup.gotoNextLine(5);
		slidersGroup.addComponent(blueSlider);
		slidersGroup.addComponent(blueLabel);
		slidersGroup.gotoNextLine();
		slidersGroup.addLabel("ARGB Color:");
		penColorARGBLabel = new JLabel();
		slidersGroup.addComponent(penColorARGBLabel);
		slidersGroup.addHorizontalGap(0);
		slidersGroup.addLabel("H");
		slidersGroup.addHorizontalGap(20);
		slidersGroup.addLabel("(");
		slidersGroup.addHorizontalGap(0);
		// refreshColorLabelsAndSamplePixel overwrites this text with the current
		// colorComponentNBits.
		colorComponentNBitsLabel = new JLabel("4");
		slidersGroup.addComponent(colorComponentNBitsLabel);
		slidersGroup.addLabel("bits in each color component)");
		defaultPixelColorGroup.addComponent(slidersGroup);
		
		// The swatch is a TransparentPanel so that a pen colour with partial alpha is painted
		// blended over what lies behind it.
		samplePixel = new TransparentPanel();
		samplePixel.setPreferredSize(new AbstractGui.RealDimension(30, 30));
		samplePixel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		defaultPixelColorGroup.addHorizontalGap(15);
		defaultPixelColorGroup.addComponent(samplePixel);
	}
	
	protected void initResolutionGroup() {
		resolutionGroup = new DynamicGroupLayoutPanel(false, true, "Resolutions");
		numberOfColumnsComboBox = getNewCenteredComboBox(getNumberOfColumnsIntegerArray());
		// A new column or line count resizes the pixel grid of both previews and redraws the test
		// pattern for that grid before changes are re-checked; the line count listener below does
		// the same.
		numberOfColumnsComboBox.addActionListener(event -> {
			selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			selectedSoundVideoViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			updatePixelPattern();
			checkChanges();
		});
		numberOfLinesComboBox = getNewCenteredComboBox(getNumberOfLinesIntegerArray());
		numberOfLinesComboBox.addActionListener(event -> {
			selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			selectedSoundVideoViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
			updatePixelPattern();
			checkChanges();
		});
		resolutionGroup.addLabel("Pixel screens (Width x Height):");
		resolutionGroup.addComponent(numberOfColumnsComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("x");
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addComponent(numberOfLinesComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("pixels");
		
		mediaWindowWidthComboBox = getNewCenteredComboBox(getWindowWidthIntegerArray());
		mediaWindowWidthComboBox.addActionListener(event -> {
			// A new window width or height is passed to both previews together with the fixed
			// sample size, then changes are re-checked.
			Dimension newDimension = new AbstractGui.RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
			selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			selectedSoundVideoViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			checkChanges();
		});
		mediaWindowHeightComboBox = getNewCenteredComboBox(getWindowHeightIntegerArray());
		mediaWindowHeightComboBox.addActionListener(event -> {
			Dimension newDimension = new AbstractGui.RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
			selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			selectedSoundVideoViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
			checkChanges();
		});
		resolutionGroup.gotoNextLine();
		resolutionGroup.addLabel("Media window (Width x Height):");
		resolutionGroup.addComponent(mediaWindowWidthComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("x");
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addComponent(mediaWindowHeightComboBox);
		resolutionGroup.addHorizontalGap(5);
		resolutionGroup.addLabel("pixels");
		
	}

	protected void initImagesGroup() {
		imagesGroup = new DynamicGroupLayoutPanel(false, true, "Background images and test pixel patterns");

		// Preview of the selected background image. Its fading callback disables adding and
		// deleting images while a fade is in progress, so the list is not edited in the middle of
		// one.
		selectedImageViewerPanel = new MediaPanel(null,
				SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS,
				getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {
			@Override
			public void onFadingStatusChanged(boolean isFading) {
				addImageButton.setEnabled(!isFading);
				deleteImageButton.setEnabled(!isFading);
			}
		};
		imagesGroup.addComponent(selectedImageViewerPanel);
		imagesGroup.gotoNextLine();
		
		imageToolbarGroup = new DynamicGroupLayoutPanel(false, true);
		imageToolbarGroup.setBorderPadding(false);
		addImageButton = getNewMediaButton("plus");
		addImageButton.setToolTipText("Add an image file");
		addImageButton.addActionListener(event -> {
			// Focus moves to the list only when a file was actually chosen; checkChanges runs
			// either way to refresh buttons and tints.
			if (addImageFilePath())
				setFocusOn(imageFilePathsList);
			checkChanges();
		});
		deleteImageButton = getNewMediaButton("delete");
		deleteImageButton.setToolTipText("Delete the selected image file");
		deleteImageButton.addActionListener(event -> {
			// Only a Yes answer deletes. When the last image goes the preview is cleared with a
			// null file, because deleteImageFilePath shows nothing once the list is empty.
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected image?", "Warning", JOptionPane.YES_NO_OPTION);
			if (userChoice == JOptionPane.YES_OPTION) {
				deleteImageFilePath();
				if (imageFilePathsListModel.isEmpty())
					selectedImageViewerPanel.showBackgroundImageFile(null);
				checkChanges();
				setFocusOn(imageFilePathsList);
			}
		});
		// checkImagesListSelectionChanges enables the up and down buttons only when a neighbour
		// exists on that side, which is what moveUpImageFilePath and moveDownImageFilePath
		// require.
		upImageButton = getNewMediaButton("up");
		upImageButton.setToolTipText("Move the selected image file upwards (lower index number)");
		upImageButton.addActionListener(event -> {
			moveUpImageFilePath();
			checkChanges();
			setFocusOn(imageFilePathsList);
		});
		downImageButton = getNewMediaButton("down");
		downImageButton.setToolTipText("Move the selected image file downwards (higher index number)");
		downImageButton.addActionListener(event -> {
			moveDownImageFilePath();
			checkChanges();
			setFocusOn(imageFilePathsList);
		});
		imageToolbarGroup.addComponent(addImageButton);
		imageToolbarGroup.addComponent(deleteImageButton);
		imageToolbarGroup.addHorizontalGap(20);
		imageToolbarGroup.addComponent(upImageButton);
		imageToolbarGroup.addComponent(downImageButton);
		imageToolbarGroup.addHorizontalGap(20);
		
		imageInfoGroup = new DynamicGroupLayoutPanel(false, true);
		imageInfoGroup.setBorderPadding(false);
		imageNumberTextLabel = new JLabel("Number:");
		imageNumberTextLabel.setToolTipText("Index number assigned to the image file");
		imageInfoGroup.addComponent(imageNumberTextLabel);
		imageNumberLabel = new JLabel();
		imageInfoGroup.addComponent(imageNumberLabel);
		imageInfoGroup.addHorizontalGap(15);
		imageFormatTextLabel = new JLabel("Format:");
		imageFormatTextLabel.setToolTipText("File extension of the image file");
		imageInfoGroup.addComponent(imageFormatTextLabel);
		imageFileExtensionLabel = new JLabel();
		imageInfoGroup.addComponent(imageFileExtensionLabel);
		imageInfoGroup.gotoNextLine(5);
		numberOfPixelScreensTextLabel = new JLabel("No. of pixel screens:");
		numberOfPixelScreensTextLabel.setToolTipText("Number of pixel screens supported");
		imageInfoGroup.addComponent(numberOfPixelScreensTextLabel);
		numberOfPixelScreensComboBox = getNewComboBox(getIntegerArray(1, 16));
		numberOfPixelScreensComboBox.setToolTipText(numberOfPixelScreensTextLabel.getToolTipText());
		numberOfPixelScreensComboBox.addActionListener(event -> checkChanges());
		imageInfoGroup.addComponent(numberOfPixelScreensComboBox);
		imageToolbarGroup.addComponent(imageInfoGroup);
		
		imagesGroup.addComponent(imageToolbarGroup);
		imagesGroup.gotoNextLine(5);

		imageResolutionTextLabel = new JLabel("Image resolution (Width x Height):");
		imagesGroup.addComponent(imageResolutionTextLabel);
		imageResolutionGroup = new DynamicGroupLayoutPanel(false, true);
		imageResolutionGroup.setBorderPadding(false);
		imageWidthLabel = new JLabel("0");
		imageHeightLabel = new JLabel("0");
		imageResolutionGroup.addComponent(imageWidthLabel);
		imageResolutionGroup.addLabel("x");
		imageResolutionGroup.addComponent(imageHeightLabel);
		imageResolutionGroup.addLabel("pixels");
		imagesGroup.addComponent(imageResolutionGroup);
		imagesGroup.gotoNextLine(5);
		
		// The chosen fade pattern is applied to both previews at once. checkChanges disables this
		// box and forces NO_FADE while neither list holds two or more entries.
		fadePatternComboBox = getNewComboBox(FadePatterns.values());
		fadePatternComboBox.setToolTipText("Fade pattern of images and videos");
		fadePatternComboBox.setMaximumRowCount(fadePatternComboBox.getItemCount());
		fadePatternComboBox.addActionListener(event -> {
			FadePatterns selectedFadePattern = (FadePatterns) fadePatternComboBox.getSelectedItem();
			selectedImageViewerPanel.setCurrentFadePattern(selectedFadePattern);
			selectedSoundVideoViewerPanel.setCurrentFadePattern(selectedFadePattern);
		});
		imagesGroup.addComponent(fadePatternComboBox);
		imagesGroup.addHorizontalGap(15);
		
		brightnessTextLabel = new JLabel("Brightness:");
		brightnessTextLabel.setToolTipText("Brightness");
		imagesGroup.addComponent(brightnessTextLabel);
		imagesGroup.addHorizontalGap(5);
		// Horizontal slider from 0 to 100 starting at 100; each change goes through setBrightness,
		// which updates both previews and the percentage label.
		brightnessSlider = new JSlider(0, 0, 100, 100);
		brightnessSlider.setToolTipText("Brightness level of images and videos");
		brightnessSlider.addChangeListener(event -> {
			setBrightness(brightnessSlider.getValue());
		});
		imagesGroup.addComponent(brightnessSlider, 110);
		imagesGroup.addHorizontalGap(5);
		brightnessLabel = new JLabel("0");
		imagesGroup.addComponent(brightnessLabel);
		imagesGroup.addHorizontalGap(0);
		brightnessPercentageTextLabel = new JLabel("%");
		imagesGroup.addComponent(brightnessPercentageTextLabel);
		imagesGroup.gotoNextLine(5);

		pixelPatternTextLabel = new JLabel("Test pixel pattern:");
		pixelPatternTextLabel.setToolTipText("Test pixel pattern");
		imagesGroup.addComponent(pixelPatternTextLabel);
		imagesGroup.addHorizontalGap(10);
		pixelPatternComboBox = getNewComboBox(PixelPatterns.values());
		pixelPatternComboBox.setToolTipText(pixelPatternTextLabel.getToolTipText());
		pixelPatternComboBox.setMaximumRowCount(pixelPatternComboBox.getItemCount());
		// Choosing NONE_PATTERN unticks and disables the gradient option, since there is then no
		// pattern to shade; any other pattern enables it again without ticking it.
		pixelPatternComboBox.addActionListener(event -> {
			updatePixelPattern();
			boolean patternIsActive = (getSelectedPixelPattern() != PixelPatterns.NONE_PATTERN);
			if (!patternIsActive)
				gradientCheckBox.setSelected(false);
			gradientCheckBox.setEnabled(patternIsActive);
			gradientTextLabel.setEnabled(patternIsActive);
		});
		imagesGroup.addComponent(pixelPatternComboBox);
		imagesGroup.addHorizontalGap(15);
		gradientCheckBox = new JCheckBox();
		gradientCheckBox.setToolTipText("Gradient in pixel pattern");
		gradientCheckBox.addActionListener(event -> updatePixelPattern());
		imagesGroup.addComponent(gradientCheckBox);
		imagesGroup.addHorizontalGap(0);
		gradientTextLabel = new JLabel("Gradient");
		gradientTextLabel.setToolTipText(gradientCheckBox.getToolTipText());
		imagesGroup.addComponent(gradientTextLabel);
		imagesGroup.gotoNextLine(10);
		
		imageFilePathsListModel = new DefaultListModel<>();
		imageFilePathsList = new JList<>(imageFilePathsListModel);
		imageFilePathsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		imageFilePathsList.setVisibleRowCount(NUMBER_OF_VISIBLE_IMAGE_PATHS);
		// Acts only when the released row differs from the shown image, so clicking the current
		// row does not start a fade. The index, number label, shown image and change check are all
		// updated inside the callback passed to executeActionWithBrightnessFadeOutFadeIn.
		imageFilePathsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				if (!imageFilePathsListModel.isEmpty() && selectedImageFilePathIndex != imageFilePathsList.getSelectedIndex()) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex = imageFilePathsList.getSelectedIndex();
						imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
						selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
						checkChanges();
					});
				}
			}
		});
		// The arrow keys are bound in the list's own focused input map, which takes precedence
		// over the JList's default arrow bindings, to actions that step selectedImageFilePathIndex
		// and stop at either end.
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
		imageFilePathsList.getActionMap().put("scroll_up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Example: at index 0 nothing happens; at index 3 the callback moves to 2 and
				// showSelectedImage selects, scrolls to and displays that row.
				if (selectedImageFilePathIndex > 0) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex--;
						showSelectedImage();
						checkChanges();
						setFocusOn(imageFilePathsList);
					});
				}
			}
		});
		imageFilePathsList.getActionMap().put("scroll_down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1) {
					selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
						selectedImageFilePathIndex++;
						showSelectedImage();
						checkChanges();
						setFocusOn(imageFilePathsList);
					});
				}
			}
		});
		// Dropped files are filtered to the suffixes ImageIO can read, and each goes through
		// addImageFilePath(File), which selects the existing entry instead of adding a duplicate
		// path. Drops are refused while the preview is fading.
		imageFilePathsList.setDropTarget(new DropTargetStringsFiles(
				new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes())) {
			@Override
			protected synchronized void processFile(File filePath, Point dropLocation) {
				addImageFilePath(filePath);
				setFocusOn(imageFilePathsList);
				checkChanges();
			}
			@Override
			protected synchronized boolean isDragAcceptable(File filePath, Point dropLocation) {
				return !selectedImageViewerPanel.isFading();
			}
		});
		// Row colour priority: a path whose file does not exist gets INVALID_COLOR, a path
		// different from the module's path at the same index gets CHANGED_COLOR, and any other
		// gets the normal colour; selected rows use the darker shade or SELECTED_ROW_COLOR.
		// Example: after moving row 1 up, rows 0 and 1 both differ from the module and both show
		// CHANGED_COLOR.
		imageFilePathsList.setCellRenderer(new DefaultListCellRenderer() {
			@SuppressWarnings("rawtypes")
			@Override
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (!imageFilePathsListModel.isEmpty()) {
					if (!Files.exists(Paths.get(imageFilePathsListModel.get(index)))) {
						setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
					} else {
						if (!imageFilePathsListModel.get(index).equals(getBaseModule().getImagePath(index)))
							setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
						else
							setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
					}
				}
				return c;
			}
		});
		imageFilePathsScrollPane = new JScrollPane(imageFilePathsList);
		imagesGroup.addComponent(imageFilePathsScrollPane, MEDIA_PATH_LIST_WIDTH_PIXELS);
	}
	
	protected void initSoundsVideosGroup() {
		soundsVideosGroup = new DynamicGroupLayoutPanel(false, true, "Sounds and videos");
		
		screenAndVolumeGroup = new DynamicGroupLayoutPanel(false, true);
		screenAndVolumeGroup.setBorderPadding(false);
		volumeGroup = new DynamicGroupLayoutPanel(true, true);
		volumeGroup.setBorderPadding(false);
		soundVolumeTextLabel = new JLabel("Volume");
		soundVolumeTextLabel.setToolTipText("Sound volume level");
		volumeGroup.addComponent(soundVolumeTextLabel);
		volumeGroup.gotoNextLine(0);
		// Vertical slider from 0 to 100 starting at 0. The value divided by 100 becomes the panel
		// volume, so 75 gives 0.75. The percentage label follows the slider even with no
		// selection, but the panel and the change check are touched only when one is selected.
		soundVolumeSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
		soundVolumeSlider.setToolTipText("Sound volume level");
		soundVolumeSlider.setPreferredSize(new AbstractGui.RealDimension(20, 105));
		soundVolumeSlider.addChangeListener(event -> {
			if (selectedSoundVideoPanel != null) {
				selectedSoundVideoPanel.setSoundVolume(((float) soundVolumeSlider.getValue()) / 100f);
				checkChanges();
			}
			soundVolumeLabel.setText(String.valueOf(soundVolumeSlider.getValue()));
		});
		volumeGroup.addComponent(soundVolumeSlider);
		volumeGroup.gotoNextLine(5);
		soundVolumeLabel = new JLabel("0");
		volumeGroup.addComponent(soundVolumeLabel);
		volumeGroup.addHorizontalGap(0);
		soundPercentageTextLabel = new JLabel("%");
		volumeGroup.addComponent(soundPercentageTextLabel);
		volumeGroup.gotoNextLine(5);
		muteSoundCheckBox = new JCheckBox();
		// Mute is passed straight to the selected panel; it is not part of the change check.
		muteSoundCheckBox.addActionListener(event -> {
			if (selectedSoundVideoPanel != null)
				selectedSoundVideoPanel.setMute(muteSoundCheckBox.isSelected());
		});
		volumeGroup.addComponent(muteSoundCheckBox);
		volumeGroup.addHorizontalGap(0);
		soundMuteTextLabel = new JLabel("Mute");
		volumeGroup.addComponent(soundMuteTextLabel);
		screenAndVolumeGroup.addComponent(volumeGroup);
		// Preview of the selected sound or video. Status and time callbacks are forwarded only
		// when they come from the selected panel, so events from any other entry never touch these
		// controls; the fading callback locks adding and deleting as the image preview does.
		selectedSoundVideoViewerPanel = new MediaPanel(null,
				NO_VIDEO_SELECTED,
				SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS,
				getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {
			@Override
			public void onStatusChanged(SoundVideoPanel soundVideoPanel, SoundVideoStatus newStatus) {
				if (soundVideoPanel == ConfGuiMediaCenter.this.selectedSoundVideoPanel) {
					super.onStatusChanged(soundVideoPanel, newStatus);
					// After a status change the buttons and labels are rebuilt, then only the
					// sound/video tints and enables are refreshed rather than the full
					// checkChanges.
					updateSelectedSoundVideoGui();
					checkSoundsVideosChanges();
				}
			}
			@Override
			public void onCurrentTimeSecondsUpdate(SoundVideoPanel soundVideoPanel, float newCurrentTimeSeconds) {
				if (soundVideoPanel == ConfGuiMediaCenter.this.selectedSoundVideoPanel) {
					super.onCurrentTimeSecondsUpdate(soundVideoPanel, newCurrentTimeSeconds);
					updateSelectedSoundVideoGuiCurrentTime(newCurrentTimeSeconds);
				}
			}
			@Override
			public void onFadingStatusChanged(boolean isFading) {
				addSoundVideoButton.setEnabled(!isFading);
				deleteSoundVideoButton.setEnabled(!isFading);
			}
		};
		screenAndVolumeGroup.addComponent(selectedSoundVideoViewerPanel);
		soundsVideosGroup.addComponent(screenAndVolumeGroup);
		soundsVideosGroup.gotoNextLine(15);

		soundVideoToolbarGroup = new DynamicGroupLayoutPanel(false, true);
		soundVideoToolbarGroup.setBorderPadding(false);
		addSoundVideoButton = getNewMediaButton("plus");
		addSoundVideoButton.setToolTipText("Add a sound or video file");
		addSoundVideoButton.addActionListener(event -> {
			// Focus moves to the list only when a file was chosen; checkChanges runs either way.
			if (addSoundVideoFile())
				setFocusOn(soundsVideosList);
			checkChanges();
		});
		deleteSoundVideoButton = getNewMediaButton("delete");
		deleteSoundVideoButton.setToolTipText("Delete the selected sound or video file");
		deleteSoundVideoButton.addActionListener(event -> {
			// Only a Yes answer deletes; deleteSoundVideoFile removes the entry from both the
			// preview and the list at the same index.
			int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected sound or video?", "Warning", JOptionPane.YES_NO_OPTION);
			if (userChoice == JOptionPane.YES_OPTION) {
				deleteSoundVideoFile();
				checkChanges();
				setFocusOn(soundsVideosList);
			}
		});
		upSoundVideoButton = getNewMediaButton("up");
		upSoundVideoButton.setToolTipText("Move the selected sound or video file upwards (lower index number)");
		upSoundVideoButton.addActionListener(event -> {
			moveUpSoundVideoFile();
			checkChanges();
			setFocusOn(soundsVideosList);
		});
		downSoundVideoButton = getNewMediaButton("down");
		downSoundVideoButton.setToolTipText("Move the selected sound or video file downwards (higher index number)");
		downSoundVideoButton.addActionListener(event -> {
			moveDownSoundFile();
			checkChanges();
			setFocusOn(soundsVideosList);
		});
		soundVideoToolbarGroup.addComponent(addSoundVideoButton);
		soundVideoToolbarGroup.addComponent(deleteSoundVideoButton);
		soundVideoToolbarGroup.addHorizontalGap(15);
		soundVideoToolbarGroup.addComponent(upSoundVideoButton);
		soundVideoToolbarGroup.addComponent(downSoundVideoButton);

		soundVideoNumberClipGroup = new DynamicGroupLayoutPanel(false, true);
		soundVideoNumberClipGroup.setBorderPadding(false);
		soundVideoNumberTextLabel = new JLabel("Number:");
		soundVideoNumberTextLabel.setToolTipText("Index number assigned to the sound or video file");
		soundVideoNumberClipGroup.addComponent(soundVideoNumberTextLabel);
		soundVideoNumberLabel = new JLabel();
		soundVideoNumberLabel.setToolTipText(soundVideoNumberTextLabel.getToolTipText());
		soundVideoNumberClipGroup.addComponent(soundVideoNumberLabel);
		soundVideoNumberClipGroup.gotoNextLine(0);
		asSoundClipCheckBox = new JCheckBox();
		asSoundClipCheckBox.setToolTipText("If checked, the selected sound or video file will play as a sound-only clip (low latency, cannot be paused)");
		// Turning clip mode on shows the full 0 to 100 range and time 0, since start and stop do
		// not apply to a clip; turning it off restores the panel's stored start and stop
		// fractions, e.g. 0.25 and 0.8 become thumbs at 25 and 80, and the time display jumps to
		// the start. The display is updated before setPlayAsClip changes the panel.
		asSoundClipCheckBox.addActionListener(event -> {
			if (selectedSoundVideoPanel != null) {
				if (asSoundClipCheckBox.isSelected()) {
					updateRangeSliderValues(0, 100);
					updateSelectedSoundVideoGuiCurrentTime(0);
				} else {
					updateRangeSliderValues(Math.round(100f * selectedSoundVideoPanel.getStartTime()),
							Math.round(100f * selectedSoundVideoPanel.getStopTime()));
					updateSelectedSoundVideoGuiCurrentTime(selectedSoundVideoPanel.getStartTimeSeconds());
				}
				selectedSoundVideoPanel.setPlayAsClip(asSoundClipCheckBox.isSelected());
				checkChanges();
			}
		});
		soundVideoNumberClipGroup.addComponent(asSoundClipCheckBox);
		soundVideoNumberClipGroup.addHorizontalGap(0);
		asSoundClipTextLabel = new JLabel("as clip");
		asSoundClipTextLabel.setToolTipText(asSoundClipCheckBox.getToolTipText());
		soundVideoNumberClipGroup.addComponent(asSoundClipTextLabel);

		soundVideoToolbarGroup.addComponent(soundVideoNumberClipGroup);
		soundVideoToolbarGroup.addHorizontalGap(10);

		playStopSoundVideoButton = getNewMediaButton("play-media");
		playStopSoundVideoButton.setToolTipText("Play the selected sound or video file");
		playStopSoundVideoButton.addActionListener(event -> {
			if (selectedSoundVideoPanel != null) {
				// Toggles: a playing or paused entry is stopped, any other status starts it,
				// always through the preview panel with the selected index.
				if ((selectedSoundVideoPanel.getStatus() == SoundVideoStatus.PLAYING) || 
						(selectedSoundVideoPanel.getStatus() == SoundVideoStatus.PAUSED)) {
					selectedSoundVideoViewerPanel.stopPlaying(selectedSoundVideoIndex);
				} else {
					selectedSoundVideoViewerPanel.startPlaying(selectedSoundVideoIndex);
				}
			}
		});
		pauseResumeSoundVideoButton = getNewMediaButton("pause-media");
		pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
		pauseResumeSoundVideoButton.addActionListener(event -> {
			if (selectedSoundVideoPanel != null) {
				// Toggles between resume for a paused entry and pause for any other status;
				// updateSelectedSoundVideoGui enables this button only for a non-clip entry that
				// is playing or paused.
				if (selectedSoundVideoPanel.getStatus() == SoundVideoStatus.PAUSED) {
					selectedSoundVideoViewerPanel.resumePlaying(selectedSoundVideoIndex);
				} else {
					selectedSoundVideoViewerPanel.pausePlaying(selectedSoundVideoIndex);
				}
			}
		});
		soundVideoToolbarGroup.addComponent(playStopSoundVideoButton);
		soundVideoToolbarGroup.addComponent(pauseResumeSoundVideoButton);
		soundVideoToolbarGroup.addHorizontalGap(10);

		soundVideoStatusFormatGroup = new DynamicGroupLayoutPanel(false, true);
		soundVideoStatusFormatGroup.setBorderPadding(false);
		playerStatusTextLabel = new JLabel("Status:");
		playerStatusTextLabel.setToolTipText("Status of the sound/video player");
		soundVideoStatusFormatGroup.addComponent(playerStatusTextLabel);
		playerStatusLabel = new JLabel("UNKNOWN");
		playerStatusLabel.setToolTipText(playerStatusTextLabel.getToolTipText());
		soundVideoStatusFormatGroup.addComponent(playerStatusLabel);
		soundVideoStatusFormatGroup.gotoNextLine(5);
		soundVideoFormatTextLabel = new JLabel("Format:");
		soundVideoFormatTextLabel.setToolTipText("File extension of the sound or video file");
		soundVideoStatusFormatGroup.addComponent(soundVideoFormatTextLabel);
		soundVideoFileExtensionLabel = new JLabel();
		soundVideoFileExtensionLabel.setToolTipText(soundVideoFormatTextLabel.getToolTipText());
		soundVideoStatusFormatGroup.addComponent(soundVideoFileExtensionLabel);
		soundVideoToolbarGroup.addComponent(soundVideoStatusFormatGroup);
		soundsVideosGroup.addComponent(soundVideoToolbarGroup);
		soundsVideosGroup.gotoNextLine(10);

		videoResolutionTextLabel = new JLabel("Video resolution (Width x Height):");
		soundsVideosGroup.addComponent(videoResolutionTextLabel);
		videoResolutionGroup = new DynamicGroupLayoutPanel(false, true);
		videoResolutionGroup.setBorderPadding(false);
		videoWidthLabel = new JLabel("0");
		videoHeightLabel = new JLabel("0");
		videoResolutionGroup.addComponent(videoWidthLabel);
		videoResolutionGroup.addLabel("x");
		videoResolutionGroup.addComponent(videoHeightLabel);
		videoResolutionGroup.addLabel("pixels");
		soundsVideosGroup.addComponent(videoResolutionGroup);
		audioOnlyLabel = new JLabel("(audio only)");
		soundsVideosGroup.addComponent(audioOnlyLabel);
		soundsVideosGroup.gotoNextLine(10);
		
		soundVideoRangeSlider = new RangeSlider();
		// Both thumbs work on a 0 to 100 scale of the duration; the upper thumb starts at 100, the
		// full length.
		soundVideoRangeSlider.setUpperValue(100);
		soundVideoRangeSlider.setToolTipText("Specify the start and stop times to play the sound or video file");
		preventRangeSliderFromChangingSettings = false;
		// A user move stores start and stop as fractions of the duration and shows them in
		// seconds: thumbs at 30 and 90 on a 20 second file give the panel 0.3 and 0.9 and the
		// labels 6.00 and 18.00.
		soundVideoRangeSlider.addChangeListener(event -> {
			if (!preventRangeSliderFromChangingSettings && selectedSoundVideoPanel != null) {
				selectedSoundVideoPanel.setStartTime((float) soundVideoRangeSlider.getValue() / 100f);
				selectedSoundVideoPanel.setStopTime((float) soundVideoRangeSlider.getUpperValue() / 100f);
				soundVideoStartTimeLabel.setText(String.format("%.2f", (float) soundVideoRangeSlider.getValue() / 100f * 
						selectedSoundVideoPanel.getDuration()));
				soundVideoStopTimeLabel.setText(String.format("%.2f", (float) soundVideoRangeSlider.getUpperValue() / 100f * 
						selectedSoundVideoPanel.getDuration()));
				checkChanges();
			}
		});
		soundsVideosGroup.addComponent(soundVideoRangeSlider, 300);
		
		soundVideoRangeTimeGroup = new DynamicGroupLayoutPanel(false,  true);
		soundVideoRangeTimeGroup.setBorderPadding(false);
		soundVideoStartTimeLabel = new JLabel("0.00");
		soundVideoStartTimeLabel.setToolTipText("Time in the sound or video file (in seconds) where playing should start");
		soundVideoStopTimeLabel = new JLabel("0.00");
		soundVideoStopTimeLabel.setToolTipText("Time in the sound or video file (in seconds) where playing should stop");
		soundVideoRangeTimeGroup.addComponent(soundVideoStartTimeLabel);
		soundVideoRangeTimeGroup.addLabel("/");
		soundVideoRangeTimeGroup.addComponent(soundVideoStopTimeLabel);
		soundsVideosGroup.addComponent(soundVideoRangeTimeGroup);
		soundsVideosGroup.gotoNextLine(10);
		
		// Horizontal slider on the same 0 to 100 scale of the duration, starting at 0.
		soundVideoCurrentTimeSlider = new JSlider(0, 0, 100, 0);
		soundVideoCurrentTimeSlider.setToolTipText("Current play time (in seconds)");
		updateSoundVideoCurrentTimeSlider = true;
		// Pressing freezes playback-driven updates of this slider; releasing seeks by calling
		// startPlayingFromTime with the thumb fraction, e.g. 40 gives 0.4, discards any exception
		// from that call and always re-enables updates. Clip-mode entries skip both the freeze and
		// the seek.
		soundVideoCurrentTimeSlider.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseClick) {
				if ((selectedSoundVideoPanel != null) && (!selectedSoundVideoPanel.isPlayAsClip()))
					updateSoundVideoCurrentTimeSlider = false;
			}
			@Override
			public void mouseReleased(MouseEvent mouseClick) {
				try {
					if ((selectedSoundVideoPanel != null) && (!selectedSoundVideoPanel.isPlayAsClip()))
						selectedSoundVideoPanel.startPlayingFromTime((float) soundVideoCurrentTimeSlider.getValue() / 100f);
				} catch (Exception exc) {}
				updateSoundVideoCurrentTimeSlider = true;
			}
		});
		// While the thumb moves, the label shows the matching time in seconds, e.g. 50 on an 8
		// second file reads 4.00; clip-mode entries leave it unchanged.
		soundVideoCurrentTimeSlider.addChangeListener(event -> {
			if ((selectedSoundVideoPanel != null) && (!selectedSoundVideoPanel.isPlayAsClip()))
				soundVideoCurrentTimeLabel.setText(String.format("%.2f", (float) soundVideoCurrentTimeSlider.getValue() / 100f * 
						selectedSoundVideoPanel.getDuration()));
		});
		soundsVideosGroup.addComponent(soundVideoCurrentTimeSlider, 300);
		
		soundVideoCurrentTimeGroup = new DynamicGroupLayoutPanel(false,  true);
		soundVideoCurrentTimeGroup.setBorderPadding(false);
		soundVideoCurrentTimeLabel = new JLabel("0.00");
		soundVideoCurrentTimeLabel.setToolTipText("Current play time (in seconds)");
		soundVideoDurationLabel = new JLabel("0.00");
		soundVideoDurationLabel.setToolTipText("Duration of the sound or video file (in seconds)");
		soundVideoCurrentTimeGroup.addComponent(soundVideoCurrentTimeLabel);
		soundVideoCurrentTimeGroup.addLabel("/");
		soundVideoCurrentTimeGroup.addComponent(soundVideoDurationLabel);
		soundsVideosGroup.addComponent(soundVideoCurrentTimeGroup);
		soundsVideosGroup.gotoNextLine(15);

		soundsVideosListModel = new DefaultListModel<>();
		soundsVideosList = new JList<>(soundsVideosListModel);
		soundsVideosList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		soundsVideosList.setVisibleRowCount(NUMBER_OF_VISIBLE_IMAGE_PATHS); 
		// A newly released row is selected either at once or inside a brightness fade, chosen by
		// whether the panel selected before the click is audio only; both branches run the same
		// steps: store the index, update the number label, select the panel, rebuild the controls
		// and check changes.
		soundsVideosList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				if (!soundsVideosListModel.isEmpty() && (selectedSoundVideoIndex != soundsVideosList.getSelectedIndex())) {
					if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex).isAudioOnly()) {
						selectedSoundVideoIndex = soundsVideosList.getSelectedIndex();
						soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
						selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
						updateSelectedSoundVideoGui();
						checkChanges();
					} else {
						selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedSoundVideoIndex = soundsVideosList.getSelectedIndex();
							soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
							selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
							updateSelectedSoundVideoGui();
							checkChanges();
						});
					}
				}
			}
		});
		// Unlike the mouse handler, the arrow actions test the entry they move to: an audio-only
		// target is selected at once, any other inside a brightness fade. Both stop at either end
		// of the list.
		soundsVideosList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
		soundsVideosList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
		soundsVideosList.getActionMap().put("scroll_up", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedSoundVideoIndex > 0) {
					if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex - 1).isAudioOnly()) {
						selectedSoundVideoIndex--;
						showSelectedSoundVideo();
						setFocusOn(soundsVideosList);
					} else {
						selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedSoundVideoIndex--;
							showSelectedSoundVideo();
							setFocusOn(soundsVideosList);
						});
					}
				}
			}
		});
		soundsVideosList.getActionMap().put("scroll_down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (selectedSoundVideoIndex < soundsVideosListModel.getSize() - 1) {
					if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex + 1).isAudioOnly()) {
						selectedSoundVideoIndex++;
						showSelectedSoundVideo();
						setFocusOn(soundsVideosList);
					} else {
						selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
							selectedSoundVideoIndex++;
							showSelectedSoundVideo();
							setFocusOn(soundsVideosList);
						});
					}
				}
			}
		});
		// Dropped files are filtered by SOUND_VIDEO_FILE_EXTENSIONS and each goes through
		// addSoundVideoFile(File), which handles duplicates and re-runs checkChanges via
		// showSelectedSoundVideo. Drops are refused while the preview is fading.
		FileFilter soundVideoFilter = new FileNameExtensionFilter("Audio and video files", SOUND_VIDEO_FILE_EXTENSIONS);
		soundsVideosList.setDropTarget(new DropTargetStringsFiles(soundVideoFilter) {
			@Override
			protected synchronized void processFile(File filePath, Point dropLocation) {
				addSoundVideoFile(filePath);
				setFocusOn(soundsVideosList);
			}
			@Override
			protected synchronized boolean isDragAcceptable(File filePath, Point dropLocation) {
				return !selectedSoundVideoViewerPanel.isFading();
			}
		});
		// Same colour rules as the image list, but the existence check uses the entry's file path
		// and the change test compares the whole SoundVideoSettings with equals against the
		// module's entry at the same index.
		soundsVideosList.setCellRenderer(new DefaultListCellRenderer() {
			@SuppressWarnings("rawtypes")
			@Override
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (!soundsVideosListModel.isEmpty()) {
					if (!Files.exists(Paths.get(soundsVideosListModel.get(index).getFilePathName()))) {
						setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
					} else {
						if (!soundsVideosListModel.get(index).equals(getBaseModule().getSoundVideoSettings(index)))
							setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
						else
							setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
					}
				}
				return c;
			}
		});
		soundsVideosScrollPane = new JScrollPane(soundsVideosList);
		soundsVideosGroup.addComponent(soundsVideosScrollPane, 410);
	}
	
	/**
	 * Hiding the window stops every sound and video in the preview before the base class hides it,
	 * so nothing keeps playing from a closed dialog.
	 */
	@Override
	public void setVisible(boolean becomeVisible) {
		if (!becomeVisible)
			selectedSoundVideoViewerPanel.stopPlayingAll();
		super.setVisible(becomeVisible);
	}

	@Override
	protected void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
		super.selectedNumberOfBitsHasChanged(newSelectedNBits);
		colorComponentNBits = 1 << (Globals.log2floor(newSelectedNBits) - 2);
		maxColorComponentValue = (1 << colorComponentNBits) - 1;
		refreshColorLabelsAndSamplePixel();
	}

	public void refreshColorLabelsAndSamplePixel() {
		// Values are read before any setMaximum call, because lowering a slider's maximum clamps
		// its value.
		int alpha = alphaSlider.getValue();
		int red = redSlider.getValue();
		int green = greenSlider.getValue();
		int blue = blueSlider.getValue();
		// The alpha slider's maximum still holds the previous range, which is how a change of bit
		// width is detected here; the check for a positive old maximum keeps the ratio below from
		// dividing by zero.
		int oldMaxColorComponentValue = alphaSlider.getMaximum();
		if ((oldMaxColorComponentValue > 0) && (oldMaxColorComponentValue != maxColorComponentValue)) {
			alphaSlider.setMaximum(maxColorComponentValue);
			redSlider.setMaximum(maxColorComponentValue);
			greenSlider.setMaximum(maxColorComponentValue);
			blueSlider.setMaximum(maxColorComponentValue);
			// Example: going from 4 to 8 bits the ratio is 255 / 15 = 17 and a red of 10 becomes
			// 170, the same share of full scale. setMaximum and setValue fire the sliders'
			// listeners, which re-enter this method; by then the alpha maximum matches, so the
			// rescale does not repeat.
			float scaleRatio = ((float) maxColorComponentValue) / ((float) oldMaxColorComponentValue);
			alpha = (int) (alpha * scaleRatio);
			red = (int) (red * scaleRatio);
			green = (int) (green * scaleRatio);
			blue = (int) (blue * scaleRatio);
			alphaSlider.setValue(alpha);
			redSlider.setValue(red);
			greenSlider.setValue(green);
			blueSlider.setValue(blue);
		}
		// Hex digits per component are the bits divided by four and rounded up: 4 bits give 1
		// digit, 8 give 2. Example with 4 bits and red 10: the label reads Red = AH   (66%), as
		// 100 * 10 / 15 is 66 in integer division.
		String componentHexDigits = String.valueOf((int) Math.ceil(colorComponentNBits / 4.0));
		alphaLabel.setText("Alpha = " + String.format("%1$0" + componentHexDigits + "XH", alpha) + "   (" + (100 * alpha / maxColorComponentValue) + "%)");
		// Each label is tinted with its own component at full alpha, while the alpha label uses
		// black at the chosen alpha, so the text colour previews the value.
		alphaLabel.setForeground(get32sRGBColorObject(alpha, 0, 0, 0));
		redLabel.setText("Red = " + String.format("%1$0" + componentHexDigits + "XH", red) + "   (" + (100 * red / maxColorComponentValue) + "%)");
		redLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, red, 0, 0));
		greenLabel.setText("Green = " + String.format("%1$0" + componentHexDigits + "XH", green) + "   (" + (100 * green / maxColorComponentValue) + "%)");
		greenLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, green, 0));
		blueLabel.setText("Blue = " + String.format("%1$0" + componentHexDigits + "XH", blue) + "   (" + (100 * blue / maxColorComponentValue) + "%)");
		blueLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, 0, blue));
		samplePixel.setBackground(get32sRGBColorObject(alpha, red, green, blue));
		String componentBitsAndHexDigits = String.valueOf(colorComponentNBits);
		// The packed pen value holds four components of colorComponentNBits each, so it needs
		// exactly colorComponentNBits hex digits in total; that is why the bit count doubles as
		// the pad width here, e.g. 4 bits pad to four digits.
		penColorARGBLabel.setText(String.format("%1$0" + componentBitsAndHexDigits+ "X", getARGB(alpha, red, green, blue)));
		colorComponentNBitsLabel.setText(componentBitsAndHexDigits);
		// Ends with a pattern redraw, so the previews always use the colour just shown.
		updatePixelPattern();
	}

	/**
	 * Packs the four components into 4 * n bits with alpha on top, each masked to n bits first.
	 * Example with n = 4, alpha 15, red 10, green 0, blue 5: 15 << 12 | 10 << 8 | 0 << 4 | 5 gives
	 * FA05. updateElementData stores the pen colour in this form.
	 */
	public int getARGB(int alpha, int red, int green, int blue) {
		return ((alpha & maxColorComponentValue) << (3 * colorComponentNBits)) |
		       ((red & maxColorComponentValue) << (2 * colorComponentNBits)) |
		       ((green & maxColorComponentValue) << colorComponentNBits) |
		       (blue & maxColorComponentValue);
	}

	/**
	 * Places each component at the top of its byte in a 32-bit ARGB word, so the shifts are 32,
	 * 24, 16 and 8 minus n. With n = 4 they are 28, 20, 12 and 4 and red 10 lands as A0 in the red
	 * byte; with n = 8 they become 24, 16, 8 and 0, the ordinary ARGB layout.
	 */
	public int get32sRGBColor(int alpha, int red, int green, int blue) {
		return ((alpha & maxColorComponentValue) << (32 - colorComponentNBits)) |
		       ((red & maxColorComponentValue) << (24 - colorComponentNBits)) |
		       ((green & maxColorComponentValue) << (16 - colorComponentNBits)) |
		       ((blue & maxColorComponentValue) << (8 - colorComponentNBits));
	}

	/**
	 * Same scaling as get32sRGBColor, but each component becomes a 0 to 255 channel of a Color;
	 * that constructor takes red, green, blue and then alpha, so the argument order differs from
	 * this method's.
	 */
	public Color get32sRGBColorObject(int alpha, int red, int green, int blue) {
		return new Color((red & maxColorComponentValue) << (8 - colorComponentNBits), 
				(green & maxColorComponentValue) << (8 - colorComponentNBits),
				(blue & maxColorComponentValue) << (8 - colorComponentNBits),
				(alpha & maxColorComponentValue) << (8 - colorComponentNBits));
	}

	/**
	 * Does not move the brightness slider; checkChanges moves it separately when it resets
	 * brightness to 100.
	 */
	public void setBrightness(int newBrightness) {
		selectedImageViewerPanel.setCurrentBrightness(newBrightness);
		selectedSoundVideoViewerPanel.setCurrentBrightness(newBrightness);
		brightnessLabel.setText(String.valueOf(newBrightness));
	}

	/**
	 * Redraws the chosen test pattern on both previews with the current pen colour converted by
	 * get32sRGBColor and the gradient flag. It runs after colour, resolution, pattern and gradient
	 * changes.
	 */
	public void updatePixelPattern() {
		int pixelColor = get32sRGBColor(alphaSlider.getValue(), redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue());
		selectedImageViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
		selectedSoundVideoViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
	}

	/**
	 * Builds a margin-free icon button whose icon file is the prefix plus -24.png, e.g.
	 * plus-24.png; updateSelectedSoundVideoGui later swaps icons with the same naming.
	 */
	public JButton getNewMediaButton(String buttonPrefix) {
		JButton button = new JButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setIcon(getFileImageIcon(buttonPrefix + "-24.png"));
		return button;
	}

	/**
	 * The chooser starts in the last image directory, else the last sound/video directory, else
	 * the circuit file directory, else the simulator jar directory. Returns true only when a file
	 * was approved and added.
	 */
	public boolean addImageFilePath() {
		JFileChooser fileChooser = null;
		if (selectedImageDirectoryPath != null)
			fileChooser = new JFileChooser(selectedImageDirectoryPath);
		else if (selectedSoundVideoDirectoryPath != null)
			fileChooser = new JFileChooser(selectedSoundVideoDirectoryPath);
		else {
			String circuitFileDirectory = applicationGui.getCircuitFileDirectory();
			if (circuitFileDirectory != null)
				fileChooser = new JFileChooser(circuitFileDirectory);
			else
				fileChooser = new JFileChooser(applicationGui.getSimulatorJarDirectory());
		}
		FileFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());
		fileChooser.setFileFilter(imageFilter);
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			addImageFilePath(fileChooser.getSelectedFile());
			return true;
		}
		return false;
	}

	/**
	 * The chosen file's directory becomes the next starting directory. A path already in the list
	 * is selected instead of added, so duplicates never occur; otherwise it is appended and
	 * selected. Example: with three paths, a new file becomes index 3, while re-adding the path at
	 * index 1 just selects 1.
	 */
	public void addImageFilePath(File file) {
		String pathname = file.getAbsolutePath();
		selectedImageDirectoryPath = file.getParent();
		selectedImageFilePathIndex = imageFilePathsListModel.indexOf(pathname);
		if (selectedImageFilePathIndex == -1) {
			imageFilePathsListModel.addElement(pathname);
			selectedImageFilePathIndex = imageFilePathsListModel.getSize() - 1;
		}
		showSelectedImage();
	}

	/**
	 * Removes the selected path and keeps the index inside the list. Example: deleting index 2 of
	 * three leaves two paths and index 1; deleting the only path leaves index -1 and nothing
	 * shown, which the delete button handler covers by clearing the preview.
	 */
	public void deleteImageFilePath() {
		if (imageFilePathsListModel.getSize() > 0) {
			imageFilePathsListModel.remove(selectedImageFilePathIndex);
			if (selectedImageFilePathIndex > (imageFilePathsListModel.getSize() - 1))
				selectedImageFilePathIndex--;
			if (imageFilePathsListModel.getSize() > 0) {
				showSelectedImage();
			}
		}
	}

	/**
	 * Swaps the selected path with the one above and keeps it selected; it needs an index of at
	 * least 1, which the up button's enabling guarantees.
	 */
	public void moveUpImageFilePath() {
		String upperPathname = imageFilePathsListModel.get(selectedImageFilePathIndex - 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex - 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
		imageFilePathsListModel.set(selectedImageFilePathIndex, upperPathname);
		selectedImageFilePathIndex--;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
		imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
	}

	/**
	 * Swaps the selected path with the one below and keeps it selected; it needs a row below,
	 * which the down button's enabling guarantees.
	 */
	public void moveDownImageFilePath() {
		String lowerPathname = imageFilePathsListModel.get(selectedImageFilePathIndex + 1);
		imageFilePathsListModel.set(selectedImageFilePathIndex + 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
		imageFilePathsListModel.set(selectedImageFilePathIndex, lowerPathname);
		selectedImageFilePathIndex++;
		imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
		imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
	}

	/**
	 * Pushes selectedImageFilePathIndex into the list, scrolls it into view, loads the image into
	 * the preview and re-checks changes; does nothing on an empty list.
	 */
	public void showSelectedImage() {
		if (imageFilePathsListModel.getSize() > 0) {
			imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
			imageFilePathsList.ensureIndexIsVisible(selectedImageFilePathIndex);
			imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
			selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
			checkChanges();
		}
	}

	/**
	 * Pushes selectedSoundVideoIndex into the list, selects the panel at the same index in the
	 * preview, rebuilds the controls from it and re-checks changes; does nothing on an empty list.
	 */
	public void showSelectedSoundVideo() {
		if (soundsVideosListModel.getSize() > 0) {
			soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
			soundsVideosList.ensureIndexIsVisible(selectedSoundVideoIndex);
			soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
			selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
			updateSelectedSoundVideoGui();
			checkChanges();
		}
	}

	/**
	 * Same chooser start order as for images, but the sound/video directory comes first and the
	 * image directory second. Returns true only when a file was approved and added.
	 */
	public boolean addSoundVideoFile() {
		JFileChooser fileChooser = null;
		if (selectedSoundVideoDirectoryPath != null)
			fileChooser = new JFileChooser(selectedSoundVideoDirectoryPath);
		else if (selectedImageDirectoryPath != null)
			fileChooser = new JFileChooser(selectedImageDirectoryPath);
		else {
			String circuitFileDirectory = applicationGui.getCircuitFileDirectory();
			if (circuitFileDirectory != null)
				fileChooser = new JFileChooser(circuitFileDirectory);
			else
				fileChooser = new JFileChooser(applicationGui.getSimulatorJarDirectory());
		}
		FileFilter soundVideoFilter = new FileNameExtensionFilter("Audio and video files", SOUND_VIDEO_FILE_EXTENSIONS);
		fileChooser.setFileFilter(soundVideoFilter);
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			addSoundVideoFile(fileChooser.getSelectedFile());
			return true;
		}
		return false;
	}

	/**
	 * Like the image version, a path already listed is selected instead of added. A new path gets
	 * fresh settings appended to both the preview and the list model, keeping index i of both on
	 * the same entry, and becomes the selection.
	 */
	public void addSoundVideoFile(File file) {
		String pathname = file.getAbsolutePath();
		selectedSoundVideoDirectoryPath = file.getParent();

		for (int i = 0; i < soundsVideosListModel.getSize(); i++) {
			if (pathname.equals(soundsVideosListModel.getElementAt(i).getFilePathName())) {
				// The file is already in the list. Simply show it.
				selectedSoundVideoIndex = i;
				showSelectedSoundVideo();
				return;
			}
		}
		// The file is not in the list yet. Add it.
		SoundVideoSettings newSoundVideoSettings = new SoundVideoSettings(pathname);
		selectedSoundVideoViewerPanel.addSoundVideoPanel(newSoundVideoSettings);
		soundsVideosListModel.addElement(newSoundVideoSettings);
		selectedSoundVideoIndex = soundsVideosListModel.getSize() - 1;
		showSelectedSoundVideo();
	}

	/**
	 * Removes the entry from the preview and the list at the same index, then keeps the index in
	 * range: deleting the last of three moves it from 2 to 1, and deleting the only entry leaves
	 * -1.
	 */
	public void deleteSoundVideoFile() {
		if (soundsVideosListModel.getSize() > 0) {
			// Remove the selected entry from the panel and the list
			selectedSoundVideoViewerPanel.deleteSoundVideoPanel(selectedSoundVideoIndex);
			soundsVideosListModel.remove(selectedSoundVideoIndex);
			if (selectedSoundVideoIndex > (soundsVideosListModel.getSize() - 1))
				selectedSoundVideoIndex--;
			if (soundsVideosListModel.getSize() > 0) {
				showSelectedSoundVideo();
			}
		}
	}

	/**
	 * Swaps the selected entry with the one above in both the list model and the preview, so their
	 * indices stay aligned; it needs an index of at least 1.
	 */
	public void moveUpSoundVideoFile() {
		SoundVideoSettings upperSoundVideoPlayer = soundsVideosListModel.get(selectedSoundVideoIndex - 1);
		soundsVideosListModel.set(selectedSoundVideoIndex - 1, soundsVideosListModel.get(selectedSoundVideoIndex));
		soundsVideosListModel.set(selectedSoundVideoIndex, upperSoundVideoPlayer);
		selectedSoundVideoViewerPanel.swapSoundVideoPanelIndices(selectedSoundVideoIndex - 1, selectedSoundVideoIndex);
		selectedSoundVideoIndex--;
		soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
		soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
	}

	/**
	 * Swaps the selected entry with the one below in both the list model and the preview; it needs
	 * a row below the selection.
	 */
	public void moveDownSoundFile() {
		SoundVideoSettings lowerPathname = soundsVideosListModel.get(selectedSoundVideoIndex + 1);
		soundsVideosListModel.set(selectedSoundVideoIndex + 1, soundsVideosListModel.get(selectedSoundVideoIndex));
		soundsVideosListModel.set(selectedSoundVideoIndex, lowerPathname);
		selectedSoundVideoViewerPanel.swapSoundVideoPanelIndices(selectedSoundVideoIndex + 1, selectedSoundVideoIndex);
		selectedSoundVideoIndex++;
		soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
		soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
	}

	@Override
	public void updateGui() {
		ModuleMediaCenter module = getBaseModule();
		
		numberOfPixelScreensComboBox.setSelectedItem(module.getAddressableData().getNumberOfPixelScreens());

		numberOfColumnsComboBox.setSelectedItem(module.getNColumns());
		numberOfLinesComboBox.setSelectedItem(module.getNLines());

		mediaWindowWidthComboBox.setSelectedItem(module.getWindowScreenWidth());
		mediaWindowHeightComboBox.setSelectedItem(module.getWindowScreenHeight());

		// The first refresh resizes the slider ranges to the module's bit width before the
		// module's values are set, so those values are not clamped to the old maximum; the second
		// refresh relabels with the loaded values.
		colorComponentNBits = 1 << (Globals.log2floor(module.getElementNBits()) - 2);
		maxColorComponentValue = (1 << colorComponentNBits) - 1;
		refreshColorLabelsAndSamplePixel();

		alphaSlider.setValue(module.getPenAlphaComponent());
		redSlider.setValue(module.getPenRedComponent());
		greenSlider.setValue(module.getPenGreenComponent());
		blueSlider.setValue(module.getPenBlueComponent());
		refreshColorLabelsAndSamplePixel();

		selectedImageViewerPanel.updateSize(new AbstractGui.RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight()), 
				SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
		// Image state is reset to none. If the module has paths, the first is selected and its
		// parent directory becomes the chooser's starting point; a path without a parent leaves
		// the directory null.
		selectedImageFilePathIndex = -1;
		selectedImageDirectoryPath = null;
		imageFilePathsListModel.clear();
		String[] imageFilePathsArray = module.getImageFilePaths();
		if (imageFilePathsArray != null) {
			selectedImageFilePathIndex = 0;
			for (int i = 0; i < imageFilePathsArray.length; i++) {
				imageFilePathsListModel.addElement(imageFilePathsArray[i]);
			}
			Path imagePath = Paths.get(imageFilePathsArray[selectedImageFilePathIndex]);
			if (imagePath != null) {
				Path imageDirectory = imagePath.getParent();
				if (imageDirectory != null)
					selectedImageDirectoryPath = imagePath.getParent().toString();
			}
			showSelectedImage();
		}
		// Setting NONE_PATTERN fires the pattern listener, which clears the pattern on both
		// previews and disables the gradient option.
		pixelPatternComboBox.setSelectedItem(PixelPatterns.NONE_PATTERN);
		gradientCheckBox.setSelected(false);
		
		selectedSoundVideoViewerPanel.updateSize(new AbstractGui.RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight()), 
				SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
		// The preview's panels are deleted together with the list so both stay aligned; each
		// loaded entry is then added to both, the first is selected and its directory remembered
		// like the image path.
		selectedSoundVideoIndex = -1;
		selectedSoundVideoDirectoryPath = null;
		soundsVideosListModel.clear();
		selectedSoundVideoViewerPanel.deleteAllSoundVideoPanels();
		SoundVideoSettings[] soundVideoSettingsArray = module.getDeepCopyOfsoundVideoSettingsArray();
		if (soundVideoSettingsArray != null) {
			selectedSoundVideoIndex = 0;
			for (int i = 0; i < soundVideoSettingsArray.length; i++) {
				soundsVideosListModel.addElement(soundVideoSettingsArray[i]);
				selectedSoundVideoViewerPanel.addSoundVideoPanel(soundVideoSettingsArray[i]);
			}
			Path soundVideoPath = Paths.get(soundVideoSettingsArray[selectedSoundVideoIndex].getFilePathName());
			if (soundVideoPath != null) {
				Path soundVideoDirectory = soundVideoPath.getParent();
				if (soundVideoDirectory != null)
					selectedSoundVideoDirectoryPath = soundVideoPath.getParent().toString();
			}
			showSelectedSoundVideo();
		}
		
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		int nColumns = getSelectedNumberOfColumns();
		int nLines = getSelectedNumberOfLines();
		int wScreenWidth = getSelectedMediaWindowWidth();
		int wScreenHeight = getSelectedMediaWindowHeight();

		String[] imageFilePathsListModelasStringArray = null;

		if (!imageFilePathsListModel.isEmpty()) {
			Object[] imageFilePathsListModelasObjectArray = imageFilePathsListModel.toArray();
			imageFilePathsListModelasStringArray = Arrays.asList(imageFilePathsListModelasObjectArray).
					toArray(new String[imageFilePathsListModelasObjectArray.length]);
		}
		
		SoundVideoSettings[] soundVideoSettingsArray = null;
		
		if (!soundsVideosListModel.isEmpty()) {
			Object[] soundsVideosListModelObjectArray = soundsVideosListModel.toArray();
			soundVideoSettingsArray = Arrays.asList(soundsVideosListModelObjectArray).
					toArray(new SoundVideoSettings[soundsVideosListModelObjectArray.length]);
		}

		getBaseModule().updateConfigData(getSelectedNumberOfPixelScreens(), getSelectedNumberOfBits(), nColumns, nLines, 
				wScreenWidth, wScreenHeight, getARGB(alphaSlider.getValue(), redSlider.getValue(), 
						greenSlider.getValue(), blueSlider.getValue()), imageFilePathsListModelasStringArray,
						soundVideoSettingsArray);

		return super.updateElementData();
	}

	public int getSelectedNumberOfPixelScreens() {
		return (Integer) numberOfPixelScreensComboBox.getSelectedItem();
	}

	public int getSelectedNumberOfColumns() {
		return (Integer) numberOfColumnsComboBox.getSelectedItem();
	}

	public int getSelectedNumberOfLines() {
		return (Integer) numberOfLinesComboBox.getSelectedItem();
	}

	/**
	 * Total pixel count of the chosen grid, e.g. 64 columns by 32 lines give 2048.
	 */
	public int getCurrentResolution() {
		return getSelectedNumberOfColumns() * getSelectedNumberOfLines();
	}

	public int getSelectedMediaWindowWidth() {
		return (Integer) mediaWindowWidthComboBox.getSelectedItem();
	}

	public int getSelectedMediaWindowHeight() {
		return (Integer) mediaWindowHeightComboBox.getSelectedItem();
	}

	public PixelPatterns getSelectedPixelPattern() {
		return (PixelPatterns) pixelPatternComboBox.getSelectedItem();
	}

	/**
	 * Add is enabled below MAX_NUMBER_OF_IMAGE_PATHS and outside a fade, delete whenever a path
	 * exists outside a fade, up and down only with a neighbour. The format and resolution fields
	 * show only when a path exists, filled from the selected path and the preview's loaded image;
	 * the repaint re-runs the row colouring.
	 */
	protected void checkImagesListSelectionChanges() {
		boolean atLeastOneImageDefined = (imageFilePathsListModel.getSize() > 0);
		addImageButton.setEnabled((imageFilePathsListModel.getSize() < MAX_NUMBER_OF_IMAGE_PATHS) &&
				!selectedImageViewerPanel.isFading());
		deleteImageButton.setEnabled(atLeastOneImageDefined && !selectedImageViewerPanel.isFading());
		upImageButton.setEnabled(selectedImageFilePathIndex > 0);
		downImageButton.setEnabled(selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1);
		imageFormatTextLabel.setEnabled(atLeastOneImageDefined);
		imageFileExtensionLabel.setVisible(atLeastOneImageDefined);
		imageNumberTextLabel.setEnabled(atLeastOneImageDefined);
		imageNumberLabel.setVisible(atLeastOneImageDefined);
		imageResolutionTextLabel.setEnabled(atLeastOneImageDefined);
		imageResolutionGroup.setVisible(atLeastOneImageDefined);
		if (atLeastOneImageDefined) {
			String filePathName = imageFilePathsList.getSelectedValue();
			imageFileExtensionLabel.setText(getFileExtension(filePathName));
			imageWidthLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageWidth()));
			imageHeightLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageHeight()));
		}
		imageFilePathsList.repaint();
	}

	/**
	 * Moves both thumbs with the guard flag raised so the listener does not overwrite the panel's
	 * start and stop. Example: 25 and 75 on an 8 second entry label 2.00 and 6.00; with no
	 * selection only the thumbs move.
	 */
	public void updateRangeSliderValues(int lowerValue, int upperValue) {
		preventRangeSliderFromChangingSettings = true;
		soundVideoRangeSlider.setValue(lowerValue);
		soundVideoRangeSlider.setUpperValue(upperValue);
		if (selectedSoundVideoPanel != null) {
			soundVideoStartTimeLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration() * lowerValue / 100f));
			soundVideoStopTimeLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration() * upperValue / 100f));
		}
		preventRangeSliderFromChangingSettings = false;
	}

	/**
	 * Skipped while the user holds the slider. Otherwise the time becomes a percentage of the
	 * duration: 3 seconds of 12 sets the thumb to 25 and the label to 3.00. Callers need a
	 * selected panel.
	 */
	public void updateSelectedSoundVideoGuiCurrentTime(float newCurrentTimeSeconds) {
		if (updateSoundVideoCurrentTimeSlider) {
			soundVideoCurrentTimeSlider.setValue(Math.round(100f * newCurrentTimeSeconds / selectedSoundVideoPanel.getDuration()));
			soundVideoCurrentTimeLabel.setText(String.format("%.2f", newCurrentTimeSeconds));
		}
	}

	/**
	 * Rebuilds the player controls from the selected panel, which must not be null. Play/stop
	 * shows stop for playing and paused entries and play otherwise; pause/resume shows resume only
	 * when paused.
	 */
	public void updateSelectedSoundVideoGui() {
		SoundVideoStatus status = selectedSoundVideoPanel.getStatus();
		if (status == SoundVideoStatus.PLAYING) {
			playStopSoundVideoButton.setIcon(getFileImageIcon("stop-media-24.png"));
			playStopSoundVideoButton.setToolTipText("Stop the selected sound or video file");
			pauseResumeSoundVideoButton.setIcon(getFileImageIcon("pause-media-24.png"));
			pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
		} else if (status == SoundVideoStatus.PAUSED){
			playStopSoundVideoButton.setIcon(getFileImageIcon("stop-media-24.png"));
			playStopSoundVideoButton.setToolTipText("Stop the selected sound or video file");
			pauseResumeSoundVideoButton.setIcon(getFileImageIcon("play-media-24.png"));
			pauseResumeSoundVideoButton.setToolTipText("Resume the selected sound or video file");
		} else {
			playStopSoundVideoButton.setIcon(getFileImageIcon("play-media-24.png"));
			playStopSoundVideoButton.setToolTipText("Play the selected sound or video file");
			pauseResumeSoundVideoButton.setIcon(getFileImageIcon("pause-media-24.png"));
			pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
		}
		// Playing is impossible for an entry whose status is UNKNOWN or ERROR.
		playStopSoundVideoButton.setEnabled((status != SoundVideoStatus.UNKNOWN) &&
				(status != SoundVideoStatus.ERROR));
		// Pause applies only to a non-clip entry that is playing or paused, since clip mode cannot
		// be paused.
		pauseResumeSoundVideoButton.setEnabled(!selectedSoundVideoPanel.isPlayAsClip() &&
				((status == SoundVideoStatus.PLAYING) || (status == SoundVideoStatus.PAUSED)));
		soundVolumeSlider.setValue(Math.round(100f * selectedSoundVideoPanel.getSoundVolume()));
		muteSoundCheckBox.setSelected(selectedSoundVideoPanel.isMute());
		asSoundClipCheckBox.setSelected(selectedSoundVideoPanel.isPlayAsClip());
		// Clip mode is locked while the entry is playing or paused.
		asSoundClipCheckBox.setEnabled(selectedSoundVideoPanel.getStatus() != SoundVideoStatus.PLAYING  &&
				(status != SoundVideoStatus.PAUSED));
		playerStatusLabel.setText(status.toString());
		soundVideoFileExtensionLabel.setText(getFileExtension(selectedSoundVideoPanel.getFilePathName()));
		soundVideoDurationLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration()));
		videoWidthLabel.setText(String.valueOf(selectedSoundVideoPanel.getMediaWidth()));
		videoHeightLabel.setText(String.valueOf(selectedSoundVideoPanel.getMediaHeight()));
		// A media width of zero is taken as audio only: the resolution is hidden and the
		// audio-only label shown instead.
		videoResolutionGroup.setVisible(selectedSoundVideoPanel.getMediaWidth() > 0);
		audioOnlyLabel.setVisible(selectedSoundVideoPanel.getMediaWidth() == 0);
		soundVideoRangeSlider.setEnabled(!selectedSoundVideoPanel.isPlayAsClip());
		// In clip mode the range shows the full 0 to 100 and the time 0; otherwise the stored
		// start and stop fractions become thumb positions, e.g. 0.1 becomes 10.
		if (selectedSoundVideoPanel.isPlayAsClip()) {
			updateRangeSliderValues(0, 100);
			updateSelectedSoundVideoGuiCurrentTime(0);
		} else {
			updateRangeSliderValues(Math.round(100f * selectedSoundVideoPanel.getStartTime()),
					Math.round(100f * selectedSoundVideoPanel.getStopTime()));
			updateSelectedSoundVideoGuiCurrentTime(selectedSoundVideoPanel.getCurrentTimeSeconds());
		}
	}

	/**
	 * Tints the clip box, range slider and volume slider against the module's settings at the
	 * selected index and sets the enabled state of the sound/video controls. When the module has
	 * no entry at that index, as for a newly added file, nothing is tinted.
	 */
	protected void checkSoundsVideosChanges() {
		ModuleMediaCenter module = getBaseModule();

		boolean atLeastOneSoundVideoDefined = (soundsVideosListModel.getSize() > 0);
		if (atLeastOneSoundVideoDefined) {
			SoundVideoSettings moduleSettings = module.getSoundVideoSettings(selectedSoundVideoIndex);
			if (moduleSettings != null) {
				if (!asSoundClipCheckBox.isSelected()) {
					// Exact float comparison of each thumb divided by 100 with the module's stored
					// fraction; in clip mode the range is never tinted.
					boolean startTimeChanged = ((float) soundVideoRangeSlider.getValue() / 100f) != 
							module.getSoundVideoSettings(selectedSoundVideoIndex).getStartTime();
					boolean stopTimeChanged =  ((float) soundVideoRangeSlider.getUpperValue() / 100f) !=
							module.getSoundVideoSettings(selectedSoundVideoIndex).getStopTime();
					checkComponentColors(soundVideoRangeSlider, (startTimeChanged || stopTimeChanged), CHANGED_COLOR, null);
				} else {
					checkComponentColors(soundVideoRangeSlider, false, CHANGED_COLOR, null);
				}
				checkComponentColors(asSoundClipCheckBox, (asSoundClipCheckBox.isSelected() ^ moduleSettings.isPlayAsClip()), CHANGED_COLOR, null);
				// The volume slider is locked only while a clip-mode entry is playing.
				soundVolumeSlider.setEnabled(!asSoundClipCheckBox.isSelected() || selectedSoundVideoPanel.getStatus() != SoundVideoStatus.PLAYING);
				checkComponentColors(soundVolumeSlider, ((float) soundVolumeSlider.getValue() / 100f != moduleSettings.getSoundVolume()), CHANGED_COLOR, null);
			} else {
				checkComponentColors(asSoundClipCheckBox, false, CHANGED_COLOR, null);
				checkComponentColors(soundVideoRangeSlider, false, CHANGED_COLOR, null);
				checkComponentColors(soundVolumeSlider, false, CHANGED_COLOR, null);
			}
		} else {
			// With no entries every control returns to its idle state: volume 100 and disabled,
			// mute off, full range and time 0.
			checkComponentColors(asSoundClipCheckBox, false, CHANGED_COLOR, null);
			checkComponentColors(soundVideoRangeSlider, false, CHANGED_COLOR, null);
			checkComponentColors(soundVolumeSlider, false, CHANGED_COLOR, null);
			soundVolumeSlider.setValue(100);
			soundVolumeSlider.setEnabled(false);
			muteSoundCheckBox.setSelected(false);
			pauseResumeSoundVideoButton.setEnabled(false);
			videoResolutionGroup.setVisible(false);
			audioOnlyLabel.setVisible(false);
			asSoundClipCheckBox.setEnabled(false);
			updateRangeSliderValues(0, 100);
			soundVideoCurrentTimeSlider.setValue(0);
		}
		soundVolumeTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		soundVolumeLabel.setEnabled(atLeastOneSoundVideoDefined);
		soundPercentageTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		muteSoundCheckBox.setEnabled(atLeastOneSoundVideoDefined && !asSoundClipCheckBox.isSelected());
		soundMuteTextLabel.setEnabled(atLeastOneSoundVideoDefined);

		addSoundVideoButton.setEnabled((soundsVideosListModel.getSize() < MAX_NUMBER_OF_SOUND_VIDEO_PATHS) &&
				!selectedSoundVideoViewerPanel.isFading());
		deleteSoundVideoButton.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoViewerPanel.isFading());
		upSoundVideoButton.setEnabled(selectedSoundVideoIndex > 0);
		downSoundVideoButton.setEnabled(selectedSoundVideoIndex < soundsVideosListModel.getSize() - 1);
		playerStatusLabel.setVisible(atLeastOneSoundVideoDefined);
		playerStatusTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		asSoundClipTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		playStopSoundVideoButton.setEnabled(atLeastOneSoundVideoDefined);
		soundVideoFormatTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		soundVideoFileExtensionLabel.setVisible(atLeastOneSoundVideoDefined);
		soundVideoNumberTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		soundVideoNumberLabel.setVisible(atLeastOneSoundVideoDefined);
		videoResolutionTextLabel.setEnabled(atLeastOneSoundVideoDefined);
		soundVideoRangeTimeGroup.setVisible(atLeastOneSoundVideoDefined);
		// The short-circuit matters: selectedSoundVideoPanel is not read when the list is empty.
		soundVideoRangeSlider.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoPanel.isPlayAsClip());
		soundVideoCurrentTimeSlider.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoPanel.isPlayAsClip());
		soundVideoCurrentTimeGroup.setVisible(atLeastOneSoundVideoDefined);
		
		soundsVideosList.repaint();
	}
	
	@Override
	public void checkChanges() {
		ModuleMediaCenter module = getBaseModule();

		checkChangedComponentColors(numberOfColumnsComboBox, getSelectedNumberOfColumns() != module.getNColumns());
		checkChangedComponentColors(numberOfLinesComboBox, getSelectedNumberOfLines() != module.getNLines());
		checkChangedComponentColors(mediaWindowWidthComboBox, getSelectedMediaWindowWidth() != module.getWindowScreenWidth());
		checkChangedComponentColors(mediaWindowHeightComboBox, getSelectedMediaWindowHeight() != module.getWindowScreenHeight());

		checkComponentColors(alphaSlider, alphaSlider.getValue() != module.getPenAlphaComponent(), CHANGED_COLOR, null);
		checkComponentColors(redSlider, redSlider.getValue() != module.getPenRedComponent(), CHANGED_COLOR, null);
		checkComponentColors(greenSlider, greenSlider.getValue() != module.getPenGreenComponent(), CHANGED_COLOR, null);
		checkComponentColors(blueSlider, blueSlider.getValue() != module.getPenBlueComponent(), CHANGED_COLOR, null);

		checkComponentColors(numberOfPixelScreensComboBox, getSelectedNumberOfPixelScreens() != module.getAddressableData().getNumberOfPixelScreens(), CHANGED_COLOR, null);

		checkImagesListSelectionChanges();
		checkSoundsVideosChanges();

		boolean atLeastOneImageSoundVideoDefined = (imageFilePathsListModel.getSize() > 0) ||
				(soundsVideosListModel.getSize() > 0);
		brightnessTextLabel.setEnabled(atLeastOneImageSoundVideoDefined);
		brightnessSlider.setEnabled(atLeastOneImageSoundVideoDefined);
		brightnessLabel.setEnabled(atLeastOneImageSoundVideoDefined);
		brightnessPercentageTextLabel.setEnabled(atLeastOneImageSoundVideoDefined);
		// With no image and no sound or video, brightness is reset to 100 and its controls
		// disabled.
		if (!atLeastOneImageSoundVideoDefined) {
			brightnessSlider.setValue(100);
			setBrightness(100);
		}
		// A fade needs two entries in one list; otherwise the fade pattern is forced to NO_FADE
		// and its box disabled.
		boolean atLeastTwoImageSoundsVideosDefined = (imageFilePathsListModel.getSize() > 1) ||
				(soundsVideosListModel.getSize() > 1);
		fadePatternComboBox.setEnabled(atLeastTwoImageSoundsVideosDefined);
		if (!atLeastTwoImageSoundsVideosDefined)
			fadePatternComboBox.setSelectedItem(FadePatterns.NO_FADE);
		
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		ModuleMediaCenter module = getBaseModule();
		if ((module.getAddressableData().getNumberOfPixelScreens() == getSelectedNumberOfPixelScreens()) &&
				(module.getNColumns() == getSelectedNumberOfColumns()) &&
				(module.getNLines() == getSelectedNumberOfLines()) &&
				(module.getWindowScreenWidth() == getSelectedMediaWindowWidth()) &&
				(module.getWindowScreenHeight() == getSelectedMediaWindowHeight()) &&
				(module.getPenAlphaComponent() == alphaSlider.getValue()) &&
				(module.getPenRedComponent() == redSlider.getValue()) &&
				(module.getPenGreenComponent() == greenSlider.getValue()) &&
				(module.getPenBlueComponent() == blueSlider.getValue()) &&
				!areImageFilePathsChanged() &&
				!areSoundVideoSettingsChanged() &&
				!super.areThereChanges())
			return false;
		return true;
	}

	/**
	 * A null module array counts as zero entries. Equal sizes lead to an index-by-index equals
	 * check, so reordering alone counts as a change: entries A, B against module B, A return true.
	 */
	public boolean areSoundVideoSettingsChanged() {
		SoundVideoSettings[] soundVideoSettingsArray = getBaseModule().getsoundVideoSettingsArray();
		boolean soundVideoSettingsChanged = 
				(soundsVideosListModel.getSize() != ((soundVideoSettingsArray == null) ? 0 : soundVideoSettingsArray.length));
		if (!soundVideoSettingsChanged && (soundVideoSettingsArray != null)) {
			for (int i = 0; i < soundsVideosListModel.getSize(); i++) {
				if (!soundsVideosListModel.get(i).equals(soundVideoSettingsArray[i]))
					return true;
			}
		}
		return soundVideoSettingsChanged;
	}

	/**
	 * Same rule for image paths: a null module array counts as empty, and equal sizes are compared
	 * path by path in order, so a swap counts as a change.
	 */
	public boolean areImageFilePathsChanged() {
		String[] imageFilePathsArray = getBaseModule().getImageFilePaths();
		boolean imageFilePathsChanged = 
				(imageFilePathsListModel.getSize() != ((imageFilePathsArray == null) ? 0 : imageFilePathsArray.length));
		if (!imageFilePathsChanged && (imageFilePathsArray != null)) {
			for (int i = 0; i < imageFilePathsListModel.getSize(); i++) {
				if (!imageFilePathsListModel.get(i).equals(imageFilePathsArray[i]))
					return true;
			}
		}
		return imageFilePathsChanged;
	}

	/**
	 * Column choices come from exponent 0 up to MAX_NUMBER_COLUMN_ADDRESS_BITS.
	 */
	public Integer[] getNumberOfColumnsIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_COLUMN_ADDRESS_BITS);
	}

	/**
	 * Line choices come from exponent 0 up to MAX_NUMBER_LINE_ADDRESS_BITS.
	 */
	public Integer[] getNumberOfLinesIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_LINE_ADDRESS_BITS);
	}

	/**
	 * Width choices come from exponent 0 up to log2floor of MAX_WINDOW_SCREEN_WIDTH_PIXELS.
	 */
	public Integer[] getWindowWidthIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_WIDTH_PIXELS));
	}

	/**
	 * Height choices come from exponent 0 up to log2floor of MAX_WINDOW_SCREEN_HEIGHT_PIXELS.
	 */
	public Integer[] getWindowHeightIntegerArray() {
		return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_HEIGHT_PIXELS));
	}

	/**
	 * Colour swatch that honours alpha. Being non-opaque makes Swing paint what lies behind it
	 * first, and paintComponent then fills the clip area with the background colour, alpha
	 * included, so a half-transparent pen colour appears blended.
	 */
	private class TransparentPanel extends JPanel {
		public TransparentPanel() {
			this.setOpaque(false);
		}
		@Override
		public void paintComponent(Graphics g) {
			g.setColor(this.getBackground());
			Rectangle r = g.getClipBounds();
			g.fillRect(r.x, r.y, r.width, r.height);
			// JPanel's own painting adds no fill of its own because the panel is not opaque, so
			// the translucent fill above is kept.
			super.paintComponent(g);
		}
	}
}
