/*
 * Pairs an instruction name with its InstrType format; two definitions are equal when both name
 * and format match.
 */
package assembler;

public class InstrDef {
	public InstrType format;
	public String name;

	public InstrDef() {
	}
	public InstrDef(String _name, InstrType _format) {
		format = _format;
		name = _name;
	}
	public InstrType getType() {
		return format;
	}
	public String toString() {
		return name + format;
	}
	public boolean equals(Object other) {
		// isInstance rejects null and accepts subclasses of this object's runtime class.
		if(!getClass().isInstance(other)) return false;
		if(!((InstrDef)other).name.equals(name)) return false;
		if(!((InstrDef)other).format.equals(format)) return false;
		return true;
	}
}
