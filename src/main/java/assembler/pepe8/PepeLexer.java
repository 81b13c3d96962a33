/*
 * Reads PEPE-8 assembly one character at a time from a Reader and hands PepeRecognizer a stream of
 * tokens, each stamped with the line and column where it began. A single lookahead character la,
 * filled lazily by peek and cleared by consume, stands for the reader position, while line and
 * column are counted by hand. Keyword types come from the recognizer's own token-name table.
 * Errors are wrapped as TokenStreamRecognitionException carrying file name and position.
 */
package assembler.pepe8;

import antlr.CommonToken;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer of the PEPE-8 assembly language for PepeRecognizer: one NL token per line end, ';' comments
 * up to the line end, case-insensitive keywords, character constants and numbers with their suffix
 * (b binary, o octal, h hexadecimal, d or none decimal).
 */
public class PepeLexer implements TokenStream, Pepe8TokenTypes {

	private static final Hashtable<String, Integer> literals = new Hashtable<String, Integer>();
	static {
		// Each entry starting with a double quote is a keyword written between quotes; the quotes
		// are stripped and its array index becomes the token type. nextToken lower-cases
		// identifiers before the lookup.
		String[] names = PepeRecognizer._tokenNames;
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith("\"")) {
				literals.put(names[i].substring(1, names[i].length() - 1), i);
			}
		}
	}

	private static final String SINGLE_CHARS = ":[]-.(){},/*%$+";
	/**
	 * Parallel to SINGLE_CHARS: the character's index picks its type, e.g. '/' at index 10 gives
	 * DIV, so both must stay aligned.
	 */
	private static final int[] SINGLE_CHAR_TYPES = { COLON, LBRACK, RBRACK, MINUS, DOT, LPAREN, RPAREN, LCURLY, RCURLY,
			COMMA, DIV, STAR, MOD, DOLLAR, PLUS };

	private Reader input;
	private int la = -2; // next character, -2 when not read yet, -1 at the end
	private int line = 1;
	private int column = 1;
	private String filename = null;

	public PepeLexer(Reader input) {
		this.input = input;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	private int peek() throws TokenStreamException {
		// Reads only when no character is pending, so repeated peeks return the same value.
		if (la == -2) {
			try {
				la = input.read();
			} catch (IOException ex) {
				throw new TokenStreamIOException(ex);
			}
		}
		return la;
	}

	private char consume() throws TokenStreamException {
		// Callers check peek first, since at the end the cast yields (char) -1.
		char c = (char) peek();
		la = -2;
		// column counts consumed characters; nextToken resets it to 1 after a newline.
		column++;
		return c;
	}

	private Token token(int type, String text, int tokenLine, int tokenColumn) {
		CommonToken t = new CommonToken(type, text);
		t.setLine(tokenLine);
		t.setColumn(tokenColumn);
		return t;
	}

	private TokenStreamException error(String message, int errorLine, int errorColumn) {
		return new TokenStreamRecognitionException(new RecognitionException(message, filename, errorLine, errorColumn));
	}

	private static boolean isIdentStart(int c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isIdentPart(int c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	public Token nextToken() throws TokenStreamException {
		while (true) {
			int c = peek();
			// Captured before anything is consumed, so the token reports its first character's
			// position.
			int startLine = line, startColumn = column;
			if (c == -1) {
				// Nothing is consumed, so later calls return end of file again.
				return token(Token.EOF_TYPE, "end of file", startLine, startColumn);
			}
			if (c == '\n') {
				consume();
				// line and column change after consume, so the NL token still reports the line it
				// ends.
				line++;
				column = 1;
				return token(NL, "end of line", startLine, startColumn);
			}
			if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
				consume();
				continue;
			}
			if (c == ';') {
				while (peek() != '\n' && peek() != -1) {
					consume();
				}
				continue;
			}
			StringBuilder text = new StringBuilder();
			// Lower-casing happens only for the lookup; the token keeps the original spelling.
			if (isIdentStart(c)) {
				while (isIdentPart(peek())) {
					text.append(consume());
				}
				Integer literal = literals.get(text.toString().toLowerCase());
				return token(literal != null ? literal : IDENT, text.toString(), startLine, startColumn);
			}
			if (Character.isDigit(c)) {
				// Letters, digits and underscores are taken together and then matched by suffix.
				// Example: "1Fh" lowercases to "1fh", suffix 'h', digits "1f", NUM_HEX. Something
				// like "1_0" matches no form and is an error. The value's range is not checked
				// here.
				while (isIdentPart(peek())) {
					text.append(consume());
				}
				String number = text.toString().toLowerCase();
				char suffix = number.charAt(number.length() - 1);
				String digits = number.substring(0, number.length() - 1);
				if (number.matches("[0-9]+d?")) {
					return token(NUM_INT, text.toString(), startLine, startColumn);
				} else if (suffix == 'b' && digits.matches("[01]+")) {
					return token(NUM_BIN, text.toString(), startLine, startColumn);
				} else if (suffix == 'o' && digits.matches("[0-7]+")) {
					return token(NUM_OCT, text.toString(), startLine, startColumn);
				} else if (suffix == 'h' && digits.matches("[0-9a-f]+")) {
					return token(NUM_HEX, text.toString(), startLine, startColumn);
				}
				throw error("invalid number: " + text, startLine, startColumn);
			}
			if (c == '\'') {
				text.append(consume());
				// The middle character may itself be a quote, so "'''" is accepted, while "''"
				// followed by anything but a quote is an error.
				if (peek() != -1 && peek() != '\n') {
					text.append(consume());
				}
				if (peek() != '\'') {
					throw error("invalid character constant: " + text, startLine, startColumn);
				}
				text.append(consume());
				return token(CHAR_LITERAL, text.toString(), startLine, startColumn);
			}
			if (c == '"') {
				text.append(consume());
				// The string stops at a newline or end of input; the token text keeps both quotes.
				while (peek() != '"' && peek() != '\n' && peek() != -1) {
					text.append(consume());
				}
				if (peek() != '"') {
					throw error("unterminated string: " + text, startLine, startColumn);
				}
				text.append(consume());
				return token(STRING_LITERAL, text.toString(), startLine, startColumn);
			}
			int index = SINGLE_CHARS.indexOf(c);
			if (index >= 0) {
				return token(SINGLE_CHAR_TYPES[index], String.valueOf(consume()), startLine, startColumn);
			}
			// The bad character is consumed so it appears in the message and is skipped.
			throw error("unexpected character: '" + consume() + "'", startLine, startColumn);
		}
	}
}
