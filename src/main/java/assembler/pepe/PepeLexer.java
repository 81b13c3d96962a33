/*
 * Turns PEPE-16 assembly text into antlr tokens on demand: each nextToken call skips blanks and
 * ';' comments, then returns one token stamped with the current line. A static table, filled once
 * by reflection over PepeTokenTypes, maps upper-case spellings of directives, mnemonics and
 * register names to token types, and testLiteral consults it for every identifier. The cursor pos
 * only moves forward over the one source string, so an instance reads the text once. Numbers are
 * checked against their radix while scanning, and numberValue converts the token text back to an
 * int later.
 */
package assembler.pepe;

import antlr.CommonToken;
import antlr.RecognitionException;
import antlr.Token;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Lexer of the PEPE-16 assembly language (vocabulary of PepeTokenTypes).
 * Emits NL at each end of line, skips blanks and comments (';' to the end of the line).
 * Identifiers are looked up (case insensitive) among the directives, mnemonics and register names.
 * Numbers: digits with an optional suffix d (decimal), b (binary), o or q (octal), h (hexadecimal).
 */
public class PepeLexer implements PepeTokenTypes {

    /**
     * Shared by all instances; keys are upper case and testLiteral upper-cases the text it looks
     * up, which makes keyword matching case insensitive.
     */
    private static final Hashtable<String, Integer> literals = new Hashtable<String, Integer>();

    static {
        literals.put("PLACE", LITERAL_place);
        literals.put("EQU", LITERAL_equ);
        literals.put("DEF", LITERAL_def);
        literals.put("WORD", LITERAL_word);
        literals.put("STRING", LITERAL_string);
        literals.put("TABLE", LITERAL_table);
        // the mnemonics DIV and MOD share their token with the operators '/' and '%'
        literals.put("DIV", DIV);
        literals.put("MOD", MOD);
        // mnemonics and register names: the token name is its spelling
        for (Field f : PepeTokenTypes.class.getFields()) {
            try {
                int type = f.getInt(null);
                if ((type >= SWE && type <= TEMP) || type == JB || type == JNB) literals.put(f.getName(), type);
            } catch (IllegalAccessException ex) {
            }
        }
    }

    private final String text;
    /**
     * pos is the index of the next unread character; line is 1-based and advances only when an NL
     * token is emitted.
     */
    private int pos = 0;
    private int line = 1;
    /**
     * Used only to label RecognitionException messages.
     */
    private String filename;

    public PepeLexer(String text) {
        this.text = text;
    }

    public void setFilename(String f) { filename = f; }

    public String getFilename() { return filename; }

    public int getLine() { return line; }

    /**
     * LA(1) is the character at pos; past the end it returns (char) -1, the end marker every
     * scanning loop checks. Example: text "ab" with pos 1 gives LA(1) = 'b' and LA(2) = end.
     */
    private char LA(int i) {
        return pos + i - 1 < text.length() ? text.charAt(pos + i - 1) : (char) -1;
    }

    /**
     * The token takes the current line, so callers must create it before advancing line.
     */
    private Token makeToken(int type, String s) {
        Token t = new CommonToken(type, s);
        t.setLine(line);
        return t;
    }

    /** Type of an identifier: its literal (directive, mnemonic, register) or IDENT. */
    public static int testLiteral(String s) {
        // Example: "mov" is looked up as "MOV"; a label such as "Loop" with no entry becomes
        // IDENT.
        Integer type = literals.get(s.toUpperCase());
        return type == null ? IDENT : type.intValue();
    }

    public Token nextToken() throws RecognitionException {
        char c;
        // WS and SL_COMMENT
        while (true) {
            // A newline is not skipped here because it is a token of its own; the comment loop
            // likewise stops before '\n' so the NL still follows.
            c = LA(1);
            if (c == ' ' || c == '\t' || c == '\f' || c == '\r') pos++;
            else if (c == ';') {
                while (LA(1) != '\n' && LA(1) != (char) -1) pos++;
            } else break;
        }
        // pos is not advanced, so later calls keep returning EOF.
        if (c == (char) -1) return makeToken(Token.EOF_TYPE, "<EOF>");
        int start = pos;
        if (c == '\n') {
            // The token is built before line++ so NL carries the line it ends.
            Token t = makeToken(NL, "\\n");
            pos++;
            line++;
            return t;
        }
        if (Character.isLetter(c) || c == '_') {
            while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_') pos++;
            String s = text.substring(start, pos);
            return makeToken(testLiteral(s), s);
        }
        // The scan absorbs letters as well as digits, so the last character decides the radix.
        // Example: "1Fh" gives suffix 'h' and digits "1F", radix 16, NUM_HEX; "12" ends in a digit
        // and the whole text is parsed in base 10.
        if (Character.isDigit(c)) {
            while (Character.isLetterOrDigit(LA(1))) pos++;
            String s = text.substring(start, pos);
            char suffix = Character.toLowerCase(s.charAt(s.length() - 1));
            String digits = s.substring(0, s.length() - 1);
            if (Character.isDigit(suffix)) return number(NUM_INT, s, s, 10);
            switch (suffix) {
                case 'd': return number(NUM_INT, s, digits, 10);
                case 'b': return number(NUM_BIN, s, digits, 2);
                case 'o': case 'q': return number(NUM_OCT, s, digits, 8);
                case 'h': return number(NUM_HEX, s, digits, 16);
                // Any other final letter, as in "12x", is rejected.
                default: throw new RecognitionException("Invalid number: " + s, filename, line, -1);
            }
        }
        // A character constant is exactly quote, one character other than newline, quote; the
        // token text keeps both quotes.
        if (c == '\'') {
            // CHAR_LITERAL 'c'
            if (LA(2) != (char) -1 && LA(2) != '\n' && LA(3) == '\'') {
                pos += 3;
                return makeToken(CHAR_LITERAL, text.substring(start, pos));
            }
            // pos moves past the opening quote before the throw, so scanning can resume after it.
            pos++;
            throw new RecognitionException("Invalid character constant", filename, line, -1);
        }
        if (c == '"') {
            // STRING_LITERAL "...": the token text is the string without its quotes
            pos++;
            while (LA(1) != '"' && LA(1) != '\n' && LA(1) != (char) -1) pos++;
            // Reached when a newline or the end of text comes before the closing quote.
            if (LA(1) != '"') throw new RecognitionException("Unterminated string", filename, line, -1);
            pos++;
            // start + 1 to pos - 1 drops both quotes from the token text.
            return makeToken(STRING_LITERAL, text.substring(start + 1, pos - 1));
        }
        // The character is consumed before the switch, so an unexpected one is also skipped.
        pos++;
        switch (c) {
            case ':': return makeToken(COLON, ":");
            case '=': return makeToken(EQUAL, "=");
            case '.': return makeToken(DOT, ".");
            case '(': return makeToken(LPAREN, "(");
            case ')': return makeToken(RPAREN, ")");
            case '[': return makeToken(LBRACK, "[");
            case ']': return makeToken(RBRACK, "]");
            case '{': return makeToken(LCURLY, "{");
            case '}': return makeToken(RCURLY, "}");
            case ',': return makeToken(COMMA, ",");
            // '/' and '%' yield the same DIV and MOD types as the mnemonics.
            case '/': return makeToken(DIV, "/");
            case '*': return makeToken(STAR, "*");
            case '%': return makeToken(MOD, "%");
            case '$': return makeToken(DOLLAR, "$");
            case '+': return makeToken(PLUS, "+");
            case '-': return makeToken(MINUS, "-");
            case '@': return makeToken(AT, "@");
            case '~': return makeToken(TIL, "~");
            case '^': return makeToken(CIRCUM, "^");
            case '`': return makeToken(GRAVE, "`");
            case '!': return makeToken(EXCLAM, "!");
            case '?': return makeToken(INTERR, "?");
            case '>': return makeToken(BIG, ">");
            case '<': return makeToken(LESS, "<");
            case '\\': return makeToken(SLASH, "\\");
            case '|': return makeToken(SEPAR, "|");
            default: throw new RecognitionException("unexpected char: '" + c + "'", filename, line, -1);
        }
    }

    /**
     * Only validates: the parsed value is discarded and numberValue recomputes it. Digits outside
     * the radix, or a value above Integer.MAX_VALUE such as "FFFFFFFFh", raise
     * NumberFormatException and become a RecognitionException.
     */
    private Token number(int type, String s, String digits, int radix) throws RecognitionException {
        try {
            Integer.parseInt(digits, radix);
            return makeToken(type, s);
        } catch (NumberFormatException ex) {
            throw new RecognitionException("Invalid number: " + s, filename, line, -1);
        }
    }

    /** Value of a NUM_INT, NUM_BIN, NUM_OCT or NUM_HEX token. */
    public static int numberValue(Token t) {
        String s = t.getText();
        switch (t.getType()) {
            // Drops the one-character suffix; example "1010b" gives 10.
            case NUM_BIN: return Integer.parseInt(s.substring(0, s.length() - 1), 2);
            case NUM_OCT: return Integer.parseInt(s.substring(0, s.length() - 1), 8);
            case NUM_HEX: return Integer.parseInt(s.substring(0, s.length() - 1), 16);
            // NUM_INT may or may not carry the 'd' suffix: "25d" and "25" both give 25.
            default: return Character.isDigit(s.charAt(s.length() - 1)) ? Integer.parseInt(s)
                                                                        : Integer.parseInt(s.substring(0, s.length() - 1));
        }
    }
}
