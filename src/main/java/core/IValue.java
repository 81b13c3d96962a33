package core;

public interface IValue {
	
	// gets the last signal (stored in a variable) of the element
	public int getLastSignal();
	
	public int getElementID();
	
}
