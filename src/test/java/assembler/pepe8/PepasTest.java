/*
 * Checks the PEPE-8 assembler by passing source text through parsingFile and examining what it
 * writes. The helper assemble runs the three-argument form on in-memory streams, asserts success
 * (a null result) and reads the output back as big-endian 16-bit words; errors returns the error
 * text instead. The expected arrays show the output as a series of blocks, each a start address
 * and a word count followed by that many code words. The last test uses the two-argument form,
 * which writes a ".cod" file beside the source.
 */
package assembler.pepe8;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The PEPE-8 assembler's rules: the code of each instruction, constants, blocks, the ".cod" file and errors. */
class PepasTest {

	/** Assembles the source; returns the code words, or fails with the error text. */
	private static int[] assemble(String source) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The source is encoded as ISO-8859-1, one byte per character; a null return means
		// assembly succeeded.
		String errors = new pepas().parsingFile("t.asm", new ByteArrayInputStream(source.getBytes(StandardCharsets.ISO_8859_1)), out);
		assertNull(errors);
		byte[] bytes = out.toByteArray();
		int[] words = new int[bytes.length / 2];
		// Each pair of bytes forms one word, high byte first: bytes 0x0B, 0x0B give 0xB0B. An odd
		// trailing byte is dropped by the division above.
		for (int i = 0; i < words.length; i++) words[i] = ((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff);
		return words;
	}

	private static String errors(String source) {
		return new pepas().parsingFile("t.asm", new ByteArrayInputStream(source.getBytes(StandardCharsets.ISO_8859_1)), new ByteArrayOutputStream());
	}

	@Test
	void eachInstructionHasItsCodeAndOperand() {
		// The leading 0, 15 are the block's start address and its 15 words, and mnemonics match in
		// any case. The high digit is the operation (ld 0, ld [] 1, st 2, add 3 and 4, sub 5 and
		// 6, and 7 and 8, or 9 and A, jmp B, jz C, jn D, nop E) and the low byte the operand:
		// start is address 11, so "jmp start" gives 0xB0B, and end is address 14, so "jz end"
		// gives 0xC0E.
		assertArrayEquals(new int[] { 0, 15,
				0x005, 0x110, 0x220, 0x301, 0x402, 0x503, 0x604, 0x705, 0x806, 0x907, 0xA08, 0xB0B, 0xC0E, 0xD01, 0xE00 },
				assemble("ld 5\nLD [10h]\nSt [20H]\nadd 1\nADD [2]\nsub 3\nsub [4]\nand 5\nand [6]\nor 7\nOr [8]\n"
						+ "start: jmp start\njz end\njn 1\nend: nop\n"));
	}

	@Test
	void constantsNumbersCharactersAndBlocks() {
		// Comment and blank lines yield no words; 12d, 101b, 377o, 'A', -1 and 0Ch give 12, 5,
		// 255, 0x41, 255 (8-bit two's complement) and 12. PLACE 40h opens a second block at 0x40
		// holding 2 words, and "there", defined after its use, still resolves to 0x41.
		assertArrayEquals(new int[] { 0, 7, 0x00C, 0x00C, 0x005, 0x0FF, 0x041, 0x0FF, 0x00C,
				0x40, 2, 0xB41, 0xB40 },
				assemble("; constants\nTEN equ 12\nCHR EQU 'A'\n\nld TEN   ; decimal\nld 12d\nld 101b\nld 377o\nld CHR\nld -1\nld 0Ch\n"
						+ "PLACE 40h\nhere: jmp there\njmp here\nthere equ 41h\n"));
	}

	@Test
	void errorsAreReportedWithTheirLines() {
		// Errors read "file:line: message"; the checks below fix only the line, for an extra
		// operand, a duplicate label, an out-of-range operand, a bad number suffix and an unknown
		// mnemonic.
		assertEquals("t.asm:2: Undefined Symbol: nowhere", errors("ld 1\njmp nowhere\n"));
		assertTrue(errors("ld 1\nld 1 2\n").startsWith("t.asm:2:"), errors("ld 1\nld 1 2\n"));
		assertTrue(errors("x: ld 1\nx: ld 2\n").startsWith("t.asm:2:"), errors("x: ld 1\nx: ld 2\n"));
		assertTrue(errors("ld 1\n\nld 100h\n").contains("t.asm:3:"), errors("ld 1\n\nld 100h\n"));
		assertTrue(errors("ld 12x\n").startsWith("t.asm:1:"), errors("ld 12x\n"));
		assertTrue(errors("ld 1\nmov 2\n").startsWith("t.asm:2:"), errors("ld 1\nmov 2\n"));
	}

	@Test
	void checkingAFileWritesItsCodeBesideIt() throws Exception {
		File source = File.createTempFile("prog", ".asm");
		source.deleteOnExit();
		Files.writeString(source.toPath(), "ld 1\nst [2]\n");
		assertNull(new pepas().parsingFile(source.toString(), Files.newInputStream(source.toPath())));
		// The code file's name is the source path with its trailing "asm" replaced by "cod".
		File code = new File(source.toString().replaceFirst("asm$", "cod"));
		code.deleteOnExit();
		// One block at 0 with 2 words: "ld 1" is 0x001 and "st [2]" is 0x202, each written high
		// byte first.
		assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 1, 2, 2 }, Files.readAllBytes(code.toPath()));
	}
}
