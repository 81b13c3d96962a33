/*
 * Builds the design toolbar and forwards its clicks, either to the ApplicationGui or to GEF editor
 * actions. The New, Load, Save and SaveAs buttons call ApplicationGui; Delete, the four reorder
 * buttons and Print use GEF actions, and enableSelectedActionButtons switches the five selection
 * buttons together. The zoom field has two paths: every text edit only recolours the field through
 * checkZoomScaleChanges, while Enter or loss of focus commits it through assumeNewZoomScale, which
 * asks the ApplicationController to validate the value first. initToolbar reloads the scale, the
 * grid and the auto-start state from outside.
 */
package toolbars;

import application.ApplicationGui;

import core.AbstractGui;
import core.ApplicationController;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.PrintAction;
import org.tigris.gef.base.ReorderAction;

import simguis.NumberField;

public class DesignToolBar extends AutoStartToolBar {

    // DESIGN TOOLBAR ATTRIBUTES
    // PRIVATE ATTRIBUTES
    private ApplicationGui applicationGui;
    // GUI COMPONENTS
    protected ToolBarButton newButton, loadButton, saveButton, saveAsButton, deleteButton, bringToFrontButton,
            sendToBackButton, bringForwardButton, sendBackwardButton, printButton;
    /**
     * Holds the zoom percentage being typed; its text can differ from the controller's scale until
     * it is committed.
     */
    protected JTextField zoomScaleTextField;
    /**
     * Starts checked, and each click pushes the new checked state to the controller.
     */
    protected JCheckBox gridCheckBox;

    // DESIGN TOOLBAR METHODS
    // CONSTRUCTORS
    public DesignToolBar(ApplicationGui appGui, boolean autoStart) {
        super("Design toolbar");
        applicationGui = appGui;
        newButton = new ToolBarButton("New", "new.png", "newDisabled.png", "New circuit", true);
        loadButton = new ToolBarButton("Load", "open.png", "openDisabled.png", "Open and load circuit", true);
        saveButton = new ToolBarButton("Save", "save.png", "saveDisabled.png", "Save circuit", true);
        saveAsButton = new ToolBarButton("SaveAs", "saveAs.png", "saveAsDisabled.png", "Save circuit as", true);
        deleteButton = new ToolBarButton("Delete", "delete.png", "deleteDisabled.png", "Delete selected elements",
                false);
        bringToFrontButton = new ToolBarButton("Front ", "bringToFront.png", "bringToFrontDisabled.png",
                "Bring to front", false);
        sendToBackButton = new ToolBarButton("Back ", "sendToBack.png", "sendToBackDisabled.png", "Send to back",
                false);
        bringForwardButton = new ToolBarButton("Fwd", "bringForward.png", "bringForwardDisabled.png", "Bring forward",
                false);
        sendBackwardButton = new ToolBarButton("Bwd", "sendBackward.png", "sendBackwardDisabled.png", "Send backward",
                false);
        printButton = new ToolBarButton("Print", "print.png", "printDisabled.png", "Print circuit", true);
        // The order of addComponent and addHorizontalGap calls sets the left-to-right layout: gaps
        // of 10 inside the file group, 5 inside the reorder group and 20 between groups.
        addComponent(newButton);
        addHorizontalGap(10);
        addComponent(loadButton);
        addHorizontalGap(10);
        addComponent(saveButton);
        addHorizontalGap(10);
        addComponent(saveAsButton);
        newButton.addActionListener(event -> applicationGui.newCircuit());
        loadButton.addActionListener(event -> applicationGui.loadCircuit());
        saveButton.addActionListener(event -> applicationGui.saveCircuit());
        saveAsButton.addActionListener(event -> applicationGui.saveCircuitAs());
        addHorizontalGap(20);
        addComponent(deleteButton);
        // Delete goes to a GEF action rather than to ApplicationGui, unlike the file buttons
        // above.
        deleteButton.addActionListener(new DeleteFromModelAction(null));
        addHorizontalGap(20);
        addComponent(bringToFrontButton);
        addHorizontalGap(5);
        addComponent(sendToBackButton);
        addHorizontalGap(5);
        addComponent(bringForwardButton);
        addHorizontalGap(5);
        addComponent(sendBackwardButton);
        // Each reorder button gets a ReorderAction with its own integer code, so swapping two
        // codes would swap what two buttons do while keeping their labels and icons.
        bringToFrontButton.addActionListener(new ReorderAction(null, 2));
        sendToBackButton.addActionListener(new ReorderAction(null, 1));
        bringForwardButton.addActionListener(new ReorderAction(null, 4));
        sendBackwardButton.addActionListener(new ReorderAction(null, 3));
        addHorizontalGap(20);
        addComponent(printButton);
        printButton.addActionListener(new PrintAction());
        addHorizontalGap(20);
        addLabel("Scale:");
        // The field is seeded from the controller's current scale, so it starts out equal to the
        // committed value.
        zoomScaleTextField = new NumberField(applicationGui.getApplicationController().getZoomScale(), 10, 3, 4);
        // Every document edit, whether insert, remove or attribute change, only re-evaluates the
        // field's colours and never applies the scale.
        zoomScaleTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkZoomScaleChanges();
            }
        });
        // Binds Enter in the field's own input and action maps, so Enter pressed while the field
        // has focus commits the typed scale.
        zoomScaleTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        zoomScaleTextField.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                assumeNewZoomScale();
            }
        });
        // Leaving the field also commits. Pressing Enter and then tabbing away calls
        // assumeNewZoomScale twice with the same text.
        zoomScaleTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                assumeNewZoomScale();
            }
        });
        addHorizontalGap(5);
        addComponent(zoomScaleTextField);
        addHorizontalGap(5);
        addLabel("%");
        gridCheckBox = new JCheckBox();
        gridCheckBox.setSelected(true);
        // ActionListeners run after the checkbox has toggled, so isSelected already returns the
        // new state.
        gridCheckBox.addActionListener(
                event -> applicationGui.getApplicationController().updateGridVisible(gridCheckBox.isSelected()));
        addHorizontalGap(20);
        addLabel("Grid");
        addHorizontalGap(5);
        addComponent(gridCheckBox);
        addHorizontalGap(20);
        // Runs after every other component has been added.
        initAutoStartToolBarComponents(autoStart);
    }

    // CHECKING METHODS
    // Checks possible changes at any text or numeric field, checkbox and slider.
    @Override
    public void checkToolBarChanges() {
        applicationGui.checkChanges();
    }

    // ACTION BUTTONS
    public void enableSelectedActionButtons(boolean componentsSelected) {
        deleteButton.setEnabled(componentsSelected);
        bringToFrontButton.setEnabled(componentsSelected);
        sendToBackButton.setEnabled(componentsSelected);
        bringForwardButton.setEnabled(componentsSelected);
        sendBackwardButton.setEnabled(componentsSelected);
    }

    // ZOOM SCALE BOX
    public void assumeNewZoomScale() {
        // Parses the field and commits only if the controller accepts the value. An invalid value
        // leaves the text in place and does not change the controller.
        int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
        if (applicationGui.getApplicationController().isZoomScaleValid(newZoomScale)) {
            applicationGui.getApplicationController().updateZoomScale(newZoomScale);
            // Recolours right after the update. With the controller at 100 and 150 typed, the
            // scale becomes 150, so the changed flag is now 150 != 150, which is false.
            checkZoomScaleChanges();
        }
    }

    public void updateZoomScale(int newZoomScale) {
        // Only sets the text and never calls the controller. The document listener still fires on
        // this change, so the colours are rechecked against the controller's scale.
        zoomScaleTextField.setText(String.valueOf(newZoomScale));
    }

    public void checkZoomScaleChanges() {
        ApplicationController applicationController = applicationGui.getApplicationController();
        int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
        // Two flags decide the colour: whether the text differs from the controller's committed
        // scale, and whether the controller accepts it.
        AbstractGui.checkComponentColors(zoomScaleTextField, applicationController.getZoomScale() != newZoomScale,
                applicationController.isZoomScaleValid(newZoomScale));
    }

    // DESIGN TOOLBAR INITIALIZATION
    public void initToolbar(int zoomScale, boolean gridVisible, boolean autoStart) {
        // Disables the five selection buttons and loads the given scale into the field.
        // JCheckBox.setSelected fires no ActionEvent, so the grid state is not pushed back to the
        // controller here.
        enableSelectedActionButtons(false);
        updateZoomScale(zoomScale);
        gridCheckBox.setSelected(gridVisible);
        setAutoStart(autoStart);
    }
}
