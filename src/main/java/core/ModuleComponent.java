package core;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/**
 * Part of a module: a pin or an extension. The constructors register the component with its module.
 */
public abstract class ModuleComponent extends Element {

	protected Module containerModule;		// Module that holds the component

	public ModuleComponent(Module container, String name, int nBits) {
		super(name, nBits);
		setContainerModule(container);
	}

	// The class name saved in the JSON object is not checked: some components are reloaded as another class
	public ModuleComponent(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		setContainerModule(container);
	}

	public Module getContainerModule() {
		return containerModule;
	}

	public void setContainerModule(Module container) {
		containerModule = container;
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {}

	@Override
	public boolean isElementOrComponentThereof(Element element) {
		return element == this || element == containerModule;
	}
}
