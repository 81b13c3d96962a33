/*
 * Disassembles one 16-bit instruction word into assembly text. The word is split into nibbles:
 * codop1 is bits 15-12 and selects the instruction group, codop2 is bits 11-8, and oper1 and oper2
 * are bits 7-4 and 3-0. toString first tries user-defined formats from instrTable, then dispatches
 * on the group to a printer that looks up mnemonics in the instructions table. Constants and
 * addresses go through getIdent, which uses a symbol name from the tables given to setSymbolTable
 * when one exists, and hex otherwise. setAddress must be called before printing relative jumps,
 * because their targets are computed from the instruction's own address.
 */
package assembler.pepe;

import assembler.IInstruction;
import assembler.InstrType;

import java.util.Hashtable;

public class Instruction implements IInstruction
{

   /**
    * Mnemonics indexed [codop1][codop2]. Groups whose second nibble is an operand hold one entry
    * and are read at index 0, and NOP fills the unused codes.
    */
   protected static String[][] instructions={{"NOP","SWE","CALL","CALLF","RET","RETF","RFE","JMP","NOP","NOP","NOP","NOP","NOP","NOP","NOP","NOP"},
			     {"JZ","JNZ","JN","JNN","JP","JNP","JC","JNC","JV","JNV","JA","JNA","JLT","JLE","JGT","JGE"},
			     {"JMP"}, {"CALL"}, {"CALLF"},{"ADD","ADD","ADDC","SUB","SUB","SUBB","CMP","CMP","MUL","DIV","MOD","NEG","SHRA","SHLA","NOP","NOP"},
     {"AND","OR","NOT","XOR","TEST","BIT","SET","CLR","CPL","SHR","SHL","NOP","ROR","ROL","RORC","ROLC"},{"MOV"},{"MOV"},{"MOV"},{"MOV"},
     {"MOVB","MOVB","MOVBS","MOV","MOV","MOV","MOV","MOV","SWAP","SWAP","PUSH","POP","PUSHC","POPC","NOP"},{"MOVL"},{"MOVH"}};
  /**
   * Group numbers for codop1, then per-group operation codes for codop2 that reuse the same values
   * across groups, then special register numbers; the group and operation codes match the indices
   * of instructions.
   */
  public static final byte ARITOP=5,BITOP=6,LDO=7,LDR=8,STO=9,STR=10,XFER=11,MOVL=12,MOVH=13,
    COND=1,JMP=2,CODE=0,CALL=3,CALLF=4,
    ADD=0,ADDI=1,ADDC=2,SUB=3,SUBI=4,SUBB=5,CMP=6,CMPI=7,MUL=8,DIV=9,MOD=10,NEG=11,SHRA=12,SHLA=13,
    AND=0,OR=1,NOT=2,XOR=3,TEST=4,BIT=5,SETBIT=6,CLRBIT=7,CPLBIT=8,
    SHR=9,SHL=10,ROR=12,ROL=13,RORC=14,ROLC=15, LDB=0,STB=1,LDBS=2,MOVRR=3,
    MOVAR=4,MOVRA=5,MOVRU=6,MOVUR=7,SWAPR=8,SWAPM=9,PUSH=10,POP=11,PUSHC=12,POPC=13,
    JZ=0,JNZ=1,JN=2,JNN=3,JP=4,JNP=5,JC=6,JNC=7,JV=8,JNV=9,JA=10,JNA=11,JLT=12,JLE=13,JGT=14,JGE=15,
    NOP=0,SWE=1,CALLR=2,CALLFR=3,RET=4,RETF=5,RFE=6,JMPR=7,
    RE=13,SP=12,  
    RL=11,BTE=14,TEMP=15;

  /**
   * Bit positions inside register RE (number 13, the same value as D_idx) that the SETBIT, CLRBIT
   * and CPLBIT aliases recognise.
   */
  public static final byte IE_idx=8, IE0_idx=9, IE1_idx=10, IE2_idx=11,
                           IE3_idx=12, // indice de registro para activar INT's
                           C_idx=2,    // SETC o CLRC
                           D_idx=13;   // indice del registro que contendra el flag de DMA     

  /**
   * Alias mnemonics indexed by bit number for SET or CLR on RE; an empty string means no alias, so
   * the generic form is printed instead.
   */
  protected static final String[] setInst={ "", "", "SETC", "", "",  "", "","", "EI",  "EI0", "EI1", "EI2", "EI3", "EDMA" };
  protected static final String[] clrInst={ "", "", "CLRC", "", "",  "", "","", "DI", "DI0", "DI1", "DI2", "DI3", "DDMA"};

// Indices de los registros auxiliares  
  protected static final String[] auxregs={"RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID", "RGCD", "RGCI", 
          "RGTD", "RGTI", "RP1", "RP2", "A12", "A13", "A14", "A15"};

  /**
   * Address of this instruction; it is the base for relative targets and the key for symbol and
   * usage lookups.
   */
  protected int add;

  protected int opcode;
  /**
   * symbolTable maps values to names, instrTable maps tagged opcode prefixes to InstrType formats,
   * and usageTable maps this instruction's address to the name its operand referenced.
   */
  protected Hashtable symbolTable=null, instrTable=null, usageTable=null;

  /**
   * Cached label; after the first getLabel call it holds the name or an empty string, so later
   * changes to symbolTable are not seen.
   */
  protected String symbol=null;
    
  public Instruction() { opcode=0; }
  
  @Override
  public String getLabel()
  {
    if(symbolTable==null) return "";
    if(symbol!=null) return symbol;
    Object aux=symbolTable.get(add);
    return symbol=(aux==null)?"":aux.toString();
  }

  /**
   * With a usage table, the name is chosen by this instruction's address and value is ignored;
   * otherwise value itself is looked up. Without a match the value prints as lowercase hex, so 26
   * prints as 1a.
   */
  public String getIdent(int value)
  {
    Object aux;
    if(usageTable!=null) aux=usageTable.get(add);
    else
	{
	  if(symbolTable==null) return "";
	  aux=symbolTable.get(value);
	}
    return (aux==null)?Integer.toHexString(value):aux.toString();
  }
  /**
   * Like getIdent, but the result carries a sign. With a usage entry, the sign is '-' when the
   * name stored for value differs from the one the source used. Without a name, bit nbits is the
   * sign bit: value 30 with nbits 4 has bit 4 set, and -30 & 0x1F = 2, so it prints as "- 2".
   */
  public String getSignedIdent(int value, int nbits)
  {
    Object aux;
    boolean negative=false;
    if(usageTable!=null)
	{
	  aux=usageTable.get(add);
	  if(aux!=null)
      {
        String label=symbolTable.get(value).toString();
        negative=!label.equals(aux.toString());
      }
	}
    else
	{
      if(symbolTable==null) return "";
      aux=symbolTable.get(value);
	}
    if(aux!=null)
	{
	  if(negative) return "- "+aux.toString();
	  else return "+ "+aux.toString();
	}
    else
	{
      if((value&(1 << nbits))!=0)
          return "- "+Integer.toHexString((-value &((1 << (nbits+1)) - 1)));
      else return "+ "+Integer.toHexString(value);
	}
  }
 
  @Override
  public int address() { return add; }

  @Override
  public void setAddress(int address) { add=address;}

  @Override
  public int nWords() { return nWords(opcode); }

  @Override
  public void setOpCode(int opcode) { this.opcode=opcode; }

  @Override
  public void setNullOpCode( ) { setOpCode(0); }
  
  @Override
  public void setData(int data) { }

  @Override
  public void setSymbolTable(Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) { 
    this.symbolTable=symbolTable; this.instrTable=instrTable;
    this.usageTable=usageTable;}
  
  @Override
  public String toString( ) {
    InstrType instr;
    // A user-defined format from instrTable takes precedence over every built-in decoding.
    if((instr=getNewInstr(opcode))!=null) return newInstr(instr, opcode);
    switch(codop1(opcode))
	{
      case CODE:return codef( );
      case COND:return condf( );
      case JMP:
      case CALL:
      case CALLF:return jmpcall( );
      case ARITOP:return aritopf( );
      case BITOP:return bitopf( );
      case LDO:return ldof( );
      case LDR:return ldrf( );
      case STO:return stof( );
      case STR:return strf( );
      case XFER:return xferf( );
      case MOVL:return movif( );
      case MOVH:return "MOVH "+printReg(codop2(opcode))+","+Integer.toHexString(oper(opcode));
      default: return "Not defined";
	}
  }
  /**
   * Tries four keys from shortest prefix to longest, and the first match wins. A tag of 0-3 in the
   * low bits records how many leading nibbles (1-4) the key holds; for example, opcode 0x5A31
   * gives the keys 0x50, 0x5A1, 0x5A32 and 0x5A313.
   */
  protected InstrType getNewInstr(int opcode) {
    InstrType instr;
    if((instr=(InstrType)instrTable.get(((opcode>>8)&0xf0) | 0))!=null) return instr;
    if((instr=(InstrType)instrTable.get(((opcode>>4)&0xff0)|1))!=null) return instr;
    if((instr=(InstrType)instrTable.get((opcode&0xfff0)|2))!=null) return instr;
    if((instr=(InstrType)instrTable.get((opcode<<4)|3))!=null) return instr;
    return instr;
  }

  protected String newInstr(InstrType instr, int opcode) {
    String toReturn=instr.name+" "; instr.popreset();int itype=instr.pop();
    // The first popped value plus one is the number of leading nibbles the opcode occupies, which
    // leaves itemcount operand bits; the next value is discarded. The remaining items are read
    // until -1, and each field takes its width from the top of the bits still left.
    instr.pop();int itemcount=16-4*(itype+1); // discount number of registers in
                                              // instr field
    while((itype=instr.pop())!=-1)
      switch(itype)
	  {
        case 0: case 1: case 2: { // fields not printed, skip their value
          instr.pop();
          break;
        }
        case 4: { // register
          itemcount-=4;
          toReturn+=printReg((opcode >> itemcount)&0xf);
          break;
        }
        case 5: { // auxiliary register
          itemcount-=4;
          toReturn+= printAuxReg((opcode >> itemcount)&0xf);
          break;
        }
        case 6: { // 4-bit constant
          itemcount-=4;
          toReturn+=getIdent((opcode >> itemcount)&0xf);
          break;
        }
        case 7: { // 8-bit constant
          itemcount-=8;
          toReturn+=getIdent((opcode >> itemcount)&0xff);
          break;
        }
        case 8: { // 12-bit constant
          itemcount-=12;
          toReturn+=getIdent((opcode >> itemcount)&0xfff);
          break;
        }
        case 10: { // relative address, signed 4-bit offset
          itemcount-=4;
          int k=(opcode >> itemcount)&0xf;
          // Sign-extends the nibble, so 0xE becomes -2.
          if(k>7) k|=(-1)&0xfffffff0;
          // Offsets count words from the next instruction: with add 0x100 and k=-2, the target is
          // 0x100-4+2 = 0xFE.
          toReturn+=getIdent(2*k+add+2);
          break;
        }
        case 11: { // relative address, signed 8-bit offset
          itemcount-=8;
          int k=(opcode >> itemcount)&0xff;
          if(k>127) k|=(-1)&0xffffff00;
          toReturn+=getIdent(2*k+add+2);
          break;
	    }
        case 12: { // relative address, signed 12-bit offset
          itemcount-=12;
          int k=(opcode >> itemcount)&0xfff;
          if(k>2047) k|=(-1)&0xfffff000;
          toReturn+=getIdent(2*k+add+2);
          break;
        }
        
        // Any other code is appended as the character with that code, such as punctuation between
        // operands.
        default: { toReturn+=String.valueOf((char)itype);break; }
      }
    return toReturn;
  }
  
  protected String codef( ) {
    // SWE takes an 8-bit immediate, the register jumps and calls take their register from the
    // lowest nibble, and the other codes print with no operand.
    switch(codop2(opcode))
	  {
      case SWE:return "SWE "+getIdent(oper(opcode));
      case CALLR:
      case CALLFR:
      case JMPR:return instructions[codop1(opcode)][codop2(opcode)]+" "+printReg(oper2(opcode));
      default:return instructions[codop1(opcode)][codop2(opcode)];
	  }
  }
  
    protected String jmpcall( ) {
    int k=longOper(opcode);
	// Sign-extends the 12-bit offset: 0xFFF becomes -1, so the target equals add itself.
	if(k>2047) k|=(-1)&0xfffff000;
    return instructions[codop1(opcode)][0]+" "+getIdent(2*k+add+2);
  }

  protected String condf( ) {
    // An 8-bit signed offset; codop2 selects the condition mnemonic from the row for this group.
    int k=oper(opcode);
	if(k>127) k|=(-1)&0xffffff00;
    return instructions[codop1(opcode)][codop2(opcode)]+" "+getIdent(2*k+add+2);
  }
  
    protected String movif( ) {
        // In this format codop2 is the destination register and the low byte is the constant.
        return instructions[codop1(opcode)][0]+" "+printReg(codop2(opcode))+","
            +getIdent(oper(opcode));
    }
  
    protected String xferf( ) {
        switch(codop2(opcode))
            {
            case LDB: case LDBS:
                return instructions[XFER][codop2(opcode)]+" "+printReg(oper1(opcode))+",["+printReg(oper2(opcode))+"]";
            case STB:
                return instructions[XFER][codop2(opcode)]+" ["+printReg(oper1(opcode))+"],"+printReg(oper2(opcode));
            // A move of a register to itself is printed as NOP.
            case MOVRR:if(oper1(opcode)==oper2(opcode)) return "NOP";
                else return "MOV "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
            case MOVAR:return "MOV "+printAuxReg(oper1(opcode))+","+printReg(oper2(opcode));
            case MOVRA:return "MOV "+printReg(oper1(opcode))+","+printAuxReg(oper2(opcode));
            // MOVRU takes its register from oper1, while MOVUR takes it from oper2.
            case MOVRU:return "MOV "+printReg(oper1(opcode))+",USP";
            case MOVUR:return "MOV USP,"+printReg(oper2(opcode));
                case SWAPR:return "SWAP "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
            case SWAPM:return "SWAP "+printReg(oper1(opcode))+",["+printReg(oper2(opcode))+"]";
            case POP:case PUSH:return instructions[XFER][codop2(opcode)]+" "+printReg(oper1(opcode));
            case POPC:case PUSHC:return instructions[XFER][codop2(opcode)];
                default:
                    return "Not Defined";
        }
    }
  
    protected String ldof( ) {
		// The base register is in oper1 and the offset in oper2, scaled by 2. A zero offset is
		// omitted, and the bit-4 test in getSignedIdent treats nibbles 8-15 as negative.
		return "MOV "+printReg(codop2(opcode))+",["+printReg(oper1(opcode))+((oper2(opcode)==0)?"":getSignedIdent(2*oper2(opcode),4))+"]";
    }
  
    protected String ldrf( ) {
        return "MOV "+printReg(codop2(opcode))+",["+printReg(oper1(opcode))+" + "+printReg(oper2(opcode))+"]";
    }
  
    protected String stof( ) {
		return "MOV ["+printReg(oper1(opcode))+((oper2(opcode)==0)?"":getSignedIdent(2*oper2(opcode),4))+"],"+printReg(codop2(opcode));
    }
  
    protected String strf( ) {return "MOV ["+printReg(oper1(opcode))+" + "+printReg(oper2(opcode))+"],"+printReg(codop2(opcode));}
  
    protected String bitopf( ) {
    switch(codop2(opcode))
	  {
        case AND: case OR: case TEST :
            return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
      case XOR: {
        // XOR of a register with itself is shown as CLR
        if(oper1(opcode)==oper2(opcode)) return instructions[BITOP][CLRBIT]+" "+printReg(oper1(opcode));
        return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
      }
      case NOT: {
        return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode));
      }
      case ROR:case ROL:case RORC:case ROLC: return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+getIdent(oper2(opcode));
      case SETBIT: {
        // SET on RE with a bit that has an entry in setInst prints the flag mnemonic, for example
        // bit 8 as EI. The bound keeps the index inside the 14-entry table.
        if(oper1(opcode)==D_idx&&oper2(opcode)<=D_idx&&setInst[oper2(opcode)].length()>0) return setInst[oper2(opcode)];
        return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+getIdent(oper2(opcode));
      }
      case CLRBIT: {
        if(oper1(opcode)==D_idx&&oper2(opcode)<=D_idx&&clrInst[oper2(opcode)].length()>0) return clrInst[oper2(opcode)];
        return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+getIdent(oper2(opcode));
      }
      case CPLBIT: {
        // Only the C bit of RE has a complement alias; other CPL forms fall through to the generic
        // print below.
        if(oper1(opcode)==D_idx&&oper2(opcode)==C_idx) return "CPLC";
      }
      case SHL:;case SHR:;default:
		return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+getIdent(oper2(opcode));
	  }
    }

  private String aritopf( )
  {
      // Immediate forms print oper2 as a constant, and the rest print it as a register.
      switch(codop2(opcode))
	  {
      case NEG: // neg es un codop independiente
          return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode));

      case SHRA:case SHLA: // shift aritmetico tiene operando inmediato
      case CMPI: // cmpi formato inmediato igual que addi subi
  	  case ADDI: // addi, subi
      case SUBI:
	  	return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+getIdent(oper2(opcode));
	  default:
	  	return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
	  }
  }

  /**
   * Registers 11-15 have names, and 0-10 print as R followed by the number.
   */
  protected String printReg(int number) {
    switch(number)
    {
    case RL: return "RL";      
    case SP: return "SP";      
    case RE: return "RE";      
    case BTE: return "BTE";     
    case TEMP: return "TEMP";   
    default: return "R"+number;
    }
  }

  /**
   * Every caller passes a masked nibble, so number stays within the 16 entries.
   */
  protected String printAuxReg(int number) {
        return auxregs[number];
  }
    
    public static boolean hasTwoWords(int opcode) { return false; }
    /**
     * Every instruction is one word long here.
     */
    public static int nWords(int opcode) { return 1; }
    
    /**
     * Field extractors for the 16-bit word: bits 15-12, 11-8, 7-4 and 3-0, then the low 8 and low
     * 12 bits.
     */
    public static int codop1(int opcode) { return ((( opcode )>>>12)&0xf); }
    public static int codop2(int opcode) { return (((opcode )>>> 8)&0xf);  }
    public static int oper1(int opcode) { return (((opcode )>>>4)&0xf);    }
    public static int oper2(int opcode) { return ((opcode )&0xf);        }
    public static int oper(int opcode) { return ((opcode )&0xff);       }
    public static int longOper(int opcode) { return ((opcode )&0xfff);     }
}
