/*
 * Assembles source text into a binary object stream by parsing the same token input twice. In the
 * first pass (generate false) the rules only advance currentAddress and fill the shared symbol
 * table. That table holds labels, equates and each block's end and code-start addresses, and every
 * identifier operand resolves to 0. getState hands the table out, and a second instance receives
 * it through setState, which turns on generate and with it every out method. In that second pass
 * identifiers resolve to their recorded addresses, and each block's header, symbol list and code
 * words are written. The second pass therefore needs the first pass's complete table and adds no
 * symbols itself.
 */
package assembler.ist01;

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
 * Symbol errors are raised as RecognitionException carrying the file name and the line of the last
 * matched token, LT(0).
 */
public class ASMRecognizer extends LLkParser       implements AsmTokenTypes {

/**
 * False while addresses are being collected; set true by setState. Every out overload writes
 * nothing while it is false.
 */
boolean generate = false;
OutputStream outStream;
/**
 * Address of the next word to be emitted or reserved. Each block's origin value resets it, and
 * every data or code word advances it in both passes, so labels get the same address in each pass.
 */
int currentAddress = 0;
/**
 * Address of the first instruction line in the current block, or -1 until one has been seen.
 */
int startCodeAddress = -1;

/**
 * Keys are label names plus the internal per-block entries; the same table object is carried from
 * the first pass into the second.
 */
Hashtable <String, Symbol> table = new Hashtable<String, Symbol>();

	public Object getState() {
		return table;
	}
	/**
	 * currentAddress is reset here, but the base address parsed from each block's origin line
	 * overwrites it anyway.
	 */
	public void setState(Object newTable, OutputStream newOutStream) {
		table= (Hashtable) newTable;
		currentAddress = 0;
		generate = true;
		outStream = newOutStream;
	}

	/**
	 * The output name is the input name with its last four characters replaced by ".cod"; for
	 * example "prog.asm" becomes "prog.cod".
	 */
	public void setState(Object newTable) throws TokenStreamIOException {
		try {
			setState(newTable, new FileOutputStream(new File(getFilename().substring(0,getFilename().length()-4)+".cod")));
		}catch(FileNotFoundException fnfe) {
			throw new TokenStreamIOException(fnfe);
		}
	}
	/**
	 * Symbol table entry. obj holds the Integer address or value, and type is one of the constants
	 * below, which decides whether dumpLabels exports the entry.
	 */
	private class Symbol {
		public Object obj;
		public int type;

		public static final int WORD 		= 0;
		public static final int EQU 		= 1;
		public static final int TAB 		= 2;
		public static final int STR 		= 3;
		public static final int ADDR 		= 4;
		public static final int INTERNAL 	= 5;

		public Symbol(Object obj, int type) {
			this.obj = obj;
			this.type = type;
		}
		/**
		 * The int is autoboxed, so obj always holds an Integer for entries made through this
		 * constructor.
		 */
		public Symbol(int obj, int type) {
			this.obj = obj;
			this.type = type;
		}
	}

	/**
	 * Rejects any second definition of a name. For that reason every call to it is guarded so that
	 * it runs only in the first pass, where the table starts out without these names.
	 */
	void putLabel(String label, Object obj, int type) throws RecognitionException, TokenStreamException {
		if(table.get(label) != null) {
			throw new RecognitionException("Multiple defined Symbol: "+label,getFilename(),LT(0).getLine());
		}
		table.put(label, new Symbol(obj, type));
	}

	void putLabel(String label, int obj, int type) throws RecognitionException, TokenStreamException {
		if(table.get(label) != null) {
			throw new RecognitionException("Multiple defined Symbol: "+label,getFilename(),LT(0).getLine());
		}
		table.put(label, new Symbol(obj, type));
	}

	/**
	 * Returns the stored Integer or Object. An unknown name raises an error located at the line of
	 * the last matched token.
	 */
	Object getLabel(String label) throws RecognitionException, TokenStreamException {
		Object tmp = table.get(label);
		if(tmp != null) {
			return ((Symbol) tmp).obj;
		} else {
			throw new RecognitionException("Undefined Symbol: "+label,getFilename(),LT(0).getLine());
		}
	}

	/**
	 * Writes the exported symbol list. It first writes a count word, then for each symbol its
	 * address word, its name-length word and one word per name character. Both loops skip equates
	 * and internal entries, so the count equals the number of entries written.
	 */
	void dumpLabels()
		throws TokenStreamIOException
	{
	Enumeration<Symbol> addresses;
	Enumeration<String> symbols;
	int count = 0;
		addresses = table.elements();
		while(addresses.hasMoreElements()) {
			Symbol sym = (Symbol)addresses.nextElement();
			if((sym.type != Symbol.EQU) && (sym.type != Symbol.INTERNAL))
				count++;
		}
		out(count);
		addresses = table.elements();
		symbols = table.keys();
		while(addresses.hasMoreElements()) {
			Symbol sym = (Symbol)addresses.nextElement();
            // Pairs each value with the key found at the same position of the key enumeration over
            // the same table.
            Object label = symbols.nextElement();
			if((sym.type != Symbol.EQU) && (sym.type != Symbol.INTERNAL)) {
				// The cast holds because every exported type (word, str, tab, label) was stored
				// with the int currentAddress.
				out((Integer)sym.obj);
				// For example, label "loop" yields the length word 4 followed by the words 'l',
				// 'o', 'o', 'p'.
				char[] symbol = label.toString().toCharArray();
				out(symbol.length);
				out(symbol);
			}
		}
	}


/**
 * Writes the low 16 bits as two bytes, low byte first, and drops any higher bits. For example
 * 0x1234 becomes 0x34 then 0x12, and -1 becomes 0xFF 0xFF.
 */
void out(Integer cod) throws TokenStreamIOException {
	try {
		if(generate) {
			int c = cod.intValue();
			outStream.write(c & 0xFF);
			outStream.write((c >>>8) & 0xFF);
		}
	} catch(IOException ioe) {
		throw new TokenStreamIOException(ioe);
	}
}
/**
 * Single-byte form, used for the leading format byte of the output.
 */
void out(byte cod) throws TokenStreamIOException {
	try {
		if(generate) {
			outStream.write(cod & 0xFF);
		}
	} catch(IOException ioe) {
		throw new TokenStreamIOException(ioe);
	}
}
void out(int cod) throws TokenStreamIOException {
	try {
		if(generate) {
			outStream.write(cod & 0xFF);
			outStream.write((cod >>>8) & 0xFF);
		}
	} catch(IOException ioe) {
		throw new TokenStreamIOException(ioe);
	}
}
/**
 * Writes each element as a two-byte little-endian word, in array order; an empty array writes
 * nothing.
 */
void out(int[] cod) throws TokenStreamIOException {
	try {
		if(generate) {
			for(int i = 0; i < cod.length; i++) {
				outStream.write(cod[i] & 0xFF);
				outStream.write((cod[i] >>>8) & 0xFF);
			}
		}
	} catch(IOException ioe) {
		throw new TokenStreamIOException(ioe);
	}
}
/**
 * Each char is written as a full 16-bit word, so characters above 0xFF keep their high byte.
 */
void out(char[] cod) throws TokenStreamIOException {
	try {
		if(generate) {
			for(int i = 0; i < cod.length; i++) {
				outStream.write(cod[i] & 0xFF);
				outStream.write((cod[i] >>>8) & 0xFF);
			}
		}
	} catch(IOException ioe) {
		throw new TokenStreamIOException(ioe);
	}
}


/**
 * k is the lookahead depth. The public constructors fix it at 3, which the three-token tests in
 * codeBlock, twoargs and twoargs2dst need.
 */
protected ASMRecognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ASMRecognizer(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected ASMRecognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ASMRecognizer(TokenStream lexer) {
  this(lexer,3);
}

public ASMRecognizer(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Top rule. It skips leading blank lines, writes the format byte in the second pass, then
	 * parses one or more origin blocks up to end of input. After each block, the first pass
	 * records where the block ended and where its code started. These entries are keyed by block
	 * index so that codeBlock in the second pass can read them back with the same index.
	 */
	public final void compilationUnit() throws RecognitionException, TokenStreamException {
		
		int i = 0;
		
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
		// Actions run only when no trial parse is in progress; inputState.guessing counts nested
		// trials.
		if (inputState.guessing==0) {
			
			if(generate)
			    	out((byte)2);
			startCodeAddress = -1;
			
		}
		codeBlock(i);
		if (inputState.guessing==0) {
			
			if(!generate) {
				putLabel("___codeBlock___"+i,currentAddress,Symbol.INTERNAL);
				// A block without any instruction line gets its end address as its code start.
				if (startCodeAddress == -1)
					startCodeAddress = currentAddress;
				putLabel("___codeBlockStart___"+i,startCodeAddress,Symbol.INTERNAL);
			}
			// The index advances in both passes, so the second pass looks up the same names the
			// first pass stored.
			i++;
			
		}
		{
		_loop5:
		do {
			// Token type 5 is "orig" in _tokenNames, so each further origin line begins another
			// block.
			if ((LA(1)==5)) {
				if (inputState.guessing==0) {
					
					startCodeAddress = -1;
					
				}
				codeBlock(i);
				if (inputState.guessing==0) {
					
					if(!generate) {
						putLabel("___codeBlock___"+i,currentAddress,Symbol.INTERNAL);
						if (startCodeAddress == -1)
							startCodeAddress = currentAddress;
						putLabel("___codeBlockStart___"+i,startCodeAddress,Symbol.INTERNAL);
					}
					i++;
					
				}
			}
			else {
				break _loop5;
			}
			
		} while (true);
		}
		// Token type 1 is EOF, so nothing may follow the last block.
		match(1);
	}
	
	/**
	 * Parses an origin line and the lines after it. In the second pass it writes the block header
	 * before any content: base address, block length (recorded end minus base), code start, then
	 * the exported symbol list. Example: base 100h, end 140h and first instruction at 108h write
	 * 256, 64 and 264, followed by the symbols.
	 */
	public final void codeBlock(
		int i
	) throws RecognitionException, TokenStreamException {
		
		
		match(5);
		Integer baseAdd=numero();
		if (inputState.guessing==0) {
			
			currentAddress = baseAdd.intValue();
			if(generate) {
				out(baseAdd);
				out(((Integer)getLabel("___codeBlock___"+i )).intValue() - currentAddress);
				out(((Integer)getLabel("___codeBlockStart___"+i )).intValue());
				// dumpLabels runs once per block, so every block header carries the full exported
				// symbol list.
				dumpLabels();
			}
			
		}
		{
		_loop8:
		do {
			// A line starting with an identifier can be a directive or a labelled instruction; the
			// third token, tested against _tokenSet_0, tells them apart.
			if ((LA(1)==NL) && (LA(2)==IDENT) && (_tokenSet_0.member(LA(3)))) {
				match(NL);
				pseudoinst();
			}
			else if ((LA(1)==NL) && (_tokenSet_1.member(LA(2))) && (_tokenSet_2.member(LA(3)))) {
				match(NL);
				if (inputState.guessing==0) {
					
					// Only the first instruction line sets the start address; later lines leave it
					// unchanged.
					if(startCodeAddress == -1)
						startCodeAddress = currentAddress;
					
				}
				instline();
			}
			else if ((LA(1)==NL) && (LA(2)==EOF || LA(2)==NL || LA(2)==5)) {
				match(NL);
			}
			else {
				break _loop8;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Converts a numeric literal by stripping its radix suffix. Decimal text without 'd' is parsed
	 * whole; otherwise only the text before the last 'd' is parsed. Examples: "42" gives 42, "42d"
	 * gives 42, "101b" gives 5, "17o" gives 15 and "1Fh" gives 31. Integer.valueOf throws
	 * NumberFormatException on text it cannot parse.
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
			{
			if (inputState.guessing==0) {
				
				// Lowercasing the text lets an upper-case suffix such as "42D" be found as well.
				if(Int.getText().toLowerCase().lastIndexOf('d') < 0)
					val = Integer.valueOf(Int.getText(),10); 
				else {
					String num = Int.getText().toLowerCase();
					val = Integer.valueOf(num.substring(0, num.lastIndexOf('d')), 10); 
				}
				
			}
			}
			break;
		}
		case NUM_BIN:
		{
			Bin = LT(1);
			match(NUM_BIN);
			{
			if (inputState.guessing==0) {
				
				String num = Bin.getText().toLowerCase();
				val = Integer.valueOf(num.substring(0, num.lastIndexOf('b')), 2); 
				
			}
			}
			break;
		}
		case NUM_OCT:
		{
			Oct = LT(1);
			match(NUM_OCT);
			{
			if (inputState.guessing==0) {
				
				String num = Oct.getText().toLowerCase();
				val = Integer.valueOf(num.substring(0, num.lastIndexOf('o')), 8); 
				
			}
			}
			break;
		}
		case NUM_HEX:
		{
			Hex = LT(1);
			match(NUM_HEX);
			{
			if (inputState.guessing==0) {
				
				String num = Hex.getText().toLowerCase();
				val = Integer.valueOf(num.substring(0, num.lastIndexOf('h')), 16); 
				
			}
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
	 * Chooses a directive by the token after the name. equ records a constant and emits nothing.
	 * word labels the current address, emits one value and advances one word. str labels the
	 * current address and emits a comma list, advancing by each piece's length. tab labels the
	 * current address and reserves n words.
	 */
	public final void pseudoinst() throws RecognitionException, TokenStreamException {
		
		
		
		Token lbl=null, lblw=null, lbls=null, lblt=null;
		Integer value;
		
		
		if ((LA(1)==IDENT) && (LA(2)==7)) {
			lbl = LT(1);
			match(IDENT);
			match(7);
			// equ takes only a literal from strictivalue, so its value cannot be an identifier or
			// negative.
			value=strictivalue();
			{
			if (inputState.guessing==0) {
				
								if(!generate)
									putLabel(lbl.getText(),value,Symbol.EQU);
							
			}
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==8)) {
			lblw = LT(1);
			match(IDENT);
			match(8);
			value=ivalue();
			{
			if (inputState.guessing==0) {
				
								if(!generate)
									putLabel(lblw.getText(),currentAddress,Symbol.WORD);
								// The address advances in both passes so that later labels match
								// between them.
								currentAddress++;
								out(value);
							
			}
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==9)) {
			lbls = LT(1);
			match(IDENT);
			match(9);
			int [] buf=streq();
			{
			if (inputState.guessing==0) {
				
								if(!generate)
									putLabel(lbls.getText(),currentAddress,Symbol.STR);
								// For example, str "ab", 0 advances three words: two characters,
								// then one value.
								currentAddress+=buf.length;
								out(buf);
							
			}
			}
			{
			_loop29:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					buf=streq();
					{
					if (inputState.guessing==0) {
						
										currentAddress+=buf.length;
										out(buf);
									
					}
					}
				}
				else {
					break _loop29;
				}
				
			} while (true);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==11)) {
			lblt = LT(1);
			match(IDENT);
			match(11);
			value=strictivalue();
			{
			if (inputState.guessing==0) {
				
								// For example, tab 3 writes three zero words in the second pass
								// and advances the address by 3 in both passes.
								if(generate)
									for(int i = 0; i < value.intValue(); i++)
										out((int)0);
								else
									putLabel(lblt.getText(),currentAddress,Symbol.TAB);
								currentAddress+=value.intValue();
							
			}
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * One instruction line: an optional "label:" recorded at the current address, followed by an
	 * instruction. The label may also stand alone before a line end, EOF or origin line. Case
	 * values 31 to 85 are the mnemonic token types listed in _tokenNames.
	 */
	public final void instline() throws RecognitionException, TokenStreamException {
		
		
		Token lbl=null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			match(COLON);
			{
			if (inputState.guessing==0) {
				
								// A label-only line binds the name to the address of the next word
								// that is emitted.
								if(!generate)
									putLabel(lbl.getText(),currentAddress,Symbol.ADDR);
							
			}
			}
			{
			switch ( LA(1)) {
			case 31:
			case 32:
			case 33:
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
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			{
				instruction();
				break;
			}
			case EOF:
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
			break;
		}
		case 31:
		case 32:
		case 33:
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
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		{
			instruction();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Accepts literals only, with no identifier or sign. A character literal yields the code of
	 * the character right after the opening quote; for example 'A' gives 65.
	 */
	public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		Token  ch = null;
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		{
			ch = LT(1);
			match(CHAR_LITERAL);
			{
			if (inputState.guessing==0) {
				
				char c = ch.getText().charAt(1);
				int x = c;
				num = Integer.valueOf(x); 
				
			}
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
	 * Extends strictivalue with identifiers and a leading minus. Negation is applied after the
	 * value is resolved, so -lbl is the negated address of lbl in the second pass and 0 in the
	 * first.
	 */
	public final Integer  ivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		
		Integer num2;
		
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case IDENT:
		{
			num=positiveivalue();
			break;
		}
		case MINUS:
		{
			match(MINUS);
			num2=positiveivalue();
			{
			if (inputState.guessing==0) {
				num = Integer.valueOf(-num2.intValue()); 
			}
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
	 * Parses one element of a str list. A single value gives a one-element array. A string literal
	 * loses its surrounding quotes and gives one element per character; "hi" (text length 4) gives
	 * {104, 105}, and "" gives an empty array.
	 */
	public final int[]  streq() throws RecognitionException, TokenStreamException {
		int[] buf=null;
		
		
		Integer val;
		Token  stlt = null;
		
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		case MINUS:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case IDENT:
		{
			val=ivalue();
			{
			if (inputState.guessing==0) {
				buf = new int[]{val.intValue()};
			}
			}
			break;
		}
		case STRING_LITERAL:
		{
			stlt = LT(1);
			match(STRING_LITERAL);
			{
			if (inputState.guessing==0) {
				
				buf = new int[stlt.getText().length()-2];
				for(int i = 0; i < buf.length; i++)
					buf[i] = stlt.getText().charAt(i+1);
				
			}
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
	 * Dispatches on the mnemonic group. Each group's first rule returns the base opcode, and its
	 * second rule parses the operands into an ASMCodopStruct. That struct builds the instruction
	 * word, decides whether a value word follows, and reports the word count. The written size and
	 * the address advance therefore come from the same object.
	 */
	public final void instruction() throws RecognitionException, TokenStreamException {
		
		
		
		int codop;
		ASMCodopStruct st;
		
		
		switch ( LA(1)) {
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		{
			codop=twoarginst();
			st=twoargs();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				if(st.hasIValue())
					out(st.value);
				// The address advances by wordCount in both passes; in the first pass out writes
				// nothing.
				currentAddress+=st.wordCount();
				
			}
			}
			break;
		}
		case 42:
		{
			codop=twoarginst2dst();
			st=twoargs2dst();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				if(st.hasIValue())
					out(st.value);
				currentAddress+=st.wordCount();
				
			}
			}
			break;
		}
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		{
			codop=onearginstext();
			st=oneargext();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				if(st.hasIValue())
					out(st.value);
				currentAddress+=st.wordCount();
				
			}
			}
			break;
		}
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		{
			codop=onearginst();
			st=onearg();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				if(st.hasIValue())
					out(st.value);
				currentAddress+=st.wordCount();
				
			}
			}
			break;
		}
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
		{
			codop=onearginstsrc();
			st=oneargsrc();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				if(st.hasIValue())
					out(st.value);
				currentAddress+=st.wordCount();
				
			}
			}
			break;
		}
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		{
			codop=zeroarginst();
			{
			if (inputState.guessing==0) {
				
				st = new ASMCodopStruct();
				out(st.makeCodop(codop));
				// Zero-operand instructions always occupy one word.
				currentAddress++;
				
			}
			}
			break;
		}
		case 85:
		{
			codop=zeroarginstext();
			st=zeroargext();
			{
			if (inputState.guessing==0) {
				
				out(st.makeCodop(codop));
				// Only the instruction word is written. The value from zeroargext was passed as
				// the struct's first constructor argument with a null value, not emitted as a word
				// of its own.
				currentAddress++;
				
			}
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
	 * Maps each two-operand mnemonic token to a fixed base opcode.
	 */
	public final int  twoarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 31:
		{
			match(31);
			{
			if (inputState.guessing==0) {
				
				codop = 48;
				
			}
			}
			break;
		}
		case 32:
		{
			match(32);
			{
			if (inputState.guessing==0) {
				
				codop = 49;
				
			}
			}
			break;
		}
		case 33:
		{
			match(33);
			{
			if (inputState.guessing==0) {
				
				codop = 50;
				
			}
			}
			break;
		}
		case 34:
		{
			match(34);
			{
			if (inputState.guessing==0) {
				
				codop = 51;
				
			}
			}
			break;
		}
		case 35:
		{
			match(35);
			{
			if (inputState.guessing==0) {
				
				codop = 53;
				
			}
			}
			break;
		}
		case 36:
		{
			match(36);
			{
			if (inputState.guessing==0) {
				
				codop = 54;
				
			}
			}
			break;
		}
		case 37:
		{
			match(37);
			{
			if (inputState.guessing==0) {
				
				codop = 55;
				
			}
			}
			break;
		}
		case 38:
		{
			match(38);
			{
			if (inputState.guessing==0) {
				
				codop = 56;
				
			}
			}
			break;
		}
		case 39:
		{
			match(39);
			{
			if (inputState.guessing==0) {
				
				codop = 57;
				
			}
			}
			break;
		}
		case 40:
		{
			match(40);
			{
			if (inputState.guessing==0) {
				
				codop = 58;
				
			}
			}
			break;
		}
		case 41:
		{
			match(41);
			{
			if (inputState.guessing==0) {
				
				codop = 59;
				
			}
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
	 * Parses the operands of a two-operand instruction. A register, a comma and a value form the
	 * immediate variant; everything else goes to twoargs2dst. A trial parse picks the alternative
	 * because both can begin with the same tokens.
	 */
	public final ASMCodopStruct  twoargs() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		int r2;
		Integer num;
		
		
		boolean synPredMatched18 = false;
		// The trial runs only when the first three tokens could begin the immediate form.
		if ((LA(1) >= 14 && LA(1) <= 21) && (LA(2)==COMMA) && (_tokenSet_3.member(LA(3)))) {
			// mark and rewind restore the token position, so the real parse starts again at the
			// register. The raised guessing counter keeps actions from defining symbols or writing
			// bytes during the trial.
			int _m18 = mark();
			synPredMatched18 = true;
			inputState.guessing++;
			try {
				{
				registo();
				match(COMMA);
				ivalue();
				}
			}
			catch (RecognitionException pe) {
				// A failed trial only selects the other alternative; the exception goes no
				// further.
				synPredMatched18 = false;
			}
			rewind(_m18);
			inputState.guessing--;
		}
		if ( synPredMatched18 ) {
			r2=registo();
			match(COMMA);
			num=ivalue();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(r2,0,0,num,false);
			}
			}
		}
		else if ((LA(1) >= 14 && LA(1) <= 22) && (_tokenSet_4.member(LA(2))) && (_tokenSet_5.member(LA(3)))) {
			st=twoargs2dst();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return st;
	}
	
	/**
	 * Only one mnemonic reaches this rule; its operands go straight to twoargs2dst, so it has no
	 * immediate form.
	 */
	public final int  twoarginst2dst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		match(42);
		{
		if (inputState.guessing==0) {
			
			codop = 52;
			
		}
		}
		return codop;
	}
	
	/**
	 * Handles register/register, register/memory and memory/register operand pairs. The memory
	 * forms reuse the struct built by address and overwrite its reg field with the register
	 * operand. Only the memory-first form also sets dst to 0.
	 */
	public final ASMCodopStruct  twoargs2dst() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		int r1,r2;
		
		
		// The three alternatives are told apart by the first three tokens, which relies on the
		// lookahead depth of 3.
		if ((LA(1) >= 14 && LA(1) <= 21) && (LA(2)==COMMA) && (LA(3) >= 14 && LA(3) <= 21)) {
			r1=registo();
			match(COMMA);
			r2=registo();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(r1,r2,7,false);
			}
			}
		}
		else if ((LA(1) >= 14 && LA(1) <= 21) && (LA(2)==COMMA) && (LA(3)==LBRACK)) {
			r2=registo();
			match(COMMA);
			st=address();
			{
			if (inputState.guessing==0) { st.reg = r2; }
			}
		}
		else if ((LA(1)==LBRACK)) {
			st=address();
			match(COMMA);
			r1=registo();
			{
			if (inputState.guessing==0) { st.reg = r1; st.dst = 0; }
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return st;
	}
	
	public final int  onearginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 51:
		{
			match(51);
			{
			if (inputState.guessing==0) {
				
				codop = 17;
				
			}
			}
			break;
		}
		case 52:
		{
			match(52);
			{
			if (inputState.guessing==0) {
				
				codop = 18;
				
			}
			}
			break;
		}
		case 53:
		{
			match(53);
			{
			if (inputState.guessing==0) {
				
				codop = 26;
				
			}
			}
			break;
		}
		case 54:
		{
			match(54);
			{
			if (inputState.guessing==0) {
				
				codop = 29;
				
			}
			}
			break;
		}
		case 55:
		{
			match(55);
			{
			if (inputState.guessing==0) {
				
				codop = 30;
				
			}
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
	 * Single operand. A register becomes a struct with the register as second argument and mode 7.
	 * A memory operand keeps the struct from address and sets its oneOper flag.
	 */
	public final ASMCodopStruct  onearg() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		int dst;
		
		switch ( LA(1)) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			dst=registo();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(0,dst,7,true);
			}
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			{
			if (inputState.guessing==0) { st.oneOper = true; }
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
	 * Maps each single-source mnemonic token to a fixed opcode constant.
	 */
	public final int  onearginstsrc() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 65:
		{
			match(65);
			{
			if (inputState.guessing==0) {
				
				codop = 27;
				
			}
			}
			break;
		}
		case 66:
		{
			match(66);
			{
			if (inputState.guessing==0) {
				
				codop = 28;
				
			}
			}
			break;
		}
		case 67:
		{
			match(67);
			{
			if (inputState.guessing==0) {
				
				codop = 16415;
				
			}
			}
			break;
		}
		case 68:
		{
			match(68);
			{
			if (inputState.guessing==0) {
				
				codop = 16671;
				
			}
			}
			break;
		}
		case 69:
		{
			match(69);
			{
			if (inputState.guessing==0) {
				
				codop = 16479;
				
			}
			}
			break;
		}
		case 70:
		{
			match(70);
			{
			if (inputState.guessing==0) {
				
				codop = 16735;
				
			}
			}
			break;
		}
		case 71:
		{
			match(71);
			{
			if (inputState.guessing==0) {
				
				codop = 16543;
				
			}
			}
			break;
		}
		case 72:
		{
			match(72);
			{
			if (inputState.guessing==0) {
				
				codop = 16799;
				
			}
			}
			break;
		}
		case 73:
		{
			match(73);
			{
			if (inputState.guessing==0) {
				
				codop = 16607;
				
			}
			}
			break;
		}
		case 74:
		{
			match(74);
			{
			if (inputState.guessing==0) {
				
				codop = 16863;
				
			}
			}
			break;
		}
		case 56:
		{
			match(56);
			{
			if (inputState.guessing==0) {
				
				codop = 16;
				
			}
			}
			break;
		}
		case 57:
		{
			match(57);
			{
			if (inputState.guessing==0) {
				
				codop = 16409;
				
			}
			}
			break;
		}
		case 58:
		{
			match(58);
			{
			if (inputState.guessing==0) {
				
				codop = 16665;
				
			}
			}
			break;
		}
		case 59:
		{
			match(59);
			{
			if (inputState.guessing==0) {
				
				codop = 16473;
				
			}
			}
			break;
		}
		case 60:
		{
			match(60);
			{
			if (inputState.guessing==0) {
				
				codop = 16729;
				
			}
			}
			break;
		}
		case 61:
		{
			match(61);
			{
			if (inputState.guessing==0) {
				
				codop = 16537;
				
			}
			}
			break;
		}
		case 62:
		{
			match(62);
			{
			if (inputState.guessing==0) {
				
				codop = 16793;
				
			}
			}
			break;
		}
		case 63:
		{
			match(63);
			{
			if (inputState.guessing==0) {
				
				codop = 16601;
				
			}
			}
			break;
		}
		case 64:
		{
			match(64);
			{
			if (inputState.guessing==0) {
				
				codop = 16857;
				
			}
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
	 * Parses a source operand: either an immediate value, stored as the struct's value with the
	 * single-operand flag, or a register or bracket handled exactly as in onearg.
	 */
	public final ASMCodopStruct  oneargsrc() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		Integer value;
		
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		case MINUS:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case IDENT:
		{
			value=ivalue();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(0,0,0,value,true);
			}
			}
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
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
	 * Maps each mnemonic of this group to a fixed opcode constant.
	 */
	public final int  onearginstext() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 43:
		{
			match(43);
			{
			if (inputState.guessing==0) {
				
				codop = 32787;
				
			}
			}
			break;
		}
		case 44:
		{
			match(44);
			{
			if (inputState.guessing==0) {
				
				codop = 32788;
				
			}
			}
			break;
		}
		case 45:
		{
			match(45);
			{
			if (inputState.guessing==0) {
				
				codop = 32800;
				
			}
			}
			break;
		}
		case 46:
		{
			match(46);
			{
			if (inputState.guessing==0) {
				
				codop = 32801;
				
			}
			}
			break;
		}
		case 47:
		{
			match(47);
			{
			if (inputState.guessing==0) {
				
				codop = 32789;
				
			}
			}
			break;
		}
		case 48:
		{
			match(48);
			{
			if (inputState.guessing==0) {
				
				codop = 32790;
				
			}
			}
			break;
		}
		case 49:
		{
			match(49);
			{
			if (inputState.guessing==0) {
				
				codop = 32791;
				
			}
			}
			break;
		}
		case 50:
		{
			match(50);
			{
			if (inputState.guessing==0) {
				
				codop = 32792;
				
			}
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
	 * Parses an operand followed by a value. For a register, the value becomes the first
	 * constructor argument with mode 7 and no value word. For memory, the value is stored in reg,
	 * because address has already used the struct's value slot for the memory offset.
	 */
	public final ASMCodopStruct  oneargext() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		Integer value;
		int reg;
		
		
		switch ( LA(1)) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			reg=registo();
			match(COMMA);
			value=ivalue();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(value.intValue(),reg,7,null,true);
			}
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			value=ivalue();
			{
			if (inputState.guessing==0) {
				
						st.reg = value;
						st.oneOper = true;
					
			}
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
	 * Maps each zero-operand mnemonic token to a fixed opcode constant.
	 */
	public final int  zeroarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 75:
		{
			match(75);
			{
			if (inputState.guessing==0) {
				
				codop = 0;
				
			}
			}
			break;
		}
		case 76:
		{
			match(76);
			{
			if (inputState.guessing==0) {
				
				codop = 1;
				
			}
			}
			break;
		}
		case 77:
		{
			match(77);
			{
			if (inputState.guessing==0) {
				
				codop = 2;
				
			}
			}
			break;
		}
		case 78:
		{
			match(78);
			{
			if (inputState.guessing==0) {
				
				codop = 3;
				
			}
			}
			break;
		}
		case 79:
		{
			match(79);
			{
			if (inputState.guessing==0) {
				
				codop = 4;
				
			}
			}
			break;
		}
		case 80:
		{
			match(80);
			{
			if (inputState.guessing==0) {
				
				codop = 5;
				
			}
			}
			break;
		}
		case 81:
		{
			match(81);
			{
			if (inputState.guessing==0) {
				
				codop = 6;
				
			}
			}
			break;
		}
		case 82:
		{
			match(82);
			{
			if (inputState.guessing==0) {
				
				codop = 7;
				
			}
			}
			break;
		}
		case 83:
		{
			match(83);
			{
			if (inputState.guessing==0) {
				
				codop = 9;
				
			}
			}
			break;
		}
		case 84:
		{
			match(84);
			{
			if (inputState.guessing==0) {
				
				codop = 10;
				
			}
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
	
	public final int  zeroarginstext() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		match(85);
		{
		if (inputState.guessing==0) {
			
			codop = 32776;
			
		}
		}
		return codop;
	}
	
	/**
	 * Parses the value operand of the single mnemonic handled by zeroarginstext (token 85).
	 */
	public final ASMCodopStruct  zeroargext() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		Integer value;
		
		
		value=ivalue();
		{
		if (inputState.guessing==0) {
			st = new ASMCodopStruct(value.intValue(),0,0,null,true);
		}
		}
		return st;
	}
	
	/**
	 * Maps register tokens 14–21 ("r0"–"r5", "sp", "registerPC" in _tokenNames) to register
	 * numbers 0–7.
	 */
	public final int  registo() throws RecognitionException, TokenStreamException {
		int regnum=0;
		
		switch ( LA(1)) {
		case 14:
		{
			match(14);
			{
			if (inputState.guessing==0) {
				regnum = 0; 
			}
			}
			break;
		}
		case 15:
		{
			match(15);
			{
			if (inputState.guessing==0) {
				regnum = 1; 
			}
			}
			break;
		}
		case 16:
		{
			match(16);
			{
			if (inputState.guessing==0) {
				regnum = 2; 
			}
			}
			break;
		}
		case 17:
		{
			match(17);
			{
			if (inputState.guessing==0) {
				regnum = 3; 
			}
			}
			break;
		}
		case 18:
		{
			match(18);
			{
			if (inputState.guessing==0) {
				regnum = 4; 
			}
			}
			break;
		}
		case 19:
		{
			match(19);
			{
			if (inputState.guessing==0) {
				regnum = 5; 
			}
			}
			break;
		}
		case 20:
		{
			match(20);
			{
			if (inputState.guessing==0) {
				regnum = 6; 
			}
			}
			break;
		}
		case 21:
		{
			match(21);
			{
			if (inputState.guessing==0) {
				regnum = 7; 
			}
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
	 * Parses a bracketed memory operand; memadd handles a second bracket level inside it.
	 */
	public final ASMCodopStruct  address() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		match(LBRACK);
		st=memadd();
		match(RBRACK);
		return st;
	}
	
	/**
	 * A double bracket adjusts the mode that direct produced: mode 6 becomes 5, and any other mode
	 * goes up by one. For example [[r1]] gives mode 5, [[r1+2]] gives mode 4 and [[lbl]] gives
	 * mode 2.
	 */
	public final ASMCodopStruct  memadd() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		case MINUS:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case IDENT:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			st=direct();
			break;
		}
		case LBRACK:
		{
			match(LBRACK);
			st=direct();
			match(RBRACK);
			{
			if (inputState.guessing==0) {
				
				if(st.mode == 6)
					st.mode--;
				else st.mode++;
				
			}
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
	 * Innermost memory operand. A value alone gives mode 1 with that value. A register followed by
	 * + or - and a value gives mode 3 with a signed offset; a register followed directly by the
	 * closing bracket gives mode 6 with a null value. Example: [r2-4] gives register 2, mode 3 and
	 * value -4.
	 */
	public final ASMCodopStruct  direct() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		Integer value=null;
		boolean minus=false;
		
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		case MINUS:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case IDENT:
		{
			value=ivalue();
			{
			if (inputState.guessing==0) {
				st = new ASMCodopStruct(0,0,1,value,false);
			}
			}
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			int regAdd;
			
			
			regAdd=registo();
			{
			switch ( LA(1)) {
			case PLUS:
			case MINUS:
			{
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
					{
					if (inputState.guessing==0) {
						minus=true;
					}
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				value=ivalue();
				break;
			}
			case RBRACK:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			if (inputState.guessing==0) {
				
				// The sign is applied after ivalue has resolved its own minus, so "r1 - -2" gives
				// +2.
				if(minus)
					value = Integer.valueOf(-value.intValue());
				st = new ASMCodopStruct(0,regAdd,value != null ? 3 : 6,value,false);
				
			}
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
	 * Identifiers are looked up only in the second pass. The first pass returns 0, which permits
	 * forward references, since it only counts addresses. In the second pass an unknown name
	 * raises an error.
	 */
	public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		
		Token  lbl = null;
		
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			{
			if (inputState.guessing==0) {
				
				if(generate) {
					num = (Integer)getLabel(lbl.getText());
				} else
					num=0;
				
			}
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
	 * Indexed by token type: the numbers in the switch cases above are positions in this array,
	 * for example 5 is "orig" and 31 is "move".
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
		"\"r0\"",
		"\"r1\"",
		"\"r2\"",
		"\"r3\"",
		"\"r4\"",
		"\"r5\"",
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
		"\"move\"",
		"\"add\"",
		"\"sub\"",
		"\"cmp\"",
		"\"addc\"",
		"\"sbb\"",
		"\"mul\"",
		"\"div\"",
		"\"and\"",
		"\"or\"",
		"\"xor\"",
		"\"xchg\"",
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
		"\"cmpl\"",
		"\"jmp\"",
		"\"jz\"",
		"\"jnz\"",
		"\"jc\"",
		"\"jnc\"",
		"\"jo\"",
		"\"jno\"",
		"\"jn\"",
		"\"jnn\"",
		"\"push\"",
		"\"call\"",
		"\"cz\"",
		"\"cnz\"",
		"\"cc\"",
		"\"cnc\"",
		"\"co\"",
		"\"cno\"",
		"\"cn\"",
		"\"cnn\"",
		"\"nop\"",
		"\"ret\"",
		"\"iret\"",
		"\"pushf\"",
		"\"popf\"",
		"\"stc\"",
		"\"clc\"",
		"\"cmc\"",
		"\"eni\"",
		"\"dsi\"",
		"\"int\"",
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
	 * Lookahead sets stored as bit masks over token types. They are built once and tested with
	 * member in codeBlock and twoargs.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[]{2944L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[]{-2147483584L, 4194303L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[]{2122309746L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[]{2113929280L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[]{2122302528L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[]{2147467328L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	
}
