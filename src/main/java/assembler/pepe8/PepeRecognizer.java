/*
 * A two-pass assembler for a small 8-bit instruction set, built on the ANTLR 2 LLkParser with
 * seven tokens of lookahead. In the first pass generate is false: compilationUnit walks the
 * leading constant lines and then one or more code blocks, entering labels, equ constants and each
 * block's start and end addresses into table, while out writes nothing. setState then hands the
 * same table back, sets generate and resets currentAddress. The grammar methods then resolve every
 * symbol and write each block as a header (start address, instruction count) followed by one
 * big-endian 16-bit word per instruction. closeOutput closes the stream at the end.
 */
package assembler.pepe8;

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
import java.util.Hashtable;

public class PepeRecognizer extends LLkParser       implements Pepe8TokenTypes
 {

/**
 * False while symbols are being collected; setState turns it on, which makes out write bytes and
 * makes getLabel reject names that are missing or still DUMMY.
 */
boolean generate = false;
OutputStream outStream = null;
/**
 * Address of the next instruction. generalinstruction adds one per instruction, firstCodeBlock
 * sets it to 0 and codeBlock sets it to the place operand.
 */
int currentAddress = 0;
/**
 * Numbers the default names for null labels, so the first gets "_$_0_$_", the next "_$_1_$_".
 */
int labelCounter = 0; //contador de etiquetas por defecto
/**
 * Stays -1 until the current block's first instruction is seen.
 */
int startCodeAddress = -1; //Dirección de inicio del bloque de codigo.
/**
 * Name-to-Symbol map filled in the first pass and read in the second; getState and setState pass
 * this same object between passes.
 */
Hashtable<String, Symbol> table = new Hashtable<String, Symbol>();
Integer auxOperator;

/**
 * Obtiene la tabla de símbolos del parser.
 * @return Object conteniendo la tabla de símbolos.
 */
public Object getState()
{
    // Returns the live table object itself, so later changes made by this parser show through it.
    return table;
}

/**
 * Switches to the generating pass. stateTable must be a Hashtable of Symbol as returned by
 * getState, or the cast fails. labelCounter and startCodeAddress are left as they are.
 */
public void setState(Object stateTable, OutputStream stream)
{
    table=(Hashtable)stateTable;
    currentAddress=0;
    generate=true;
    outStream=stream;
}

/**
 * Establece la tabla de símbolos del parser y abre el archivo de salida ".cod".
 * @param stateTable Object conteniendo la tabla de símbolos.
 */
public void setState(Object stateTable) throws TokenStreamIOException
{
    try{
        // Replaces the last four characters of the source name with ".cod", e.g. "prog.asm"
        // becomes "prog.cod"; getFilename must be set and at least four characters long, or
        // substring throws.
        setState(stateTable, new FileOutputStream(new File(getFilename().substring(0,getFilename().length()-4)+".cod")));
    }
    catch(FileNotFoundException ex){
        // Rewraps the missing-file error as a TokenStreamException subtype so callers need handle
        // only the parser's exception types.
        throw new TokenStreamIOException(ex);
    }
}

public void closeOutput()
{
    try{
        // outStream is null until setState runs; close errors are swallowed.
        if(outStream!=null) outStream.close();
    }
    catch(IOException ex){
        
    }
}

/**
 * A symbol's value plus its kind; every insertion in this parser stores an Integer in obj.
 */
private class Symbol
{

    /**
     * ADDR marks a label address, EQU an equ constant, INTERNAL block bookkeeping and DUMMY a name
     * used before its definition in the first pass.
     */
    public static final int ADDR=1;
    public static final int EQU=2;
    public static final int INTERNAL=3;
    public static final int DUMMY=4;
    public Object obj;
    public int type;
    
    public Symbol(Object obj, int type)
    {
        this.obj=obj;
        this.type=type;
    }
    
    public Symbol(int obj, int type)
    {
        this.obj=obj;
        this.type=type;
    }
    
    public void rewrite(Object obj, int type)
    {
        this.obj=obj;
        this.type=type;
    }
    
    public void rewrite(int obj, int type)
    {
        this.obj=obj;
        this.type=type;
    }
    
    public boolean usesMem()
    {
        // True for ADDR among the four kinds; EQU, INTERNAL and DUMMY give false.
        if(type<EQU) return true; //Labels and directions
        return false;//Constants and Other
    }

}

/**
 * Crea un nuevo símbolo en la tabla.
 * Si el nombre del label es nulo, coloca una etiqueta por defecto.
 */
void putLabel(String label, Object obj, int type) throws RecognitionException, TokenStreamException
{
    //Si el nombre esta vacio, colocar una por defecto
    if(label==null) {
        label="_$_"+(labelCounter++)+"_$_";
    }
    Symbol sym;
    if((sym=(Symbol)table.get(label))!=null)
    {
        // Only a DUMMY entry, left by a forward reference in getLabel, may be defined again; it is
        // rewritten in place. Any other existing entry is a duplicate, reported at the line of the
        // last matched token, LT(0).
        if(sym.type!=Symbol.DUMMY) throw new RecognitionException("Multiple defined Symbol: "+label, getFilename(),LT(0).getLine());
        sym.rewrite(obj, type);
    }
    else
    {
        table.put(label, new Symbol(obj, type));
    }
}

void putLabel(String label, int addr, int type)throws RecognitionException, TokenStreamException
{
    //Si el nombre esta vacio, colocar una por defecto
    if(label==null) {
        label="_$_"+(labelCounter++)+"_$_";
    }
    Symbol sym;
    if((sym=(Symbol)table.get(label))!=null)
    {
        // Same rule as the Object overload; the int value is boxed by rewrite.
        if(sym.type!=Symbol.DUMMY) throw new RecognitionException("Multiple defined Symbol: "+label, getFilename(),LT(0).getLine());
        sym.rewrite(addr, type);
    }
    else
    {
        table.put(label, new Symbol(addr, type));
    }
}

void putLabel(String label,Symbol newsym)throws RecognitionException, TokenStreamException
{
    //Si el nombre esta vacio, colocar una por defecto
    if(label==null) {
        label="_$_"+(labelCounter++)+"_$_";
    }
    Symbol sym;
    if((sym=(Symbol)table.get(label))!=null)
    {
        // Unlike the other overloads, this one rejects even DUMMY entries and stores the caller's
        // Symbol object itself.
        throw new RecognitionException("Multiple defined Symbol: "+label, getFilename(),LT(0).getLine());
    }
    else
    {
        table.put(label, newsym);
    }
}

/**
 * Obtiene el valor de un símbolo de la tabla de símbolos.
 * Mientras no se genera código, no requiere que el símbolo esté definido.
 * En el caso de no estarlo, se crea el símbolo con valor 0x80.
 */
Object getLabel(String label)throws RecognitionException, TokenStreamException
{
    return getLabel(label,null);
}

/**
 * type is an out parameter: when non-null its type field receives the kind of the symbol found, or
 * INTERNAL for a new forward reference.
 */
Object getLabel(String label,Symbol type)throws RecognitionException, TokenStreamException
{
    Object tmp;
    if((tmp=table.get(label))!=null)
    {
        // In the generating pass a surviving DUMMY means the name was referenced but never
        // defined.
        if(generate && ((Symbol)tmp).type==Symbol.DUMMY) throw new RecognitionException("Undefined Symbol: "+label, getFilename(),LT(0).getLine());
        if(type!=null) type.type=((Symbol)tmp).type;
        return ((Symbol)tmp).obj;
    }
    else
    {
        if(!generate)
        {
            if(type!=null) type.type=Symbol.INTERNAL;
            // In the first pass an unknown name gets a DUMMY entry holding 0x80, so a later
            // definition can rewrite it. The placeholder also passes instruction's 0xff bound, and
            // out writes nothing yet, so it never reaches the output.
            table.put(label, new Symbol(0x80, Symbol.DUMMY));
            return 0x80;
        }
        else throw new RecognitionException("Undefined Symbol: "+label, getFilename(),LT(0).getLine());
    }
}

void out(int cod) throws TokenStreamIOException
{
    try{
        if(generate)
        {
            // Writes the low 16 bits high byte first, e.g. 0x0B25 gives bytes 0x0B then 0x25;
            // higher bits are dropped.
            outStream.write((cod>>>8)&0xff);
            outStream.write(cod&0xff);
        }
    }
    catch(IOException ex){
        throw new TokenStreamIOException(ex);
    }
}

void out(int op1, int op2) throws TokenStreamIOException
{
    if(generate)
    {
        // op2 is masked to one byte, so out(0x00, -1) writes the word 0x00FF; op1 is shifted
        // unmasked and then cut to 16 bits by out(int).
        out (((op1<<8)|(op2&0xff)));
    }
}

void out(char[] cod)throws TokenStreamIOException
{
    if(generate)
    {
        for(int i=0;i<cod.length;i++)
        {
            // Each char is widened to int and written as a full 16-bit word.
            out(cod[i]);
        }
    }
}

protected PepeRecognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public PepeRecognizer(TokenBuffer tokenBuf) {
  // Seven tokens of lookahead unless a constructor taking k is used.
  this(tokenBuf,7);
}

protected PepeRecognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public PepeRecognizer(TokenStream lexer) {
  this(lexer,7);
}

public PepeRecognizer(ParserSharedInputState state) {
  super(state,7);
  tokenNames = _tokenNames;
}

public final void compilationUnit() throws RecognitionException, TokenStreamException {
          
        int i=0;
                 
        // A line starting with IDENT followed by token type 8 ("equ") is a constant; blank lines
        // are skipped. Only these may precede the first block.
        while(
              (LA(1)==IDENT && LA(2)==8)
              || (LA(1)==NL)
        )
        {
            if((LA(1)==IDENT && LA(2)==8))
            {
                constantLine();
                match(NL);
            }
            else
            {
                match(NL);
            }
        }
        
        startCodeAddress=-1;
        
        // IDENT or an instruction keyword starts an unplaced first block at address 0, while token
        // type 5 ("place") starts a block with an explicit base. Either way it is block 0.
        switch ( LA(1)) {
        case IDENT:
        case 9:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        {
            firstCodeBlock();
            break;
        }
        case 5:
        {
            codeBlock(i);
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        
        if(!generate)
        {
            // First pass only: records the end address (one past the last instruction) and the
            // first instruction's address, which the block headers read in the second pass. E.g.
            // "place 10h" with three instructions gives 0x13 and 0x10; a block with no
            // instructions gets start equal to end.
            putLabel("___codeBlock___"+i, currentAddress,Symbol.INTERNAL);
            if(startCodeAddress==-1) startCodeAddress=currentAddress;
            putLabel("___codeBlockStart___"+i, startCodeAddress,Symbol.INTERNAL);
        }
        i++;
        
        // Every following "place" block is numbered 1, 2, and so on, in the same order in both
        // passes, so the header lookups match.
        while((LA(1)==5))
        {
            {
            codeBlock(i);
            
            if(!generate)
            {
                putLabel("___codeBlock___"+i, currentAddress,Symbol.INTERNAL);
                if(startCodeAddress==-1) startCodeAddress=currentAddress;
                putLabel("___codeBlockStart___"+i, startCodeAddress,Symbol.INTERNAL);
            }
            i++;
            }
        }
        // The input must end here; anything else left over is a parse error.
        match(Token.EOF_TYPE);
}

public final void constantLine() throws RecognitionException, TokenStreamException {
        
        Token  lbl = null;
        
        
        {
            lbl = LT(1);
            match(IDENT);
            
            match(8);
            // The value comes from strictivalue, so it cannot refer to a label or carry a minus
            // sign.
            Integer value=strictivalue();
            
            if(!generate)
            {
                 // Defined only in the first pass, so reparsing in the second pass raises no
                 // duplicate error.
                 putLabel(lbl.getText(),value,Symbol.EQU);
            }
            
            
        }
}

public final void firstCodeBlock() throws RecognitionException, TokenStreamException {
        
        
        currentAddress=0; //Para que los labels comiencen bien en 0
        
        if(generate)
        {
            // Header: start address 0 as two zero bytes, then the instruction count, which equals
            // the end address because the block starts at 0. E.g. three instructions give 0x0000
            // 0x0003.
            out(0x00);
            out(((Integer)getLabel("___codeBlock___0")).intValue());
        }
        
        // The first line of an unplaced block must hold a label or an instruction.
        instLabelLine();
        while (true) {
            // A newline followed by a line-starting token parses that line. A newline followed by
            // EOF, another newline or "place" is consumed as blank. Anything else ends the block,
            // leaving "place" or EOF for compilationUnit.
            if (((LA(1)==NL) && _tokenSet_0.member(LA(2)))) {
                match(NL);
                instline();
            }
            else if (((LA(1)==NL) && (LA(2)==EOF || LA(2)==NL || LA(2)==5))) {
                match(NL);
            }
            else {
                break;
            }
        }
}

public final void codeBlock(int i) throws RecognitionException, TokenStreamException {
        
        Integer baseAdd=null;
        
        match(5);
        baseAdd=numero();
        // Discards any start left from an earlier block so this block's start is measured from its
        // own first instruction.
        startCodeAddress=-1;//deshace cambios anteriores
        currentAddress=baseAdd.intValue();
        if(generate)
        {
            out(currentAddress);
            // Header: base address, then end minus base as the count, e.g. "place 20h" with five
            // instructions gives 0x0020 0x0005. It needs the end address from the first pass.
            out(((Integer)getLabel("___codeBlock___"+i)).intValue()-currentAddress);
        }
 
        while (true) {
            if (((LA(1)==NL) && _tokenSet_0.member(LA(2)))) {
                match(NL);
                instline();
            }
            else if (((LA(1)==NL) && (LA(2)==EOF || LA(2)==NL || LA(2)==5))) {
                match(NL);
            }
            else {
                break;
            }
        }
}

public final void instLabelLine() throws RecognitionException, TokenStreamException {
        
        Token  lbl = null;
        
        switch ( LA(1)) {
        case IDENT:
        {
            lbl = LT(1);
            match(IDENT);
            match(COLON);
            if(!generate)
            {
                // The label takes currentAddress before any instruction on the line is counted. It
                // names that instruction's address, or the next instruction's if the line holds
                // only the label.
                putLabel(lbl.getText(),currentAddress,Symbol.ADDR);
            }
            
            {
                switch ( LA(1)) {
                case 9:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                {
                    generalinstruction();
                    break;
                }
                // Newline, "place" or EOF after the colon means a label-only line.
                case NL:
                case 5:
                case EOF:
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
        case 9:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        {
            generalinstruction();
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
}

public final void instline() throws RecognitionException, TokenStreamException {
        
        
        // Two-token lookahead chooses between a label or instruction line and a "name equ value"
        // line; constants may therefore also appear inside blocks.
        if ((_tokenSet_0.member(LA(1))) && (_tokenSet_1.member(LA(2)))) {
            {
                instLabelLine();
            }
        }
        else if ((LA(1)==IDENT) && (LA(2)==8)) {
            {
                constantLine();
            }
        }
        else {
            throw new NoViableAltException(LT(1), getFilename());
        }
        
}

/**
 * Parses a number whose suffix gives the base; the lexer's token type tells which suffix to strip.
 * Integer.valueOf throws NumberFormatException if the digits exceed int range.
 */
public final Integer  numero() throws RecognitionException, TokenStreamException {
        Integer val=null;
        
        Token  Int = null;
        String intv;
        
        Token  Bin = null;
        
        Token  Oct = null;
        
        Token  Hex = null;
        
        
        switch ( LA(1)) {
        case NUM_INT:
        {
            Int = LT(1);
            match(NUM_INT);
{if (((Int.getText()).toLowerCase().lastIndexOf('d') < 0)){
	val = Integer.valueOf(((Int.getText())),10);
	}
else{
	intv = Int.getText().toLowerCase();
	val = Integer.valueOf(intv.substring(0,intv.lastIndexOf('d')),10);
	}
}
            break;
        }
        case NUM_BIN:
        {
            Bin = LT(1);
            match(NUM_BIN);
            // Drops the trailing 'b' and reads base 2, e.g. "101b" gives 5.
            val = Integer.valueOf(Bin.getText().toLowerCase().substring(0,Bin.getText().toLowerCase().lastIndexOf('b')),2);
            break;
        }
        case NUM_OCT:
        {
            Oct = LT(1);
            match(NUM_OCT);
            // Drops the trailing 'o' and reads base 8, e.g. "17o" gives 15.
            val = Integer.valueOf(Oct.getText().toLowerCase().substring(0,Oct.getText().toLowerCase().lastIndexOf('o')),8);
            break;
        }
        case NUM_HEX:
        {
            Hex = LT(1);
            match(NUM_HEX);
            // Lowercases, drops the trailing 'h' and reads base 16, e.g. "1Fh" gives 31.
            val = Integer.valueOf(Hex.getText().toLowerCase().substring(0,Hex.getText().toLowerCase().lastIndexOf('h')),16);
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return val;
}

public final void generalinstruction() throws RecognitionException, TokenStreamException {
        
        instruction();
        
        // Each instruction takes one address; the first one in a block fixes the block start that
        // compilationUnit records.
        if(startCodeAddress==-1) startCodeAddress=currentAddress;
        currentAddress++;
        
}

public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
        Integer lt0;
        
        Token  ch = null;
        
        final Integer num;
        
        switch ( LA(1)) {
        case NUM_INT:
        case NUM_BIN:
        case NUM_OCT:
        case NUM_HEX:
        {
            num=numero();
            lt0=num;
            break;
        }
        case CHAR_LITERAL:
        {
            ch = LT(1);
            match(CHAR_LITERAL);
                // The token text includes the opening quote, so index 1 is the character itself,
                // e.g. 'A' gives 65.
                char c = (ch.getText()).charAt(1);
                int x=(int)c;
            lt0=x;
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return lt0;
}

public final void instruction() throws RecognitionException, TokenStreamException {
        Integer op1=0;
        
        {
        // Each alternative emits one word, opcode in the high byte and operand in the low byte. By
        // the token names: ld 0x00 or [ ] 0x01, st [ ] 0x02, add 0x03/0x04, sub 0x05/0x06, and
        // 0x07/0x08, or 0x09/0x0A, jmp 0x0B, jz 0x0C, jn 0x0D, nop 0x0E00.
        switch ( LA(1)) {
            case 12:
            {
                match(12);
                match(LBRACK);
                op1=ivalue();
                match(RBRACK);
                // Only the upper bound is checked, so a negative operand such as -1 passes and is
                // written as its low byte, 0xFF; an equ constant above 255 is rejected.
                if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out(0x02,op1.intValue());
                
                break;
            }
            case 17:
            {
                match(17);
                op1=ivalue();
                if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                            out(0x0B,op1.intValue());
                
                break;
            }
            case 18:
            {
                match(18);
                op1=ivalue();
                if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                        out (0x0C,op1.intValue());
                
                break;
            }
            case 19:
            {
                match(19);
                op1=ivalue();
                if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                            out (0x0D,op1.intValue());
                
                break;
            }
            case 20:
            {
                match(20);
                if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                            // nop takes no operand and always emits 0x0E00.
                            out (0x0E,0x00);
                
                break;
            }
            default:
                // ld, add, sub, and and or each have an immediate and a bracketed form. The second
                // token decides: LBRACK selects the bracketed opcode, and a value-starting token
                // in _tokenSet_2 selects the immediate one.
                if ((LA(1)==9) && (_tokenSet_2.member(LA(2)))) {
                    match(9);
                    op1=ivalue();
                    
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x00,op1.intValue());
                    
                }
                else if ((LA(1)==9) && (LA(2)==LBRACK)) {
                    match(9);
                    match(LBRACK);
                    op1=ivalue();
                    match(RBRACK);
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x01,op1.intValue());
                    
                }
                else if ((LA(1)==13) && (_tokenSet_2.member(LA(2)))) {
                    match(13);
                    op1=ivalue();
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x03,op1.intValue());
                    
                }
                else if ((LA(1)==13) && (LA(2)==LBRACK)) {
                    match(13);
                    match(LBRACK);
                    op1=ivalue();
                    match(RBRACK);
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x04,op1.intValue());
                    
                }
                else if ((LA(1)==14) && (_tokenSet_2.member(LA(2)))) {
                    match(14);
                    op1=ivalue();
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x05,op1.intValue());
                    
                }
                else if ((LA(1)==14) && (LA(2)==LBRACK)) {
                    match(14);
                    match(LBRACK);
                    op1=ivalue();
                    match(RBRACK);
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x06,op1.intValue());
                    
                }
                else if ((LA(1)==15) && (_tokenSet_2.member(LA(2)))) {
                    match(15);
                    op1=ivalue();
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x07,op1.intValue());
                    
                }
                else if ((LA(1)==15) && (LA(2)==LBRACK)) {
                    match(15);
                    match(LBRACK);
                    op1=ivalue();
                    match(RBRACK);
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x08,op1.intValue());
                    
                }
                else if ((LA(1)==16) && (_tokenSet_2.member(LA(2)))) {
                    match(16);
                    op1=ivalue();
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x09,op1.intValue());
                    
                }
                else if ((LA(1)==16) && (LA(2)==LBRACK)) {
                    match(16);
                    match(LBRACK);
                    op1=ivalue();
                    match(RBRACK);
                    if(op1.intValue()>0xff) throw new RecognitionException("Constant out of bounds ", getFilename(),LT(0).getLine());
                                out (0x0A,op1.intValue());
                    
                }else {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
        }
}

public final Integer  ivalue() throws RecognitionException, TokenStreamException {
        Integer lt0;
        
        
        // Passes null, so the kind of any symbol used is not reported back.
        final Integer num=ivaluestar(null);
        lt0=num;
        
        return lt0;
}

public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
        Integer lt0;
        
        
        final Integer num=positiveivaluestar(null);
        lt0=num;
        
        return lt0;
}

public final Integer  positiveivaluestar(Symbol type) throws RecognitionException, TokenStreamException {
        Integer lt0;
        
        Token  lbl = null;
        
        final Integer num;
        
        switch ( LA(1)) {
        case CHAR_LITERAL:
        case NUM_INT:
        case NUM_BIN:
        case NUM_OCT:
        case NUM_HEX:
        {
            num=strictivalue();
            lt0=num;
            break;
        }
        case IDENT:
        {
            lbl = LT(1);
            match(IDENT);
            // A name resolves through getLabel, which in the first pass may return the 0x80
            // placeholder. The Integer cast holds because every Symbol stored here holds an
            // Integer.
            lt0=(Integer)getLabel(lbl.getText(),type);
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return lt0;
}

public final Integer  ivaluestar(Symbol type) throws RecognitionException, TokenStreamException {
        Integer lt0;
        
        
        final Integer num;
        
        switch ( LA(1)) {
        case IDENT:
        case CHAR_LITERAL:
        case NUM_INT:
        case NUM_BIN:
        case NUM_OCT:
        case NUM_HEX:
        {
            num=positiveivaluestar(type);
            lt0=num;
            break;
        }
        case MINUS:
        {
            match(MINUS);
            num=positiveivaluestar(type);
            // A leading minus negates the literal or symbol value, e.g. "-5" gives -5, which out
            // writes as 0xFB.
            lt0=-num.intValue();
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return lt0;
}


    /**
     * Indexed by token type; quoted entries are keywords, so the literal types 5 and 8 to 20
     * tested above are "place", "equ" and the mnemonics "ld" to "nop".
     */
    public static final String[] _tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "NL",
    "\"place\"",
    "IDENT",
    "COLON",
    "\"equ\"",
    "\"ld\"",
    "LBRACK",
    "RBRACK",
    "\"st\"",
    "\"add\"",
    "\"sub\"",
    "\"and\"",
    "\"or\"",
    "\"jmp\"",
    "\"jz\"",
    "\"jn\"",
    "\"nop\"",
    "CHAR_LITERAL",
    "MINUS",
    "NUM_INT",
    "NUM_BIN",
    "NUM_OCT",
    "NUM_HEX",
    "LETTER",
    "DOT",
    "LPAREN",
    "RPAREN",
    "LCURLY",
    "RCURLY",
    "COMMA",
    "DIV",
    "STAR",
    "MOD",
    "DOLLAR",
    "PLUS",
    "WS",
    "SL_COMMENT",
    "STRING_LITERAL",
    "VOCAB"
    };
    
    /**
     * Lookahead sets over token types: _tokenSet_0 is tested on the token that starts a line
     * inside a block, _tokenSet_1 on the second token of a label or instruction line, and
     * _tokenSet_2 on the token after a mnemonic in its immediate form.
     */
    private static final long[] _tokenSet_0_data_ = {2093632L, 0L};
    public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
    private static final long[] _tokenSet_1_data_ = {132121842L, 0L};
    public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
    private static final long[] _tokenSet_2_data_ = {132120640L, 0L};
    public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
    
    }
