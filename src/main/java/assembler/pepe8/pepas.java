package assembler.pepe8;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import assembler.IInstruction;
import assembler.IParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * PEPE-8 assembler: two passes of PepeRecognizer over the source. The first one collects the
 * symbols, the second one writes the code (".cod": blocks of start address, number of words and
 * the instruction words, 16 bits big-endian each).
 */
public class pepas implements IParser {

	public pepas() {
	}

	/**
	 * Assembles the source and writes the code beside it, in a file with the extension ".cod".
	 *
	 * @return null when there are no errors, otherwise the error text.
	 */
	public String parsingFile(String inputName, InputStream in) {
		return parsingFile(inputName, in, null);
	}

	/**
	 * Assembles the source and writes the code into out.
	 *
	 * @return null when there are no errors, otherwise the error text.
	 */
	public String parsingFile(String inputName, InputStream in, OutputStream out) {
		PepeRecognizer parser = null;
		try {
			String source = readSource(in);
			parser = newRecognizer(inputName, source);
			parser.compilationUnit();
			Object state = parser.getState();
			parser = newRecognizer(inputName, source);
			if (out == null) {
				parser.setState(state);
			} else {
				parser.setState(state, out);
			}
			parser.compilationUnit();
			return null;
		} catch (RecognitionException ex) {
			return ex.toString();
		} catch (TokenStreamRecognitionException ex) {
			return ex.recog.toString();
		} catch (TokenStreamException ex) {
			return inputName + ": " + ex.toString();
		} catch (IOException | RuntimeException ex) {
			return inputName + ": " + ex.toString();
		} finally {
			if (parser != null) {
				parser.closeOutput();
			}
		}
	}

	private PepeRecognizer newRecognizer(String inputName, String source) {
		PepeLexer lexer = new PepeLexer(new StringReader(source));
		lexer.setFilename(inputName);
		PepeRecognizer parser = new PepeRecognizer(lexer);
		parser.setFilename(inputName);
		return parser;
	}

	private String readSource(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("ISO-8859-1");
	}

	public String getExt() {
		return "asm";
	}

	public String getExtExplain() {
		return "PEPE-8 assembly files";
	}

	public IInstruction getInstruction() {
		return new Instruction();
	}
}
