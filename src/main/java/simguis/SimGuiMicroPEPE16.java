package simguis;

import core.ModuleProcessor;

/**
 * Simulator GUI for the micro-programmed PEPE-16, the window of
 * toolbars.SimulationToolBarMicroProgrammedProcessor.
 */
public class SimGuiMicroPEPE16 extends SimGuiModuleProcessor {

	/**
	 * Adds nothing of its own; all behaviour comes from SimGuiModuleProcessor.
	 */
	public SimGuiMicroPEPE16(ModuleProcessor module) {
		super(module);
	}
}
