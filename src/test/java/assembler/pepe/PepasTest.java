/*
 * Checks the PEPE-16 assembler pepas. It assembles the all.asm resource into .cod bytes, reads
 * them back with pepas.CodeFile.read, and compares each word and its disassembly with the expected
 * text written in the source's comments. It also checks the error messages for bad lines, and that
 * the file form of parsingFile writes a .cod file equal to the one built in memory.
 */
package assembler.pepe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The PEPE-16 assembler through IParser, and its .cod file read back. */
class PepasTest {

	private static final String ALL = "/pepe16/all.asm";

	private static String assemble(String name, String source, ByteArrayOutputStream out) {
		// ISO-8859-1 maps each byte to one character, so the source is passed through unchanged.
		// parsingFile returns null on success and the error text otherwise.
		return new pepas().parsingFile(name, new ByteArrayInputStream(source.getBytes(StandardCharsets.ISO_8859_1)), out);
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = PepasTest.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static pepas.CodeFile read(byte[] cod) throws IOException {
		return pepas.CodeFile.read(new ByteArrayInputStream(cod));
	}

	/** The disassembly of a word as the program listing shows it (ProgramTableModel). */
	private static String disassemble(Instruction instruction, pepas.CodeFile code, int address, int word) {
		// The opcode, address and symbol tables are all set before toString, which builds the text
		// from them.
		instruction.setOpCode(word);
		instruction.setAddress(address);
		instruction.setSymbolTable(code.symbolTable, code.instrTable, code.usageTable);
		return instruction.toString();
	}

	@Test
	void everyInstructionGroupAssemblesToItsWordsAndDisassemblesBack() throws Exception {
		String source = resource(ALL);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertNull(assemble("all.asm", source, out));
		pepas.CodeFile code = read(out.toByteArray());

		List<String> expected = new ArrayList<>();
		// Only comments that begin with four lowercase hex digits give expected entries, and a
		// comment may hold several words separated by "|". For example, "; 1234 ADD R1,R2 | 5678"
		// gives two entries.
		for (String line : source.split("\n")) {
			int comment = line.indexOf(';');
			if (comment < 0 || !line.substring(comment + 1).trim().matches("[0-9a-f]{4}\\b.*")) continue;
			for (String part : line.substring(comment + 1).split("\\|")) expected.add(part.trim());
		}
		List<String> actual = new ArrayList<>();
		for (pepas.CodeBlock block : code.blocks)
			for (int i = 0; i < block.words.length; i++) {
				String word = String.format("%04x", block.words[i]);
				// Each word takes 2 bytes. In a block at 0x2000 with codeStart 0x2014, the first
				// ten words (0x14 bytes) are listed as hex only.
				int address = block.firstAddress + 2 * i;
				// the listing shows the words from the block's code start
				String text = address < block.codeStart ? "" : " " + disassemble(new Instruction(), code, address, block.words[i]);
				actual.add(word + text);
			}
		assertEquals(expected, actual);

		assertEquals(0x100, code.blocks.get(0).codeStart);
		assertEquals(0x2014, code.blocks.get(1).codeStart, "a block of data only is not listed");
		assertEquals("start", code.symbolTable.get(0x100));
		assertEquals("data", code.symbolTable.get(0x2000));
		// CREPE auxiliary register names through crepas
		assertEquals("MOV RCT,R1", disassemble((Instruction) new crepas().getInstruction(), code, 0, 0xb421));
	}

	@Test
	void errorsAreReportedWithTheirLines() {
		String result = assemble("errors.asm", String.join("\n",
				"        PLACE   0",
				"here:   MOV     R1, nowhere",
				"here:   NOP",
				"        ADD     R1, 8",
				"        MOV     R1, 10000H",
				"        JZ      far",
				"        MOV     R1 R2",
				"        MOV     R1, [R2 + 3]",
				"        ADD     R1, #",
				"        NOP",
				"        PLACE   400H",
				"far:    JMP     here",
				""), new ByteArrayOutputStream());
		assertEquals(String.join("\n",
				"errors.asm:2: Undefined Symbol: nowhere",
				"errors.asm:3: Multiple defined Symbol: here",
				"errors.asm:4: Constant out of bounds: 8",
				"errors.asm:5: Constant out of bounds: 65536",
				"errors.asm:6: Relative jump too far: far",
				"errors.asm:7: unexpected token: R2",
				"errors.asm:8: Odd address: 3",
				"errors.asm:9: unexpected char: '#'"), result);

		// A jump may use its own label, but PLACE needs its value already defined.
		assertNull(assemble("ok.asm", "far: JMP far\n", new ByteArrayOutputStream()));
		assertEquals("ok.asm:1: Undefined Symbol: later",
				assemble("ok.asm", "PLACE later\nlater: NOP\n", new ByteArrayOutputStream()),
				"PLACE needs a value known before");
	}

	@Test
	void checkAsmWritesACodFileThatReadsBack(@TempDir Path dir) throws Exception {
		String source = resource(ALL);
		File asm = dir.resolve("all.asm").toFile();
		Files.writeString(asm.toPath(), source, StandardCharsets.ISO_8859_1);
		String result;
		try (InputStream in = new FileInputStream(asm)) {
			// Without an output stream, parsingFile writes all.cod next to the source file, which
			// is read below.
			result = new pepas().parsingFile(asm.toString(), in);
		}
		assertNull(result);
		pepas.CodeFile written = read(Files.readAllBytes(dir.resolve("all.cod")));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assemble("all.asm", source, out);
		pepas.CodeFile loaded = read(out.toByteArray());
		assertEquals(loaded.blocks.size(), written.blocks.size());
		for (int i = 0; i < loaded.blocks.size(); i++) {
			assertEquals(loaded.blocks.get(i).firstAddress, written.blocks.get(i).firstAddress);
			assertEquals(loaded.blocks.get(i).codeStart, written.blocks.get(i).codeStart);
			assertArrayEquals(loaded.blocks.get(i).words, written.blocks.get(i).words);
		}
		assertEquals(loaded.symbolTable, written.symbolTable);
		assertEquals(loaded.usageTable, written.usageTable);
		// Only the keys of instrTable are compared; the line below checks that a DEF instruction
		// read back still disassembles.
		assertEquals(loaded.instrTable.keySet(), written.instrTable.keySet());
		assertEquals("LDX R1,[RCN]", disassemble(new Instruction(), written, 0x1d6, 0xe110), "DEF instructions read back");

		// Assembly text is not a .cod file, so reading it throws IOException.
		assertThrows(IOException.class, () -> read(source.getBytes(StandardCharsets.ISO_8859_1)));
	}
}
