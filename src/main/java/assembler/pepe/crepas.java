/*
 * Makes each getInstruction call return a new InstructionCrepe.
 */
package assembler.pepe;

import assembler.IInstruction;

public class crepas extends pepas {
	public IInstruction getInstruction() {
		return new InstructionCrepe();
	}
}
