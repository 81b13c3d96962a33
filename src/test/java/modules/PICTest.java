/*
 * Checks the interrupt controller of pic.cir by driving source modules and reading the
 * controller's pins after each settle. A request raises INT; a high INTA drops INT and puts a
 * vector on the address port, which goes back to tristate when INTA falls. The acknowledge helpers
 * run that whole handshake for one source and return the vector, which lets the second test chain
 * priority, table address and port width cases. Every test ends in design mode.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.TristateOutPin;

/** The programmable interrupt controller: interrupt inputs, INT, INTA and the vector on the address port. */
class PICTest {

	private static final String PIC = "Programmable Interrupt Controller";

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void anEdgeRaisesIntAndIntaGetsTheVectorUntilItFalls() throws Exception {
		open("pic.cir");
		simulate();
		// INT is not high before any request (checked as not 1 rather than 0), and the port is not
		// yet driven.
		assertNotEquals(1, pin(PIC, "INT"));
		assertTrue(addressPort().isTristate());

		drive("IRQ2 source", "OUT", 1);
		settle();
		assertEquals(1, pin(PIC, "INT"));
		assertTrue(addressPort().isTristate());

		drive("INTA source", "OUT", 1);
		settle();
		// While INTA is high, INT drops and the port drives 2, the number of the request that came
		// from IRQ2.
		assertEquals(0, pin(PIC, "INT"));
		assertFalse(addressPort().isTristate());
		assertEquals(2, pin(PIC, "ADDRESS_PORT"));

		drive("INTA source", "OUT", 0);
		settle();
		assertTrue(addressPort().isTristate());
	}

	@Test
	void theLowestInterruptWinsAndItsVectorIsTheTableAddressPlusItsNumber() throws Exception {
		open("pic.cir");
		simulate();
		ModulePIC pic = (ModulePIC) module(PIC);
		// Writes 40H as the vector table address into the controller's addressable control and
		// reads it back.
		pic.addressableControl.setValue(0, 1, 0x40, false);
		assertEquals(0x40, pic.addressableControl.getValue(0, 1, false));

		// IRQ5 alone gives 40H + 5 = 45H; IRQ5 stays high, so when IRQ2 also rises the lower
		// number wins with 42H.
		assertEquals(0x45, acknowledge("IRQ5 source"));
		assertEquals(0x42, acknowledge("IRQ2 source"), "IRQ2 before IRQ5, still high");

		pic.addressableControl.setValue(0, 1, 0xFE, false);
		drive("IRQ2 source", "OUT", 0);
		drive("IRQ5 source", "OUT", 0);
		settle();
		// With table FEH, FEH + 5 = 103H, and only the low 8 bits, 03H, come out; both inputs were
		// lowered first so that acknowledge raises a fresh edge.
		assertEquals(0x03, acknowledge("IRQ5 source"), "the vector has the width of the port");

		// IRQ3 takes bit 0 and IRQ6 bit 1 of one connection: each reads only its own bit
		pic.addressableControl.setValue(0, 1, 0x90, false);
		// IRQ5 is lowered again so that only the shared connection takes part. Value 2 sets bit 1
		// alone, giving 90H + 6 = 96H; value 3 adds bit 0, and IRQ3 wins over the IRQ6 that is
		// still high, giving 93H.
		drive("IRQ5 source", "OUT", 0);
		assertEquals(0x96, acknowledge("Shared source", 2), "bit 1 alone: IRQ6");
		assertEquals(0x93, acknowledge("Shared source", 3), "bit 0 rises too: IRQ3 first");
	}

	/** Raises interrupt inputs, answers INT with a pulse on INTA and returns the vector on the address port. */
	private static int acknowledge(String source) throws Exception {
		return acknowledge(source, 1);
	}

	private static int acknowledge(String source, int value) throws Exception {
		// value drives several bits of one source at once; the INT check makes a call fail
		// whenever the change raised no request.
		drive(source, "OUT", value);
		settle();
		assertEquals(1, pin(PIC, "INT"));
		drive("INTA source", "OUT", 1);
		settle();
		int vector = pin(PIC, "ADDRESS_PORT");
		// INTA ends low, so the next call starts a new handshake and the port is released.
		drive("INTA source", "OUT", 0);
		settle();
		return vector;
	}

	private static TristateOutPin addressPort() throws Exception {
		// Cast so tests can ask whether the port is in tristate.
		return (TristateOutPin) module(PIC).getPinByName("ADDRESS_PORT");
	}
}
