/*
 * Checks the JSON reader by writing text to a temporary file, parsing it into a root object and
 * reading values back through typed getters. Every test goes through read, which rewrites the same
 * file and closes the parser whether or not parsing throws. Getters given a default return it for
 * absent or null fields. Without one, an absent field or a value of the wrong kind throws
 * SJsonParserException, whose message starts with a line number.
 */
package JSON;

import static org.junit.jupiter.api.Assertions.*;

import application.TestApplication;

import exceptions.SJsonParserException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Circuits and settings are JSON files read through SJsonParser into a JsonObjectValue. */
class SJsonParserTest {

	/**
	 * JUnit creates this directory for each test instance and injects it before the test runs.
	 */
	@TempDir
	Path folder;

	@BeforeAll
	static void start() throws Exception {
		TestApplication.start();		// the parser's error messages name the simulator version
	}

	/**
	 * Writes the text to file.json in the temporary folder, replacing any earlier content, and
	 * parses the whole file as a single object.
	 */
	private JsonObjectValue read(String text) throws Exception {
		File file = folder.resolve("file.json").toFile();
		Files.writeString(file.toPath(), text);
		SJsonParser parser = new SJsonParser(file);
		// The finally block closes the parser even when the constructor throws on bad input, as in
		// the last test.
		try {
			return new JsonObjectValue(parser);
		} finally {
			parser.close();
		}
	}

	@Test
	void readsEveryTypeThroughTheTypedGetters() throws Exception {
		JsonObjectValue object = read("{\"object\": {\"name\": \"AND\"}, \"array\": [1, \"two\", true],\n"
				+ " \"string\": \"text\", \"int\": -7, \"float\": 2.5, \"boolean\": true, \"null\": null}");

		assertEquals("AND", object.getObjectFieldValue("object").getStringFieldValue("name"));
		JsonArrayValue array = object.getArrayFieldValue("array");
		assertEquals(3, array.getSize());
		assertEquals(1, array.getIntItemValue(0));
		assertEquals("two", array.getStringItemValue(1));
		assertTrue(array.getBooleanItemValue(2));
		assertEquals("text", object.getStringFieldValue("string"));
		assertEquals(-7, object.getIntFieldValue("int"));
		assertEquals(2.5f, object.getFloatFieldValue("float"));
		assertTrue(object.getBooleanFieldValue("boolean"));
		// A field holding JSON null gives the default, just as an absent field would.
		assertEquals("default", object.getStringFieldValue("null", "default"));
	}

	@Test
	void absentFieldsGiveTheDefaultsOrAnError() throws Exception {
		JsonObjectValue object = read("{\"int\": 1}");

		assertEquals("-", object.getStringFieldValue("pinFixedTo", "-"));
		assertEquals(100, object.getIntFieldValue("zoomScale", 100));
		assertEquals(1.5f, object.getFloatFieldValue("volume", 1.5f));
		assertFalse(object.getBooleanFieldValue("gridVisible", false));
		assertNull(object.getArrayFieldValue("modules", null));
		assertThrows(SJsonParserException.class, () -> object.getIntFieldValue("elementID"));
	}

	@Test
	void aFieldOfAnotherTypeIsAnError() throws Exception {
		JsonObjectValue object = read("{\"int\": \"seven\", \"fraction\": 2.5, \"whole\": 1}");

		SJsonParserException exception = assertThrows(SJsonParserException.class, () -> object.getIntFieldValue("int"));
		assertTrue(exception.getMessage().startsWith("Line 1: "), exception.getMessage());
		// Integers and floats do not convert into each other: 2.5 is not accepted as an int, and 1
		// is not accepted as a float.
		assertThrows(SJsonParserException.class, () -> object.getIntFieldValue("fraction"));
		assertThrows(SJsonParserException.class, () -> object.getFloatFieldValue("whole"));
	}

	@Test
	void aFileThatIsNotAnObjectGivesTheLineOfTheError() throws Exception {
		SJsonParserException exception = assertThrows(SJsonParserException.class, () -> read("[\n\n1,\n2\n]"));
		assertTrue(exception.getMessage().startsWith("Line 3: "), exception.getMessage());
	}
}
