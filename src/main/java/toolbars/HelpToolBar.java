/*
 * Builds a help toolbar holding three buttons, an initially empty circuit-version label and a
 * label with the simulator version and build time. Both version strings come from the application
 * controller. setCircuitSimulatorVersion fills the circuit label, and initToolbar feeds it the
 * controller's circuit version. Change checks are passed up to the application GUI.
 */
package toolbars;

import application.ApplicationGui;

import core.AbstractGui;

import javax.swing.JLabel;

public class HelpToolBar extends AbstractToolBar {

    // HELP TOOLBAR ATTRIBUTES
    // PRIVATE ATTRIBUTES
    private ApplicationGui applicationGui;
    // GUI COMPONENTS
    protected ToolBarButton tocButton, indexButton, searchButton;
    private JLabel circuitSimulatorVersionLabel;

    // HELP TOOLBAR METHODS
    // CONSTRUCTORS
    public HelpToolBar(ApplicationGui appGui) {
        super("Help toolbar");
        applicationGui = appGui;
        tocButton = new ToolBarButton("Contents", "toc.png", "tocDisabled.png", "Show table of contents", true);
        indexButton = new ToolBarButton("Index", "index.png", "indexDisabled.png", "Show index", true);
        searchButton = new ToolBarButton("Search", "search.png", "searchDisabled.png", "Word search", true);
        addComponent(tocButton);
        addHorizontalGap(10);
        addComponent(indexButton);
        addHorizontalGap(10);
        addComponent(searchButton);
        tocButton.addActionListener(
                event -> AbstractGui.showInformationMessage("Not implemented yet", "Unimplemented feature"));
        indexButton.addActionListener(
                event -> AbstractGui.showInformationMessage("Not implemented yet", "Unimplemented feature"));
        searchButton.addActionListener(
                event -> AbstractGui.showInformationMessage("Not implemented yet", "Unimplemented feature"));
        // Added empty and ahead of the simulator label, so a circuit version, once set, reads just
        // before it.
        circuitSimulatorVersionLabel = new JLabel();
        addHorizontalGap(30);
        addComponent(circuitSimulatorVersionLabel);
        addLabel("Simulator version: " + applicationGui.getApplicationController().getCurrentSimulatorVersion()
                + ", built on " + applicationGui.getJarBuildDateTime());
    }

    public void setCircuitSimulatorVersion(String circuitVersion) {
        circuitSimulatorVersionLabel.setText("Circuit version: " + circuitVersion + ",  ");
        // Shown only when the versions differ: circuit "2.1" against simulator "2.3" shows
        // "Circuit version: 2.1,  ", while equal versions hide it. A null circuitVersion throws
        // here.
        circuitSimulatorVersionLabel.setVisible(!circuitVersion
                .equals(applicationGui.getApplicationController().getCurrentSimulatorVersion()));
    }

    public void initToolbar() {
        // Relies on the label built in the constructor, so it works on any constructed toolbar.
        setCircuitSimulatorVersion(applicationGui.getApplicationController().getCircuitSimulatorVersion());
    }

    // CHECKING METHODS
    // Checks possible changes at any text or numeric field, checkbox and slider.
    @Override
    public void checkToolBarChanges() {
        // The toolbar keeps no field state of its own to check.
        applicationGui.checkChanges();
    }
}
