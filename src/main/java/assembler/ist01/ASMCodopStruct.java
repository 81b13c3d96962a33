package assembler.ist01;

/**
 * Instruction word layout built by makeCodop:
 * bits 15..10 codop, bits 9..7 addressing mode, bit 6 direction,
 * bits 5..3 and 2..0 register fields.
 */
public class ASMCodopStruct {
    public static final int ISADDRESS=0;
    public static final int ISREGISTO=1;

    public static final int IMEDIATO=0;  // constant argument
    public static final int DIRECTO=1;  // constant argument
    public static final int INDIRECTO=2;  // DIRECT register as pointer
    public static final int DINDEXADO=3;    // REG indexed, with possibly a constant argument
    public static final int IINDEXADO=4;    // idem for REG indirect
    public static final int IBASEADO=5;     // REG Stack mode
    public static final int DBASEADO=6;     // Direct Stack mode
    public static final int REGISTO=7;      // plain old register

    public static final int MUTABLE_ISNUMBER = 0x8000;
    public static final int ISIF = 0x4000;

    public int reg;
    public int regAdd;
    public int mode;
    public Integer value; // value of an address argument
    public int dst;   // =0 source operand -> index field has dst
		      // =1 dst operand -> index is src operand
		      // if jump instructions, not applicable
    public boolean oneOper;

    public static boolean isJump(int codop) {
      if((codop & ISIF) != 0) return true;
      return false;
    }
    public static boolean isShift(int codop) {
      if((codop & MUTABLE_ISNUMBER) !=0 ) return true;
      return false;
    }

    public ASMCodopStruct() {
	reg = 0; regAdd = 0; mode = 0; value = null;
	dst =1;     // defaults to a dst operand at the reg field
	oneOper = false;
    }

    public ASMCodopStruct(int r, int ra, int m,
			  Integer val, boolean oOper) {
	reg = r; regAdd = ra; mode = m; value=val;
	dst=1;            // defaults to a dst operand at the reg field
	oneOper = oOper;
    }

    public ASMCodopStruct(int r, int ra, int m, boolean oOper) {
	reg = r; regAdd = ra; mode = m; value = null;
	dst =1;            // defaults to a dst operand at the reg field
	oneOper = oOper;
    }

    // a constant argument takes an extra word
    public int wordCount() {
	return value!=null?2:1;
    }

    public int makeCodop(int codop) {
	int opcode;

	opcode = (codop & 0x3f) << 10 | (mode & 0x7) << 7;
	if(oneOper) {
	  if(isShift(codop)) return opcode | (reg&0x0f) << 3 |
			       regAdd ; // REG/DST | MUT
	  else if(isJump(codop)) return opcode | (codop >> 6 & 0x0f) << 3 |
	    regAdd ; // MUT | REL/ABS | SEGREG
	  else return opcode | regAdd ; // REL/ABS | SEGREG
	}    

	if(dst==1) { // dst operand is on reg
	  return opcode |
	    0x40 |
	    (regAdd & 0x7) << 3 | //src
	    reg&0x7; // dst at k+1 LSB
	}
	else return opcode | (reg&0x7) << 3 | regAdd&0x7;// src at reg, dst @ regAdd
    }

    public boolean hasIValue() {
	if(value!=null) return true;
	return false;
    }
}
