package modules.MicroPepe;

import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Microprogram memory for two pipeline types. Each of the MEM_SIZE rows holds a name, an RTL text
 * and one int per field. A field value of -1 means empty. Row names and RTL texts are static, so
 * all instances share them.
 */
public class PepeMicroCode {

	static int MEM_SIZE = 256;

	static final String [] familyNames = {"First Tab", "Second Tab"};
	// a field index packs the family in the high bits and the field in the low 4 bits
	public static int family (int x) { return x >> 4;}
	/**
	 * Example: MAP = 0x1b gives family 1 and field 0xb. Only 16 fields per family fit in the low 4
	 * bits.
	 */
	public static int sign (int x) { return x & 0x0f;}

	// indexed by [pipeType][address][family][field]
	int [][][][] memory = new int [2][MEM_SIZE][familyNames.length][32] ;

	/**
	 * Indexed by [pipeType][address], like rowname.
	 */
	static String rtl [][] = new String[2][MEM_SIZE];
	static int maxFieldSize [][] = new int [familyNames.length][32];
	static String rowname [][] = new String [2][MEM_SIZE];

	/**
	 * Every base except fOpers is 0x10, the second family.
	 */
	public static final int
	fOpers     = 0x00,
	fPath      = 0x10,
	fMemory    = 0x10,
	fAddress   = 0x10,
	fControl   = 0x10;

	public static final String [][] fieldNames = {
		{"SEL_A", "REG_A","PA_A", "SEL_OP_A", "SEL_OP_B", "SEL_CONST", "SEL_C", "REG_C", "PA_C", "ESCR_C", "SEL_BARR_C"},
		{"OP_ALU", "SEL_RE", "LE_USP", "ESCR_USP", "D_SWA", "D_LE",  "D_ESCR", "ESCR_REM", "SEL_SALTO", "EXC_FIM", "ESCR_RI", "MAP",  "SEL_MICRO_SALTO", "MICRO_SALTO"}
	};
	static final boolean [][] showFieldNames = { 
		{true,    true,  false,  true,         true,          true,         true, true, false,  true,         true},
		{true,    true,  true ,  true,         true,          true,         true, true, true,   true,         true,  true, true, true, true}
	};


	// field (id) constants
	public static final int
	SEL_A = 0x0,
	REG_A = 0x1,
	PA_A  = 0x2,
	SEL_OP_A = 0x3,
	SEL_OP_B = 0x4,
	SEL_CONST = 0x5,
	SEL_C   = 0x6,
	REG_C   = 0x7,
	PA_C    = 0x8,
	ESCR_C  = 0x9,
	SEL_BARR_C = 0xa,

	OP_ALU     = 0x10,
	SEL_RE = 0x11,
	SEL_LE_USP = 0x12,
	SEL_ESCR_USP=0x13,
	D_SWA = 0x14,
	D_LE = 0x15,
	D_ESCR = 0x16,
	SEL_SALTO = 0x18,
	ESCR_REM = 0x17,

	EXC_FEITA = 0x19,
	ESCR_RI = 0x1a,
	MAP = 0x1b,
	SEL_MICRO_SALTO = 0x1c,
	END_MICRO_SALTO = 0x1d;


/**
 * These codes are indices into the SEL_MICRO_SALTO value list, so their order must match that
 * list.
 */
public static final int 
	SEGUE = 0x00,
	SALTA = 0x01,
	SA0   = 0x02,
	nSA0  = 0x03,
	SAZ   = 0x04,
	nSAZ  = 0x05,
	SAN   = 0x06,
	PC    = 0x07;



	/**
	 * Indexed by [family][field][value]. A stored field value is an index into its list. A field
	 * past the end of its family's list (MICRO_SALTO) has no list and stores a row address
	 * instead.
	 */
	static final String [][][] fieldValues = {
		// values for the first pipeline register
		{
			//SEL_A
			{"RI3_0",  "RI7_4", "RI11_8",  "REG_A", " "},
			//REG_A
			{"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE",  "BTE",  "TEMP", " "},
			//PA_A
			{"P",    "A", " "},
			//SEL_OP_A
			{"REG",    "PC", " "},
			//SEL_OP_B
			{"REG",    "CONST", "EXC", " "},
			//SEL_CONST
			{"E4_16",    "E4_16S", "E8_16", "E8_16S", "E12_16S", "UM",    "DOIS",  "QUATRO",  " "},
			
			//SEL_C
			{"RI3_0",  "RI7_4", "RI11_8",  "REG_C", " "},
			//REG_C
			{"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE",  "BTE",  "TEMP", " "},
			//PA_C
			{"P",    "A", " "},
			//ESCR_C
			{"N\u00c3\u0192O",    "SIM", " "},
			//SEL_BARR_C
			{"ALU",    "MEM", " "}

		},
		// values for the second pipeline register
		{
			//OP_ALU   
			{"ADD",    "ADDC", "SUB",  "SUBB",  "NEG",  "MUL", "DIV",  "MOD", "OP_A", "NOT_A", "OP_B",  "NOT_B", "LBTOHA",  "LBTOLA",  "HBTOHA", "HBTOLA", "AND", "OR", "ADD_Bx2", "XOR", "BIT", "SETBIT", "CLRBIT", "CPLBIT", "SHR", "SHL", "SHRA",    "", "ROR", "ROL", "RORC", "ROLC",  " "},
			//SEL_RE  
			{"NADA",    "ZNCV", "ZN",  "Z",   "ZNC", "C", "NPIEDE", "RE_0", " "},
			//LE_USP
			{"SP",    "USP",  " "},
			//ESCR_USP
			{"SP",    "USP",  " "},
			//D_SWA
			{"PAL",  "BYTE",  " "},
			//D_LE   
			{"N\u00c3\u0192O",    "SIM", " "},
			//D_ESCR 
			{"N\u00c3\u0192O",    "SIM", " "},
			//ESCR_REM
			{"N\u00c3\u0192O",    "SIM", " "},
			//SEL_SALTO
			{"SEGUE",  "SALTA", "Z",  "NZ",  "N",  "NN",  "C",  "NC",  "P",  "NP",  "A",  "NA", "LT", "LE",  "GT",  "GE", " "},
			//EXC_FIM
			{"N\u00c3\u0192O",    "SIM", " "},
			//ESCR_RI
			{"N\u00c3\u0192O",    "SIM", " "},
			//MAP    
			{"N\u00c3\u0192O",    "SIM", " "},
			//SEL_MICRO_SALTO
			{"SEGUE",  "SALTA", "SA0",  "nSA0",  "SAZ", "nSAZ",  "SAN",  "PC",       " "}
			
		}	
	};


	public PepeMicroCode () {		
		reset();
	}
	public void reset () {
		lastindex = 0;
		for (int i=0;i < MEM_SIZE; ++i)
			for (int j=0;j<familyNames.length; ++j)
				for (int n=0;n<32; ++n) {
					// -1 marks an empty field: value2string shows it as " " and save writes it as
					// a blank column.
					memory[0][i][j][n] = -1;
					memory[1][i][j][n] = -1;
				}
	}


	public void setFieldSizes(FontMetrics fm) {
		for (int fa = 0; fa < familyNames.length; ++fa) 		 
			for (int fi = 0; fi < fieldNames[fa].length; ++fi) {
				// Hidden columns get zero width. Shown columns get the widest of the field name
				// and its listed values.
				if (! showFieldNames[fa][fi]) maxFieldSize[fa][fi] = 0;
				else {
					maxFieldSize[fa][fi] = fm.stringWidth(fieldNames[fa][fi]);	
					if (fi < fieldValues[fa].length) 
						for (int i=0; i < fieldValues[fa][fi].length; ++i)
							maxFieldSize[fa][fi] = Math.max(maxFieldSize[fa][fi],
									fm.stringWidth(fieldValues[fa][fi][i]));
				}
			}
	} /// setFieldSizes


	/*  static public methods */

	public static boolean hasAllowedFields (int field, int family) {
		return field < fieldValues[family].length;}

	public static int getMaxFieldName(int field, int family) {return maxFieldSize[family][field];}
	public static String[] getFieldAllowedValues (int field, int family) {return fieldValues[family][field];}
	public static String getFamilyName (int family) {return familyNames[family];}
	public static int getSize() {return MEM_SIZE; }
	public static int getNFields(int family) {return fieldNames[family].length; }
	public static int getNFamilies() {return familyNames.length; }
	public static String getFieldName(int i, int family) { return fieldNames[family][i]; }

	public static String getFieldName(int i) { return fieldNames[family(i)][sign(i)]; }	
	
	public static String value2string (int t, int field, int family) {
		if (t < 0)  return " ";
		// For fields without a value list, t is a row address, shown by that row's name.
		if (! hasAllowedFields(field, family)) return rowname[0][t];
		return fieldValues[family][field][t];
	}

	//Translate the stored value to its string representation
	public static String value2string (int t, int i) {
		if (t < 0)  return " ";
		if (! hasAllowedFields(sign(i), family(i))) return rowname[0][t];
		return fieldValues[family(i)][sign(i)][t];
	}

	// Get the translated value of memory field
	public String getStringValue (int address, int field, int family) {
		int t = memory[config.pipeType()][address][family][field];
		// Row addresses are resolved against the current pipe type's name table.
		if (t >= 0 && ! hasAllowedFields(field, family)) return rowname[config.pipeType()][t];
		return value2string(t, field, family);
	}

	//Get the value of a memory field
	public int getIntValue(int address, int family, int field) {
		return memory[config.pipeType()][address][family][field];	
	}

	//******************/
	/**
	 * Verify if the string contains a valid value for a field
	 * @param v content to be verified
	 * @param field field index
	 * @param family family index
	 * @return true if correct
	 */
	int lastindex = 0;
	public boolean isStringValidFor (String v, int field, int family) {
		if (v.equals("")) return true;
		// Fields without a value list accept any existing row name, matched case-insensitively
		// after trimming. Other fields need an exact, case-sensitive match of a listed value.
		if (! hasAllowedFields(field, family)) {
			// Offsets from the starting lastindex are the triangular numbers 0, 1, 3, 6, ...
			// modulo MEM_SIZE. These reach every row only because MEM_SIZE is a power of two.
			for (int i=0;i<MEM_SIZE;++i)
			{lastindex = (i+lastindex) % MEM_SIZE; // search the cycle using i as variable part in key
			if (rowname[config.pipeType()][lastindex] != null
					&& rowname[config.pipeType()][lastindex].equalsIgnoreCase(v.trim()))
					return true;
			}
			return false;
		}
		else for (int i=0; i< fieldValues[family][field].length; ++i)
			if (v.equals(fieldValues[family][field][i])) return true;

		return false;
	}

	//******************/

	/**
	 * Set field value updating the object's memory data
	 * @param v string representing the value
	 * @param field field id (index)
	 * @param address row id
	 * @param family family index
	 */
	public void setStringValue (String v, int field, int address, int family) {
		// Blank text stores -1. Text that matches no listed value leaves the stored value
		// unchanged.
		if (v.trim().equals(""))
			memory[config.pipeType()][address][family][field] = -1;
		else if (! hasAllowedFields(field, family))
			memory[config.pipeType()][address][family][field] = getAdd4Field(v);
		else {
			for (int i = 0; i<fieldValues[family][field].length; ++i)
				if (v.trim().equals(fieldValues[family][field][i])) {
					memory[config.pipeType()][address][family][field] = i;
					return;
				}
		}
	}

	/**
	 * lastindex is left at the match, so looking up the same name again finds it at once. A name
	 * that is not found returns 0, which cannot be told apart from row 0.
	 */
	public int getAdd4Field(String v) { // cyclic search for the row with the given name
		int i;
		for (i=0; i<MEM_SIZE && (rowname[config.pipeType()][lastindex] == null
				|| !rowname[config.pipeType()][lastindex].equalsIgnoreCase(v.trim())); ++i)
			lastindex = (lastindex + 1) % MEM_SIZE;

		return (i != MEM_SIZE) ? lastindex : 0;
	}



	public String getRTLfor (int t) {
		return (rtl[config.pipeType()][t] == null || rtl[config.pipeType()][t].equals(""))
		? " " : rtl[config.pipeType()][t];}

	public String getNamefor (int t) {  return (rowname[config.pipeType()][t] == null || rowname[config.pipeType()][t].equals("")) ? " " : rowname[config.pipeType()][t];}

	public void setRTLfor (int t, String v) { rtl[config.pipeType()][t] = v.trim();}
	public void setNamefor (int t, String v) { rowname[config.pipeType()][t] = v.trim();}



	/**
	 * Reads one column and consumes the tab after it, unless the value ends the line.
	 */
	protected String getToken (StringTokenizer stoken)
	throws Exception {
		// may be a tab
		String t = stoken.nextToken();
		// A tab where a value was expected means an empty column. That tab is also the separator,
		// so nothing more is consumed.
		if ( t.equals("\t") ) return " ";
		else if (stoken.hasMoreTokens()) { 
			String tab = stoken.nextToken();
			if ( !tab.equals("\t") )
				throw new Exception ("Unexpected token: " + tab);
		}
		return t;
	}


	/**
	 * Load the program from reader
	 * @param br file reader
	 */
	public void load(BufferedReader br)
	throws Exception {
		int address;
		// Slot 0 holds the name and RTL. Slot fa+1 holds the columns of family fa.
		String tmpValues[][][] = new String [MEM_SIZE][familyNames.length + 1][128];
		br.readLine(); // skip header
		for (address=0; address<MEM_SIZE; ++address) {
			String line = br.readLine();
			// Reading stops at end of file, an empty line, or a line starting with ';'. address
			// ends as the number of rows read.
			if (line == null || line.equals("") || line.trim().startsWith(";")) break;

			// Read an entire line
			StringTokenizer stoken = 
				new StringTokenizer(line, "\t", true);

			tmpValues[address][0][0] = getToken (stoken);
			tmpValues[address][0][1] = getToken (stoken);

			// Columns missing at the end of a line become "" and so clear those fields.
			for (int fa=0; fa<familyNames.length; ++fa) 
				// split the rest and set the values
				for (int fi=0; fi<fieldNames[fa].length; ++fi)
					try { tmpValues[address][fa+1][fi] = getToken (stoken); }
					catch (NoSuchElementException e) {tmpValues[address][fa+1][fi] = ""; }
			}

		// now that the whole file was read, names are set before the fields that refer to them
		for (int add=0; add<MEM_SIZE; ++add) {
			// Rows past those read get an empty name and RTL, replacing the previous contents.
			setNamefor (add, add < address ? tmpValues[add][0][0] : "");
			setRTLfor (add, add < address ? tmpValues[add][0][1] : "");	
		}

		// Fields of rows past those read are set to -1.
		for (int add=0; add<MEM_SIZE; ++add)
			for (int fa = 0; fa < familyNames.length; ++fa) 
				// split the rest and set the values
				for (int fi=0; fi<fieldNames[fa].length; ++fi)
					setStringValue (add < address ? tmpValues[add][fa+1][fi] : "", fi, add, fa);
	}


	public void save(File f)
	throws Exception {
		PrintWriter out = new PrintWriter (new FileOutputStream (f));

		// Write first line
		out.print("Name\t");
		out.print("RTL");
		// The header column order must match the order load reads: name, RTL, then each family's
		// fields.
		for (int fa = 0; fa < familyNames.length; ++fa)
			for (int fi = 0; fi < fieldNames[fa].length; ++fi)
				out.print("\t" + fieldNames[fa][fi]);
		out.println();

		// Write all data
		for (int add = 0; add < MEM_SIZE; ++add) {
			// A blank name or RTL is written as " ", which load trims back to "".
			out.print(getNamefor (add) + "\t");
			out.print(getRTLfor (add));
			for (int fa = 0; fa < familyNames.length; ++fa)
				for (int fi = 0; fi < fieldNames[fa].length; ++fi)
					out.print("\t" + getStringValue(add, fi, fa));
			out.println();
		}
		out.close();
	}


	/**
	 * Pads on the left with zeros and upper-cases the result. Example: ("a3", 4) gives "00A3".
	 * Longer strings are not cut.
	 */
	protected String rightJustify (String str, int width) {
		int i = width - str.length();
		while (i > 0) {
			str = "0" + str;
			i--;
		}
		return str.toUpperCase();
		
	}
	/**
	 * Must be set through setValues before any method that reads pipeType. The constructor's reset
	 * does not use it.
	 */
	IConfiguration config;
	public void setValues(IConfiguration config) {
		this.config = config;
	}

}
