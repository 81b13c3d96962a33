/*
 * Drives the MUART module and its screen from the saved circuits muart.cir and muartscreen.cir.
 * Some tests go through the Swing windows on the event thread, some call the addressable control
 * directly, and one steps the clock by hand through the circuit's "CLOCK driver". The text fields
 * of the MUART window are taken by their order in the content pane: RCU, REP, RDU1, RDU2. Every
 * test returns to design mode afterwards.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin;

/** The MUART (two UARTs behind a slave bus) and the MUART screen, a terminal that is a bus master of a MUART. */
class MUARTTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void theWindowWritesRegistersAndReadsTheByteThatWentFromOneUartToTheOther() throws Exception {
		open("muart.cir");
		startSimulation();
		ModuleMUART muart = (ModuleMUART) module("MUART");
		onEventThread(() -> { muart.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		List<JTextField> fields = components(muart.getSimGui().getContentPane(), JTextField.class);
		// The fields are picked by position, so a change in the window's layout order would swap
		// these registers.
		JTextField rcu = fields.get(0), rep = fields.get(1), rdu1 = fields.get(2), rdu2 = fields.get(3);
		assertTrue(onEventThread(() -> rcu.isShowing() && rcu.getHeight() > 0), "the registers are in the window");

		// The field's text is read as hexadecimal: "11" becomes 0x11.
		type(rcu, "11");
		assertEquals(0x11, muart.readReg(ModuleMUART.RCU));
		// Writing RDU1 sends the byte from UART1 to UART2, which raises both interrupt pins.
		type(rdu1, "5a");
		waitUntil(() -> pin("MUART", "INT0") == 1 && pin("MUART", "INT1") == 1);
		waitUntil(() -> onEventThread(() -> rep.getText()).equals("32"));  // shown as it changes: the byte is in UART2

		JButton readRdu2 = components(muart.getSimGui().getContentPane(), JButton.class).stream()
				.filter(b -> "RDU2".equals(b.getText())).findFirst().get();
		// doClick runs on the event thread like a real click. Reading RDU2 takes REP from 32 to 22
		// (one bit cleared).
		onEventThread(() -> { readRdu2.doClick(); return null; });
		assertEquals("5A", onEventThread(() -> rdu2.getText()));
		assertEquals("22", onEventThread(() -> rep.getText()), "both transmitters empty, the receiver read");
		// One status label per UART, so two labels with the idle text means both are idle.
		assertEquals(2, components(muart.getSimGui().getContentPane(), JLabel.class).stream()
				.filter(label -> label.getText().equals("RX:WAIT_START_BIT TX:REPOUSO")).count(), "both UARTs idle");
		// INT1 falls only after the received byte has been read.
		waitUntil(() -> pin("MUART", "INT1") == 0);
	}

	@Test
	void keysTypedInTheScreenGoOutThroughTheMuartAndComeBackOnTheScreen() throws Exception {
		open("muartscreen.cir");
		startSimulation();
		ModuleMUARTScreen screen = (ModuleMUARTScreen) module("MUART screen");
		onEventThread(() -> { screen.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		JTextArea terminal = components(screen.getSimGui().getContentPane(), JTextArea.class).get(0);

		onEventThread(() -> {
			// KEY_TYPED events are dispatched straight to the text area, the same way typed keys
			// arrive.
			for (char c : "Hi!".toCharArray())
				terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			return null;
		});
		// The text appears only after the characters have gone out through the MUART and come
		// back.
		waitUntil(() -> onEventThread(() -> terminal.getText()).equals("Hi!"));
		// '!' was the last character sent, so it is still in RDU1.
		assertEquals('!', ((ModuleMUART) module("MUART")).readReg(ModuleMUART.RDU1));
	}

	@Test
	void theConfigurationDialogShowsTheWordPartsAndApplies() throws Exception {
		open("muart.cir");
		ModuleMUART muart = (ModuleMUART) module("MUART");
		confguis.ConfGuiModule dialog = onEventThread(muart::getConfigGui);
		// updateGui fills the dialog from the module before applyButtonPressed writes it back.
		onEventThread(() -> { dialog.updateGui(); dialog.applyButtonPressed(); return null; });
		assertEquals("MUART configuration", dialog.getTitle());
		assertEquals(1, muart.addressableControl.getNWordParts());
	}

	@Test
	void theBusReachesTheFourRegistersByAddress() throws Exception {
		open("muart.cir");
		startSimulation();
		ModuleMUART muart = (ModuleMUART) module("MUART");
		onEventThread(() -> { muart.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		List<JTextField> fields = components(muart.getSimGui().getContentPane(), JTextField.class);

		// One word part is written straight into the register at the RCU address, without the bus.
		muart.addressableControl.setValue(ModuleMUART.RCU, 1, 0x37, false);
		assertEquals(0x37, muart.readReg(ModuleMUART.RCU));
		assertEquals(0x37, muart.addressableControl.getValue(ModuleMUART.RCU, 1, false));
		assertEquals(ModuleMUART.ETX1 | ModuleMUART.ETX2, muart.addressableControl.getValue(ModuleMUART.REP, 1, false));
		muart.addressableControl.setValue(ModuleMUART.RDU2, 1, 0x21, false);
		assertEquals(0x21, muart.readReg(ModuleMUART.RDU2));
		assertEquals(ModuleMUART.ETX1, muart.readReg(ModuleMUART.REP), "writing RDU2 fills the transmitter of UART2");
		waitUntil(() -> onEventThread(() -> fields.get(0).getText() + fields.get(3).getText()).equals("3721"));  // the open window shows RCU and RDU2
		// Address 5 is past the four registers: the write is dropped, the read gives 0, and RCU
		// keeps 0x37.
		muart.addressableControl.setValue(5, 1, 0x99, false);
		assertEquals(0, muart.addressableControl.getValue(5, 1, false));
		assertEquals(0x37, muart.readReg(ModuleMUART.RCU));
	}

	@Test
	void eachUartCountsItsDivisorInClockEdgesAndKeepsItsStatusBits() throws Exception {
		open("muart.cir");
		ModuleMUART muart = (ModuleMUART) module("MUART");
		// With an external clock, the UARTs step only on the edges that clock() forces on
		// CLOCK_IN.
		muart.setClockExternal(true);
		simulate();

		// both UARTs divide by 3: a bit lasts three edges of CLOCK_IN
		muart.writeData(ModuleMUART.RCU, 0x33);
		muart.writeData(ModuleMUART.RDU1, 0x55);
		assertEquals(ModuleMUART.ETX2, muart.readReg(ModuleMUART.REP), "the transmitter of UART1 is full");
		// The first two edges keep the line idle at 1; the third starts the start bit.
		clock(2);
		assertEquals(1, pin("MUART", "TX1"));
		clock(1);
		assertEquals(0, pin("MUART", "TX1"), "start bit");
		clock(3);
		// 0x55 is 01010101 and is sent low bit first: bit 0 is 1, bit 1 is 0.
		assertEquals(1, pin("MUART", "TX1"), "bit 0 of 0x55");
		clock(3);
		assertEquals(0, pin("MUART", "TX1"), "bit 1 of 0x55");
		// At three edges a bit, the 60 further edges are enough to finish the frame.
		clock(60);
		assertEquals(ModuleMUART.ERX2 | ModuleMUART.ETX2 | ModuleMUART.ETX1, muart.readReg(ModuleMUART.REP));
		assertEquals(1, pin("MUART", "INT0"), "UART1 sent");
		assertEquals(1, pin("MUART", "INT1"), "UART2 received");
		assertEquals(0x55, muart.readData(ModuleMUART.RDU2));
		// The read clears UART2's receiver bit, leaving only the two transmitter-empty bits.
		assertEquals(ModuleMUART.ETX2 | ModuleMUART.ETX1, muart.readReg(ModuleMUART.REP), "reading RDU2 empties the receiver");
		assertEquals(0, muart.readData(ModuleMUART.RDU2), "nothing more to read");

		// UART2 samples every edge: it finds no stop bit in a zero sent at a third of its rate
		muart.writeData(ModuleMUART.RCU, 0x13);
		muart.writeData(ModuleMUART.RDU1, 0x00);
		clock(120);
		// Only the IRX2 bit is checked, so other bits of REP cannot make this fail.
		assertEquals(ModuleMUART.IRX2, muart.readReg(ModuleMUART.REP) & ModuleMUART.IRX2, "framing error");

		// a divisor of 0 counts 16 edges
		muart.writeData(ModuleMUART.RCU, 0x00);
		// Both transmitter-empty bits are written back into REP before the next byte is sent.
		muart.writeData(ModuleMUART.REP, ModuleMUART.ETX1 | ModuleMUART.ETX2);
		// 0xC3 is 11000011: bit 0 is 1 and bit 2 is 0.
		muart.writeData(ModuleMUART.RDU1, 0xC3);
		clock(16);
		assertEquals(0, pin("MUART", "TX1"), "start bit");
		clock(16);
		assertEquals(1, pin("MUART", "TX1"), "bit 0 of 0xC3");
		// 32 edges are two bits at 16 edges each: bit 1, then bit 2.
		clock(32);
		assertEquals(0, pin("MUART", "TX1"), "bit 2 of 0xC3");
		clock(16 * 10);
		assertEquals(0xC3, muart.readData(ModuleMUART.RDU2));

		// both UARTs send at once: a start bit received does not move the bits being sent
		muart.writeData(ModuleMUART.RCU, 0x33);
		muart.writeData(ModuleMUART.RDU1, 0x55);
		// After 4 edges UART1 is already inside its start bit when UART2 starts sending.
		clock(4);
		muart.writeData(ModuleMUART.RDU2, 0xA3);
		clock(60);
		assertEquals(0x55, muart.readData(ModuleMUART.RDU2));
		assertEquals(0xA3, muart.readData(ModuleMUART.RDU1));
	}

	/** Gives n rising edges on CLOCK_IN, one every 10 time units, and waits until the simulation settles. */
	private static void clock(int n) throws Exception {
		// The edges go out on the OUT pin of the circuit's "CLOCK driver" module, which drives
		// CLOCK_IN.
		Pin clock = module("CLOCK driver").getPinByName("OUT");
		for (int i = 0; i < n; i++) {
			// Edges are scheduled as delays: for n = 2 they rise at 1 and 11 and fall at 6 and 16,
			// so each pulse ends before the next one starts.
			clock.forceDelayedSignalValue(1, 10 * i + 1);
			clock.forceDelayedSignalValue(0, 10 * i + 6);
		}
		// The helper returns only once every scheduled edge has been handled.
		settle();
	}

	private static void type(JTextField field, String text) throws Exception {
		// postActionEvent fires the field's action listeners, as pressing Enter would.
		onEventThread(() -> { field.setText(text); field.postActionEvent(); return null; });
	}

	static <T extends Component> List<T> components(Container container, Class<T> type) throws Exception {
		// The component tree is walked on the event thread, as Swing requires.
		return onEventThread(() -> findAll(container, type));
	}
}
