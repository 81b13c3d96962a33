/*
 * Double-buffers control fields: write fills the idle buffer and update, which always swaps, makes
 * it current. A nonzero wait signal makes write copy the current buffer into the next one, so the
 * values hold across the swap. get reads the current buffer only with pipelining on; otherwise the
 * input passes straight through.
 */
package modules.MicroPepe;

/**
 * Pipeline register for control fields
 */
public class PepePipelineRegisterCtrl implements IRegister, IValues {

	protected IValues inval;
	protected IValue reset;
	protected IValue d_espera;
	protected IConfiguration config;
	protected int pipeRegs[][][]; // [buffer][family][field]
	protected int currPipeReg, nextPipeReg;
	
	public 	PepePipelineRegisterCtrl(IValues inval, IValue limpa, IValue d_espera, IConfiguration config) {
		this.inval = inval;
		this.reset = limpa;
		this.d_espera = d_espera;
		this.config = config;
		reset();
	}
	
	public void reset() {
		pipeRegs = new int[2][2][32];
		currPipeReg = 0;
		nextPipeReg = 1;
	}

	public void update() {
		currPipeReg = nextPipeReg;
		nextPipeReg = (nextPipeReg + 1) % 2;
	}

	public void write() {
		if (reset.get() == 1) {
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 32; j++)
					pipeRegs[nextPipeReg][i][j] = 0;
		} else if (d_espera.get() == 0) {
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 32; j++)
					pipeRegs[nextPipeReg][i][j] = inval.get((i << 4) | j);
		} else {
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 32; j++)
					pipeRegs[nextPipeReg][i][j] = pipeRegs[currPipeReg][i][j];
		}
	}

	/**
	 * The index packs the family above bit 4 and the field in the low 4 bits, so 0x13 reads family
	 * 1, field 3.
	 */
	public int get(int i) {
		return config.pipeline() ? pipeRegs[currPipeReg][i >> 4][i & 0xf] : inval.get(i);
	}
}
