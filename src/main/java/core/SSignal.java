package core;

import java.io.Serializable;

/**
 * This is a class representing a basic value element.
 * 
 * It is composed of three parts:
 *   -Strength: Specifies the strength of the signal as UNDEFINED, WEAK or STRONG.
 *   -Value: The real value
 *   -Mask: The validity of the value
 */
public final class SSignal implements Serializable {

	// ============================================================================================================
	// CONSTANTS
	
	/** Signal strength codes, separated from other constants to be used in case statements. 
	 * 
	 */
	public static final int UNDEFINED = 0; 
	/**
	 * Strength codes run from UNDEFINED 0 to STRONG 2.
	 */
	public static final int WEAK = 1;
	public static final int STRONG = 2;

	// ============================================================================================================
	// FIELDS
	
	private int fStrength;
	private int fValue;
	/**
	 * The mask is stored with the value but is ignored by equals and hashCode.
	 */
	private int fMask;

	// ============================================================================================================
	// CONSTRUCTOR
	
	public SSignal() {
		set(UNDEFINED, -1, 0);
	}
	
	/**
	 * There is no range check; strength, value and mask are stored as given. The no-argument
	 * constructor gives UNDEFINED, value -1, mask 0.
	 */
	public SSignal(int strength, int value, int mask) {
		set(strength, value, mask);
	}
	
	// ============================================================================================================
	// METHODS
	
	/**
	 * Sets this SSignal, copying all values of the other signal.
	 * 
	 * @param signal  The SSignal object from which the values must be copied.
	 */
	public void set(SSignal signal) {
		// A null signal throws NullPointerException.
		fStrength = signal.getStrength();
		fValue    = signal.getValue();
		fMask     = signal.getMask();
	}
	
	/**
	 * Changes the values of this SSignal.
	 * 
	 * @param strength  The signal strength flag STRONG, WEAK, etc.
	 * @param value  The signal value
	 * @param mask  The signal mask
	 */
	public void set(int strength, int value, int mask) {
		fStrength = strength;
		fValue    = value;
		fMask     = mask;
	}
	
	/**
	 * 
	 * @return  The current signal strength flag.
	 */
	public int getStrength() { return fStrength; } 
	
	/**
	 * 
	 * @return  The current signal value.
	 */
	public int getValue() { return fValue; } 
	
	/**
	 * 
	 * @return  The current signal mask.
	 */
	public int getMask() { return fMask; } 
	
	/**
	 * Compares two SSignal objects.
	 * 
	 * @param o  The object to compare with
	 * @return  "true", if the object is an SSignal with the same strength and value.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof SSignal) {
			SSignal s = (SSignal) o;
			// The mask is ignored: strength 2 and value 5 with mask 0 equals strength 2 and value
			// 5 with mask -1.
			if ((fStrength == s.fStrength) && (fValue == s.fValue)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return  A hash code based on the strength and value, consistent with equals.
	 */
	@Override
	public int hashCode() {
		// Mask is left out to stay consistent with equals; strength 2 and value 5 give 31*2+5 =
		// 67. The fields are mutable, so a signal changed after being put in a hash set or map can
		// no longer be found there.
		return 31 * fStrength + fValue;
	}

	/**
	 * 
	 * @return  A string representation of this SSignal.
	 */
	@Override
	public String toString() {
		// Strength 2, value 5 and mask 0 print as "Signal <S:2 V:5 M:0>".
		return new StringBuilder("Signal")
				.append(" <S:").append(fStrength)
				.append(" V:").append(fValue)
				.append(" M:").append(fMask)
				.append(">")
				.toString();
	}
	
}
