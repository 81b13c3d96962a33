/*
 * Disassembler variant that differs only in the names it prints for the 16 auxiliary registers.
 */
package assembler.pepe;

public class InstructionCrepe extends Instruction
{
    protected static final String[] crepeAuxRegs={"RCN","RCU","RCT","RCP",
      "REP","RVT1","RT1","RVT2","RT2","RDU1","RDU2","RPA","RPB","RPC","RPD","A15"};
    
    @Override
    protected String printAuxReg(int number)
    { return crepeAuxRegs[number]; }
}
