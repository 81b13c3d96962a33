/*
 * Provides a memory toolbar. Load and SaveAs delegate to SimGuiMemory, and a Clear/Fill form uses
 * three hexadecimal fields: start address, end address and fill value. Each field has a default
 * text ("0", the highest address in uppercase hex, and empty), and any other text counts as a
 * change. checkToolBarChanges recolours the fields, enables Fill only when something changed and
 * every field is valid, and enables Cancel whenever something changed. Cancel and resetGui restore
 * the defaults; updateGui also resizes the fields to the memory's current address and word widths
 * before resetting them.
 */
package toolbars;

import application.Globals;
import core.AbstractGui;

import extensions.ModuleExtensionMemory;

import javax.swing.JTextField;

import simguis.SimGuiMemory;

public class MemoryToolBar extends AbstractToolBar {

    // MEMORY TOOLBAR ATTRIBUTES
    // PRIVATE ATTRIBUTES
    private SimGuiMemory memoryGui;
    /**
     * Supplies the highest address and the bit widths used for defaults, validation limits and
     * field widths.
     */
    private ModuleExtensionMemory addressableMemory;
    // GUI ATTRIBUTES
    protected ToolBarButton loadButton, saveAsButton, clearButton, fillButton, cancelButton;
    /**
     * These fields are assigned later in the constructor. The button lambdas that read them run
     * only on clicks, after they exist.
     */
    private JTextField initialAddressTextField, finalAddressTextField, valueTextField;

    // MEMORY TOOLBAR METHODS
    // CONSTRUCTOR
    public MemoryToolBar(SimGuiMemory gui, ModuleExtensionMemory addrMemory) {
        super("Memory toolbar");
        memoryGui = gui;
        addressableMemory = addrMemory;
        loadButton = new ToolBarButton("Load", "open.png", "openDisabled.png", "Load memory data", true);
        loadButton.addActionListener(event -> memoryGui.loadData());
        saveAsButton = new ToolBarButton("SaveAs", "saveAs.png", "saveAsDisabled.png", "Save memory data as", true);
        saveAsButton.addActionListener(event -> memoryGui.saveData());
        addComponent(loadButton);
        addHorizontalGap(10);
        addComponent(saveAsButton);
        clearButton = new ToolBarButton("Clear", "clear.png", "clearDisabled.png", "Clear memory data", true);
        // Clear reads only the two addresses and ignores the value field. Unparsable text, such as
        // an empty field, throws NumberFormatException, which is printed, and nothing is cleared.
        clearButton.addActionListener(event -> {
            try {
                // Parses as base 16, so "1F" gives 31.
                int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
                int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
                // The form is touched only when clearData reports success, and then only the value
                // field is emptied.
                if (memoryGui.clearData(initialAddress, finalAddress)) {
                    valueTextField.setText("");
                    checkToolBarChanges();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        addHorizontalGap(20);
        addComponent(clearButton);
        addHorizontalGap(10);
        fillButton = new ToolBarButton("Fill", "fill.png", "fillDisabled.png", "Fill all memory words", false);
        // Fill needs all three fields to parse as hex, and the value is passed on together with a
        // true flag.
        fillButton.addActionListener(event -> {
            try {
                int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
                int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
                int value = Integer.parseInt(valueTextField.getText(), 16);
                if (memoryGui.fillData(initialAddress, finalAddress, value, true)) {
                    // Only the value is emptied, so Fill becomes disabled afterwards, since
                    // areChangesValid needs a value. Cancel stays enabled if either address still
                    // differs from its default.
                    valueTextField.setText("");
                    checkToolBarChanges();
                }
            } catch (Exception e) { // Controlled errors should not occur: This code should never be executed
                e.printStackTrace();
            }
        });
        cancelButton = new ToolBarButton("Cancel", "cancel.png", "cancelDisabled.png", "Cancel fill all memory words",
                false);
        cancelButton.addActionListener(event -> {
            // Restores the same three defaults as resetGui, then re-evaluates colours and buttons.
            initialAddressTextField.setText("0");
            // The text is uppercased so it matches the default that the change checks compare
            // against; for example, 65535 gives "FFFF".
            finalAddressTextField.setText(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
            valueTextField.setText("");
            checkToolBarChanges();
        });
        addComponent(fillButton);
        addHorizontalGap(5);
        addComponent(cancelButton);
        initialAddressTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        initialAddressTextField.setToolTipText("Address of the first word to be filled");
        initialAddressTextField.setText("0");
        finalAddressTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        finalAddressTextField.setToolTipText("Address of the last word to be filled");
        finalAddressTextField.setText(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
        valueTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        valueTextField.setToolTipText("Value to fill the words");
        valueTextField.setText("");
        addLabel("Fill words from address:");
        addHorizontalGap(5);
        addComponent(initialAddressTextField);
        addHorizontalGap(1);
        addLabel("H");
        addHorizontalGap(10);
        addLabel("to address:");
        addHorizontalGap(5);
        addComponent(finalAddressTextField);
        addHorizontalGap(1);
        addLabel("H");
        addHorizontalGap(10);
        addLabel("with value:");
        addHorizontalGap(5);
        addComponent(valueTextField);
        addHorizontalGap(1);
        addLabel("H");
    }

    public void updateGui() {
        // Update the number of columns of the text fields
        initialAddressTextField.setColumns((int) Math.ceil(addressableMemory.getAddressNBits() / 4.0));
        finalAddressTextField.setColumns((int) Math.ceil(addressableMemory.getAddressNBits() / 4.0));
        // The field width uses getWordPartNBits, while validation bounds the value with
        // getWordNBits.
        valueTextField.setColumns((int) Math.ceil(addressableMemory.getWordPartNBits() / 4.0));

        // Update its values
        initialAddressTextField.setText("0");
        finalAddressTextField
                .setText(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
        valueTextField.setText("");
    }

    /**
     * Restores the same defaults as updateGui but keeps the current column widths. Neither method
     * calls checkToolBarChanges itself.
     */
    public void resetGui() {
        // Update the values of the text fields
        initialAddressTextField.setText("0");
        finalAddressTextField
                .setText(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
        valueTextField.setText("");
    }

    // CHECKING METHODS
    // Check possible changes at data fields
    @Override
    public void checkToolBarChanges() {
        boolean initialAddressChanged, finalAddressChanged, valueChanged;
        boolean initialAddressValid, finalAddressValid, valueValid;
        int initialAddress, finalAddress;
        // Check if there are changes
        initialAddressChanged = !initialAddressTextField.getText().equals("0");
        finalAddressChanged = !finalAddressTextField.getText().toUpperCase()
                .equals(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
        valueChanged = !valueTextField.getText().equals("");
        // Get address values
        try {
            initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
        } catch (Exception e) {
            initialAddress = -1;
        }
        try {
            finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
        } catch (Exception e) {
            finalAddress = -1;
        }
        // Check if the values are valid
        initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField, 0, finalAddress, 16);
        finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField, initialAddress,
                addressableMemory.getHighestAddress(), 16);
        // Here an empty value is not rejected explicitly, whereas areChangesValid rejects it
        // before Fill can be enabled.
        valueValid = AbstractGui.isValidIntTextField(valueTextField, 0, Globals.maxValueNBits(addressableMemory.getWordNBits()),
                16);
        // Change the color of the texts depending on the differences
        AbstractGui.checkComponentColors(initialAddressTextField, initialAddressChanged, initialAddressValid);
        AbstractGui.checkComponentColors(finalAddressTextField, finalAddressChanged, finalAddressValid);
        AbstractGui.checkComponentColors(valueTextField, valueChanged, valueValid);
        // Enable "Fill" button only if there are changes and they are valid
        fillButton.setEnabled(areThereChanges() && areChangesValid());
        // Enable "Cancel" button only if any field change, even if they are not valid
        cancelButton.setEnabled(areThereChanges());
    }

    /**
     * Repeats the change tests of checkToolBarChanges. Both must keep the same default strings
     * that Cancel, updateGui and resetGui write.
     */
    protected boolean areThereChanges() {
        boolean initialAddressChanged, finalAddressChanged, valueChanged;
        // Check if there are changes
        initialAddressChanged = !initialAddressTextField.getText().equals("0");
        finalAddressChanged = !finalAddressTextField.getText().toUpperCase()
                .equals(Integer.toHexString(addressableMemory.getHighestAddress()).toUpperCase());
        valueChanged = !valueTextField.getText().equals("");
        // If any value has changed and it is different that the default, then return
        // true
        if (initialAddressChanged || finalAddressChanged || valueChanged) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeats the validity tests of checkToolBarChanges, but additionally requires a non-empty
     * value, so Fill stays disabled until a value is typed.
     */
    protected boolean areChangesValid() {
        boolean initialAddressValid, finalAddressValid, valueValid;
        int initialAddress, finalAddress;
        // Get address values
        try {
            // Uses the same -1 fallback as checkToolBarChanges, so a bad address makes the other
            // field's range empty.
            initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
        } catch (Exception e) {
            initialAddress = -1;
        }
        try {
            finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
        } catch (Exception e) {
            finalAddress = -1;
        }
        // Check if the values are valid
        initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField, 0, finalAddress, 16);
        finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField, initialAddress,
                addressableMemory.getHighestAddress(), 16);
        valueValid = !valueTextField.getText().equals("") &&
                AbstractGui.isValidIntTextField(valueTextField, 0, Globals.maxValueNBits(addressableMemory.getWordNBits()), 16);
        // If every value is valid, then return true
        if (initialAddressValid && finalAddressValid && valueValid) {
            return true;
        } else {
            return false;
        }
    }
}
