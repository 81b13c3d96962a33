package assembler.p3;

/**
 * Instruction word layout built by makeCodop, bits 15..10 codop, then by the
 * codop's class (bits 5..4 of codop):
 * 0 no operand:   bits 9..0 constant;
 * 1 one operand:  bits 9..6 constant, bits 5..4 mode, bits 3..0 register;
 * 2 two operands: bit 9 direction, bits 8..6 register, bits 5..4 mode, bits 3..0 register;
 * 3 jumps:        bits 9..6 condition, bits 5..4 mode and 3..0 register, or bits 5..0 relative offset.
 * Modes: 0 register, 1 register indirect, 2 immediate, 3 indexed (direct with r0).
 */
public class P3CodopStruct {
    public int mode;
    public int regMod;   // register of the mode field, 0xE sp, 0xF pc
    public int reg;
    public boolean regModIsSource; // the reg field holds the destination operand
    public Integer mutable; // constant inside the instruction word
    public Integer value; // value of an address or immediate argument

    public P3CodopStruct() {
	mode = 0; regMod = 0; reg = 0;
	regModIsSource = false;
	mutable = null; value = null;
    }

    public P3CodopStruct(int m, int rm, int r, boolean rmIsSource,
			 Integer mut, Integer val) {
	mode = m; regMod = rm; reg = r;
	regModIsSource = rmIsSource;
	mutable = mut; value = val;
    }

    // a constant argument takes an extra word
    public int wordCount() {
	return value!=null?2:1;
    }

    public int makeCodop(int codop) {
	return makeCodop(codop, 0);
    }

    public int makeCodop(int codop, int cond) {
	int opcode = (codop & 0x3f) << 10;
	int operand = (mode & 0x3) << 4 | regMod & 0xf;
	int constant = mutable!=null ? mutable.intValue() : 0;

	switch(codop >> 4 & 0x3) {
	case 0:
	  return opcode | constant & 0x3ff;
	case 1:
	  return opcode | (constant & 0xf) << 6 | operand;
	case 2:
	  return opcode | (regModIsSource ? 0x200 : 0) | (reg & 0x7) << 6 | operand;
	default:
	  if(mutable!=null) return opcode | (cond & 0xf) << 6 | constant & 0x3f;
	  return opcode | (cond & 0xf) << 6 | operand;
	}
    }

    public boolean hasIValue() {
	if(value!=null) return true;
	return false;
    }
}
