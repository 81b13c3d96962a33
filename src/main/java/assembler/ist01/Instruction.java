/*
 * Decodes a packed opcode word for one instruction set and renders it as assembly text. The codop
 * sits from bit 10 up, the addressing mode in bits 7–9, and the register fields in bits 0–2 and
 * 3–5. Bit 6 chooses which register field feeds the address operand, and bits 3–6 double as a
 * small count or condition field for some codops. Static helpers expose these fields, while an
 * instance holds one opcode, its address and its data word. toString combines them through
 * operators and printAddress, and nWords reports whether the data word follows.
 */
package assembler.ist01;

import assembler.IInstruction;

import java.util.Hashtable;

public class Instruction implements IInstruction{

  /**
   * Mnemonic per codop, indexed by opcode >> 10: entries 0–15 take no operand, 16–47 one and 48–63
   * two, matching ZERO_INST_FENCE and FORMAT_FENCE; unused slots print as NOP.
   */
  private static String[] instructions = {
    "NOP",        "RET",      "IRET",     "PUSHF",
    "POPF",       "STC",      "CLC",      "CMC",
    "INT",        "ENI",      "DSI",      "NOP",
    "NOP",        "NOP",      "NOP",      "NOP",

    "JMP",        "INC",      "DEC",      "SHL",
    "SHR",        "ROL",      "ROR",      "ROLC",
    "RORC",       "JIF",      "POP",      "PUSH",
    "CALL",       "NEG",      "CMPL",     "CIF",
    "SHLA",       "SHRA",     "NOP",      "NOP",
    "NOP",        "NOP",      "NOP",      "NOP",
    "NOP",        "NOP",      "NOP",      "NOP",
    "NOP",        "NOP",      "NOP",      "NOP",

    "MOVE",       "ADD",      "SUB",      "CMP",
    "XCHG",       "ADDC",     "SBB",      "MUL",
    "DIV",        "AND",      "OR",       "XOR",
    "NOP",        "NOP",      "NOP",      "NOP"

  };

  /**
   * Conditional jump names, indexed by the mutable field in the same order as the TZ…TNN test
   * constants; callInst follows the same order for calls.
   */
  private static String[] jmpInst = {
	"JZ", "JC", "JO", "JN", "JNZ", "JNC", "JNO", "JNN"
  };

  private static String[] callInst = {
	"CZ", "CC", "CO", "CN", "CNZ", "CNC", "CNO", "CNN"
  };

  // ZERO OPERANDS CODOPS
  public static final int NOP = 0;
  public static final int RET = NOP+1;
  public static final int IRET = RET+1;
  public static final int PUSHF = IRET+1;
  public static final int POPF = PUSHF+1;
  public static final int STC = POPF+1;
  public static final int CLC = STC+1;
  public static final int CMC = CLC+1;
  public static final int INTE = CMC+1;
  public static final int ENI = INTE+1;
  public static final int DSI = ENI+1;
  /**
   * Codops below 16 take no operands; nOperands and hasTwoWords compare opcode >> 10 against this
   * fence.
   */
  public static final int ZERO_INST_FENCE=NOP+16;

  // ONE OPERAND: MUTABLE
  public static final int JMP = ZERO_INST_FENCE;
  public static final int INC = JMP+1;
  public static final int DEC = INC+1;
  public static final int SHL = DEC+1;
  public static final int SHR = SHL+1;
  public static final int ROL = SHR+1;
  public static final int ROR = ROL+1;
  public static final int ROLC = ROR+1;
  public static final int RORC = ROLC+1;
  public static final int JIF = RORC+1;
  public static final int POP = JIF+1;
  public static final int PUSH = POP+1;
  public static final int CALL = PUSH+1;
  public static final int NEG = CALL+1;
  public static final int CMPL = NEG+1;
  public static final int CIF = CMPL+1;
  public static final int SHLA = CIF+1;
  public static final int SHRA = SHLA+1;


  /**
   * Codop 48 starts the two-operand group, so one-operand codops span 16–47.
   */
  public static final int FORMAT_FENCE=ZERO_INST_FENCE+32;

  // TWO OPERANDS
  public static final int MOVE = FORMAT_FENCE;
  public static final int ADD = MOVE+1;
  public static final int SUB = ADD+1;
  public static final int CMP = SUB+1;
  public static final int XCHG = CMP+1;
  public static final int ADDC = XCHG+1;
  public static final int SBB = ADDC+1;
  public static final int MUL = SBB+1;
  public static final int DIV = MUL+1;
  public static final int AND = DIV+1;
  public static final int OR = AND+1;
  public static final int XOR = OR+1;

  //TESTS
  public static final int TZ = 0;
  public static final int TC = 1;
  public static final int TO = 2;
  public static final int TN = 3;
  public static final int TNZ = 4;
  public static final int TNC = 5;
  public static final int TNO = 6;
  public static final int TNN = 7;

  // INSTANCE VARIABLES

  private int add;
  private int opcode;
  private int data;
  private Hashtable symbolTable = null;
  private String symbol = null;


  /**
   * Addressing mode values as returned by getMode; baseAddType and deRefCount turn each into a
   * register/constant choice and a bracket depth.
   */
  public static final int IMEDIATO=0;  // constant argument
  public static final int DIRECTO=1;  // constant argument
  public static final int INDIRECTO=2;  // DIRECT register as pointer
  public static final int DIRECTO_INDEXADO=3;    // REG indexed, with possibly a constant argument
  public static final int INDIRECTO_INDEXADO=4;    // idem for REG indirect
  public static final int INDIRECTO_BASEADO=5;     // REG Stack mode
  public static final int DIRECTO_BASEADO=6;     // Direct Stack mode
  public static final int REGISTO=7;      // plain old register

  /**
   * Same bit values that baseAddType returns: bit 0 for a register part, bit 1 for a constant
   * part.
   */
  public static final int REGISTER      = 0x01;
  public static final int IMMEDIATE     = 0x02;

  public static final int MODEMASK = 0x00007;
  public static final int MODEBASE = 7;
  public static final int CODOPBASE = 10;
  public static final int REG_MASK = 0x7;
  public static final int REGSRC_BASE = 3;
  public static final int REGADDINDEX_BASE = 6;

  public static final int MUTABLE_MASK = 0x0000f;

  public Instruction() {
    opcode= 0;
  }

  /**
   * Looks up this address, boxed, in the symbol table; a missing entry yields an empty string, and
   * the first result is kept in symbol and returned by later calls.
   */
  public String getLabel() {
    if(symbolTable == null) return "";
    if(symbol != null) return symbol;
    Object aux;
    aux = symbolTable.get(add);
    if(aux==null) symbol= "";
    else symbol = aux.toString();
    return symbol;
  }

  public int address() { return add;}

  public void setAddress(int address) { add = address;}

  /**
   * One word for the opcode, two when the addressing mode carries a constant; see hasTwoWords.
   */
  public int nWords() {
    return nWords(opcode);
  }

  public void setOpCode(int opCode) { opcode = opCode;}

  public void setNullOpCode() {
    setOpCode(0);
  }

  public void setData(int data) {
    this.data = data;
  }

  /**
   * Only the first table is kept; the instruction and usage tables are not used here.
   */
  public void setSymbolTable(Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) {
    this.symbolTable = symbolTable;
  }
  /**
   * Picks the layout by codop: INTE shows the mutable field as a number, shifts and rotates show
   * the operand then the count, JIF and CIF swap the mnemonic for a condition name, and all others
   * use the generic operand list.
   */
  public String toString() {
    int codop;
    codop = opcode >> 10;
    switch(codop) {
      case INTE:
        return instructions[codop]+"    "+getMutableField(opcode);
      case SHL: case SHR: case ROL: case ROR: case ROLC: case RORC:
        return instructions[codop]+"    "+ printAddress(0)+","+getMutableField(opcode);
      case JIF:
        return jmpInst[getMutableField(opcode)]+"    "+operators();
      case CIF:
        return callInst[getMutableField(opcode)]+"    "+operators();
      default:
        return instructions[codop]+"    "+operators();
    }
  }

  /**
   * For two operands, bit 6 decides the order and which register field the address uses. Example:
   * MOVE (48) in mode 7 with register fields 1 and 2 is opcode 0xC391; bit 6 is 0, so it prints
   * R1,R2.
   */
  private String operators() {
    switch(nOperands(opcode)) {
      case 0: return "";
      case 1: return printAddress(0);
      case 2:
	if(getBaseAddIndex(opcode)==0)
	  return printAddress(0)+","+printRegister(1);
	return printRegister(0)+","+printAddress(1);
    }
    return "";
  }

  /**
   * Register field i is 3 bits wide at bit 3*i; values 6 and 7 print as SP and IP, the rest as
   * R0–R5.
   */
  private String printRegister(int i) {
    int regnum;
    regnum = ((opcode >> (3*i)) & 0x7);
    if(regnum==6) return "SP";
    if(regnum==7) return "IP";
    return "R"+regnum;
  }

  /**
   * Wraps the operand in one bracket pair per dereference level, then prints the register, the hex
   * constant, or register+constant as baseAddType dictates. Example: mode 3 with register 2 and
   * data 0x10 gives [R2+10].
   */
  private String printAddress(int i) {
    String result = "";
    int type;
    int deRefCount;

    deRefCount=deRefCount(opcode);
    for(int j=0;j<deRefCount;j++) result+="[";

    type=baseAddType(opcode);
    if((type & 0x01)!=0) {
      result+=printRegister(i);
      if((type & 0x02)!=0)
	result+="+"+Integer.toHexString(data);
    } else if((type & 0x02)!=0)
      result+=Integer.toHexString(data);
    for(int j=0;j<deRefCount;j++) result+="]";

    return  result;
  }



  /**
   * Bit 0 marks a register part (modes 3–7), bit 1 a constant part (modes 0–4), so modes 3 and 4
   * have both.
   */
  public static int baseAddType(int opcode) {
    int result;
    int mode;

    result = 0;
    mode = getMode(opcode);
    if(mode >2) result|=1;
    if(mode < 5) result|=2;
    return result;
  }

  public static int getMode(int opcode) {
    return (opcode >> MODEBASE)&MODEMASK;
  }

  /**
   * Zero-operand codops are one word whatever their mode bits; otherwise modes 0–4, the ones with
   * a constant part, need the second word.
   */
  public static boolean hasTwoWords(int opcode) {
    if((opcode>> CODOPBASE) < ZERO_INST_FENCE) return false;
    int mode = (opcode >> MODEBASE)&MODEMASK;
    if(mode < 5) return true;
    return false;
  }

  public static int nWords(int opcode) {
    if(hasTwoWords(opcode)) return 2;
    return 1;
  }

  public static int nOperands(int opcode) {
    int codop=opcode >> CODOPBASE;
    if(codop < ZERO_INST_FENCE) return 0;
    if(codop < FORMAT_FENCE) return 1;
    return 2;
  }

  /**
   Retrieves (and normalizes) the source and address index registers.
   */
  public static int getRegister(int opcode, int index) {
    // Index 0 reads bits 0–2; any other index reads bits 3–5.
    if(index==0) return opcode & REG_MASK;
    return (opcode >> 3) & REG_MASK; 
   }

  /**
   Retrieves the index of the register field used by the address operand.
   */
  public static int getBaseAddIndex(int opcode) {
    return (opcode >> 6) & 0x01;
  }

  /**
   * Bracket depth per mode: 0, 1, 2 for modes 0–2, then 1, 2 for modes 3–4, and for modes 5–7 the
   * inverted low bits give 2, 1, 0.
   */
  public static int deRefCount(int opcode) {
    int mode = (opcode >> MODEBASE) &7;
    if(mode < 3) return mode;
    if(mode > 4) return (~mode) & 7;
    return mode-2;
  }
  public static int codop(int opcode) {
    return opcode >> CODOPBASE;
  }

  /**
   * Four bits from bit 3, so it overlaps register field 1 and bit 6; it holds the INTE number,
   * shift count or condition index.
   */
  public static int getMutableField(int opcode) {
    return (opcode >>  3)&MUTABLE_MASK;
  }

  /**
   * True only for RET, IRET, POPF and POP.
   */
  public static boolean readsFromSP(int opcode) {
    switch(codop(opcode)) {
      case IRET: case RET: case POPF: case POP:
        return true;
      default:
        return false;
    }
  }

  /**
   * True for every codop except POP and MOVE.
   */
  public static boolean isDstAlsoSource(int opcode) {
    switch(codop(opcode)) {
      case POP: case MOVE:
        return false;
      default:
        return true;
    }
  }
}
