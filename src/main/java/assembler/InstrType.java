package assembler;

public class InstrType {
    public static final byte FIX=0;
    public static final byte LFIX=1;
    public static final byte XLFIX=2;
    public static final byte XXLFIX=3;
    public static final byte REG=4;
    public static final byte AREG=5;
    public static final byte CTX=6;
    public static final byte LCTX=7;
    public static final byte XLCTX=8;
    public static final byte XXLCTX=9;
    public static final byte D_CTX=10;
    public static final byte D_LCTX=11;
    public static final byte D_XLCTX=12;

    static final int MAXSIZE=64;

    static final int MAXITEMS=4;

    int storage[]; // 1.. n0 (i || v)
    int index;
    int popindex;         // read index
    int nibblesToRead;    // auxiliary when reading
    int outspacecount;    // number of instruction words
    int itemwcount;       // number of fields not visualized in the instruction string
			  // that, thus, should be easy to read
    int itemrcount;       // read index for itemwcount
    int[] items;
    public String name;
    public boolean visible; // indicates if it should be output when disassembling

    public InstrType() {
	reset();
    }
    public InstrType(String name) {
	this.name=name;
	reset();
    }

    public int size() { return index;}
    // reports the number of words in which the instruction will be coded
    public int outcount() { return outspacecount;}

    /**
     * Adds the output words for one type: 1 for the base forms, 2 for L, 3 for XL and 4 for XXL.
     * For example, push(LFIX,v) then push(REG) gives outcount 3.
     */
    protected void outspace(int type) {
	switch(type) {
	case FIX:
	case REG:
	case AREG:
	case CTX:
	case D_CTX:
	    outspacecount++;
	    break;
	case LFIX:
	case LCTX:
	case D_LCTX:
	    outspacecount+=2;
		break;
	case XLFIX:
	case XLCTX:
	case D_XLCTX:
	    outspacecount+=3;
		break;
	case XXLFIX:
	    outspacecount+=4;
		break;
	}
    }

    // returns false if stack is full
    public boolean push(int type) {
	if(index+1 > MAXSIZE) return false;
	storage[index++]=type;
	outspace(type);
	return true;
    }
    // return false if stack is full
    public boolean push(int type, int value) {
	// Only the constant types FIX..XXLFIX carry a value word.
	if(type > XXLFIX) return false;
	if(index+2 >= MAXSIZE) return false;
	storage[index++]=type;
	storage[index++]=value;
	outspace(type);
	return true;
    }

    public void popreset() {
	popindex = 0;
	nibblesToRead = 0;
    }

    public void reset() {
	popindex = 0;
	index = 0;
	// New arrays drop all pushed types and items, whereas popreset only rewinds reading.
	storage=new int[MAXSIZE];
	nibblesToRead = 0;
	outspacecount = 0;
	itemwcount = 0;
	itemrcount = 0;
	items=new int[MAXITEMS];
	visible=true;
    }

    // return -1 if stack is empty
    public int pop() {
	if(popindex >= index) return -1; //end of list
	return storage[popindex++];
    }

    public boolean equals(Object obj) {
        if(!getClass().isInstance(obj)) return false;
	InstrType other = (InstrType) obj;
	other.popreset();
	popreset();

	int val;
	int oval;
	// Constant types take two words, the type and then its value, so they are skipped in pairs.
	// Only the remaining types are compared, in order, and any two context types (CTX..D_XLCTX)
	// count as equal.
	while((val=pop()) != -1 && (oval=other.pop()) != -1) {
	  // skip constant values
	  while(val!=-1 && val <=XXLFIX) {
	    val=pop();
	    val=pop();
	  }

	  while(oval!=-1 && oval <=XXLFIX) {
	    oval=other.pop();
	    oval=other.pop();
	  }
	  // types must be the same or belong to the contexte classes
	  if( !(val == oval ||
		(val>=CTX && val<=D_XLCTX  &&
		 oval>=CTX && oval<=D_XLCTX)))  {
	    other.popreset();
	    popreset();
	    return false;
	  }
	}
	// Both read cursors are rewound on every exit, so comparing leaves no pop position behind.
	other.popreset();
	popreset();
	return true;
    }

    /**
     * Sets a value that is visible in the disassembly.
     * The value is stored in order of first come first served
     */
    public void setItem(int value) {
      if(itemwcount >= MAXITEMS) return;
      items[itemwcount++]=value;
    }
    /**
     * Gets an item saved in the instruction type.
     * The saved values are returned in order of first come first served
     */
    public int getItem() {
      // -1 means every stored item has been read, and resetItems starts reading again from the
      // first.
      if(itemrcount >= itemwcount) return -1;
      return items[itemrcount++];
    }
    /**
     * Resets the read pointer for items. */
    public void resetItems() {
      itemrcount=0;
    }

    public String toString() {
	String toReturn = name;
	// Constant types skip their value word and print nothing. A name "mov" with REG then CTX gives
	// "mov_4__6_", and any other type code is appended as a character.
	for(int i=0;i<index;i++) {
	    if(storage[i] < REG) i++;
	    else if(storage[i] >= CTX && storage[i] <= D_XLCTX)
		toReturn+="_6_";
	    else if(storage[i] == REG || storage[i]==AREG)
		toReturn += "_"+storage[i]+"_";
	    else toReturn +=(char)storage[i];
	}
	return toReturn;
    }
}
