package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

import simguis.SimGuiMediaCenter;

/**
 * Manages the pixel screen memories of a media center as addressable words. Each pixel screen is a memory array of
 * pixel colors, and the selected pixel screen is the one accessed through the addressable words methods.
 */
public class ModuleExtensionMemoryMediaCenter extends ModuleExtensionMemory {

    // ----------------
    // Static members
    // ----------------
    /**
     * Number_of_pixel_screens tag.
     */
    private final static String FIELD_NUMBER_PIXEL_SCREENS = "numberOfPixelScreens";

    // ------------------
    // Attribute members
    // ------------------
    /**
     * Pointer to the simulation GUI extending SimGuiMediaCenter.
     */
    protected SimGuiMediaCenter simGuiMediaCenter;

    /**
     * Number of pixel screen memories instantiated in the media center.
     */
    protected int numberOfPixelScreens;

    /**
     * Array of screen memories values that support graphic operations instead of general purpose memory operations. Each
     * element is a screen memory array in words N bits long.
     */
    protected int[][] pixelWordArrays = new int[16][];

    // ---------------------------
    // Module Extension methods
    // ---------------------------
    /**
     * Constructs a container module extension for handle the slave bus interface.
     * 
     * @param container          Module to be extended by this new extension.
     * @param bus                Abstract slave bus that we have to add to the container module
     * @param capacityInDataBits Capacity of the memory in number of data bits. The capacity in number of addresses will
     *                           depend on this capacity and the word size.
     * @param nPixelScreens      Number of pixel screens.
     * @param swaSupport         Whether or not the container module has Size modifiers support.
     * @param nParts       Number of parts per word.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * @param endian             Endian of the sub-word part access.
     */
    public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, ModuleExtensionAbstractSlaveBus bus,
            int capacityInDataBits, int nPixelScreens, boolean swaSupport, int nParts, int minPartNBits, String endian) {

        // While this call runs, the field initializer of pixelWordArrays has not yet run, so a
        // resize from the superclass sees it as null (hence the check in resizeAddressableWords).
        super(container, bus, 0, capacityInDataBits, 0, swaSupport, nParts, minPartNBits, endian);

        // The field initializer replaced the array after the superclass constructor returned, so
        // slot 0 has to be linked again to the base word array; screen 0 and the base array are
        // the same object.
        pixelWordArrays[0] = getWordArray();

        // Starting from 1 makes updateNumberOfPixelScreens allocate only screens 1 and up, leaving
        // the shared slot 0 untouched.
        numberOfPixelScreens = 1;
        updateNumberOfPixelScreens(nPixelScreens);
    }

    /**
     * Constructs the module extension from the JSON information.
     * 
     * @param container          Module to be extended by this new extension.
     * @param jsonObjectValue    JSON object that contains the address words extension information. It is a standard
     *                           ModuleExtensionMemoryMediaCenter save data
     * @param capacityInDataBits Capacity of the memory in number of data bits. The capacity in number of addresses will
     *                           depend on this capacity and the word size.
     * @param swaSupport         Whether or not the container module has support for half-word and byte access.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * 
     * @throws SJsonParserException Inconsistencies while reading JSON information. They could be related to either
     *                              hierarchy traversing or inconsistency in the acquired data.
     * 
     **/
    public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, JsonObjectValue jsonObjectValue,
            int capacityInDataBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {

        super(container, jsonObjectValue, capacityInDataBits, 0, swaSupport, minPartNBits);

        pixelWordArrays[0] = getWordArray();

        numberOfPixelScreens = 1;

        // A save without this field loads as a single screen.
        updateNumberOfPixelScreens(jsonObjectValue.getIntFieldValue(FIELD_NUMBER_PIXEL_SCREENS, 1));
    }

    /**
     * Saves the module extension persistent data.
     * 
     * @param jGen JSON file generator. It can be used to add extra data.
     * 
     * @throws IOException JSON data format problems. Communication problems.
     */
    @Override
    public void savePersistentData(final JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Written after the superclass fields; the JSON constructor reads it back with a default
        // of 1.
        jGen.writeNumberField(FIELD_NUMBER_PIXEL_SCREENS, numberOfPixelScreens);
    }

    /**
     * Initializes not persistent data: Transient data.
     * 
     **/
    @Override
    protected void initTransientData() {
        super.initTransientData();
        simGuiMediaCenter = null;
    }

    // -------------------------------
    // Module extension common methods
    // -------------------------------
    /**
     * Reset the module extension simulation data.
     * 
     **/
    @Override
    public void resetSim() {
        super.resetSim();
    }

    /**
     * Get the module extension container module.
     * 
     * @return Container module.
     **/
    @Override
    public ModuleMediaCenter getContainerModule() {
        return (ModuleMediaCenter) super.getContainerModule();
    }

    public void setSimGuiMediaCenter(SimGuiMediaCenter simGuiMCenter) {
        simGuiMediaCenter = simGuiMCenter;
    }

    // ----------------------------------
    // Capacity and number of pixel screens methods
    // ----------------------------------
    /**
     * Returns the number of pixel screens in the media center.
     * 
     * @return Number of pixel screens.
     * 
     **/
    public int getNumberOfPixelScreens() {
        return numberOfPixelScreens;
    }

    /**
     * Update the media center number of pixel screens, allocating the new screen memories when needed.
     * 
     * @param nPixelScreens Number of grayscale or color RGB screens in the media center.(From 1 to a maximum of 16)
     * 
     **/
    public void updateNumberOfPixelScreens(int nPixelScreens) {
        // Every screen gets the size of the base array, which must already be allocated here.
        int pixelArraySize = getWordArray().length;

        // Memory is only allocated when the count grows within 2..16. New screens start zeroed.
        if (nPixelScreens > 1 && nPixelScreens <= 16 && nPixelScreens > numberOfPixelScreens) {
            for (int i = numberOfPixelScreens; i < nPixelScreens; i++) {
                pixelWordArrays[i] = new int[pixelArraySize];
            }
        }

        // The count is stored even when nothing is allocated. Lowering it leaves the higher arrays
        // allocated but out of reach of the index checks, and raising it again replaces them with
        // zeroed arrays.
        numberOfPixelScreens = nPixelScreens;
    }

    /**
     * The screen count is updated first, so if the capacity change ends in resizeAddressableWords,
     * every extra screen is reallocated at the new size.
     */
    public void updateCapacity(int nPixelScreens, int capacityInDataBits) {

        updateNumberOfPixelScreens(nPixelScreens);
        changeAddressNBitsPolicy(capacityInDataBits);
        
    }

    /**
     * Resize the addressable words and the additional pixel screens when needed.
     * 
     * @param newNWords New number of addressable words in the extension.
     * 
     * @return Whether or not the number of addressable words has changed.
     **/
    @Override
    public boolean resizeAddressableWords(int newNWords) {
        boolean sizeChanged = false;

        sizeChanged = super.resizeAddressableWords(newNWords);
        // Slot 0 must follow the base array after every resize, because the generic accessors and
        // screen 0 share it.
        if (pixelWordArrays != null) pixelWordArrays[0] = getWordArray(); // null while the superclass constructor runs

        // Extra screens are reallocated zero-filled only when the size changed, so their contents
        // are lost while screen 0 follows the superclass rules.
        if (sizeChanged && numberOfPixelScreens > 1) {
            int pixelArraySize = getWordArray().length;
            for (int i = 1; i < numberOfPixelScreens; i++) {
                pixelWordArrays[i] = new int[pixelArraySize];
            }
        }

        return sizeChanged;
    }

    // -------------------------------
    // Pixels access methods
    // -------------------------------
    /**
     * Access to a pixel screen memory of the media center.
     * 
     * @param pixelScreenIndex Pixel screen index.
     * 
     * @return Pixel screen memory array, or null when the index is out of range.
     * 
     **/
    public int[] getPixelArray(int pixelScreenIndex) {
        // Out-of-range indexes give null, not an exception.
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens) {
            return pixelWordArrays[pixelScreenIndex];
        } else {
            return null;
        }
    }

    /**
     * Access to pixel screen memory of the media center values.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelLine        Line in the pixel screen that have the pixel.
     * @param pixelColumn      Column in the pixel screen that have the pixel.
     * 
     * @return Pixel color in RGB format 0xAARRGGBB.
     * 
     **/
    public int getPixelColor(int pixelScreenIndex, int pixelLine, int pixelColumn) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens) {
            int pixelIndex = pixelLine * getContainerModule().getNColumns() + pixelColumn;
            // All screens share the base array length, so one bound serves every screen;
            // out-of-range pixels read as 0.
            return pixelIndex >= 0 && pixelIndex < getWordArray().length ? pixelWordArrays[pixelScreenIndex][pixelIndex] : 0;
        } else {
            return 0;
        }
    }

    /**
     * Writes a single color into any screen, ignoring out-of-range coordinates. Only the screen
     * GUI is updated; the memory table panel is not refreshed here.
     */
    public void setPixelColor(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens) {
            int pixelIndex = pixelLine * getContainerModule().getNColumns() + pixelColumn;

            if (pixelIndex >= 0 && pixelIndex < getWordArray().length) {
                pixelWordArrays[pixelScreenIndex][pixelIndex] = pixelColor;
    
                if (simGuiMediaCenter != null) {
                    simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, pixelColor);
                }
            }
        }
    }

    /**
     * Set a pixel in the given pixel screen with the pen color.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelLine        Line of the pixel to write.
     * @param pixelColumn      Column of the pixel to write.
     * 
     **/
    public void setPixelWithPenColor(int pixelScreenIndex, int pixelLine, int pixelColumn) {
        // Same checks as setPixelColor, with the container's default pen color.
        setPixelColor(pixelScreenIndex, pixelLine, pixelColumn, getContainerModule().getDefaultPenColor());
    }

    /**
     * Reads a pixel color specifying the pixel index in the pixel screen memory.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * 
     * @return Color of the queried pixel. The color is in Java RGB format: 0xAARRGGBB.
     * 
     **/
    public int getPixelIndexColor(int pixelScreenIndex, int pixelIndex) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && 
                pixelIndex >= 0 && pixelIndex < getWordArray().length) {
            return pixelWordArrays[pixelScreenIndex][pixelIndex];
        } else {
            return 0;
        }
    }

    /**
     * Set a pixel in the given pixel screen in the pixel memory.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * @param pixelColor       Color in Java RGB format 0xAARRGGBB of the pixel to write.
     * 
     **/
    public void setPixelIndexColor(int pixelScreenIndex, int pixelIndex, int pixelColor) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && 
                pixelIndex >= 0 && pixelIndex < getWordArray().length) {
            pixelWordArrays[pixelScreenIndex][pixelIndex] = pixelColor;

            if (memTablePanel != null) {
                SwingUtilities.invokeLater(() -> {
                    // The table refresh is skipped unless the pixel memory GUI exists and is
                    // visible when the queued task runs.
                    if (getContainerModule().getTrueSimGuiPixelMemory() != null && getContainerModule().getSimGuiPixelMemory().isVisible()) {
                        memTablePanel.refreshRow(pixelIndex * getNWordParts() / 16);
                    }
                });
            }

            if (simGuiMediaCenter != null) {
                int nColumns = getContainerModule().getNColumns();
                int pixelLine = pixelIndex / nColumns;
                int pixelColumn = pixelIndex % nColumns;
                simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, pixelColor);
            }
        }
    }

    /**
     * Get the color status of the pixels that correspond to a word part.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * 
     * @return Status of the pixel as a combination of ones and zeros. 0= black pixel, 1= pen color pixel.
     * 
     **/
    public int getWordPartColorStatus(int pixelScreenIndex, int pixelIndex) {
        return getPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits());
    }

    /**
     * Get the color status of the pixels that correspond to a word.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * 
     * @return Status of the pixel as a combination of ones and zeros. 0= black pixel, 1= pen color pixel.
     * 
     **/
    public int getWordColorStatus(int pixelScreenIndex, int pixelIndex) {
        return getPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordNBits());
    }

    /**
     * Get the color status of a group of pixels.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value. The group starts at the lowest multiple of nBits not above this index.
     * @param nBits            Number of pixels in the group in number of bits. (For example it is the word length, or
     *                         the word part length.)
     * 
     * @return Status of the pixel as a combination of ones and zeros. 0= black pixel, 1= pen color pixel.
     * 
     **/
    private int getPixelsGroupColorStatus(int pixelScreenIndex, int pixelIndex, int nBits) {
        int bitsValue = 0;

        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && 
                pixelIndex >= 0 && pixelIndex < getWordArray().length) {
            // The group is aligned down to a multiple of nBits; e.g. nBits 8 and index 13 give
            // pixels 8..15.
            int lowestIndexPixel = (pixelIndex / nBits) * nBits;

            // Scanning from the highest index down leaves the lowest-index pixel in bit 0. Any
            // non-zero color counts as 1: in a group 8..15 where only pixel 8 is set, the result
            // is 1.
            for (int i = lowestIndexPixel + nBits - 1; i >= lowestIndexPixel; i--) {
                bitsValue <<= 1;
                bitsValue |= (pixelWordArrays[pixelScreenIndex][i] == 0) ? 0 : 1;
            }
        }

        return bitsValue;
    }

    /**
     * Set the pixels that correspond to a given word part size.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * @param wordPartValue    Value to set in the pixels. If a bit is set to one it will be drawn the alternative color
     *                         (Current pen color), otherwise, it will be drawn the transparent color. The bits of the
     *                         word value are sorted from the lowest memory index pixel to the highest memory index
     *                         pixel.
     * 
     **/
    public void setWordPartColorStatus(int pixelScreenIndex, int pixelIndex, int wordPartValue) {
        setPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits(), wordPartValue);
    }

    /**
     * Set the pixels that correspond to a given word size.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value.
     * @param wordValue        Value to set in the pixels. If a bit is set to one it will be drawn the alternative color
     *                         (Current pen color), otherwise, it will be drawn the transparent color. The bits of the
     *                         word value are sorted from the lowest memory index pixel to the highest memory index
     *                         pixel.
     * 
     **/
    public void setWordColorStatus(int pixelScreenIndex, int pixelIndex, int wordValue) {
        setPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordNBits(), wordValue);
    }

    /**
     * Set the pixels of a group of a given size.
     * 
     * @param pixelScreenIndex Pixel screen that have the pixel.
     * @param pixelIndex       Index of the pixel in the array. The top left corner is represented by the zero index
     *                         value. The group starts at the lowest multiple of nBits not above this index.
     * @param nBits            Number of pixels to set. It is typically the word length or the word part length.
     * @param bitsValue        Value to set in the pixels. If a bit is set to one it will be drawn the alternative color
     *                         (Current pen color), otherwise, it will be drawn the transparent color. The bits of the
     *                         word value are sorted from the lowest memory index pixel to the highest memory index
     *                         pixel.
     * 
     **/
    private void setPixelsGroupColorStatus(int pixelScreenIndex, int pixelIndex, int nBits, int bitsValue) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && 
                pixelIndex >= 0 && pixelIndex < getWordArray().length) {
            int lowestIndexPixel = (pixelIndex / nBits) * nBits;

            // The mask is built in long so that nBits 32 keeps every bit: (1L << 32) - 1 cast to
            // int is all ones, where an int shift by 32 would yield a mask of 0. With nBits 8 the
            // mask is 0xFF.
            bitsValue &= (int) ((1L << nBits) - 1);

            int auxBitsValue = bitsValue;
            int defaultPenColor = getContainerModule().getDefaultPenColor();
            for (int i = lowestIndexPixel; i < lowestIndexPixel + nBits; i++) {
                // Bit 0 goes to the lowest-index pixel, matching getPixelsGroupColorStatus, so
                // reading back returns the masked value as long as the pen color is non-zero.
                pixelWordArrays[pixelScreenIndex][i] = (auxBitsValue & 1) == 0 ? 0 : defaultPenColor;
                auxBitsValue >>= 1;
            }

            if (memTablePanel != null) {
                SwingUtilities.invokeLater(() -> {
                    if (getContainerModule().getTrueSimGuiPixelMemory() != null && getContainerModule().getSimGuiPixelMemory().isVisible()) {
                        // The whole group is refreshed through the row of its first pixel.
                        memTablePanel.refreshRow(lowestIndexPixel * getNWordParts() / 16);
                    }
                });
            }

            if (simGuiMediaCenter != null) {
                int nColumns = getContainerModule().getNColumns();
                int pixelLine = lowestIndexPixel / nColumns;
                int pixelColumn = lowestIndexPixel % nColumns;
                // The screen GUI is fed the same bits again, starting from the group's first
                // pixel.
                auxBitsValue = bitsValue;
                for (int i = 0; i < nBits; i++) {
                    simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn,
                            (auxBitsValue & 1) == 0 ? 0 : defaultPenColor);
                    auxBitsValue >>= 1;
                    // Columns advance from the group start without carrying into the next line.
                    pixelColumn++;
                }
            }
        }
    }

    // -------------------------------
    // Generic memory access methods
    // -------------------------------

    /**
     * Reads the pixel color of the selected pixel screen given its index.
     * 
     * @param index Address of the pixel in the selected screen.
     * 
     * @return Pixel color in RGB format 0xAARRGGBB.
     * 
     **/
    @Override
    public int getRawWord(int index) {
        // Generic bus reads always go to the screen currently selected in the container, not to a
        // fixed screen.
        return pixelWordArrays[getContainerModule().getSelectedPixelScreenIndex()][index];
    }

    /**
     * Override the {@link ModuleExtensionMemory#setRawWord(int, int)} method to update the simulation GUI if required.
     * Sets the pixel color of the selected pixel screen given its index.
     * 
     * @param index Address of the pixel to write in the selected screen.
     * @param value New content of the memory word.
     * 
     **/
    @Override
    synchronized public void setRawWord(int index, int value) {
        // The superclass writes through setRawWordInWordArray, which this class redirects to the
        // selected screen, and queues the table refresh; the screen GUI is updated afterwards with
        // the same selection.
        super.setRawWord(index, value);

        if (simGuiMediaCenter != null) {
            int nColumns = getContainerModule().getNColumns();
            int pixelLine = index / nColumns;
            int pixelColumn = index % nColumns;
            simGuiMediaCenter.writePixelInScreen(getContainerModule().getSelectedPixelScreenIndex(), pixelLine, pixelColumn, value);
        }
    }

    /**
     * Sets the pixel color of the selected pixel screen given its index.
     * 
     * @param index Address of the pixel to write in the selected screen.
     * @param value New content of the memory word.
     * 
     **/
    @Override
    synchronized public void setRawWordInWordArray(int index, int value) {
        // There is no null or range check: the selected screen must be allocated and the index
        // must be below the shared screen size.
        pixelWordArrays[getContainerModule().getSelectedPixelScreenIndex()][index] = value;
    }

    /**
     * Fills the selected pixel memory with a value.
     * 
     * @param colorValue Value to write in the complete pixel memory.
     * 
     **/
    public void fillPixelMemory(int colorValue) {
        // Only the selected screen is filled, because every write goes through setRawWord.
        fillWordArray(colorValue);
    }

    /**
     * Clears the graphics memory of a pixel screen and selects that screen. All its pixels become transparent.
     * 
     * @param pixelScreenIndex Pixel screen to clear.
     * 
     **/
    public void clearMemory(int pixelScreenIndex) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens) {
            // The screen must be selected before filling, because fillWordArray writes through the
            // selected screen. The selection is left changed afterwards.
            getContainerModule().setSelectedPixelScreenIndex(pixelScreenIndex);
            fillWordArray(0);
        }
    }

    /**
     * Clears the complete graphics memory. All the pixels become transparent for all the screens.
     * 
     **/
    @Override
    public void clearMemory() {
        // This override is also what prepareAndStartElement calls, so every screen is zeroed when
        // the simulation is prepared.
        for (int i = 0; i < numberOfPixelScreens; i++) {
            clearMemory(i);
        }

        // Clearing screen by screen moves the selection, so screen 0 is selected again at the end.
        getContainerModule().setSelectedPixelScreenIndex(0);
    }

} // End class ModuleExtensionMemoryMediaCenter
