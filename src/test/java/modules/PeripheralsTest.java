package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The input and output peripherals on a bus (peripherals.cir: two ports each). */
class PeripheralsTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void aBusWriteSetsAnOutputPortAndABusReadGivesAnInputPort() throws Exception {
		open("peripherals.cir");
		simulate();

		// The bus address picks the port: address 1 sets OUT_PORT1 and address 0 sets OUT_PORT0.
		Bus.write(1, 0xA5);
		Bus.write(0, 0x3C);
		assertEquals(0xA5, pin("Output peripheral", "OUT_PORT1"));
		assertEquals(0x3C, pin("Output peripheral", "OUT_PORT0"));

		assertEquals(0xFF, Bus.read(1, "Input peripheral"));		// IN_PORT1 is fixed to 1
		assertEquals(0x3C, Bus.read(0, "Input peripheral"));		// IN_PORT0 shows the data source's last word
	}
}
