/*
 * Models one instruction word as an int made of 4-bit fields. The field at bits 8-11 (codop2)
 * picks both the mnemonic and whether the 8-bit operand prints in brackets. An address and an
 * optional symbol table let getLabel name the instruction's location.
 */
package assembler.pepe8;

import assembler.IInstruction;

import java.util.Hashtable;

public class Instruction implements IInstruction {
	// opcodes
	public static final int LD = 0;
	public static final int LDa = 1;
	public static final int ST = 2;
	public static final int ADD = 3;
	public static final int ADDa = 4;
	public static final int SUB = 5;
	public static final int SUBa = 6;
	public static final int AND = 7;
	public static final int ANDa = 8;
	public static final int OR = 9;
	public static final int ORa = 10;
	public static final int JMP = 11;
	public static final int JZ = 12;
	public static final int JN = 13;
	public static final int NOP = 14;

	// mnemonics
	private static String[] instructions = { "LD", "LD", "ST", "ADD", "ADD", "SUB", "SUB", "AND", "AND", "OR", "OR",
			"JMP", "JZ", "JN", "NOP", "" };
	/**
	 * Indexed by codop2, like instructions, so each of the 16 values of that nibble has an entry;
	 * true marks the forms printed with brackets.
	 */
	public static boolean[] bracks = { false, true, true, false, true, false, true, false, true, false, true, false,
			false, false, false, false };

	private int opcode; // the code
	private int add; // absolute address of the instruction
	private Hashtable symbolTable = null; // symbol table
	private String symbol = null;

	public Instruction() {
		// 0xE00 puts 0xE = 14 = NOP in bits 8-11, so a fresh instruction prints as a bare NOP.
		opcode = 0xE00; // assume NOP
	}

	public String getLabel() {
		if (symbolTable == null)
			return ""; // no symbol table
		if (symbol != null)
			return symbol; // have label

		// The int address is boxed to an Integer key. The result is cached in symbol, so later
		// calls skip the table even if the address changes.
		Object aux = symbolTable.get(add);
		symbol = (aux == null) ? "" : aux.toString();
		return symbol;
	}

	// inherited methods
	public int address() {
		return add;
	}

	public void setAddress(int address) {
		add = address;
	}

	public static boolean hasTwoWords(int opcode) {
		return false;
	}

	/**
	 * Every opcode counts as one word here, consistent with hasTwoWords returning false.
	 */
	public static int nWords(int opcode) {
		return 1;
	}

	public int nWords() {
		return nWords(opcode);
	}

	public void setOpCode(int opcode) {
		this.opcode = opcode;
	}

	public void setNullOpCode() {
		setOpCode(0xE00);
	}

	public void setData(int data) {
	}

	/**
	 * Only the symbol table is kept; the other two tables are ignored.
	 */
	public void setSymbolTable(Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) {
		this.symbolTable = symbolTable;
	}

	public static int codop1(int opcode) {
		return ((opcode >> 12) & 0xF);
	}

	public static int codop2(int opcode) {
		return ((opcode >> 8) & 0xF);
	}

	public static int oper1(int opcode) {
		return ((opcode >> 4) & 0xF);
	}

	public static int oper2(int opcode) {
		return (opcode & 0xF);
	}

	public static int oper(int opcode) {
		return (opcode & 0xFF);
	}

	public static int longOper(int opcode) {
		return (opcode & 0xFFF);
	}

	private String openBrack() {
		return bracks[codop2(opcode)] ? "[" : "";
	}

	private String closeBrack() {
		return bracks[codop2(opcode)] ? "]" : "";
	}

	/**
	 * For example, 0x125 has codop2 1, giving LD in brackets with operand 0x25, so it prints "LD
	 * [25]"; NOP leaves the operand out.
	 */
	public String toString() {
		return instructions[codop2(opcode)] + " " + openBrack()
				+ ((codop2(opcode) != NOP) ? Integer.toHexString(oper(opcode)) : "") + closeBrack();
	}
}
