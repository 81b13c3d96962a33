package core;

import application.ApplicationGui;
import application.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import simguis.NumberField;

/**
 * Abstract class for all GUI's to be implemented in the simulator.
 * It contains several common methods that deal with the positioning
 * and resizing of GUI's
 */
public abstract class AbstractGui extends JDialog implements Globals {
    /** color to use for the non-changed state of the text components which have been modified */
    protected static final Color NON_CHANGED_COLOR = Color.WHITE;
    /** color to use for the changed state of the text components which have been modified */
    protected static final Color CHANGED_COLOR = Color.YELLOW;
    /** color to use for the invalid state of the text components which have been modified */
    protected static final Color INVALID_COLOR = new Color(255, 150, 150);
    /** color to use for the valid state of the text components, it is the same as the non changed color */
    protected static final Color VALID_COLOR = Color.WHITE;
    /** action command to use for handling ENTER key in Swing components */
    static public final String ENTER_ACTION = "enter";
    /** instance of {@link ApplicationGui} */
    public static ApplicationGui applicationGui = null;
    /** element used to open this GUI */
    private Element baseElement;
    /** panel to which all the elements of the graphic interface will be added */
    private DynamicGroupLayoutPanel mainPanel;
    /** panel which holds the apply/cancel/close buttons under the edit options dialogs */
    private JPanel applyCancelPanel; // apply & close, apply, cancel/close buttons
    protected JButton applyCloseButton; // apply and close button
    protected JButton applyButton;      // apply changes to elements button
    protected JButton cancelButton;     // close/cancel changes button

    public AbstractGui(Element baseElement, boolean isModal, boolean isHorizontallyCentered, boolean isVerticallyCentered) {
        super((Frame) null, isModal);
        this.baseElement = baseElement;

        // initComponents later replaces this with DO_NOTHING_ON_CLOSE and a listener that only
        // hides the dialog. Unless an override skips that, closing the window hides the dialog
        // instead of disposing it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        mainPanel = new DynamicGroupLayoutPanel(isHorizontallyCentered, false);
        if (isVerticallyCentered) {
            JPanel centeredPanelOfWholeFrame = new JPanel(new GridBagLayout());
            // Default GridBagConstraints (no fill, zero weights, CENTER anchor) keep mainPanel at
            // its preferred size and centre it in the content area.
            centeredPanelOfWholeFrame.add(mainPanel, getGridBagConstraints());
            getContentPane().add(centeredPanelOfWholeFrame, BorderLayout.CENTER);
        } else
            getContentPane().add(mainPanel, BorderLayout.CENTER);

        // initComponents, hasApplyCancelPanel and getGridBagConstraints run from this constructor,
        // before any subclass field initializers. Overrides must not rely on subclass instance
        // fields. mainPanel must already exist here because initComponents binds ENTER on it.
        initComponents();
        pack();
    }
    public ApplicationGui getApplicationGui() {
        return applicationGui;
    }
    /**
     * applicationGui is static and shared by every dialog. Set it before getApplicationController,
     * getXRelative, getYRelative or setAbsoluteLocation is used.
     */
    public static void setApplicationGui(ApplicationGui newApplicationGui) {
        applicationGui = newApplicationGui;
    }
    public ApplicationController getApplicationController() {
        return applicationGui.getApplicationController();
    }

    protected GridBagConstraints getGridBagConstraints() {
        return new GridBagConstraints();
    }
    protected boolean hasApplyCancelPanel() {
        return false;
    }

    protected void initComponents() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Closing the window only hides the dialog, through the overridden setVisible(false).
        addWindowListener(new WindowAdapter() {
           @Override
           public void windowClosing(WindowEvent evt) {
               AbstractGui.this.setVisible(false);
           }
        });

        if (hasApplyCancelPanel()) {
            applyCloseButton = new JButton("Apply & close");
            // Both apply buttons start disabled; checkChanges enables them once there are valid
            // changes.
            applyCloseButton.setEnabled(false);
            applyCloseButton.addActionListener((ActionEvent evt) -> {
                applyCloseButtonPressed();
            });
            applyButton = new JButton("Apply");
            applyButton.setEnabled(false);
            applyButton.addActionListener((ActionEvent evt) -> {
                applyButtonPressed();
            });
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener((ActionEvent evt) -> {
                cancelButtonPressed();
            });
            applyCancelPanel = new JPanel();
            applyCancelPanel.setLayout(new BoxLayout(applyCancelPanel, BoxLayout.LINE_AXIS));
            // Border and gaps go through realSize and RealDimension so spacing scales with the
            // screen; the leading glue pushes the buttons to the right edge.
            applyCancelPanel.setBorder(BorderFactory.createEmptyBorder(realSize(10), realSize(10),
                    realSize(10), realSize(10))); // space around the buttons
            applyCancelPanel.add(Box.createHorizontalGlue());
            applyCancelPanel.add(applyCloseButton);
            applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0))); // space between buttons
            applyCancelPanel.add(applyButton);
            applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0)));
            applyCancelPanel.add(cancelButton);
            getContentPane().add(applyCancelPanel, BorderLayout.PAGE_END);

            // add ENTER key processing
            mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    ENTER_ACTION);
            // The mainPanel binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so ENTER in any
            // focused descendant reaches processENTERKey unless that component handles ENTER
            // itself.
            mainPanel.getActionMap().put(ENTER_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    processENTERKey();
                }
            });
        }
    }
    /**
     * Requires hasApplyCancelPanel() to be true, because the three buttons only exist then.
     * Presses the first button that is both enabled and visible, in the order apply & close,
     * apply, cancel; if none qualifies, ENTER does nothing. With invalid changes both apply
     * buttons are disabled, so ENTER falls through to Cancel and calls cancelGuiChanges.
     */
    public void processENTERKey() {
        if (applyCloseButton.isEnabled() && applyCloseButton.isVisible())
            applyCloseButtonPressed();
        else if (applyButton.isEnabled() && applyButton.isVisible())
            applyButtonPressed();
        else if (cancelButton.isEnabled() && cancelButton.isVisible())
            cancelButtonPressed();
    }
    /**
     * checkChanges already packs when there is an apply panel; this pack covers dialogs without
     * one.
     */
    public void updateGui() {
        checkChanges();
        pack();
    }
    /**
     * The dialog hides only when updateElementData reports success; an override returning false
     * keeps it open.
     */
    public void applyCloseButtonPressed() {
        if (updateElementData())
            setVisible(false);
    }
    /**
     * The result of updateElementData is ignored here. The dialog stays open either way, and
     * updateGui re-evaluates the buttons.
     */
    public void applyButtonPressed() {
        updateElementData();
        updateGui();
    }
    /**
     * With pending changes the button acts as Cancel and keeps the dialog open; without changes
     * the same button acts as Close.
     */
    public void cancelButtonPressed() {
        if (areThereChanges())
            cancelGuiChanges();
        else
            setVisible(false);
    }
    /**
     * Reverting edited values is left to overrides; this base version only calls updateGui.
     */
    public void cancelGuiChanges() {
        updateGui();
    }
    public static void setFocusOn(JComponent component) {
        if (component != null && component.isVisible())
            component.requestFocusInWindow();
    }
    /**
     * The base version marks the circuit as changed and reports success. Through its return value
     * an override decides whether Apply & close may hide the dialog.
     */
    protected boolean updateElementData() {
        // To be overridden by inherited classes
        Element.applicationController.markCircuitChanged();
        return true;
    }
    public DynamicGroupLayoutPanel getMainPanel() { return mainPanel; }
    protected Element getBaseElement() { return baseElement; }

    @Override
    public void setVisible(boolean becomeVisible) {
        // Refreshes buttons and size before showing, so a reopened dialog reflects the current
        // mode and changes; hiding does no refresh.
        if (becomeVisible)
            updateGui();
        super.setVisible(becomeVisible);
    }

    /**
     * Runs after every edit and every show. The panel and Cancel/Close show when there are changes
     * or in design mode. Apply shows only with changes, and Apply & close only with changes in
     * design mode. Without changes outside design mode the whole panel is hidden.
     */
    public void checkChanges() {
        if (hasApplyCancelPanel()) {
            ApplicationController applicationController = Element.getApplicationController();

            applyCancelPanel.setVisible(areThereChanges() || applicationController.isApplicationModeDesign());
            applyCloseButton.setVisible(areThereChanges() && applicationController.isApplicationModeDesign());
            applyButton.setVisible(areThereChanges());
            applyButton.setToolTipText("Apply changes and maintain dialog open");
            cancelButton.setVisible(areThereChanges() || applicationController.isApplicationModeDesign());
            cancelButton.setText(areThereChanges() ? "Cancel" : "Close");
            cancelButton.setToolTipText(areThereChanges() ? "Cancel changes and maintain dialog open" :
                    "Close dialog");
            // Enabled state and colour are recomputed only while there are changes; otherwise both
            // apply buttons keep their last state but are hidden above.
            if (areThereChanges()) {
                applyCloseButton.setEnabled(areThereChanges() && areChangesValid());
                // An enabled apply button gets CHANGED_COLOR (yellow) to flag pending valid
                // changes; a disabled one goes back to NON_CHANGED_COLOR.
                checkChangedComponentColors(applyCloseButton, applyCloseButton.isEnabled());
                applyButton.setEnabled(areThereChanges() && areChangesValid());
                checkChangedComponentColors(applyButton, applyButton.isEnabled());
                applyCloseButton.setToolTipText(applyCloseButton.getToolTipText());
            }
            // Button visibility and text change the preferred size, so the dialog is packed again.
            pack();
        }
    }
    protected boolean areThereChanges() { return false; }
    protected boolean areChangesValid() { return true; }

    /**
     * Gets a checked JTextComponent (no need anymore to call pack() in textField modification)
     *
     * @param textComponent text component to include in the DynamicGroupLayoutPanel
     * @return checked text component
     */
    public JTextComponent getCheckedTextComponent(JTextComponent textComponent) {
        // Every edit calls checkChanges, which can pack the dialog and toggle buttons, and then
        // asks for focus back on the edited component. Calling this twice on one component adds a
        // second listener and doubles the work.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkChanges();
                AbstractGui.setFocusOn(textComponent);
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                checkChanges();
                AbstractGui.setFocusOn(textComponent);
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkChanges();
                AbstractGui.setFocusOn(textComponent);
            }
        });

        return textComponent;
    }

    /**
     * Gets a checked JTextComponent (no need anymore to call pack() in textField modification)
     *
     * @param textField text field to include in the DynamicGroupLayoutPanel
     * @return checked text field
     */
    public JTextField getCheckedTextField(JTextField textField) {
        return (JTextField) getCheckedTextComponent(textField);
    }

    /**
     * Gets a checked simple text field
     *
     * @param horizontalAlignment horizontal text field alignment (SwingConstants.LEFT, SwingConstants.CENTER,
     *                            SwingConstants.RIGHT)
     * @return checked text field
     */
    public JTextField createCheckedTextField(int horizontalAlignment) {
        JTextField textField = new JTextField();
        textField.setHorizontalAlignment(horizontalAlignment);
        return getCheckedTextField(textField);
    }

    /**
     * Gets a checked text field for decimal values
     *
     * @param maximumDigits maximum number of digits allowed
     * @param horizontalAlignment horizontal text field alignment (SwingConstants.LEFT, SwingConstants.CENTER,
     *                            SwingConstants.RIGHT)
     * @return checked text field for decimal values
     */
    public JTextField createCheckedDecimalField(int maximumDigits, int horizontalAlignment) {
        return getCheckedTextField(new NumberField(0, 10, maximumDigits, horizontalAlignment));
    }

    /**
     * Gets a checked text field for hexadecimal values
     *
     * @param maximumHexadecimalDigits maximum number of hexadecimal digits allowed
     * @param horizontalAlignment horizontal text field alignment (SwingConstants.LEFT, SwingConstants.CENTER,
     *                            SwingConstants.RIGHT)
     * @return checked text field for hexadecimal values
     */
    public JTextField createCheckedHexadecimalField(int maximumHexadecimalDigits, int horizontalAlignment) {
        return getCheckedTextField(new NumberField(0, 16, maximumHexadecimalDigits, horizontalAlignment));
    }

    /**
     * Gets a checked JScrollPane (no need anymore to call pack() in the scroll pane modification)
     *
     * @param component component to include in the DynamicGroupLayoutPanel
     * @param vsbPolicy scroll policy to apply to the vertical scroll bar
     * @param hsbPolicy scroll policy to apply to the horizontal scroll bar
     * @return checked JScrollPane
     */
    public JScrollPane createCheckedScrollPane(Component component, int vsbPolicy, int hsbPolicy) {
        JScrollPane scrollPane = new JScrollPane(component, vsbPolicy, hsbPolicy);
        // Packs on every viewport change, including view resizes and scroll position changes. The
        // dialog thus follows the content size without explicit pack() calls.
        scrollPane.getViewport().addChangeListener(ev -> pack());
        return scrollPane;
    }

    /**
     * Gets a checked JScrollPane (no need anymore to call pack() in the scroll pane modification) with automatic
     * vertical and horizontal scroll bar display policies
     *
     * @param component component to include in the DynamicGroupLayoutPanel
     * @return checked JScrollPane
     */
    public JScrollPane createCheckedScrollPane(Component component) {
        return createCheckedScrollPane(component, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Checks component color depending on condition (color of component is changed)
     *
     * @param component component whose color will change
     * @param isConditionTrue true: component color set to conditionTrueColor
     *                        false: component color set to conditionFalseColor
     * @param conditionTrueColor color to be assigned to the component in case of condition is true
     * @param conditionFalseColor color to be assigned to the component in case of condition is false
     */
    public static void checkComponentColors(JComponent component, boolean isConditionTrue,
                                            Color conditionTrueColor, Color conditionFalseColor) {
        component.setBackground(isConditionTrue ? conditionTrueColor : conditionFalseColor);
    }

    /**
     * Checks component color depending on validCondition (color of component is changed)
     *
     * @param component component whose color will change
     * @param isValidComponent true: component color is VALID_COLOR (white)
     *                        false: component color is INVALID_COLOR (red)
     */
    public static void checkValidComponentColors(JComponent component, boolean isValidComponent) {
        checkComponentColors(component, isValidComponent, VALID_COLOR, INVALID_COLOR);
    }

    /**
     * Checks component color depending on condition (color of component is changed).
     * Two colors are used NON_CHANGED_COLOR (white) and CHANGED_COLOR (yellow)
     *
     * @param component component whose color will change
     * @param isChanged true: component color is CHANGED_COLOR (yellow)
     *                   false: component color is cleared (it is set to NON_CHANGED_COLOR (white))
     */
    public static void checkChangedComponentColors(JComponent component, boolean isChanged) {
        checkComponentColors(component, isChanged, CHANGED_COLOR, NON_CHANGED_COLOR );
    }

    /**
     * Checks component color depending on valid condition and it then calls
     * {@link #checkChangedComponentColors(JComponent, boolean)}
     *
     * @param component component whose color will change
     * @param isChanged in the case component is valid, the color will be as in method
     *                  {@link #checkChangedComponentColors(JComponent, boolean)}
     * @param isValid true: depend on isChanged
     *               false: component color is INVALID_COLOR (red)
     */
    public static void checkComponentColors(JComponent component, boolean isChanged, boolean isValid) {
        if (!isValid)
            component.setBackground(INVALID_COLOR);
        else
            checkChangedComponentColors(component, isChanged);
    }

    /**
     * Resize of height and width to adjust to screen size
     */
    public static int realSize(int originalSize) {
        // Math.round on a float returns an int rounded half up, e.g. factor 1.25 turns 10 into
        // 12.5 and then 13.
        return Math.round(originalSize * Globals.getResizeFactor());
    }

    /**
     * Resize of font size to adjust to screen size (smaller on small screens, larger on large screens)
     *
     * @param originalSize font size of the component font
     * @return resized font size
     */
    public static int getRealFontSize(int originalSize) {
        // Small is checked before large, e.g. 12 becomes 10 on a small screen, 16 on a large one,
        // and stays 12 otherwise.
        return originalSize + (Globals.isScreenSmall() ? -2 : (Globals.isScreenLarge() ? 4: 0));
    }

    /**
     * Resize the original ImageIcon to adapt to screen size in the case the resize factor is other than 1
     * and if it is indicated by rescale parameter
     * @param imageResourceName image to be returned
     * @param rescale when it is false, it avoids image re-scaling
     * @return resized ImageIcon (or the original ImageIcon)
     */
    public static ImageIcon getFileImageIcon(String imageResourceName, boolean rescale) {
        // Looked up through the system class loader under "images/", so the name is relative to
        // the classpath root.
        ImageIcon imageIcon = new ImageIcon(ClassLoader.getSystemResource("images/" + imageResourceName));
        // Scales only when the resize factor differs from 1 and rescale is true, e.g. a 20x20 icon
        // with factor 1.5 becomes 30x30.
        if (Globals.getResizeFactor() != 1.0f && rescale) {
            Image image = imageIcon.getImage(); // transform it
            Image newimg = image.getScaledInstance(realSize(imageIcon.getIconWidth()),
                    realSize(imageIcon.getIconHeight()), Image.SCALE_DEFAULT);
            return new ImageIcon(newimg);  // transform it back
        } else {
            return imageIcon;
        }
    }
    public static ImageIcon getFileImageIcon(String imageResourceName) {
        return getFileImageIcon(imageResourceName, true);
    }
    public static ImageIcon getFileImageIcon(String subdirectoryName, String imageResourceName) {
        return getFileImageIcon(subdirectoryName + "/" + imageResourceName);
    }

    /** name of the decimal radix */
    public static final String DECIMAL_RADIX = "Decimal";
    /** name of the hexadecimal radix */
    public static final String HEXADECIMAL_RADIX = "Hexadecimal";
    /**
     * Gets an integer array between limits low and high (inclusive), with a step of 1
     *
     * @param lowLimitValue low limit value of the integer array obtained
     * @param highLimitValue high limit value of the integer array obtained
     * @return array obtained
     */
    public static Integer[] getIntegerArray(int lowLimitValue, int highLimitValue) {
        int stepValue = 1;
        return getIntegerArray(lowLimitValue, highLimitValue, stepValue);
    }

    /**
     * Gets an integer array between limits low and high (inclusive), with a step of value equal to stepValue
     *
     * @param lowLimitValue low limit value of the integer array obtained
     * @param highLimitValue high limit value of the integer array obtained
     * @param stepValue step value
     * @return array obtained
     */
    public static Integer[] getIntegerArray(int lowLimitValue, int highLimitValue, int stepValue) {
        // Both ends are included only when the range is a multiple of step: 0..10 step 3 gives
        // 10/3 + 1 = 4 values, 0, 3, 6, 9. With step 1, high = low - 1 gives an empty array and
        // anything lower throws NegativeArraySizeException. A step of 0 throws
        // ArithmeticException.
        int numberOfIntegers = (highLimitValue - lowLimitValue)/stepValue + 1;
        Integer[] arrayToBeReturned;
        arrayToBeReturned = new Integer[numberOfIntegers];
        for (int i = 0; i < numberOfIntegers; i++)
            arrayToBeReturned[i] = lowLimitValue + i * stepValue;
        return arrayToBeReturned;
    }

    /**
     * returns an array of integers equal to factor multiplied by powers of 2
     *                             (factor, 2 * factor, 4 * factor, ...)
     *
     * @param factor factor applied to each power of 2
     * @param maximumValue maximumValue to be included in the array
     * @return array of integers (null if there is none)
     */
    public static Integer[] getIntegerPowerOf2ArrayFactor(int factor, int maximumValue) {

        int maximumExponentPlus1 = 0;
        // Counts how many doublings of factor stay within maximumValue. Factor 3 and maximum 20
        // give 3, 6, 12 (24 is over), so 3 entries. Returns null when factor alone exceeds
        // maximumValue. factor must be positive for the loop to end.
        while (((1 << maximumExponentPlus1) * factor <= maximumValue))
            maximumExponentPlus1++;
        if (maximumExponentPlus1 > 0) {
            Integer returnArray[] = new Integer[maximumExponentPlus1];
            for (int i = 0; i < maximumExponentPlus1; i++)
                returnArray[i] = factor * Integer.valueOf(1 << i);
            return returnArray;
        } else {
            return null;
        }
    }
    /**
     * returns an array of integers in a power steps of 2
     *                             (1, 2, 4, ...)
     *
     * @param minimumExponent first minimum exponent
     * @param maximumExponent final maximum exponent
     * @return array of integers
     */
    public static Integer[] getIntegerPowerOf2Array(int minimumExponent, int maximumExponent) {
        // Exponents run from minimumExponent to maximumExponent inclusive, e.g. 2..4 gives 4, 8,
        // 16. Only exponents 0..30 give positive values; 1 << 31 is Integer.MIN_VALUE.
        Integer[] arrayInt = new Integer[maximumExponent - minimumExponent + 1];
        for (int i = 0; i < maximumExponent - minimumExponent + 1; i++)
            arrayInt[i] = 1 << (i + minimumExponent);
        return arrayInt;
    }

    /**
     * returns an array of integers in a power steps of 2
     *                             (0, 1, 2, 4, ...)
     *
     * @param maximumExponent maximum exponent to be included in the array
     * @return array of integers
     */
    public static Integer[] getIntegerPowerOf2ArrayWithZero(int maximumExponent) {
        // Length is maximumExponent + 2: a leading 0 plus 2^0..2^max, e.g. 3 gives 0, 1, 2, 4, 8.
        Integer[] arrayInt = new Integer[maximumExponent + 2];
        arrayInt[0] = 0;
        for (int i = 0; i <= maximumExponent; i++)
            arrayInt[i+1] = 1 << i;
        return arrayInt;
    }

    /**
     * Gets a String filled with 0's hexadecimal digits and adds zero digits to the left
     *
     * @param strToBeFilled String to fill with hexadecimal zeros
     * @param desiredLength length of the String to be returned
     * @return String filled with 0s
     */
    public static String padLeftWithZeroes(String strToBeFilled, int desiredLength) {
        // Never truncates. A string already at or over desiredLength is only upper-cased, e.g.
        // ("1a", 4) gives "001A" and ("12345", 4) gives "12345".
        for (int i = desiredLength - strToBeFilled.length(); i > 0; i--)
            strToBeFilled = '0' + strToBeFilled;
        return strToBeFilled.toUpperCase();
    }

    /**
     * Checks whether text field contain a valid integer value (in decimal radix) not less than low limit
     *
     * @param textField text field to validate
     * @param lowLimitValue low limit value of the valid integer checking
     * @return true: integer (in decimal radix) is inside limits
     *         false: integer is less that low limit or does not represent an integer in decimal radix
     */
    public static boolean isValidIntTextField(JTextField textField, int lowLimitValue) {
        try {
            // Integer.parseInt rejects empty text, surrounding spaces and values outside int
            // range, all reported as false; a leading '+' or '-' is accepted.
            int val = Integer.parseInt(textField.getText());
            if (val < lowLimitValue)
                return false;
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether text field contain a valid integer value (in decimal radix) between low and high limits
     * (inclusive)
     *
     * @param textField text field to validate
     * @param lowLimitValue low limit value of the valid integer checking
     * @param highLimitValue high limit value of the valid integer checking
     * @return true: integer (in decimal radix) is inside limits
     *         false: integer is less that low limit or greater than high limit or does not represent an integer in
     *         decimal radix
     */
    public static boolean isValidIntTextField(JTextField textField, int lowLimitValue, int highLimitValue) {
        return isValidIntTextField(textField, lowLimitValue, highLimitValue, 10);
    }
    /**
     * Checks whether text field contain a valid integer value (in the given radix) between low and high limits
     * (inclusive)
     *
     * @param textField text field to validate
     * @param lowLimitValue low limit value of the valid integer checking
     * @param highLimitValue high limit value of the valid integer checking
     * @param radix radix in which the textField contents are represented
     * @return true: integer is inside limits
     *         false: integer is less that low limit or greater than high limit or does not represent an integer in
     *         the radix received as a parameter
     */
    public static boolean isValidIntTextField(JTextField textField, int lowLimitValue, int highLimitValue,
                                              int radix) {
        try {
            // Same parsing rules in the given radix: for radix 16 "ff" is valid, but a "0x" prefix
            // is not.
            int val = Integer.parseInt(textField.getText(), radix);
            if (val < lowLimitValue || val > highLimitValue)
                return false;
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * Gets value of an text field as an integer in  decimal radix
     *
     * @param textField text field which contains an integer
     * @return integer value (in decimal radix) of the text field
     */
    public static int getIntTextField(JTextField textField) {
        return getIntTextField(textField, 10);
    }

    /**
     * Gets value of an text field as an integer in the given radix
     *
     * @param textField text field which contains an integer
     * @param radix radix in which value of text field is represented
     * @return integer value of the text field (0 if it is not a valid integer)
     */
    protected static int getIntTextField(JTextField textField, int radix) {
        try {
            // Unparsable text yields 0, which cannot be told apart from a typed zero; validate
            // with isValidIntTextField first when that matters.
            return Integer.parseInt(textField.getText(), radix);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Gets a new JComboBox (allows processing ENTER key)
     *
     * @param items items to be displayed in the combo box
     * @return combo box to be returned
     */
    public <E> JComboBox<E> getNewComboBox(E[] items) {
        // ENTER is bound in the combo box's own WHEN_FOCUSED map, which Swing consults before
        // ancestor bindings, replacing whatever the look and feel binds there. processENTERKey
        // needs the apply/cancel buttons to exist.
        JComboBox<E> newComboBox = new JComboBox<>(items);
        // add ENTER key processing
        newComboBox.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                ENTER_ACTION);
        newComboBox.getActionMap().put(ENTER_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                processENTERKey();
            }
        });
        return newComboBox;
    }

    /**
     * Gets a new JComboBox (allows processing ENTER key) with centered text (for numbers and addresses combo's)
     *
     * @param items items to be displayed in the combo box
     * @return combo box to be returned
     */
    public <E> JComboBox<E> getNewCenteredComboBox(E[] items) {
        // The cast relies on the renderer being a JLabel, which holds for Swing's default combo
        // box renderer; a renderer that is not a label throws ClassCastException.
        JComboBox<E> newComboBox = getNewComboBox(items);
        // Center the contents
        ((JLabel)newComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        return newComboBox;
    }

    /**
     * Gets bounds of the screen which contains given coordinates
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return bounds of the screen which contains (x, y) coordinates
     */
    public static Rectangle getScreenOf(int x, int y) {
        // Bounds are in virtual desktop coordinates. The first device containing the point wins,
        // and null is returned when the point is on no screen.
        GraphicsDevice gd[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < gd.length; i++) {
            Rectangle screenBounds = gd[i].getDefaultConfiguration().getBounds();
            if (screenBounds.contains(x, y))
                return screenBounds;
        }
        return null;
    }

    /**
     * Gets x position of a window relative to the screen of the applicationGui window
     *
     * @param window window whose x position is obtained
     * @return relative x position in the screen of the applicationGui window
     */
    public static int getXRelative(Window window) {
        // Offset from the origin of the screen holding applicationGui, which must already be set.
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();
        return window.getX() - (int) currentScreenBounds.getX();
    }

    /**
     * Gets y position of a window relative to the screen of the applicationGui window
     *
     * @param window window whose y position is obtained
     * @return relative y position in the screen of the applicationGui window
     */
    public static int getYRelative(Window window) {
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();
        return window.getY() - (int) currentScreenBounds.getY();
    }

    /**
     * Moves window to an absolute position in the graphic hardware
     *
     * @param xRelative desired x location relative to the screen of the applicationGui window
     * @param yRelative desired y location relative to the screen of the applicationGui window
     * @param screenHasChanged true an adjustment to the screen bounds must be done
     */
    public void setAbsoluteLocation(int xRelative, int yRelative, boolean screenHasChanged) {
        // Requires applicationGui to be set.
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();
        int screenWidth = (int) currentScreenBounds.getWidth();
        int screenHeight = (int) currentScreenBounds.getHeight();
        // The strip kept on screen is three times the top inset.
        int windowWidthViewable = 3 * getInsets().top;
        // Example: with insets.top 30 the visible strip is 90 px. A 400 px wide dialog on a 1920
        // px screen gets x clamped to [-310, 1831], so at least 90 px stay on screen at either
        // edge.
        xRelative = Math.max(windowWidthViewable - getWidth(), Math.min(xRelative, screenWidth - windowWidthViewable + 1));
        // y never goes below 0, so the top edge stays on screen; at the bottom at least the strip
        // remains visible.
        yRelative = Math.max(0, Math.min(yRelative, screenHeight - windowWidthViewable + 1));
        // After a screen change the whole window is fitted instead: x in [0, screenWidth - width +
        // 1], and likewise for y. A window larger than the screen ends up at 0.
        if (screenHasChanged) {
            xRelative = Math.max(0, Math.min(xRelative, screenWidth - getWidth() + 1));
            yRelative = Math.max(0, Math.min(yRelative, screenHeight - getHeight() + 1));
        }
        // Relative coordinates become absolute desktop coordinates by adding the origin of
        // applicationGui's screen, which is non-zero for screens placed away from the desktop
        // origin.
        setLocation((int) currentScreenBounds.getX() + xRelative, (int) currentScreenBounds.getY() + yRelative);
    }

    /**
     * Gets the extension of a file path name
     *
     * @param pathname file path name
     * @return text after the last dot ("" if there is no dot or pathname is null)
     */
    public static String getFileExtension(String pathname) {
        // Only the last dot counts, e.g. "a.tar.gz" gives "gz" and "name." gives "". A dot in a
        // directory name also counts, so "dir.v/file" gives "v/file".
        if (pathname == null)
            return "";
        int lastIndex = pathname.lastIndexOf('.');
        return lastIndex < 0 ? "" : pathname.substring(lastIndex + 1);
    }

    /**
     * Gets a basic colour to be used in all the colour related combo boxes
     * to select the elements
     */
    public enum BasicColors {
        COLOR_RED("Red"), COLOR_ORANGE("Orange"), COLOR_PINK("Pink"),
        COLOR_GREEN("Green"), COLOR_YELLOW("Yellow"), COLOR_BLUE("Blue"),
        COLOR_CYAN("Cyan"), COLOR_MAGENTA("Magenta"),
        COLOR_WHITE("White"), COLOR_LIGHT_GRAY("Light Gray"), COLOR_GRAY("Gray"),
        COLOR_DARK_GRAY("Dark Gray"), COLOR_BLACK("Black");

        private String colorName;

        BasicColors(String colorName) {
            this.colorName = colorName;
        }

        /**
         * Gets color name
         * @return colour name to be returned
         */
        public String getColorName() {
            return colorName;
        }

        /**
         * Starts with DEFAULT_COLOR, so it has one entry more than the enum constants, and its
         * names must match the cases in getColor. The array itself is returned, so a caller's
         * changes are seen by all.
         */
        private static final String[] colorArray = {
                AbstractGui.DEFAULT_COLOR, AbstractGui.RED, AbstractGui.ORANGE, AbstractGui.PINK,
                AbstractGui.GREEN, AbstractGui.YELLOW, AbstractGui.BLUE, AbstractGui.CYAN, AbstractGui.MAGENTA,
                AbstractGui.WHITE, AbstractGui.LIGHT_GRAY, AbstractGui.GRAY, AbstractGui.DARK_GRAY,
                AbstractGui.BLACK
        };
        public static String[] getColorArray() {
            return colorArray;
        }

        /**
         * Gets a basic colour corresponding to a colorName
         *
         * @param colorName colour name
         * @return basic colour to be returned (null is returned for Default colour)
         */
        public static Color getColor(String colorName) {
            // A null colorName throws NullPointerException from the String switch. Default and an
            // unknown name both return null; only an unknown name also shows an error dialog.
            switch (colorName) {
                case AbstractGui.RED:
                    return Color.RED;
                case AbstractGui.ORANGE:
                    return Color.ORANGE;
                case AbstractGui.PINK:
                    return Color.PINK;
                case AbstractGui.GREEN:
                    return Color.GREEN;
                case AbstractGui.YELLOW:
                    return Color.YELLOW;
                case AbstractGui.BLUE:
                    return Color.BLUE;
                case AbstractGui.CYAN:
                    return Color.CYAN;
                case AbstractGui.MAGENTA:
                    return Color.MAGENTA;
                case AbstractGui.WHITE:
                    return Color.WHITE;
                case AbstractGui.LIGHT_GRAY:
                    return Color.LIGHT_GRAY;
                case AbstractGui.GRAY:
                    return Color.GRAY;
                case AbstractGui.DARK_GRAY:
                    return Color.DARK_GRAY;
                case AbstractGui.BLACK:
                    return Color.BLACK;
                // no color, default
                case AbstractGui.DEFAULT_COLOR:
                    return null;
                default:
                    showErrorMessageWithBeep("BasicColors: Color not found", "Internal error");
                    return null;
            }
        }

    }
    /** light gray background color */
    public static final Color BACKGROUND_GRAY = new Color(240, 240, 240);
    /** color used for the table selected rows (very light green) */
    public static final Color SELECTED_ROW_COLOR = new Color(210, 255, 210);
    public static final String DEFAULT_COLOR = "Default";
    public static final String RED = "Red";
    public static final String ORANGE = "Orange";
    public static final String PINK = "Pink";
    public static final String GREEN = "Green";
    public static final String YELLOW = "Yellow";
    public static final String BLUE = "Blue";
    public static final String CYAN = "Cyan";
    public static final String MAGENTA = "Magenta";
    public static final String WHITE = "White";
    public static final String LIGHT_GRAY = "Light Gray";
    public static final String GRAY = "Gray";
    public static final String DARK_GRAY = "Dark Gray";
    public static final String BLACK = "Black";
    public static final String BLACK_WHITE = "Black_White";
    /* Note: use the name of the colour as the name of the icon */
    public enum ButtonColorIcons {
        BUTTON_RED(RED), BUTTON_GREEN(GREEN), BUTTON_YELLOW(YELLOW), BUTTON_BLUE(BLUE),
        BUTTON_MAGENTA(MAGENTA), BUTTON_GRAY(GRAY), BUTTON_BLACK(BLACK);

        private String colorName;
        private ImageIcon colorIcon;

        ButtonColorIcons(String colorName) {
            this.colorName = colorName;
            // Icons load once, when the enum is first used, at the resize factor current then.
            // File names come from the lower-cased colour, e.g. RED gives
            // "buttons/button_red-20.png".
            this.colorIcon = getFileImageIcon("buttons", "button_" + colorName.toLowerCase() + "-20.png");
        }

        /**
         * Gets color name
         * @return colour name to be returned
         */
        public String getColorName() {
            return colorName;
        }

        /**
         * Gets icon coloured to be used in the elements and colour combo boxes
         * to select the elements
         *
         * @return icon coloured to be returned
         */
        public ImageIcon getColorIcon() {
            return colorIcon;
        }

        /**
         * Must list the same names as the cases in getImageIcon; a name missing there shows an
         * error and yields null.
         */
        private static final String[] colorArray = {
                RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK
        };
        public static String[] getColorArray() {
            return colorArray;
        }

        /**
         * Gets an image icon coloured corresponding to a colorName
         *
         * @param colorName colour name
         * @return image icon coloured to be returned
         */
        public static ImageIcon getImageIcon(String colorName) {
            switch (colorName) {
                case AbstractGui.RED:
                    return BUTTON_RED.getColorIcon();
                case AbstractGui.GREEN:
                    return BUTTON_GREEN.getColorIcon();
                case AbstractGui.YELLOW:
                    return BUTTON_YELLOW.getColorIcon();
                case AbstractGui.BLUE:
                    return BUTTON_BLUE.getColorIcon();
                case AbstractGui.MAGENTA:
                    return BUTTON_MAGENTA.getColorIcon();
                case AbstractGui.GRAY:
                    return BUTTON_GRAY.getColorIcon();
                case AbstractGui.BLACK:
                    return BUTTON_BLACK.getColorIcon();
                default:
                    showErrorMessageWithBeep("ButtonColorIcons: Color not found", "Internal error");
                    return null;
            }
        }

    }

    /* Note: use the name of the colour as the name of the icon */
    public enum DotColorIcons {
        DOT_RED(RED), DOT_GREEN(GREEN), DOT_YELLOW(YELLOW), DOT_BLUE(BLUE),
        DOT_MAGENTA(MAGENTA), DOT_GRAY(GRAY), DOT_BLACK(BLACK), DOT_BLACK_WHITE(BLACK_WHITE);

        private String colorName;
        private ImageIcon colorIcon;

        DotColorIcons(String colorName) {
            this.colorName = colorName;
            // File names come from the lower-cased colour, e.g. BLACK_WHITE gives
            // "dots/dot_black_white-20.png".
            this.colorIcon = getFileImageIcon("dots", "dot_" + colorName.toLowerCase() + "-20.png");
        }

        /**
         * Gets color name
         * @return colour name to be returned
         */
        public String getColorName() {
            return colorName;
        }

        /**
         * Gets colour's icon
         *
         * @return icon colour to be returned
         */
        public ImageIcon getColorIcon() {
            return colorIcon;
        }

        private static final String[] colorArray = {
                RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK, BLACK_WHITE
        };
        public static String[] getColorArray() {
            return colorArray;
        }

        /**
         * Gets an image icon coloured corresponding to a colorName
         *
         * @param colorName colour name
         * @return image icon coloured to be returned
         */
        public static ImageIcon getImageIcon(String colorName) {
            switch (colorName) {
                case AbstractGui.RED:
                    return DOT_RED.getColorIcon();
                case AbstractGui.GREEN:
                    return DOT_GREEN.getColorIcon();
                case AbstractGui.YELLOW:
                    return DOT_YELLOW.getColorIcon();
                case AbstractGui.BLUE:
                    return DOT_BLUE.getColorIcon();
                case AbstractGui.MAGENTA:
                    return DOT_MAGENTA.getColorIcon();
                case AbstractGui.GRAY:
                    return DOT_GRAY.getColorIcon();
                case AbstractGui.BLACK:
                    return DOT_BLACK.getColorIcon();
                case AbstractGui.BLACK_WHITE:
                    return DOT_BLACK_WHITE.getColorIcon();

                default:
                    showErrorMessageWithBeep("DotColorIcons: Color not found", "Internal error");
                    return null;
            }
        }

    }

    public static final String BAR_TOP = "top";
    public static final String BAR_RIGHT = "right";
    public static final String BAR_BOTTOM = "bottom";
    public static final String BAR_LEFT = "left";
    public static final String BAR_MIDDLE = "middle";
    /* Note: use the name of the colour as the name of the icon */
    public enum BarColorIcons {
        BAR_RED(RED), BAR_GREEN(GREEN), BAR_YELLOW(YELLOW), BAR_BLUE(BLUE),
        BAR_MAGENTA(MAGENTA), BAR_GRAY(GRAY), BAR_BLACK(BLACK), BAR_BLACK_WHITE(BLACK_WHITE);

        private String colorName;

        private ImageIcon colorIconTop;
        private ImageIcon colorIconRight;
        private ImageIcon colorIconBottom;
        private ImageIcon colorIconLeft;
        private ImageIcon colorIconMiddle;

        BarColorIcons(String colorName) {
            this.colorName = colorName;

            // Five icons per colour, one per bar position, all loaded when the enum is first used;
            // RED with BAR_TOP gives "bars/bar_red_top.png".
            this.colorIconTop = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_" + BAR_TOP + ".png");
            this.colorIconRight = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_" + BAR_RIGHT + ".png");
            this.colorIconBottom = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_" + BAR_BOTTOM + ".png");
            this.colorIconLeft = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_" + BAR_LEFT + ".png");
            this.colorIconMiddle = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_" + BAR_MIDDLE + ".png");
        }

        /**
         * Gets color name
         * @return colour name to be returned
         */
        public String getColorName() {
            return colorName;
        }

        /**
         * Gets colour's icon
         *
         * @param barPosition bar position (BAR_TOP, BAR_RIGHT, BAR_BOTTOM, BAR_LEFT, BAR_MIDDLE)
         * @return icon colour to be returned
         */
        public ImageIcon getColorIcon(String barPosition) {
            // An unknown position shows an error dialog and returns null.
            switch (barPosition) {
                case AbstractGui.BAR_TOP:
                    return colorIconTop;
                case AbstractGui.BAR_RIGHT:
                    return colorIconRight;
                case AbstractGui.BAR_BOTTOM:
                    return colorIconBottom;
                case AbstractGui.BAR_LEFT:
                    return colorIconLeft;
                case AbstractGui.BAR_MIDDLE:
                    return colorIconMiddle;
                default:
                    showErrorMessageWithBeep("BarColorIcons: position not found", "Internal error");
                    return null;
            }
        }

        private static final String[] colorArray = {
                RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK, BLACK_WHITE
        };
        public static String[] getColorArray() {
            return colorArray;
        }

        /**
         * Gets an image icon coloured corresponding to a colorName
         *
         * @param colorName colour name
         * @param barPosition bar position (BAR_TOP, BAR_RIGHT, BAR_BOTTOM, BAR_LEFT, BAR_MIDDLE)
         * @return image icon coloured to be returned
         */
        public static ImageIcon getImageIcon(String colorName, String barPosition) {
            switch (colorName) {
                case AbstractGui.RED:
                    return BAR_RED.getColorIcon(barPosition);
                case AbstractGui.GREEN:
                    return BAR_GREEN.getColorIcon(barPosition);
                case AbstractGui.YELLOW:
                    return BAR_YELLOW.getColorIcon(barPosition);
                case AbstractGui.BLUE:
                    return BAR_BLUE.getColorIcon(barPosition);
                case AbstractGui.MAGENTA:
                    return BAR_MAGENTA.getColorIcon(barPosition);
                case AbstractGui.GRAY:
                    return BAR_GRAY.getColorIcon(barPosition);
                case AbstractGui.BLACK:
                    return BAR_BLACK.getColorIcon(barPosition);
                case AbstractGui.BLACK_WHITE:
                    return BAR_BLACK_WHITE.getColorIcon(barPosition);

                default:
                    showErrorMessageWithBeep("BarColorIcons: Color not found", "Internal error");
                    return null;
            }
        }
    }

    /**
     * Internal class which contains all the information about a new dimension resized
     * dynamically depending on the actual screen resolution
     */
    public static class RealDimension extends Dimension {
        public RealDimension(int width, int height) {
            // Both sides go through realSize, e.g. (10, 0) with factor 1.5 becomes (15, 0).
            super(realSize(width), realSize(height));
        }
    }

    /**
     * Inner class: it needs an enclosing AbstractGui, whose checkChanges and processENTERKey it
     * drives.
     */
    public class CheckedTextArea extends JTextArea {
        /**
         * Returns a checked JTextArea.
         * @param text initial text of the text area
         * @param rows initial number of rows of the text area
         * @param columns initial number of columns of the text area
         * @param lineWrap see {@link javax.swing.JTextArea#setLineWrap(boolean)}
         * @param wrapStyleWord see {@link javax.swing.JTextArea#setWrapStyleWord(boolean)}
         */
        public CheckedTextArea(String text, int rows, int columns, boolean lineWrap, boolean wrapStyleWord) {
            super(text, rows, columns);
            setLineWrap(lineWrap);
            setWrapStyleWord(wrapStyleWord);

            getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    // processTextAreaNewText runs before checkChanges so an override can update
                    // whatever areThereChanges reads. The hook runs inside a document
                    // notification, where modifying this same document throws
                    // IllegalStateException.
                    processTextAreaNewText();
                    AbstractGui.this.checkChanges();
                    AbstractGui.setFocusOn(CheckedTextArea.this);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    processTextAreaNewText();
                    AbstractGui.this.checkChanges();
                    AbstractGui.setFocusOn(CheckedTextArea.this);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    processTextAreaNewText();
                    AbstractGui.this.checkChanges();
                    AbstractGui.setFocusOn(CheckedTextArea.this);
                }
            });

            // add ENTER key processing
            getInputMap(JComponent.WHEN_FOCUSED).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    ENTER_ACTION);
            // Binding ENTER in the area's own WHEN_FOCUSED map replaces the default line-break
            // action. ENTER therefore inserts no newline and instead reaches
            // processTextAreaENTERKey, which an override can change.
            getActionMap().put(ENTER_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    processTextAreaENTERKey();
                }
            });
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    processTextAreaFocusLost();
                }
            });
        }
        /**
         * Action performed on the text area when its text changes
         */
        public void processTextAreaNewText() {

        }

        /**
         * Calls {@link core.AbstractGui#processENTERKey()} method
         */
        public void processTextAreaENTERKey() {
            AbstractGui.this.processENTERKey();
        }
        /**
         * Action performed on the text area when it loses focus
         */
        public void processTextAreaFocusLost() {

        }

        /**
         * Returns the width of a column in this text area.
         * @return See {@link javax.swing.text.JTextComponent#getColumnWidth()}
         */
        @Override
        public int getColumnWidth() {
            // Raises the protected getColumnWidth to public so code outside the text area can read
            // it; the value is unchanged.
            return super.getColumnWidth();
        }
    }


    /**
     * Shared by all the show*Message helpers. The dialog is parented to the static applicationGui;
     * while that is still null, JOptionPane uses its default frame. A failure inside the dialog or
     * an interrupt is only printed and never reaches the caller.
     */
    private static void safeMessageDialog(final String message, final String title, final int messageType,
                                            boolean withBeep) {
        // The beep sounds on the caller's thread before the dialog is queued, so it can come
        // slightly ahead of the message.
        if (withBeep)
            Toolkit.getDefaultToolkit().beep();
        // The dialog is shown from a new thread that waits on the event dispatch thread. Callers
        // on any thread, the event dispatch thread included, therefore return at once. Calling
        // invokeAndWait directly on the event dispatch thread would throw an Error. When several
        // messages are raised together, they appear in the order their threads reach the event
        // queue, not necessarily in call order.
        new Thread(
                () -> {
                    try {
                        SwingUtilities.invokeAndWait(
                                () -> JOptionPane.showMessageDialog(applicationGui, message, title, messageType)
                        );
                    } catch (InvocationTargetException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        ).start();
    }

    public static void showInformationMessageWithBeep(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, true);
    }
    public static void showInformationMessage(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, false);
    }
    public static void showErrorMessageWithBeep(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, true);
    }
    public static void showErrorMessage(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, false);
    }
    public static void showInternalErrorMessageWithBeep(final String message) {
        safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, true);
    }
    public static void showInternalErrorMessage(final String message) {
        safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, false);
    }

}
