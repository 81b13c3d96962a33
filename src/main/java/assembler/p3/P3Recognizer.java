/*
 * Assembles P3 assembly source in two passes on an ANTLR 2 LL(3) parser: compilationUnit reads one
 * or more orig blocks made of data definitions and instruction lines. In the first pass generate
 * is false and nothing is written. Identifiers used as values read as 0, and every label, equ
 * constant and per-block end and start address is stored in table. setState then hands that same
 * table to a second run of compilationUnit with generate true, which resolves names through
 * getLabel and writes little-endian 16-bit words to outStream. Both passes must advance
 * currentAddress identically, so addresses recorded in the first pass match the code written in
 * the second; closeOutput ends the run.
 */
package assembler.p3;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.collections.impl.BitSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * Compilador p3 em antlr 2 parser
  */

public class P3Recognizer extends LLkParser       implements P3TokenTypes
 {

/**
 * False during the first, label-collecting pass; only setState turns it on. Every out overload
 * checks it, so nothing is written while it is false.
 */
boolean generate = false;
/**
 * Stays null through the first pass; no write reaches it then because out tests generate first.
 */
OutputStream outStream = null;
/**
 * Address, counted in 16-bit words, of the next item; each orig sets it to the block base and each
 * data item or instruction adds its word count.
 */
int currentAddress = 0;
/**
 * -1 means no instruction line seen yet in the current block; codeBlock sets it at the first
 * instruction line and compilationUnit falls back to the block end when it stays -1.
 */
int startCodeAddress = -1;

/**
 * Label name to Symbol; carried from the first pass to the second through getState and setState,
 * and putLabel refuses a second definition of any name.
 */
Hashtable<String, Symbol> table = new Hashtable<>();


/**
 * Returns the live table itself, meant to be passed to setState before the output pass.
 */
public Object getState() {
    return table;
}

/**
 * Switches to the output pass: adopts the first-pass table as is, restarts addresses at 0 and
 * writes to the given stream from now on.
 */
public void setState(Object newTable, OutputStream stream) {
    table = (Hashtable) newTable;
    currentAddress = 0;
    generate = true;
    outStream=stream;
}

/**
 * Output name is the source name minus its last four characters plus ".cod", e.g. "prog.asm"
 * becomes "prog.cod"; a name shorter than four characters makes substring throw, and a file that
 * cannot be opened surfaces as TokenStreamIOException.
 */
public void setState(Object newTable) throws TokenStreamIOException {
    try {
        setState(newTable, new FileOutputStream(new File(getFilename().substring(0,getFilename().length()-4) + ".cod")) );
    } catch (FileNotFoundException e) {
        throw new TokenStreamIOException(e);
    }
}

/**
 * Closes the output if one was opened; an IOException on close is ignored.
 */
public void closeOutput() {
    try {
        if (outStream != null)
            outStream.close();
    } catch(IOException e) {     }
}

// identificador / valor / tipo
private class Symbol {
    /**
     * Symbol kinds; EQU constants and INTERNAL block bookkeeping are left out of the label dump,
     * all other kinds hold addresses and are exported.
     */
    public static final int WORD = 0;
    public static final int EQU  = 1;
    public static final int TAB  = 2;
    public static final int STR  = 3;
    public static final int ADDR = 4;
    public static final  int INTERNAL = 5;
    /**
     * Every kind stores an Integer here, either an address or an equ constant.
     */
    public Object obj;
    public int type;
    public Symbol(Object obj, int type) {
        this.obj=obj;
        this.type=type;
    }
    /**
     * Boxes the int so obj is an Integer that readers of getLabel can cast.
     */
    public Symbol(int obj, int type) {
        this.obj= (Integer) obj;
        this.type=type;
    }
}


//
// Simbolos
//

//associar label a valor
void putLabel(String label, Object obj, int type) throws RecognitionException, TokenStreamException {
    // Reports the line of the last matched token; the second pass does not reach this check, since
    // every putLabel call is guarded by !generate, so the carried-over table raises no duplicates.
    if (table.get(label) != null)
        throw new RecognitionException("Multiple defined Symbol: "+label,getFilename(),LT(0).getLine());
    table.put(label, new Symbol(obj,type));
}

/**
 * int overload for addresses, with the same duplicate rule as the Object overload.
 */
void putLabel(String label, int obj, int type) throws RecognitionException, TokenStreamException {
    if (table.get(label) != null)
        throw new RecognitionException("Multiple defined Symbol: "+label,getFilename(),LT(0).getLine());
    table.put(label, new Symbol(obj,type));
}

//valor de um label

Object getLabel(String label) throws RecognitionException, TokenStreamException {
    // An unknown name, such as a label used but never defined, raises RecognitionException at the
    // current line.
    Object found = table.get(label);
    if (found != null)
        return ((Symbol)found).obj;
    throw new RecognitionException("Undefined Symbol: "+label, getFilename(), LT(0).getLine());
}

/**
 * Writes the export list into a block header: the number of exported symbols, then per symbol its
 * address, name length and name characters, one word each. The whole table is dumped, so every
 * block header repeats all exported labels of the source.
 */
void dumpLabels() throws TokenStreamIOException {

    Enumeration<Symbol> addresses = table.elements(); // values
    // First walk counts only exported kinds so the count matches the entries written by the second
    // walk.
    int count = 0;
    while (addresses.hasMoreElements()) {
        Symbol sym = addresses.nextElement();
        if (sym.type!=Symbol.EQU && sym.type!=Symbol.INTERNAL)
            count++;
    }
    out(count);
    addresses = table.elements();
    // keys() and elements() are walked in step, relying on both enumerations of the unchanged
    // table visiting entries in the same order so each value pairs with its own name.
    Enumeration<String> symbols = table.keys();
    Object label;
    while (addresses.hasMoreElements()) {
        Symbol sym = addresses.nextElement();
        label = symbols.nextElement(); // labels
        if (sym.type != Symbol.EQU && sym.type != Symbol.INTERNAL) {
            // Example: label "ab" at address 10h yields words 0010h, 0002h, 'a', 'b', written as
            // bytes 10 00 02 00 61 00 62 00.
            out(((Integer) sym.obj));
            char[] symbol = (label.toString()).toCharArray();
            out(symbol.length);
            out(symbol);
        }
    }
}

// Geração de codigo objecto , exports

void out(Integer cod) throws TokenStreamIOException {
    // One 16-bit word, low byte first; bits above 15 are dropped, so 12345h is written as 45 23.
    try {
        if (generate) {
            int c = cod.intValue();
            outStream.write(c & 0xFF);
            outStream.write((c >>> 8) & 0xFF);
        }
    } catch(IOException e) { throw new TokenStreamIOException(e); }
}

/**
 * Single byte, used for the file header.
 */
void out(byte cod) throws TokenStreamIOException {
    try {
        if (generate)
            outStream.write(cod & 0xFF);
    } catch(IOException e) { throw new TokenStreamIOException(e); }
}


/**
 * Same little-endian word encoding as the Integer overload; -1 is written as FF FF.
 */
void out(int cod) throws TokenStreamIOException {
    try {
        if (generate) {
            outStream.write(cod & 0xFF);
            outStream.write((cod >>> 8) & 0xFF);
        }
    } catch(IOException e) { throw new TokenStreamIOException(e); }
}

/**
 * Each element becomes one word, so a str item of n characters takes n words.
 */
void out(int[] cod) throws TokenStreamIOException {
    try {
        if (generate) {    // buffer
            for (int i = 0; i < cod.length; i++) {
                outStream.write(cod[i] & 0xFF);
                outStream.write((cod[i] >>> 8) & 0xFF);
            }
        }
    } catch(IOException e) { throw new TokenStreamIOException(e); }
}

/**
 * Each char is a full 16-bit word, not a byte, which is how name lengths are counted in
 * dumpLabels.
 */
void out(char[] cod) throws TokenStreamIOException {
    try {
        if (generate)   // char
            for (int i=0; i<cod.length; i++) {
                outStream.write(cod[i] & 0xFF);
                outStream.write((cod[i]>>> 8)&0xFF );
            }
    } catch(IOException e)      {
        throw new TokenStreamIOException(e);
    }
}

/**
 * k is the number of lookahead tokens; tokenNames lets error messages print readable token names.
 */
protected P3Recognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public P3Recognizer(TokenBuffer tokenBuf) {
  // Public constructors default to three tokens of lookahead, which decisions such as codeBlock's
  // newline, identifier, keyword test depend on.
  this(tokenBuf,3);
}

protected P3Recognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public P3Recognizer(TokenStream lexer) {
  this(lexer,3);
}

public P3Recognizer(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Entry point for both passes: skips leading blank lines, parses one or more orig blocks and
	 * requires end of input. After each block the first pass records its end address and its first
	 * instruction address as INTERNAL symbols named by block index, which the second pass reads
	 * back when writing that block's header.
	 */
	public final void compilationUnit() throws RecognitionException, TokenStreamException {
		
		
		int blockIndex = 0;
		
		
		{
		_loop3:
		do {
			if ((LA(1)==NL)) {
				match(NL);
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		{
		// guessing is non-zero only inside a trial parse; every action is guarded by this test so
		// backtracking neither writes nor defines anything.
		if ( inputState.guessing==0 ) {
			// Header byte 2 opens the object output, ahead of the first block header.
			if (generate) out((byte)2);  // file header
			startCodeAddress = -1;
		}
		codeBlock(blockIndex);
		if ( inputState.guessing==0 ) {
			if (!generate) {
			     // in the first pass remember labels...
			     putLabel("___codeBlock___"+blockIndex,currentAddress,Symbol.INTERNAL);
			     // A block without instruction lines gets its end address as start.
			     if (startCodeAddress==-1) startCodeAddress=currentAddress;
			     putLabel("___codeBlockStart___"+blockIndex,startCodeAddress,Symbol.INTERNAL);
			       }
			blockIndex++;
		}
		{
		_loop6:
		do {
			// Token 5 is "orig" in _tokenNames, so each further orig opens another block.
			if ((LA(1)==5)) {
				if ( inputState.guessing==0 ) {
					// Reset per block so the previous block's start is not reused.
					startCodeAddress=-1;  // reset start address
				}
				codeBlock(blockIndex);
				if ( inputState.guessing==0 ) {
					if (!generate) {
					           // in the first pass remember labels...
					           putLabel("___codeBlock___"+blockIndex,currentAddress,Symbol.INTERNAL);
					           if (startCodeAddress==-1) startCodeAddress=currentAddress;
					           putLabel("___codeBlockStart___"+blockIndex,startCodeAddress,Symbol.INTERNAL);
					           }
					blockIndex++;
				}
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		// Token 1 is EOF; anything after the last block that is not orig fails here.
		match(1);
		}
	}
	
	/**
	 * Parses "orig number" and the lines of one block. In the output pass it first writes the
	 * block header: base address, length in words (end recorded in pass one minus base), start
	 * address of the first instruction, then the label dump; code words follow as lines are
	 * parsed.
	 */
	public final void codeBlock(
		int blockIndex
	) throws RecognitionException, TokenStreamException {
		
		
		Integer baseAdd;
		
		
		{
		{
		match(5);
		baseAdd=numero();
		if ( inputState.guessing==0 ) {
			currentAddress=baseAdd.intValue();
			if (generate) {
			    out(baseAdd.intValue());
			    // Example: base 8000h and recorded end 8008h give a length of 8.
			    out(((Integer)getLabel("___codeBlock___"+blockIndex)).intValue() - currentAddress );
			    out(((Integer)getLabel("___codeBlockStart___"+blockIndex)).intValue());
			    dumpLabels();
			}
		}
		{
		_loop10:
		do {
			// Newline, identifier and a data keyword select a data definition; the third token is
			// needed because an identifier also starts a label line or an operand.
			if ((LA(1)==NL) && (LA(2)==IDENT) && (_tokenSet_0.member(LA(3)))) {
				match(NL);
				pseudoinst();
			}
			else if (((LA(1)==NL) && (_tokenSet_1.member(LA(2))) && (_tokenSet_2.member(LA(3))))) {
				{
				match(NL);
				if ( inputState.guessing==0 ) {
					// dont forget the first address (non negative one)
					if (startCodeAddress==-1) startCodeAddress=currentAddress;
				}
				instline();
				}
			}
			else if ((LA(1)==NL) && ((LA(2)==1||LA(2)==NL||LA(2)==5))) {
				match(NL);
			}
			else {
				// Any other token ends the block, leaving compilationUnit to expect orig or EOF.
				break _loop10;
			}
			} while (true);
			}
			}
		}
	}
	
	/**
	 * Converts a numeric literal by its suffix, case-insensitively: decimal with optional d,
	 * binary b, octal o, hex h. Examples: "12d" and "12" give 12, "101b" gives 5, "17o" gives 15,
	 * "1Fh" gives 31. Text Integer.valueOf rejects, such as a value beyond int range, throws
	 * NumberFormatException; during a trial parse the result is null.
	 */
	public final Integer  numero() throws RecognitionException, TokenStreamException {
		Integer val=null;
		
		Token  Int = null;
		Token  Bin = null;
		Token  Oct = null;
		Token  Hex = null;
		
		switch ( LA(1)) {
		case NUM_INT:
		{
			Int = LT(1);
			match(NUM_INT);
			if ( inputState.guessing==0 ) {			       		
					// Lower-casing lets an upper-case D suffix be found too; without a suffix the
					// whole text is parsed.
					if(Int.getText().toLowerCase().lastIndexOf('d')<0)
						val=Integer.valueOf(Int.getText(), 10);
					else {
						String num = Int.getText().toLowerCase();
						val= Integer.valueOf(num.substring(0,num.lastIndexOf('d')), 10);
					}
			}
			break;
		}
		case NUM_BIN:
		{
			Bin = LT(1);
			match(NUM_BIN);
			if ( inputState.guessing==0 ) {			       		
					String num = Bin.getText().toLowerCase();				
					val=Integer.valueOf(num.substring(0,num.lastIndexOf('b')), 2);
			}
			break;
		}
		case NUM_OCT:
		{
			Oct = LT(1);
			match(NUM_OCT);
			if ( inputState.guessing==0 ) {			       		
					String num = Oct.getText().toLowerCase();				
					val=Integer.valueOf(num.substring(0,num.lastIndexOf('o')), 8);
			}
			break;
		}
		case NUM_HEX:
		{
			Hex = LT(1);
			match(NUM_HEX);
			if ( inputState.guessing==0 ) {	
					String num = Hex.getText().toLowerCase();				
					val=Integer.valueOf(num.substring(0,num.lastIndexOf('h')), 16);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return val;
	}
	
	/**
	 * Data definitions, each starting with its label: equ binds a constant, word emits one word,
	 * str emits a list of strings and values, tab reserves zeroed words. word, str and tab labels
	 * receive the current address, and the address advances by the same amount in both passes.
	 */
	public final void pseudoinst() throws RecognitionException, TokenStreamException {
		
		
		Token  lbl = null;
		Token  lblw = null;
		Token  lbls = null;
		Token  lblt = null;
		Integer   value;
		
		
		if ((LA(1)==IDENT) && (LA(2)==7)) {
			lbl = LT(1);
			match(IDENT);
			match(7);
			// strictivalue admits only literals, no identifier or sign, so the constant is fixed
			// already in the first pass.
			value=strictivalue();
			if ( inputState.guessing==0 ) {
				// labels de símbolos nao sao necessarios no codigo objecto
				// podem e'ser descartados
				if (!generate) putLabel(lbl.getText(),value,Symbol.EQU);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==8)) {
			lblw = LT(1);
			match(IDENT);
			match(8);
			value=ivalue();
			if ( inputState.guessing==0 ) {
				if (!generate) putLabel(lblw.getText(),currentAddress,Symbol.WORD);
				// One word whatever the value, so an identifier reading 0 in the first pass does
				// not change the count.
				currentAddress +=1;
				out(value);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==9)) {
			lbls = LT(1);
			match(IDENT);
			match(9);
			int[] buf=streq();
			if ( inputState.guessing==0 ) {
				// Only the first item is labeled; later comma-separated items follow it at
				// consecutive addresses.
				if (!generate) putLabel(lbls.getText(),currentAddress,Symbol.STR);
				currentAddress += buf.length;
				out(buf);
			}
			{
			_loop23:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					buf=streq();
					if ( inputState.guessing==0 ) {
						// Example: str "ab", 0 adds 2 then 1 words, 3 in all.
						currentAddress += buf.length;
						out(buf);
					}
				}
				else {
					break _loop23;
				}
				
			} while (true);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==11)) {
			lblt = LT(1);
			match(IDENT);
			match(11);
			value=strictivalue();
			if ( inputState.guessing==0 ) {
				// Zero words are written one by one so the output holds every reserved word; a
				// size of 0 reserves nothing and the label shares the next item's address.
				if (generate)   // preenche buffer com zeros
				    for (int i=0; i<value.intValue(); i++) out(0);
				else            // guarda endereço do array
				    putLabel(lblt.getText(),currentAddress,Symbol.TAB);
				// Advanced in both passes so later labels keep their first-pass addresses.
				currentAddress += value.intValue();
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * An optional "label:" stores the current address as an exported ADDR symbol, followed by an
	 * instruction, or by nothing when the line ends right after the label.
	 */
	public final void instline() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		
		if ((LA(1)==IDENT) && (LA(2)==13)) {
			lbl = LT(1);
			match(IDENT);
			match(13);
			if ( inputState.guessing==0 ) {
				if (!generate) putLabel(lbl.getText(),currentAddress,Symbol.ADDR);
			}
			{
			switch ( LA(1)) {
			case IDENT:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case LBRACK:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			{
				instruction();
				break;
			}
			// Label alone on its line: the next item shares its address.
			case 1:
			case NL:
			case 5:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		else if ((_tokenSet_1.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
			instruction();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * A literal with no sign or identifier. A character literal yields the code of the character
	 * after the opening quote, e.g. 'A' gives 65; numbers go through numero.
	 */
	public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		Token  ch = null;
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		{
			ch = LT(1);
			match(CHAR_LITERAL);
			if ( inputState.guessing==0 ) {
					char c = ch.getText().charAt(1);
					int x = c;
					num = x;
			}
			break;
		}
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=numero();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	/**
	 * Optional leading minus, e.g. "-5" gives -5; negation is skipped in a trial parse, where the
	 * value is null.
	 */
	public final Integer  ivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		
		switch ( LA(1)) {
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=positiveivalue();
			break;
		}
		case MINUS:
		{
			match(MINUS);
			num=positiveivalue();
			if ( inputState.guessing==0 ) {
					num = -num;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	/**
	 * One str item as words. A string literal loses its two quote characters and gives one word
	 * per character, e.g. "hi" gives {104, 105} and an empty string an empty array; any other
	 * value gives a one-element array.
	 */
	public final int[]  streq() throws RecognitionException, TokenStreamException {
		int[] buf=null;
		
		Token  stlt = null;
		
		switch ( LA(1)) {
		case STRING_LITERAL:
		{
			stlt = LT(1);
			match(STRING_LITERAL);
			if ( inputState.guessing==0 ) {
					buf = new int[stlt.getText().length()-2];
					for (int i=0;i<buf.length;i++)
					    buf[i]= (int) stlt.getText().charAt(i+1);
			}
			break;
		}
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			Integer val=ivalue();
			if ( inputState.guessing==0 ) {
					buf = new int[] {val.intValue()};
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return buf;
	}
	
	/**
	 * Dispatches on the first token to a pair of rules, one returning the base opcode and one
	 * parsing operands into a P3CodopStruct. The word from makeCodop is written, then st.value
	 * when hasIValue is true, and currentAddress advances by wordCount, except for the fixed
	 * one-word forms.
	 */
	public final void instruction() throws RecognitionException, TokenStreamException {
		
		Integer cond=null;
		
		switch ( LA(1)) {
		case IDENT:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case LBRACK:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case 62:
		{
			// Token 62 is push; without it nothing is consumed and the opcode stays 0, so a line
			// that is only an operand is accepted too.
			int codop=onearginstimmed();
			P3CodopStruct st=oneargimmed();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		{
			// mov through mvbh: two operands, one of which may be an immediate.
			int codop=twoarginst();
			P3CodopStruct st=twoargs();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 47:
		case 48:
		{
			// xch and div: two operands, no immediate form.
			int codop=twoarginst2dst();
			P3CodopStruct st=twoargs2dst();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		{
			// Shifts and rotates: an operand and a constant count.
			int codop=onearginstwconst();
			P3CodopStruct st=oneargwconst();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		{
			// inc, dec, pop, neg and com: one register or memory operand.
			int codop=onearginst();
			P3CodopStruct st=onearg();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 63:
		case 64:
		{
			// jmp and call, with an optional ".condition" suffix and an absolute target operand.
			int codop=salto();
			{
			switch ( LA(1)) {
			case IDENT:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case LBRACK:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			{
				break;
			}
			case DOT:
			{
				match(DOT);
				cond=condicao();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			P3CodopStruct st=oneargimmed();
			if ( inputState.guessing==0 ) {
				// Bit 0 marks the jump conditional, e.g. jmp 032h becomes 033h, with the condition
				// number passed to makeCodop; unconditional jumps pass 0.
				if (cond != null) codop |= 0x01; // set bit CC ativo
				out(st.makeCodop(codop,cond!=null ? cond.intValue() : 0 ));
				if (st.hasIValue()) out(st.value);
				currentAddress += st.wordCount();
			}
			break;
		}
		case 65:
		{
			// br: relative jump to a value, usually a label, with an optional condition.
			int codop=saltorelativo();
			{
			switch ( LA(1)) {
			case IDENT:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			{
				break;
			}
			case DOT:
			{
				match(DOT);
				cond=condicao();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			Integer label=ivalue();
			if ( inputState.guessing==0 ) {
				// Offset from the address of the br word itself; example: target 100h from 105h
				// gives -5, encoded in 6 bits as 3Bh.
				int offset= label.intValue() - currentAddress;
				// Checked only in the output pass, since first-pass labels read as 0; 6 bits hold
				// -32 to 31.
				if (generate && (offset < -32 || offset > 31))
				    throw new RecognitionException("Relative jump to far ",getFilename(),LT(0).getLine());
				if (cond != null) codop |= 0x01; // set bit CC ativo
				P3CodopStruct st = new P3CodopStruct(0, 0, 0, false,
				       Integer.valueOf(offset & 0x03F),
				       null);
				out(st.makeCodop(codop,cond!=null ? cond.intValue() : 0));
				currentAddress += st.wordCount();
			}
			break;
		}
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		{
			// nop, ret, rti, stc, clc, cmc, eni and dsi take no operand and occupy exactly one
			// word.
			int codop=zeroarginst();
			if ( inputState.guessing==0 ) {
				P3CodopStruct st = new P3CodopStruct();
				out(st.makeCodop(codop));
				currentAddress +=1;
			}
			break;
		}
		case 74:
		case 75:
		{
			// int and retn keep their constant inside the struct and write a single word, with no
			// extra value word.
			int codop=zeroarginstwconst();
			P3CodopStruct st=zeroargconst();
			if ( inputState.guessing==0 ) {
				out(st.makeCodop(codop));
				currentAddress +=1;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Maps each two-operand mnemonic to its opcode, e.g. mov 02Bh, add 021h, sub 023h.
	 */
	public final int  twoarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 34:
		{
			match(34);
			if ( inputState.guessing==0 ) {
				codop=0x02B;
			}
			break;
		}
		case 35:
		{
			match(35);
			if ( inputState.guessing==0 ) {
				codop=0x021;
			}
			break;
		}
		case 36:
		{
			match(36);
			if ( inputState.guessing==0 ) {
				codop=0x023;
			}
			break;
		}
		case 37:
		{
			match(37);
			if ( inputState.guessing==0 ) {
				codop=0x020;
			}
			break;
		}
		case 38:
		{
			match(38);
			if ( inputState.guessing==0 ) {
				codop=0x022;
			}
			break;
		}
		case 39:
		{
			match(39);
			if ( inputState.guessing==0 ) {
				codop=0x024;
			}
			break;
		}
		case 40:
		{
			match(40);
			if ( inputState.guessing==0 ) {
				codop=0x025;
			}
			break;
		}
		case 41:
		{
			match(41);
			if ( inputState.guessing==0 ) {
				codop=0x028;
			}
			break;
		}
		case 42:
		{
			match(42);
			if ( inputState.guessing==0 ) {
				codop=0x029;
			}
			break;
		}
		case 43:
		{
			match(43);
			if ( inputState.guessing==0 ) {
				codop=0x02A;
			}
			break;
		}
		case 44:
		{
			match(44);
			if ( inputState.guessing==0 ) {
				codop=0x027;
			}
			break;
		}
		case 45:
		{
			match(45);
			if ( inputState.guessing==0 ) {
				codop=0x02D;
			}
			break;
		}
		case 46:
		{
			match(46);
			if ( inputState.guessing==0 ) {
				codop=0x02C;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * "register, value" is the immediate form (mode 02h); every other operand pair goes to
	 * twoargs2dst.
	 */
	public final P3CodopStruct  twoargs() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		boolean synPredMatched20 = false;
		// Trial parse with guessing raised so no action fires; rewind returns to the marked token
		// so the chosen branch reparses from the start, and only a full register, comma, value
		// match picks the immediate form.
		if (((LA(1) >= 15 && LA(1) <= 22) && (LA(2)==COMMA) && (_tokenSet_4.member(LA(3))))) {
			int _m20 = mark();
			synPredMatched20 = true;
			inputState.guessing++;
			try {
				{
				registo();
				match(COMMA);
				ivalue();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched20 = false;
			}
			rewind(_m20);
			inputState.guessing--;
		}
		if ( synPredMatched20 ) {
			int reg=registo();
			match(COMMA);
			Integer value=ivalue();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x02,0,reg,true,null,value);
			}
		}
		else if (((LA(1) >= 15 && LA(1) <= 25)) && (_tokenSet_5.member(LA(2))) && (_tokenSet_6.member(LA(3)))) {
			st=twoargs2dst();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		return st;
	}
	
	/**
	 * xch is 02Eh, div 026h.
	 */
	public final int  twoarginst2dst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 47:
		{
			match(47);
			if ( inputState.guessing==0 ) {
				codop=0x02E;
			}
			break;
		}
		case 48:
		{
			match(48);
			if ( inputState.guessing==0 ) {
				codop=0x026;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * Register, special-register and memory operands in either order; the other general register
	 * goes in reg. When sp, the program counter or a memory operand comes first, the direction
	 * flag is false (cleared in regModIsSource for memory); when a general register comes first it
	 * is true.
	 */
	public final P3CodopStruct  twoargs2dst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 23:
		case 24:
		{
			int regMod=sporpc();
			match(COMMA);
			int reg=registo();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x00,regMod,reg,false,null,null);
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			int reg=registo();
			if ( inputState.guessing==0 ) {
				// address builds the memory part; the register operand is filled in afterwards.
				st.reg =  reg;
				st.regModIsSource = false;               
			}
			break;
		}
		default:
			// First a general register, then r0 to r7, sp or the program counter.
			if ((LA(1) >= 15 && LA(1) <= 22) && (LA(2)==COMMA) && (LA(3) >= 15 && LA(3) <= 24)) {
				int reg=registo();
				match(COMMA);
				int regMod=registoplus();
				if ( inputState.guessing==0 ) {
					st=new P3CodopStruct(0x00,regMod,reg,true,null,null);
				}
			}
			else if ((LA(1) >= 15 && LA(1) <= 22) && (LA(2)==COMMA) && (LA(3)==LBRACK)) {
				int reg=registo();
				match(COMMA);
				st=address();
				if ( inputState.guessing==0 ) {
					st.reg =  reg;
				}
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		return st;
	}
	
	/**
	 * inc 011h, dec 012h, pop 015h, neg 010h, com 013h.
	 */
	public final int  onearginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 57:
		{
			match(57);
			if ( inputState.guessing==0 ) {
				codop=0x011;
			}
			break;
		}
		case 58:
		{
			match(58);
			if ( inputState.guessing==0 ) {
				codop=0x012;
			}
			break;
		}
		case 59:
		{
			match(59);
			if ( inputState.guessing==0 ) {
				codop=0x015;
			}
			break;
		}
		case 60:
		{
			match(60);
			if ( inputState.guessing==0 ) {
				codop=0x010;
			}
			break;
		}
		case 61:
		{
			match(61);
			if ( inputState.guessing==0 ) {
				codop=0x013;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * A register gives mode 00h with its number in regMod; a bracket gives a memory operand from
	 * address.
	 */
	public final P3CodopStruct  onearg() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		{
			int regMod=registo();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x00,regMod,0,false,null,null);
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	/**
	 * Returns 014h for push, else 0 without consuming anything, since the operand that follows is
	 * parsed by oneargimmed.
	 */
	public final int  onearginstimmed() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 62:
		{
			match(62);
			if ( inputState.guessing==0 ) {
				codop=0x014;
			}
			break;
		}
		case IDENT:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case MINUS:
		case LBRACK:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * A plain value is an immediate operand (mode 02h); registers and brackets go through onearg.
	 */
	public final P3CodopStruct  oneargimmed() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			Integer value=ivalue();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x02,0,0,true,null,value);
			}
			break;
		}
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case LBRACK:
		{
			st=onearg();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	/**
	 * shl 019h, shr 018h, shla 01Bh, shra 01Ah, rol 01Dh, ror 01Ch, rolc 01Fh, rorc 01Eh.
	 */
	public final int  onearginstwconst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 49:
		{
			match(49);
			if ( inputState.guessing==0 ) {
				codop=0x019;
			}
			break;
		}
		case 50:
		{
			match(50);
			if ( inputState.guessing==0 ) {
				codop=0x018;
			}
			break;
		}
		case 51:
		{
			match(51);
			if ( inputState.guessing==0 ) {
				codop=0x01B;
			}
			break;
		}
		case 52:
		{
			match(52);
			if ( inputState.guessing==0 ) {
				codop=0x01A;
			}
			break;
		}
		case 53:
		{
			match(53);
			if ( inputState.guessing==0 ) {
				codop=0x01D;
			}
			break;
		}
		case 54:
		{
			match(54);
			if ( inputState.guessing==0 ) {
				codop=0x01C;
			}
			break;
		}
		case 55:
		{
			match(55);
			if ( inputState.guessing==0 ) {
				codop=0x01F;
			}
			break;
		}
		case 56:
		{
			match(56);
			if ( inputState.guessing==0 ) {
				codop=0x01E;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * The constant count travels in the struct; for a memory operand it is stored in mutable and
	 * regModIsSource is cleared after address builds the struct.
	 */
	public final P3CodopStruct  oneargwconst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		{
			int regMod=registo();
			match(COMMA);
			Integer value=ivalue();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x00,regMod,0,false,value,null);
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			Integer value=ivalue();
			if ( inputState.guessing==0 ) {
				st.mutable = value;
				st.regModIsSource = false;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	/**
	 * nop 000h, eni 001h, dsi 002h, stc 003h, clc 004h, cmc 005h, ret 006h, rti 007h.
	 */
	public final int  zeroarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 66:
		{
			match(66);
			if ( inputState.guessing==0 ) {
				codop=0x000;
			}
			break;
		}
		case 67:
		{
			match(67);
			if ( inputState.guessing==0 ) {
				codop=0x006;
			}
			break;
		}
		case 68:
		{
			match(68);
			if ( inputState.guessing==0 ) {
				codop=0x007;
			}
			break;
		}
		case 69:
		{
			match(69);
			if ( inputState.guessing==0 ) {
				codop=0x003;
			}
			break;
		}
		case 70:
		{
			match(70);
			if ( inputState.guessing==0 ) {
				codop=0x004;
			}
			break;
		}
		case 71:
		{
			match(71);
			if ( inputState.guessing==0 ) {
				codop=0x005;
			}
			break;
		}
		case 72:
		{
			match(72);
			if ( inputState.guessing==0 ) {
				codop=0x001;
			}
			break;
		}
		case 73:
		{
			match(73);
			if ( inputState.guessing==0 ) {
				codop=0x002;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * int is 008h, retn 009h.
	 */
	public final int  zeroarginstwconst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 74:
		{
			match(74);
			if ( inputState.guessing==0 ) {
				codop=0x008;
			}
			break;
		}
		case 75:
		{
			match(75);
			if ( inputState.guessing==0 ) {
				codop=0x009;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * The constant of int or retn, with an optional minus sign.
	 */
	public final P3CodopStruct  zeroargconst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		Integer value=ivalue();
		if ( inputState.guessing==0 ) {
			st=new P3CodopStruct(0,0, 0,false,value,null);
		}
		return st;
	}
	
	/**
	 * jmp 032h, call 034h; both even, leaving bit 0 for the conditional flag.
	 */
	public final int  salto() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 63:
		{
			match(63);
			if ( inputState.guessing==0 ) {
				codop=0x032;
			}
			break;
		}
		case 64:
		{
			match(64);
			if ( inputState.guessing==0 ) {
				codop=0x034;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * Condition numbers follow token order: z 0, nz 1, c 2, nc 3, n 4, nn 5, o 6, no 7, p 8, np 9,
	 * i 10, ni 11.
	 */
	public final Integer  condicao() throws RecognitionException, TokenStreamException {
		Integer cond=null;
		
		
		switch ( LA(1)) {
		case 76:
		{
			match(76);
			if ( inputState.guessing==0 ) {
				cond=0;
			}
			break;
		}
		case 77:
		{
			match(77);
			if ( inputState.guessing==0 ) {
				cond=1;
			}
			break;
		}
		case 78:
		{
			match(78);
			if ( inputState.guessing==0 ) {
				cond=2;
			}
			break;
		}
		case 79:
		{
			match(79);
			if ( inputState.guessing==0 ) {
				cond=3;
			}
			break;
		}
		case 80:
		{
			match(80);
			if ( inputState.guessing==0 ) {
				cond=4;
			}
			break;
		}
		case 81:
		{
			match(81);
			if ( inputState.guessing==0 ) {
				cond=5;
			}
			break;
		}
		case 82:
		{
			match(82);
			if ( inputState.guessing==0 ) {
				cond=6;
			}
			break;
		}
		case 83:
		{
			match(83);
			if ( inputState.guessing==0 ) {
				cond=7;
			}
			break;
		}
		case 84:
		{
			match(84);
			if ( inputState.guessing==0 ) {
				cond=8;
			}
			break;
		}
		case 85:
		{
			match(85);
			if ( inputState.guessing==0 ) {
				cond=9;
			}
			break;
		}
		case 86:
		{
			match(86);
			if ( inputState.guessing==0 ) {
				cond=10;
			}
			break;
		}
		case 87:
		{
			match(87);
			if ( inputState.guessing==0 ) {
				cond=11;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return cond;
	}
	
	/**
	 * br is 030h, also even so the conditional bit can be set.
	 */
	public final int  saltorelativo() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		match(65);
		if ( inputState.guessing==0 ) {
			codop=0x030;
		}
		return codop;
	}
	
	/**
	 * r0 to r7 map to 0 to 7.
	 */
	public final int  registo() throws RecognitionException, TokenStreamException {
		int regnum=0;
		
		
		switch ( LA(1)) {
		case 15:
		{
			match(15);
			if ( inputState.guessing==0 ) {
				regnum=0x00;
			}
			break;
		}
		case 16:
		{
			match(16);
			if ( inputState.guessing==0 ) {
				regnum=0x01;
			}
			break;
		}
		case 17:
		{
			match(17);
			if ( inputState.guessing==0 ) {
				regnum=0x02;
			}
			break;
		}
		case 18:
		{
			match(18);
			if ( inputState.guessing==0 ) {
				regnum=0x03;
			}
			break;
		}
		case 19:
		{
			match(19);
			if ( inputState.guessing==0 ) {
				regnum=0x04;
			}
			break;
		}
		case 20:
		{
			match(20);
			if ( inputState.guessing==0 ) {
				regnum=0x05;
			}
			break;
		}
		case 21:
		{
			match(21);
			if ( inputState.guessing==0 ) {
				regnum=0x06;
			}
			break;
		}
		case 22:
		{
			match(22);
			if ( inputState.guessing==0 ) {
				regnum=0x07;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return regnum;
	}
	
	/**
	 * A general register or sp or the program counter, allowed as the second register and inside
	 * brackets.
	 */
	public final int  registoplus() throws RecognitionException, TokenStreamException {
		int regnum;
		
		
		switch ( LA(1)) {
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		{
			regnum=registo();
			break;
		}
		case 23:
		case 24:
		{
			regnum=sporpc();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return regnum;
	}
	
	/**
	 * sp is 0Eh and the program-counter keyword 0Fh, outside the 0 to 7 of the general registers.
	 */
	public final int  sporpc() throws RecognitionException, TokenStreamException {
		int regnum=0;
		
		
		switch ( LA(1)) {
		case 23:
		{
			match(23);
			if ( inputState.guessing==0 ) {
				regnum= 0x0E;
			}
			break;
		}
		case 24:
		{
			match(24);
			if ( inputState.guessing==0 ) {
				regnum= 0x0F;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return regnum;
	}
	
	public final P3CodopStruct  address() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		match(LBRACK);
		st=memadd();
		match(RBRACK);
		return st;
	}
	
	/**
	 * A value alone is direct (mode 3, register 0); a register alone is indirect (mode 1); a
	 * register plus or minus a value is indexed (mode 3), negated for minus, e.g. [r1-4] gives
	 * register 1 and value -4.
	 */
	public final P3CodopStruct  memadd() throws RecognitionException, TokenStreamException {
		Integer value=null;  P3CodopStruct st=null;
		
		boolean minus=false;
		
		switch ( LA(1)) {
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			value=ivalue();
			if ( inputState.guessing==0 ) {
				st=new P3CodopStruct(0x03, 0,0,true,null,value);
			}
			break;
		}
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		{
			int regMod=registoplus();
			{
			switch ( LA(1)) {
			case RBRACK:
			{
				break;
			}
			case MINUS:
			case PLUS:
			{
				switch ( LA(1)) {
				case PLUS:
				{
					match(PLUS);
					break;
				}
				case MINUS:
				{
					match(MINUS);
					if ( inputState.guessing==0 ) {
						minus = true;
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				value=ivalue();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if ( inputState.guessing==0 ) {
				if (minus) value = -value;
				// value stays null for a bare register, which is what selects mode 1.
				st=new P3CodopStruct((value!=null)?3:1,regMod,0,true,null,value);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	/**
	 * A literal, or a symbol name resolved through getLabel in the output pass; in the first pass
	 * a name reads as 0 because later labels are not yet known.
	 */
	public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		Token  lbl = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			if ( inputState.guessing==0 ) {
				if (generate)			        
					num= (Integer) getLabel(lbl.getText());
				else
				    num=0;
			}
			break;
		}
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=strictivalue();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	
	/**
	 * Indexed by token type, so the literal token numbers in the rules match these positions, e.g.
	 * 5 is "orig" and 65 is "br".
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"NL",
		"\"orig\"",
		"IDENT",
		"\"equ\"",
		"\"word\"",
		"\"str\"",
		"COMMA",
		"\"tab\"",
		"STRING_LITERAL",
		"COLON",
		"DOT",
		"\"r0\"",
		"\"r1\"",
		"\"r2\"",
		"\"r3\"",
		"\"r4\"",
		"\"r5\"",
		"\"r6\"",
		"\"r7\"",
		"\"sp\"",
		"\"registerPC\"",
		"LBRACK",
		"RBRACK",
		"PLUS",
		"MINUS",
		"CHAR_LITERAL",
		"NUM_INT",
		"NUM_BIN",
		"NUM_OCT",
		"NUM_HEX",
		"\"mov\"",
		"\"add\"",
		"\"sub\"",
		"\"cmp\"",
		"\"addc\"",
		"\"subb\"",
		"\"mul\"",
		"\"and\"",
		"\"or\"",
		"\"xor\"",
		"\"test\"",
		"\"mvbl\"",
		"\"mvbh\"",
		"\"xch\"",
		"\"div\"",
		"\"shl\"",
		"\"shr\"",
		"\"shla\"",
		"\"shra\"",
		"\"rol\"",
		"\"ror\"",
		"\"rolc\"",
		"\"rorc\"",
		"\"inc\"",
		"\"dec\"",
		"\"pop\"",
		"\"neg\"",
		"\"com\"",
		"\"push\"",
		"\"jmp\"",
		"\"call\"",
		"\"br\"",
		"\"nop\"",
		"\"ret\"",
		"\"rti\"",
		"\"stc\"",
		"\"clc\"",
		"\"cmc\"",
		"\"eni\"",
		"\"dsi\"",
		"\"int\"",
		"\"retn\"",
		"\"z\"",
		"\"nz\"",
		"\"c\"",
		"\"nc\"",
		"\"n\"",
		"\"nn\"",
		"\"o\"",
		"\"no\"",
		"\"p\"",
		"\"np\"",
		"\"i\"",
		"\"ni\"",
		"LPAREN",
		"RPAREN",
		"LCURLY",
		"RCURLY",
		"DIV",
		"STAR",
		"MOD",
		"DOLLAR",
		"WS",
		"SL_COMMENT",
		"VOCAB"
	};
	
	/**
	 * Lookahead sets for the prediction tests in codeBlock, instline and twoargs; bit n of the
	 * longs marks token type n as a member.
	 */
	private static final long[] _tokenSet_0_data_ = { 2944L, 0L};
	public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
	private static final long[] _tokenSet_1_data_ = { -226525120L, 4095L, 0L, 0L};
	public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
	private static final long[] _tokenSet_2_data_ = { 16978534514L, 0L};
	public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
	private static final long[] _tokenSet_3_data_ = { 16978526322L, 0L};
	public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
	private static final long[] _tokenSet_4_data_ = { 16911433792L, 0L};
	public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
	private static final long[] _tokenSet_5_data_ = { 16944956480L, 0L};
	public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
	private static final long[] _tokenSet_6_data_ = { 17179836480L, 0L};
	public static final BitSet _tokenSet_6 = new BitSet(_tokenSet_6_data_);
	
	}
