/*
 * Declares the view of an assembled instruction: label, address, word count, opcode and data
 * setters, and symbol-table wiring.
 */
package assembler;

import java.util.Hashtable;

public interface IInstruction {
	public String getLabel();
	public int address();
	public void setAddress( int add);
	public int nWords();
	public void setOpCode( int opCode);
	public void setNullOpCode();
	public void setData(int data);
	public void setSymbolTable(Hashtable symb, Hashtable instr, Hashtable usage);
}
