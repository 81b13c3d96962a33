package modules.MicroPepe;

/** Esta é a classe base que controla todo o conteudo
* relacionado com a Unidade de Prebusca de Instruções.
**/
public class PepeUPBI implements IRegister {
    /** O tamanho máximo da fila de prebusca de instruções **/
    public static int MAX_PF_QUEUE = 8;
    
    
    
    
    /** Tabela de tamanhos da fila de prebusca de instruções.
    **/
    protected static int[] table;
    static {
        int bits_in;
        table = new int[4];
        
        
        
        for(bits_in = 1; bits_in < table.length; ++bits_in) {
            // Each entry holds 2 to the power of its index, so table becomes {0, 2, 4, 8}. Entry 0
            // stays 0 because the loop starts at 1.
            table[bits_in] = 1<<bits_in;
            
        }
        
    }

    
    
    protected IValue end_corr;
    
    
    
    
    
    
    
    
    
    
    /** Sinal de salto, usado na previsão de saltos. **/
    protected IValue salto;
    /** O próximo endereço, usado quando o PC é actualizado. **/
    protected IValue prox_end;
    protected IValue d_espera;
    
    
    
    
    /** Sinal que faz avançar o mapeamento das instruções na fila.
    **/
    protected IValue mapping;
    
    
    /** Sinal que, a 1, retira a instrução de saída da fila.
    **/
    protected IValue fim_bo;
    
    /** O endereço da instrução usado quando não há pipeline. **/
    protected IValue end_instr_2;
    
    /** O valor lido da memória de instruções, que entra na fila.
    **/
    protected IValue i_saida;
    /** Sinal de espera da memória de instruções.
    **/
    protected IValue i_espera;
    /** Sinal que põe em evidencia que aconteceu um erro na busca
    * da instrução.
    **/
    protected IValue erro_busca;
    /** Conjunto de sinais usados pelo controlador. **/
    protected IValues control;
    /** O Latch que põe em evidencia que o endereço da instrução é desalinhado.
    **/
    protected ILatch i_desalinhado;
    
    
    /** Sinal de leitura da memória de instruções **/
    protected CachedValue i_le;
    /** Sinal que vale sempre 0 **/
    protected CachedValue tudo_a_zeros;
    /** Indica que não há instrução para mapear **/
    protected IValue instr_inv;
    /** Excepção de busca, activa quando a busca falhou mais de uma vez
    **/
    protected IValue exc_busca;
    /** O valor da instrução a mapear **/
    protected IValue valor_instr;
    /** O valor da instrução na saída da fila **/
    protected IValue next_valor_instr;
    /** O endereço da instrução na saída da fila.**/
    protected IValue end_instr;
    /** O endereço enviado para a memória de instruções **/
    protected IValue i_barr_end;
    /** A configuração do simulador.
    **/
    protected IConfiguration config;
    
    
    /** Fila de prebusca de instruções usada pela UPBI. **/
    protected int[] pf_instructions;
    /** Fila de endereços das instruções usada pela UPBI.**/
    protected int[] pf_addresses;
    /** Indice de inserção na fila de endereços **/
    protected int pf_address_idx_in;
    /** Indice de saída da fila de endereços **/
    protected int pf_address_idx_out;
    /** Indice de mapeamento da fila de endereços **/
    protected int pf_address_idx_map;
    /** O tamanho da fila de endereços **/
    protected int pf_address_size;
    /** O número de endereços que faltam mapear **/
    protected int pf_address_tomap_size;
    /** Indice de inserção na fila de instruções **/
    protected int pf_instruction_idx_in;
    /** Indice de saída da fila de instruções **/
    protected int pf_instruction_idx_out;
    /** Indice de mapeamento da fila de instruções **/
    protected int pf_instruction_idx_map;
    /** O tamanho da fila de instruções **/
    protected int pf_instruction_size;
    /** O número de instruções que faltam mapear.
    **/
    protected int pf_instruction_tomap_size;
    /**Valor de entrada de instrução **/
    protected int pf_instructions_in;
    protected int pf_addresses_in;
    
    
    /** O endereço da próxima instrução a buscar.
    **/
    protected int pc;
    /** O novo valor do PC, aplicado em update().
    **/
    protected int pc_in;
    /** O endereço guardado enquanto se mantém o endereço antigo.
    **/
    protected int latch_address;
    /** Conta quando os acessos a memória de instrução não foi efectivo **/
    protected int busca_falhou;
    /** Contador usado na previsão de saltos.
    **/
    protected int previsao_de_salto;
    /** O próximo valor de previsao_de_salto.
    **/
    protected int previsao_de_salto_in;
    /** Indica que a instrução de saída deve ser retirada da fila.
    **/
    protected boolean remove_inst;
    /** Indica que uma nova instrução deve ser inserida na fila. **/
    protected boolean insert_inst;
    /** Indica que o PC deve ser actualizado com pc_in. **/
    protected boolean insert_address;
    /** Indica se o latch_address deve manter o seu valor **/
    protected boolean latch_w_old_address;
    /** Indica que os indices de mapeamento devem avançar **/
    protected boolean map_inst;
    
    
    /** Indica se write() já foi executado neste ciclo.
    **/
    protected boolean calculated = false;
    
    
    /**Construtor da classe. **/
    public PepeUPBI() {
        valor_instr = new VALOR_INSTR();
        next_valor_instr = new NEXT_VALOR_INSTR();
        end_instr = new END_INSTR();
        i_le = new I_LE();
        exc_busca = new EXC_BUSCA();
        tudo_a_zeros = new TUDO_A_ZEROS();
        i_barr_end = new I_BARR_END();
        instr_inv = new INSTR_INV();
        reset();
    }
    
    
    /** Reinicia as filas, os indices e os contadores.
    **/
    public void reset() {
        // The queues are reallocated, not cleared, so nothing from earlier cycles survives a
        // reset.
        pf_instructions = new int[MAX_PF_QUEUE + 1];
        pf_addresses = new int[MAX_PF_QUEUE + 1];
        pf_address_idx_in = 0;
        pf_address_idx_out = 0;
        pf_address_size = 0;
        pf_address_idx_map = 0;
        pf_address_tomap_size = 0;
        pf_instruction_idx_in = 0;
        pf_instruction_idx_out = 0;
        pf_instruction_size = 0;
        pf_instruction_idx_map = 0;
        pf_instruction_tomap_size = 0;
        busca_falhou = 0;
        previsao_de_salto = 0;
        previsao_de_salto_in = 0;
        latch_w_old_address = false;
        calculated = false;
        i_le.reset();
        tudo_a_zeros.reset();
        
    }
    
    
    /** Atribui os sinais de entrada da unidade.
    * @param d_espera         Sinal de espera de dados.
    * @param i_saida          O valor lido da memória de instruções.
    * @param control          O valor de controle.
    * @param config           A configuração do simulador.
    **/
    public void setValues(IValue saida_alu_rsa, IValue salta_pc, IValue d_saida,
    IValue d_espera, IValue i_saida, IValue i_ok, IValues control, IConfiguration config){
        this.end_corr = end_corr;
        this.salto    = salto;
        this.prox_end= prox_end;
        this.d_espera   = d_espera;
        this.end_instr_2 = end_instr_2;
        this.i_saida = i_saida;
        this.i_espera = i_espera;
        this.erro_busca = erro_busca;
        this.fim_bo = fim_bo;
        this.i_desalinhado = i_desalinhado;
        this.mapping = mapping;
        this.control = control;
        this.config = config;
    }
    
    
    /** Devolve o PC.
    **/
    public int getPC() {
        return pc;
    }
    
    
    
    /** Seta o PC real
    * a proxima leitura é pôr em este endereço.
    **/
    public void setPC(int newpc) {
        // Only the indices and sizes are cleared here. Array contents, busca_falhou and pc_in keep
        // their values.
        pf_address_idx_in = pf_address_idx_out = pf_instruction_size = 0;
        pf_instruction_idx_in = pf_instruction_idx_out = 0;
        pf_address_idx_map = pf_address_tomap_size = 0;
        pc = newpc;
        pf_instruction_idx_map = pf_instruction_tomap_size = 0;
        pf_address_size             = 0;
        // If a read is in progress and memory is still waiting, the old address is held on the
        // bus. This lets the pending access finish before the new PC is sent.
        latch_w_old_address  = (i_le.get() != 0 && i_espera.get() != 0);
    }
    
    
    /**
    * @return the size of the queue.
    */
    
    protected int queue_size() {
        return 0;
    }
    
    
    
    /** Um acessor publico para a instrução a mapear.**/
    public IValue getVALOR() {
        
        
        return valor_instr;
    }
    
    
    protected class VALOR_INSTR implements IValue {
        public VALOR_INSTR() {}
        
        @Override
        public int get() {
            
            
            return pf_instructions[pf_instruction_idx_map];
        }
    }
    
    
    
    public IValue getNEXT_VALOR() {
        
        return next_valor_instr;
    }
    
    
    protected class NEXT_VALOR_INSTR implements IValue {
        public NEXT_VALOR_INSTR() {}
        
        @Override
        public int get() {
            
            
            
            return pf_instructions[pf_instruction_idx_out];
        }
    }
    
    
    
    /** Um acessor publico para o endereço da instrução na saída da fila.**/
    public IValue getEND() {
        
        
        return end_instr;
    }
    
    
    protected class END_INSTR implements IValue {
        public END_INSTR() {}
        
        @Override
        public int get() {
            
            
            
            
            
            return pf_addresses[pf_address_idx_out];
        }
    }
    
    
    
    /**
    * Returns 1 if there is no instruction in the queue
    * left to map.
    */
    public IValue getINSTR_INV() {
        return instr_inv;
    }
    
    
    
    protected class INSTR_INV implements IValue {
        public INSTR_INV() {}
        
        @Override
        public int get() {
            // Running write() first means that an emptying done by empty_upbi this cycle is
            // already visible in pf_instruction_tomap_size.
            if(!calculated){
                write();
            }
            return pf_instruction_tomap_size < 1 ? 1 : 0;
        }
    }
    
    
    /** O acessor para o sinal de leitura da memória de instruções.
    * Assinala o latch i_desalinhado quando o endereço lido é impar.
    **/
    public IValue getI_LE() {
        return i_le;
    }
    
    protected class I_LE extends CachedValue {
        public I_LE() {}
        
        @Override
        protected int eval() {
            // A full queue with no removal this cycle, or more than one failed fetch, stops
            // reading.
            if ( ((pf_instruction_size == queue_size()) && (fim_bo.get() == 0)) ||
            
            busca_falhou > 1 )
            
            return 0;
            
            else if ( ((busca_falhou == 0) && (pc >= 0)) ||
            
            (fim_bo.get() == 1  && pf_address_size == 1) ) {
                // Marking the latch happens while the value is evaluated. Since I_LE is cached,
                // this happens at most once per cycle, until update() resets the cache.
                if ((pc & 0x0001) != 0)
                i_desalinhado.set();
                return 1;
            }
            
            return 0;
        }
    }
    
    
    /**
    * @return um accessor que devolve sempre 0.
    */
    public IValue getTudoAZeros() { return tudo_a_zeros; }
    
    protected class TUDO_A_ZEROS extends CachedValue {
        public TUDO_A_ZEROS() {}
        
        @Override
        protected int eval() { return 0; }
    }
    
    /** Acessor que indica que a busca da instrução falhou
    * mais de uma vez.
    **/
    public IValue getEXC_BUSCA() {
        return exc_busca;
    }
    
    protected class EXC_BUSCA implements IValue {
        public EXC_BUSCA() {}
        
        @Override
        public int get() {
            return busca_falhou > 1 ? 1 : 0;
        }
    }
    
    
    
    /** Acessor usado em enviar o endereço
    * para a memoria de instruções.
    **/
    public IValue getI_BARR_END() {
        return i_barr_end;
    }
    
    protected class I_BARR_END implements IValue {
        public I_BARR_END() {}
        
        @Override
        public int get() {
            // While the hold flag is set, the previously captured address is repeated. Otherwise
            // the current PC is captured so that a later hold can repeat it.
            return latch_w_old_address ? latch_address :
            (latch_address = pc);
        }
    }
    
    
    /** Esvazia as filas e define o novo valor do PC.
    **/
    protected void empty_upbi(int newpc) {
        pf_address_idx_in = pf_address_idx_out = pf_address_size = 0;
        pf_instruction_idx_in = pf_instruction_idx_out = pf_instruction_size = 0;
        pf_instruction_idx_map = pf_instruction_tomap_size = 0;
        pf_address_idx_map = pf_address_tomap_size = 0;
        busca_falhou = 0;
        // The new PC is only scheduled here. It takes effect in update() through insert_address.
        pc_in = newpc;
        insert_address = true;
        // Clearing these stops update() from touching the queues that were just emptied.
        insert_inst = remove_inst = false;
    }
    
    
    
    /** Tells whether the UPBI must discard its queues and take
    * the new PC value.
    *
    * @return true if the UPBI have to take and set the new PC.
    */
    protected boolean actualiza_pc() { return false; }
    
    
    /** Get the last_address in the queue or the end_instr, depending the pipeline.
    **/
    protected int next_address() {
        if (!config.pipeline()) {
            return end_instr_2.get();
        } else {
            if (pf_address_size > 1) {
                int table_size = queue_size();
                // This steps back one slot from the output index and wraps around. With a size of
                // 8 and pf_address_idx_out = 0, the index is 7.
                int index = (pf_address_idx_out + table_size - 1) % table_size;
                return pf_addresses[index];
            } else {
                return pc;
            }
        }
    }
    
    
    /**
    * Calculate the next executing instruction and the next
    * PC address to read from instruction memory.
    * It also calculate the next value of PC, doing branch
    * prediction.
    */
    @Override
    public void write() {
        
        // The guard makes write() act once per cycle, even when an accessor calls it. update()
        // clears the flag again.
        if(calculated)
        return;
        calculated = true;
        
        // The prediction counter moves by one on every computed cycle and has no upper or lower
        // limit.
        if (salto.get() != 0) {
            ++previsao_de_salto_in;
        } else {
            --previsao_de_salto_in;
        }
        
        
        // Removal requires at least one queued instruction, so an empty queue is never
        // decremented.
        remove_inst = ( (fim_bo.get() == 1) && (pf_instruction_size > 0) );
        insert_inst = false;
        insert_address = false;
        
        if (i_le.get() != 0) {
            
            
            // While memory is waiting, this returns before anything is inserted and insert_address
            // stays false, so the PC holds. map_inst is set before returning so that mapping still
            // advances.
            if (  i_espera.get() != 0 ) {
                if ( actualiza_pc() ) {
                    empty_upbi(prox_end.get());
                    latch_w_old_address = true;
                }
                
                map_inst = (mapping.get() == 1);
                return;
            } else if (erro_busca.get() != 0)
            busca_falhou++;
            else if (!latch_w_old_address) {
                insert_inst = true;
                pf_instructions_in = i_saida.get();
                
            } else
            latch_w_old_address = false;
        }
        
        if ( actualiza_pc() )
        empty_upbi(prox_end.get());
        else if (insert_inst) {
            // new_pc_value() may clear insert_inst. Even so, insert_address is still set, so the
            // PC moves to the jump target.
            pc_in = new_pc_value();
            insert_address = true;
        }
        map_inst = (mapping.get() == 1);
    }
    
    
    
    
    /** Avança os indices das filas e aplica os valores
    * calculados em write().
    **/
    @Override
    public void update() {
        // The queue size is read once, so every index in this update wraps by the same value.
        int x = queue_size();
        calculated = false;
        i_le.reset();
        tudo_a_zeros.reset();
        // Removal runs first, then mapping, then insertion. The output and map indices therefore
        // advance on the old slots before a new entry is written.
        if (remove_inst) {
            
            
            pf_address_idx_out++;
            pf_address_idx_out %= x;
            pf_address_size--;
            
            pf_instruction_idx_out++;
            pf_instruction_idx_out %= x;
            pf_instruction_size--;
        }
        
        if (map_inst) {
            pf_address_idx_map++;
            pf_address_idx_map %= x;
            pf_address_tomap_size--;
            pf_instruction_idx_map++;
            pf_instruction_idx_map %= x;
            pf_instruction_tomap_size--;
        }
        
        if (insert_inst) {
            
            
            pf_instructions[pf_instruction_idx_in] = pf_instructions_in;
            pf_instruction_idx_in++;
            pf_instruction_idx_in %= x;
            pf_instruction_size++;
            pf_instruction_tomap_size++;
            
            
            // This stores pc before it is replaced by pc_in below. The queued address is the one
            // the instruction was fetched from, not the next one.
            pf_addresses[pf_address_idx_in] = pc;
            pf_address_idx_in++;
            pf_address_idx_in %= x;
            pf_address_size++;
            pf_address_tomap_size++;
        }
        
        if (insert_address) {
            pc = pc_in;
        }
        // The counter is committed only here, so new_pc_value() during write() sees the previous
        // cycle's value.
        previsao_de_salto = previsao_de_salto_in;
    }
    
    
    /** Calcula o próximo PC; o deslocamento de 12 bits é estendido
    * com sinal e multiplicado por 2.
    **/
    protected int new_pc_value() {
        int cst;
        // The instruction checked is the one just fetched, not the one at the queue output.
        switch (assembler.pepe.Instruction.codop1(pf_instructions_in)) {
            case 1:
                // For case 1, the jump is taken only when the counter is positive. Otherwise it
                // falls through to PC + 2.
                if (previsao_de_salto > 0) {
                    cst = assembler.pepe.Instruction.longOper(pf_instructions_in);
                    // Bit 11 set extends the 12-bit value with ones. For example, pc = 0x0100 and
                    // cst = 0x0FFE give 0x0100 + 2*0xFFFE = 0x200FC, and masking with 0xffff
                    // leaves 0x00FC, which is pc - 4.
                    return (getPC()+2*(((cst & 0x0800) != 0) ? cst | 0xf000 : cst )) & 0xffff;
                }
                break;
            case 2:
            case 3:
            case 4: {
                // For cases 2 to 4, the fetched word is never queued, and only the PC changes.
                insert_inst = false;
                
                cst = assembler.pepe.Instruction.longOper(pf_instructions_in);
                return (getPC()+2*(((cst & 0x0800) != 0) ? cst | 0xf000 : cst )) & 0xffff;
            }
            
        }
        // The result is masked to 16 bits, so 0xFFFE + 2 wraps to 0.
        return (getPC() + 2) & 0xffff;
    }
}
