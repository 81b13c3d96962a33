package modules.MicroPepe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class mappingMem {
 
    int lastAddress = 255;
    final int maxSize = 255;
    final int dataBits = 8;
    public int vector[];
    
    public mappingMem() {
        vector = new int[lastAddress + 1];
    }
    
    /**
     * The number of address bits
     */
    public int getAddressBits() {
        return (int) Math.ceil(Math.log((double) lastAddress) / Math.log(2.0));
    }
    
    public void setAddressBits(int nbits) {
        
    }
    
    /**
     * @return the value in the address addr, 0 for addr > lastAddress.
     */
    public int getValueAt(int address) {   
        if (address > lastAddress)
            return 0;
        
        return vector[address];
    }
    
    /**
     * Stores the value at the given address; ignored when the address
     * is above lastAddress or the value is above 0xff.
     */
    public void setValueAt(int address, int value) {
        if (  (address > lastAddress) || (value > 0xff))
            return;
        
        vector[address] = value;
        
    }
    
    /**
     * @return the last address of the memory mapping.
     */
    public int getLastAddress() {
        return lastAddress;
    }
    
    /**
     * Loads hexadecimal values from the given reader.
     */
    public void load(BufferedReader br) throws Exception {   
        String aux;
        int address = 0;
        
        while ((address <= lastAddress) && (br.ready())) {       
            aux = br.readLine();
            vector[address] = Integer.parseInt(aux, 16);
            address++;
        }
    }
    
    /**
     * Saves values in the given file.
     */
    public void save(File f) throws Exception {
        
        PrintWriter out = new PrintWriter(new FileOutputStream(f));
        int address = 0;
        
  
        while ((address <= lastAddress)) {
            out.println(Integer.toHexString(vector[address]));
            address++;
        }
        
        out.close();
    }



}
