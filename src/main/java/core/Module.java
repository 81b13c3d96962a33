/*
 * Provides the abstract base for simulated circuit modules, holding a propagation delay, a screen
 * position, pins, optional extensions, a lazily built configuration window, a link to its graphic
 * figure and an enable flag. State is saved by savePersistentData and read back by the JSON
 * constructor, and initTransientData clears what is rebuilt at run time. The simulation lifecycle
 * goes through resetSim and prepareAndStartElement, which hand each call on to the pins, then the
 * extensions, then the superclass. Static helpers turn file paths into paths relative to the
 * circuit file's directory and back. createNewModule builds a module by reflection from a class
 * name.
 */
package core;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModule;

import events.ModuleEvent;
import events.RunningEvent;

import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.GraphModule;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import pins.Pin;

public abstract class Module extends ElementWithPins {
    /**
     * JSON keys written by savePersistentData and read by the JSON constructor, so both sides must
     * use the same strings.
     */
    private static final String FIELD_MODULE_DELAY = "moduleDelay";
    private static final String FIELD_POSITION_X = "positionX";
    private static final String FIELD_POSITION_Y = "positionY";

    //**********************************************************************************************

    protected static final String FIELD_IN_PIN = "inPin";
    protected static final String FIELD_OUT_PIN = "outPin";

    protected static final String IN_PIN_NAME = "IN";
    protected static final String OUT_PIN_NAME = "OUT";

    protected static final String FIELD_BUS_INTERFACE = "bus interface",
                                  FIELD_ADDRESSABLE_DATA = "addressable data",
                                  FIELD_ADDRESSABLE_CONTROL = "addressable control";

    //**********************************************************************************************

    private static final int DEFAULT_MODULE_DELAY = 5;
    /**
     * Set to DEFAULT_MODULE_DELAY (5) when the two-argument constructor is used.
     */
    protected int moduleDelay;
    protected int fPositionX, fPositionY;

    /**
     * Stays null until the first addExtension call, so every loop over it checks for null first.
     */
    private Vector<ModuleExtension> extensionVector;

    /**
     * Created only on demand by getConfigGui; getTrueConfigGui can see it while it is still null.
     */
    private ConfGuiModule configGui;
    private GraphModule graphModule;
    /**
     * Reset to true by both initTransientData and resetSim.
     */
    protected boolean fEnable;

    //**********************************************************************************************

    public Module(String name, int inputNBits, int moduleDelay) {
        super(name, inputNBits);
        this.moduleDelay = moduleDelay;
        // Modules built in code start at (-1, -1); modules loaded from JSON default to 0 when a
        // coordinate is absent.
        fPositionX = fPositionY = -1;
    }

    public Module(String name, int inputNBits) {
        this(name, inputNBits, DEFAULT_MODULE_DELAY);
    }

    public Module(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        // Unlike the two positions, the delay is read with no default value.
        moduleDelay = jsonObjectValue.getIntFieldValue(FIELD_MODULE_DELAY);
        // Stored coordinates go through applicationController.getSizeCorrection on load, while
        // savePersistentData writes the in-memory fields as they are.
        fPositionX = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_POSITION_X, 0));
        fPositionY = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_POSITION_Y, 0));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {

        // The superclass fields are written first, and the three fields of this class follow into
        // the same JSON object.
        super.savePersistentData(jGen);

        jGen.writeNumberField(FIELD_MODULE_DELAY, moduleDelay);
        jGen.writeNumberField(FIELD_POSITION_X, fPositionX);
        jGen.writeNumberField(FIELD_POSITION_Y, fPositionY);
    }

    /**
     * With a circuit directory of /c/work and a file /c/work/roms/a.bin the result is roms/a.bin;
     * with no circuit directory the path comes back unchanged.
     */
    public static String getPortableFilePathName(String fileFullPathName) {
        String circuitDirectoryPathName = applicationController.getApplicationGui().getCircuitFileDirectory();
        if (circuitDirectoryPathName == null) {
            return fileFullPathName;
        }
        return Paths.get(circuitDirectoryPathName).relativize(Paths.get(fileFullPathName)).toString();
    }

    /**
     * This is the reverse of getPortableFilePathName. Absolute paths are only normalized, and
     * relative ones are resolved against the circuit directory, so /c/work with roms/../a.bin
     * gives /c/work/a.bin.
     */
    public static String getFullFilePathName(String filePathName) {
        Path filePath = Paths.get(filePathName);
        
        if (filePath.isAbsolute()) {
            return filePath.normalize().toString();
        }
        
        String circuitDirectory = applicationController.getApplicationGui().getCircuitFileDirectory();
        if (circuitDirectory == null) {
            return filePath.normalize().toString();
        }    
        
        return Paths.get(circuitDirectory).resolve(filePathName).normalize().toString();
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();

        // Clearing the extensions, window and figure link means they are rebuilt after loading
        // rather than read from the file.
        extensionVector = null;

        configGui = null;
        graphModule = null;
        fEnable = true;
    }

    @Override
    public void resetSim() {
        super.resetSim();

        fEnable = true;

        // Pins are reset after the superclass, then the extensions.
        for (Pin pin: pinVector) {
            pin.resetSim();
        }
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.resetSim();
            }
        }
    }

    @Override
    public void prepareAndStartElement(boolean simulationIsPlaying) {
        // Every pin and every extension is prepared before the superclass part runs last.
        for (Pin pin : pinVector) {
            pin.prepareAndStartElement(simulationIsPlaying);
        }

        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.prepareAndStartElement(simulationIsPlaying);
            }
        }
        super.prepareAndStartElement(simulationIsPlaying);
    }

    //**********************************************************************************************

    public static Module createNewModule(String moduleClassName) throws SInternalException {
        // getClassFromName resolves the class, its public no-argument constructor is invoked, and
        // the result is cast to Module. Each reflective failure is rethrown as SInternalException
        // with the class name in the message.
        try {
            Class<?> instanceClass;
            instanceClass = getClassFromName(moduleClassName);
            Constructor<?> classConstructor;
            // A null parameter-type array selects the constructor that takes no arguments.
            classConstructor = instanceClass.getConstructor((Class<?>[]) null);
            return (Module) classConstructor.newInstance((Object[]) null);
        } catch (ClassNotFoundException e) {
            throw new SInternalException("The class \"" + moduleClassName + "\" has not been found.");
        } catch (NoSuchMethodException e) {
            throw new SInternalException("The class \"" + moduleClassName + "\" has no default constructor.");
        } catch (InstantiationException e) {
            throw new SInternalException("The class \"" + moduleClassName + "\" could not be instantiated. Cause: " + e.getCause().getMessage());
        } catch (IllegalAccessException e) {
            throw new SInternalException("Cannot access the default constructor of the class \"" + moduleClassName + "\". Cause: " + e.getCause().getMessage());
        } catch (InvocationTargetException e) {
            throw new SInternalException("Exception when executing the default constructor of class \"" + moduleClassName + "\". Cause: " + e.getCause().getMessage());
        }
    }

    public GraphModule getGraphModule() {
        return graphModule;
    }
    public void setGraphModule(GraphModule graphModule) {
        this.graphModule = graphModule;
    }

    /**
     * Subclasses override this to supply a more specific window. Only getConfigGui calls it, and
     * only while configGui is null.
     */
    protected ConfGuiModule getNewConfigGui() {
        return new ConfGuiModule(this);
    }
    public ConfGuiModule getConfigGui() {
        // Built once, and later calls return the same instance.
        if (configGui == null) {
            configGui = getNewConfigGui();
        }
        return configGui;
    }
    /**
     * Returns null if the window was never requested, and being final it cannot be changed to
     * build one.
     */
    public final ConfGuiModule getTrueConfigGui() {
        return configGui;
    }

    public void changeName(String name) {
        setName(name);
        // Needs setGraphModule to have been called, because graphModule is used without a null
        // check.
        graphModule.getFigModule().changeName(name);
    }

    public String getNBitsName() {
        return "bits";
    }
    public boolean canChangeModuleDelay() {
        return true;
    }

    public int getModuleDelay() {
        return moduleDelay;
    }
    public void setModuleDelay(int moduleDelay) {
        this.moduleDelay = moduleDelay;
    }

    public Integer[] getNumberOfBitsIntegerArray() {
        // Passes the bounds 1 and getMaxElementNBits() to build the bit-width choices.
        return AbstractGui.getIntegerArray(1, getMaxElementNBits());
    }

    public Vector<ModuleExtension> getExtensionVector() {
        return extensionVector;
    }

    public ModuleExtension getExtensionByName(String name) {
        // This is a linear search by name in which the first match wins. It returns null when no
        // extension has been added or none matches.
        if (extensionVector == null) {
            return null;
        }
        for (ModuleExtension moduleExtension: extensionVector) {
            if (moduleExtension.getName().equals(name)) {
                return moduleExtension;
            }
        }
        return null;
    }

    public void showGui(Globals.ApplicationMode applicationMode) {
        // Only DESIGN mode opens the configuration window; any other mode does nothing.
        switch(applicationMode) {
            case DESIGN:
                getConfigGui().setVisible(true);
                break;
        }
    }

    @Override
    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
        super.applicationModeChanged(newApplicationMode);

        // The figure is locked in every mode except DESIGN, and graphModule must already be set.
        graphModule.getFigModule().setLocked(newApplicationMode != Globals.ApplicationMode.DESIGN);
    }

    public void masterHasSuspended(boolean suspender) { }
    public void masterHasStopped() {}

    public boolean addPin(Pin pin) {
        boolean pinAddedOk;
        // The superclass decides whether the pin name is a duplicate; on rejection this method
        // only reports to stderr and returns false.
        pinAddedOk = super.addPin(pin);
        if (!pinAddedOk) {
            System.err.println("Attempt to create a pin with name \"" + pin.getName() + "\" in module \"" + getName() + "\". "
                    + "A pin with that name already exists in this module!");
        }
        return pinAddedOk;
    }

    public boolean addExtension(ModuleExtension moduleExtension) {

        boolean extensionAddedOk;

        if (extensionVector == null) {
            extensionVector = new Vector<>();
        }
        // Duplicates are found with indexOf, which compares by equals, although the message shows
        // the extension's name.
        if (extensionVector.indexOf(moduleExtension) == -1) {
            extensionAddedOk = extensionVector.add(moduleExtension);
        } else {
            System.err.println("Attempt to create an extension with name \"" + moduleExtension.getName() + "\" in module \"" + getName() + "\". "
                    + "That extension already exists in this module!");
            extensionAddedOk = false;
        }
        return extensionAddedOk;
    }

    public void applicationScreenHasChanged() { }

    public void addToSimulationModel() {
        applicationController.addModule(this);
    }

    public void deleteFromSimulationModel() {
        applicationController.deleteModule(this);
    }

     public void setPosition(int newX, int newY) {
        // The circuit is marked changed only when a coordinate really differs, so moving to the
        // same spot does not flag it.
        if (fPositionX != newX || fPositionY != newY) {
            fPositionX = newX;
            fPositionY = newY;
            applicationController.markCircuitChanged();
        }
    }

    public int getPositionX() {
        return fPositionX;
    }

    public int getPositionY() {
        return fPositionY;
    }

    public void simulationHasPaused() { }

    //**********************************************************************************************

    public boolean isElementOrComponentThereof(Element element) {
        // Returns true when the element is the container, compared by reference, of any pin or
        // extension; otherwise the superclass decides.
        for (Pin pin: pinVector) {
            if (pin.getContainerModule() == element) {
                return true;
            }
        }

        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                if (extension.getContainerModule() == element) {
                    return true;
                }
            }
        }
        return super.isElementOrComponentThereof(element);
    }

    protected void onTime(RunningEvent event, int time) {
        // Wraps the running event in a ModuleEvent for this module at the given time and queues it
        // through addEvent.
        addEvent(new ModuleEvent(this, time, event));
    }
    public void setEnable(boolean enable) {
        fEnable = enable;
    }
    public boolean isEnable() {
        return fEnable;
    }
}
