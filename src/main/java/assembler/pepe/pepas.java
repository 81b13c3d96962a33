package assembler.pepe;

import antlr.RecognitionException;
import assembler.IInstruction;
import assembler.IParser;
import assembler.InstrType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

/*
 * Assembler of the PEPE-16 processor (two passes of PepeRecognizer over PepeLexer).
 *
 * Binary (.cod) file, big-endian (java.io.DataOutputStream):
 *   4 bytes   'P' 'E' '1' '6'
 *   u16       version (1)
 *   u16       number of blocks, then for each block:
 *               u16 first address (byte address of its first word), u16 code start (byte address of
 *               its first instruction; the block's end when it holds only data), u16 number of words,
 *               the 16-bit words
 *   u16       number of symbols, then for each one: u16 address, UTF label            (labels of the program)
 *   u16       number of usages, then for each one: u16 instruction address, UTF label (label used as operand)
 *   u16       number of user instructions (DEF), then for each one: int key (prefix << 4 | nibbles of the prefix - 1),
 *               UTF name, u16 number of items, the items as int (InstrType: prefix size, prefix, fields)
 * "Check asm" (parsingFile(name, in)) writes it beside the source as <name without its extension>.cod,
 * "Load asm" (parsingFile(name, in, out)) writes it to out; "Load bin" reads it back through CodeFile.read.
 */
public class pepas implements IParser {

	public pepas() {
	}

	/** One block of code of a .cod file. */
	public static class CodeBlock {
		public int firstAddress;   // byte address of the first word
		public int codeStart;      // byte address where the block's code starts (ProgramTableModel.update's codeStart)
		public int[] words;        // the 16-bit words of the block
	}

	/** A .cod file read back: its blocks and the tables the program listing needs. */
	public static class CodeFile {
		private static final byte[] MAGIC = {'P', 'E', '1', '6'};
		private static final int VERSION = 1;

		public final List<CodeBlock> blocks = new ArrayList<>();
		public final Hashtable<Integer, String> symbolTable = new Hashtable<>();   // address -> label
		public final Hashtable<Integer, String> usageTable = new Hashtable<>();    // instruction address -> label used as operand
		public final Hashtable<Integer, InstrType> instrTable = new Hashtable<>(); // DEF user instructions (never null)

		/** Reads a .cod stream written by parsingFile; throws IOException if it is not one. */
		public static CodeFile read(InputStream in) throws IOException {
			DataInputStream data = new DataInputStream(in);
			byte[] magic = new byte[MAGIC.length];
			data.readFully(magic);
			if (!java.util.Arrays.equals(magic, MAGIC) || data.readUnsignedShort() != VERSION)
				throw new IOException("Not a PEPE-16 code file");
			CodeFile code = new CodeFile();
			for (int n = data.readUnsignedShort(); n > 0; n--) {
				CodeBlock b = new CodeBlock();
				b.firstAddress = data.readUnsignedShort();
				b.codeStart = data.readUnsignedShort();
				b.words = new int[data.readUnsignedShort()];
				for (int i = 0; i < b.words.length; i++) b.words[i] = data.readUnsignedShort();
				code.blocks.add(b);
			}
			for (int n = data.readUnsignedShort(); n > 0; n--) code.symbolTable.put(data.readUnsignedShort(), data.readUTF());
			for (int n = data.readUnsignedShort(); n > 0; n--) code.usageTable.put(data.readUnsignedShort(), data.readUTF());
			for (int n = data.readUnsignedShort(); n > 0; n--) {
				int key = data.readInt();
				InstrType instr = new InstrType(data.readUTF());
				int nItems = data.readUnsignedShort();
				for (int i = 0; i < nItems; i++) {
					int item = data.readInt();
					if (item <= InstrType.XXLFIX) {
						instr.push(item, data.readInt());
						i++;
					} else instr.push(item);
				}
				code.instrTable.put(key, instr);
			}
			return code;
		}

		/** Writes this code in the .cod format. */
		void write(OutputStream out) throws IOException {
			DataOutputStream data = new DataOutputStream(out);
			data.write(MAGIC);
			data.writeShort(VERSION);
			data.writeShort(blocks.size());
			for (CodeBlock b : blocks) {
				data.writeShort(b.firstAddress);
				data.writeShort(b.codeStart);
				data.writeShort(b.words.length);
				for (int w : b.words) data.writeShort(w);
			}
			writeTable(data, symbolTable);
			writeTable(data, usageTable);
			data.writeShort(instrTable.size());
			for (Integer key : new TreeMap<>(instrTable).keySet()) {
				InstrType instr = instrTable.get(key);
				data.writeInt(key);
				data.writeUTF(instr.name);
				data.writeShort(instr.size());
				instr.popreset();
				for (int i = 0; i < instr.size(); i++) data.writeInt(instr.pop());
				instr.popreset();
			}
			data.flush();
		}

		private static void writeTable(DataOutputStream data, Hashtable<Integer, String> table) throws IOException {
			data.writeShort(table.size());
			for (Integer key : new TreeMap<>(table).keySet()) {
				data.writeShort(key);
				data.writeUTF(table.get(key));
			}
		}
	}

	/** Checks the program and writes its .cod file beside it: null when it is correct, else the errors. */
	public String parsingFile(String inputName, InputStream in) {
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		String result = parsingFile(inputName, in, code);
		if (result != null) return result;
		try (FileOutputStream out = new FileOutputStream(inputName.substring(0, inputName.length() - 4) + ".cod")) {
			code.writeTo(out);
		} catch (IOException ex) {
			return ex.toString();
		}
		return null;
	}

	/** Assembles the program into out: null when it is correct, else the errors, one a line with its line number. */
	public String parsingFile(String inputName, InputStream in, OutputStream out) {
		try {
			String source = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			PepeRecognizer p = new PepeRecognizer(new PepeLexer(source));
			p.setFilename(inputName);
			p.compilationUnit();
			Object st = p.getState();
			PepeRecognizer p2 = new PepeRecognizer(new PepeLexer(source));
			p2.setFilename(inputName);
			p2.setState(st);
			p2.compilationUnit();

			List<RecognitionException> errors = new ArrayList<>(p.getErrors());
			errors.addAll(p2.getErrors());
			if (!errors.isEmpty()) {
				errors.sort((a, b) -> a.getLine() - b.getLine());
				LinkedHashSet<String> texts = new LinkedHashSet<>();
				for (RecognitionException e : errors) texts.add(e.toString());
				return String.join("\n", texts);
			}
			p2.getCode().write(out);
			return null;
		} catch (IOException | RecognitionException | RuntimeException ex) {
			return ex.toString();
		}
	}

	public String getExt() {
		return "asm";
	}

	public String getExtExplain() {
		return "PEPE-16 assembly files (*.asm)";
	}

	public IInstruction getInstruction() {
		return new Instruction();
	}
}
