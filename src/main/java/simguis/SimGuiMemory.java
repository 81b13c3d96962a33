/*
 * Shows a memory module's configuration and contents, and edits them with load, save, fill and
 * clear actions. The contents live in the module's addressable data: a MemoryTablePanel displays
 * them and a MemoryToolBar drives the actions. save and load share one JSON layout: a header
 * object of sizes and endianness, then rows of 16 hex strings keyed by the row's start address.
 * load refuses a file whose header does not fit the current memory. A .dat file dropped on the
 * table is loaded the same way as one chosen in the dialog.
 */
package simguis;

import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Element;

import exceptions.SJsonParserException;

import extensions.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.ModuleAbstractMemory;

import toolbars.MemoryToolBar;

public class SimGuiMemory extends SimGuiModule {
   /**
    * JSON field names shared by save and load. load reads them in the same order save writes them,
    * so the two must stay in step.
    */
   private static final String FIELD_MEMORY_INFO = "memoryInfo";
   private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
   private static final String FIELD_WORD_N_BITS = "wordNBits";
   private static final String FIELD_N_WORD_PARTS = "nWordParts";
   private static final String FIELD_ENDIANNESS = "endianness";
   private static final String FIELD_MEMORY_CONTENT = "memoryContent";
   
   private MemoryTablePanel memTablePanel;
   private MemoryToolBar memoryToolBar;
   private JLabel addressWidthLabel;
   private JLabel wordWidthLabel;
   private JLabel wordPartWidthLabel;
   private JLabel endiannessLabel;

    public SimGuiMemory(ModuleAbstractMemory module) {
    super(module, false, true);
 }
   
   @Override
   public ModuleAbstractMemory getBaseModule() {
      return (ModuleAbstractMemory)super.getBaseModule();
   }
   
   @Override
   public void resetGui() {
      super.resetGui();
      memTablePanel.reset();
      memoryToolBar.resetGui();
      // pack resizes the window to the contents after the table and toolbar are reset.
      this.pack();
   }
   
   @Override
   protected void initComponents() {
      super.initComponents();
      // These labels stay empty until updateGui fills them from the addressable data.
      DynamicGroupLayoutPanel configInformation = new DynamicGroupLayoutPanel(false, true, "Configuration information");
      configInformation.setBorderPadding(false);
      addressWidthLabel = new JLabel();
      wordWidthLabel = new JLabel();
      wordPartWidthLabel = new JLabel();
      endiannessLabel = new JLabel();
      configInformation.addHorizontalGap(10);
      configInformation.addLabel("Address:");
      configInformation.addComponent(addressWidthLabel);
      configInformation.addHorizontalGap(30);
      configInformation.addLabel("Word:");
      configInformation.addComponent(wordWidthLabel);
      configInformation.addHorizontalGap(30);
      configInformation.addLabel("Individually addressable:");
      configInformation.addComponent(wordPartWidthLabel);
      configInformation.addHorizontalGap(30);
      configInformation.addLabel("Endianness:");
      configInformation.addComponent(endiannessLabel);
      
      DynamicGroupLayoutPanel memoryContents = new DynamicGroupLayoutPanel(false, true, "Memory contents");
      memoryContents.setBorderPadding(false);
      memTablePanel = new MemoryTablePanel(this.getBaseModule().getAddressableData(), Element.getApplicationController());
      memTablePanel.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Data Files", "dat")) {
         @Override
         protected synchronized void processFile(File file, Point dropPosition) {
            try {
               SJsonParser jParser = new SJsonParser(file);
               load(jParser);
               jParser.close();
               getBaseModule().setLastFilePath(file.getAbsolutePath());
               updateGui();
            }
            catch (Exception e) {
               showErrorMessage(e.toString(), "Error when loading the data file dropped");
            }
            // The update event is added whether the load succeeded or failed.
            getBaseModule().addUpdateEvent(0L);
         }
         
         @Override
         protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
            // Every dragged file is accepted here. The "dat" filter is handed to the drop target's
            // constructor.
            return true;
         }
      });
      memoryContents.addComponent(memTablePanel);
      getMainPanel().setBorderPadding(false);
      getMainPanel().addComponent(configInformation);
      getMainPanel().gotoNextLine();
      getMainPanel().addComponent(memoryContents);
      memoryToolBar = new MemoryToolBar(this, getBaseModule().getAddressableData());
      getContentPane().add(memoryToolBar, BorderLayout.PAGE_START);
   }
   
   @Override
   public void updateGui() {
      ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
      addressWidthLabel.setText(getValueBits(addressableData.getAddressNBits()));
      wordWidthLabel.setText(getValueBits(addressableData.getWordNBits()));
      wordPartWidthLabel.setText(getValueBits(addressableData.getWordPartNBits()));
      boolean subwordAddressing = addressableData.getNWordParts() > 1;
      endiannessLabel.setText(addressableData.getEndianness());
      // Endianness matters only when a word has more than one part, so with nWordParts 1 the label
      // is hidden.
      endiannessLabel.setVisible(subwordAddressing);
      
      memoryToolBar.updateGui();
      memTablePanel.reset();
      memTablePanel.requestFocusInWindow();
      super.updateGui();
   }
   
   private String getValueBits(int nBits) {
      // A width of 1 gives "1 bit", and 8 gives "8 bits".
      return new StringBuilder(Integer.toString(nBits)).append(" ").append(nBits == 1 ? "bit" : "bits").toString();
   }
   
   @Override
   public void checkChanges() {
      // Guards against calls that come before initComponents has created the toolbar.
      if (memoryToolBar != null) {
         memoryToolBar.checkToolBarChanges();
      }
   }
   
   public void saveData() {
      String filePath = getBaseModule().getLastFilePath();
      JFileChooser chooser;
      // With no previous path, the dialog opens at the chooser's default directory.
      if (filePath == null) {
         chooser = new JFileChooser();
      }
      else {
         chooser = new JFileChooser(filePath);
      }
      chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));
      int returnVal = chooser.showSaveDialog(this);
      if (returnVal != JFileChooser.APPROVE_OPTION) {
         return;
      }
      try {
         filePath = chooser.getSelectedFile().getAbsolutePath();
         // The extension is added when missing, so "mem" is saved as "mem.dat".
         if (!filePath.endsWith(".dat")) {
            filePath += ".dat";
         }
         File file = new File(filePath);
         JsonFactory jfactory = new JsonFactory();
         JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
         jGen.useDefaultPrettyPrinter(); // this is making the output easier to read for humans
         save(jGen);
         jGen.close();
         getBaseModule().setLastFilePath(filePath);
      }
      catch (Exception e) {
         AbstractGui.showErrorMessage(e.toString(), "Error when saving data file");
      }
   }
   
   public void save(JsonGenerator jGen) throws IOException {
      ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
      // Each row object maps the row's start address in uppercase hex to 16 values: address 16
      // gives key "10" and address 160 gives key "A0".
      jGen.writeStartObject();
      jGen.writeFieldName(FIELD_MEMORY_INFO);
      jGen.writeStartObject();
      jGen.writeNumberField(FIELD_ADDRESS_N_BITS, addressableData.getAddressNBits());
      jGen.writeNumberField(FIELD_WORD_N_BITS, addressableData.getWordNBits());
      jGen.writeNumberField(FIELD_N_WORD_PARTS, addressableData.getNWordParts());
      jGen.writeStringField(FIELD_ENDIANNESS, addressableData.getEndianness());
      jGen.writeEndObject();
      jGen.writeFieldName(FIELD_MEMORY_CONTENT);
      jGen.writeStartArray();
      int highestAddress = addressableData.getHighestAddress();
      // Rows step by 16 and start while address is below getHighestAddress(). Each row reads 16
      // consecutive units.
      for (int address=0 ; address<highestAddress ; address+=16) {
         jGen.writeStartObject();
         jGen.writeFieldName(Integer.toHexString(address).toUpperCase());
         jGen.writeStartArray();
         for (int column=0 ; column<16 ; column++) {
            // Each value is read one part at a time and written as uppercase hex without zero
            // padding, so 10 becomes "A".
            jGen.writeString(Integer.toHexString(addressableData.getValue(address+column, 1, true)).toUpperCase());
         }
         jGen.writeEndArray();
         jGen.writeEndObject();
      }
      jGen.writeEndArray();
      jGen.writeEndObject();
   }
   
   public void loadData() {
      String filePath = getBaseModule().getLastFilePath();
      JFileChooser chooser;
      if (filePath == null) {
         chooser = new JFileChooser();
      }
      else {
         chooser = new JFileChooser(filePath);
      }
      chooser.setFileFilter(new FileNameExtensionFilter("Data files", "dat"));
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal != JFileChooser.APPROVE_OPTION) {
         return;
      }
      try {
         filePath = chooser.getSelectedFile().getAbsolutePath();
         File file = chooser.getSelectedFile();
         SJsonParser jParser = new SJsonParser(file);
         load(jParser);
         jParser.close();
         getBaseModule().setLastFilePath(filePath);
      }
      catch (Exception e) {
         AbstractGui.showErrorMessage(e.toString(), "Error when loading data file");
         return;
      }
      // Reached even when load returned early after a mismatch message, because that path does not
      // throw.
      updateGui();
   }
   
   public void load(SJsonParser jParser) throws IOException, SJsonParserException {
      ModuleExtensionMemory addressableData = getBaseModule().getAddressableData();
      // Header order follows save: the memoryInfo object with its four fields, then the
      // memoryContent array.
      jParser.consumeObjectHeader(true);
      jParser.consumeObjectHeader(FIELD_MEMORY_INFO);
      int addressNBits = jParser.readIntField(FIELD_ADDRESS_N_BITS);
      int wordNBits = jParser.readIntField(FIELD_WORD_N_BITS);
      int nWordParts = jParser.readIntField(FIELD_N_WORD_PARTS);
      String endianness = jParser.readStringField(FIELD_ENDIANNESS);
      // The file may use fewer address bits than this memory, but word width and part count must
      // match exactly. Endianness is compared only when words have more than one part. On mismatch
      // the method returns with the rest of the file unread.
      if ((addressNBits > addressableData.getAddressNBits()) || (wordNBits != addressableData.getWordNBits()) ||
            (nWordParts != addressableData.getNWordParts()) || ((nWordParts > 1) && !endianness.equals(addressableData.getEndianness()))) {
         String message = new StringBuilder("Cannot load data from this file: it requires a memory with at least ")
               .append(addressNBits).append(" address bits, a data word with ").append(wordNBits).append(" bits, ")
               .append(nWordParts).append(" word parts, and ").append(endianness).toString();
         showErrorMessage(message, "Memory data mismatch");
         return;
      }
      jParser.consumeObjectTail();
      jParser.consumeArrayHeader(FIELD_MEMORY_CONTENT);
      // Example: 8 address bits give 255, so rows start at 0, 16, … 240, which is 16 rows covering
      // addresses 0 to 255.
      int highestAddress = (1 << addressNBits) - 1;
      for (int address=0 ; address<highestAddress ; address+=16) {
         jParser.consumeObjectHeader(true);
         // The row key must equal the expected uppercase hex address, which ties each row to its
         // position in the file.
         jParser.consumeArrayHeader(Integer.toHexString(address).toUpperCase());
         for (int column=0 ; column<16 ; column++) {
            int hexValue;
            try {
               hexValue = Integer.parseInt(jParser.readStringValue(), 16);
            }
            catch (Exception e) {
               // Rows and values already written before the bad value stay in memory.
               showErrorMessage("Invalid hexadecimal number", "Invalid data");
               return;
            }
            addressableData.setValue(address+column, 1, hexValue, true);
         }
         jParser.consumeArrayTail();
         jParser.consumeObjectTail();
      }
      jParser.consumeArrayTail();
      jParser.consumeObjectTail();
   }
   
   public boolean clearData(int initialAddress, int finalAddress) {
      int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear memory between the "
            + "specified initial and final addresses (full words)?", "Warning", JOptionPane.YES_NO_OPTION);
      if (userChoice != JOptionPane.YES_OPTION) {
         return false;
      }
      // Clearing is a fill with 0 that skips a second confirmation, since the user has just
      // confirmed.
      return fillData(initialAddress, finalAddress, 0, false);
   }
   
   public boolean fillData(int initialAddress, int finalAddress, int value, boolean confirm) {
      if (confirm) {
         int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure you want to fill memory with the "
               + "specified value between the specified initial and final addresses (full words)?", "Warning", JOptionPane.YES_NO_OPTION);
         if (userChoice != JOptionPane.YES_OPTION) {
            return false;
         }
      }
      ModuleExtensionMemory addressableMemory = getBaseModule().getAddressableData();
      int nParts = addressableMemory.getNWordParts();
      // The index steps by the part count and passes nParts on each write: with 4 parts, initial 0
      // and final 10, writes happen at 0, 4 and 8.
      for (int i=initialAddress ; i<=finalAddress ; i+=nParts) {
         addressableMemory.setValue(i, nParts, value, true);
      }
      // The table is refreshed once, after all writes.
      memTablePanel.refresh();
      return true;
   }
}
