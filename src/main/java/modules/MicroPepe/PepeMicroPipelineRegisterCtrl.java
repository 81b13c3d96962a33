/*
 * Double-buffers control fields: write fills the idle buffer from the input values (zeros on reset
 * or with pipelining off), and update then makes it current, so write must come before update each
 * cycle. A nonzero wait signal makes write leave the buffer as it is and stop the next swap, so
 * the current values stay.
 */
package modules.MicroPepe;

/**
 * Pipeline register for control file
 */
public class PepeMicroPipelineRegisterCtrl implements IRegister , IValues{

	protected IValues inval;
	protected IValue reset;
	protected IValue d_espera;
	protected IConfiguration config;
	protected int pipeRegs[][][]; // [buffer][family][field]
	protected boolean rotate;
	/**
	 * These two always differ, since update moves both modulo 2; get reads currPipeReg and write
	 * fills nextPipeReg.
	 */
	protected int currPipeReg, nextPipeReg;
	
	public 	PepeMicroPipelineRegisterCtrl(IValues inval, IValue limpa, IValue d_espera, IConfiguration config) {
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
		rotate = true;
	}

	public void update() {
		if (rotate) {
		currPipeReg = nextPipeReg;
		nextPipeReg = (nextPipeReg + 1) % 2;
		}
	}

	public void write() {
		rotate = true;
		if (reset.get() == 1) {
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 32; j++)
					pipeRegs[nextPipeReg][i][j] = 0;
		} else if (d_espera.get() == 0) {
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 32; j++)
					pipeRegs[nextPipeReg][i][j] = config.pipeline() ? inval.get((i << 4) | j) : 0;
		}
		else rotate = false;
	}

	public int get(int i) {
		if (config.pipeline()) return pipeRegs[currPipeReg][i >> 4][i & 0xf];
		else return inval.get(i);
	}
}
