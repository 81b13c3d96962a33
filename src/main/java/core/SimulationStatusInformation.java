/*
 * Pairs each status a simulated entity can be in with a display label and a colour. The colours
 * are shared constants declared first, and each enum constant takes one of them through its
 * private constructor, so callers only need the constant to get both its text and its colour.
 */
package core;

import java.awt.Color;

/**
 * This interface holds the simulation statuses of a simulated entity and the colours used to show them.
 */
public interface SimulationStatusInformation {

	// ==============================================================================================================
	// FIELDS
	
    public static final Color STATUS_GRAY       = new Color(200, 200, 200);
    /**
     * Each colour is built from red, green and blue parts in the range 0 to 255.
     */
    public static final Color STATUS_BLUE       = new Color(100, 255, 255);
    public static final Color STATUS_BROWN      = new Color(200, 150, 100);
    public static final Color STATUS_GREEN      = Color.GREEN;
    public static final Color STATUS_PURPLE     = new Color(200, 155, 255);
    public static final Color STATUS_YELLOW     = Color.YELLOW;
    public static final Color STATUS_LIGHT_RED  = new Color(255, 100, 100);
	
	/**
	 * Using the interface colours here makes the interface set them up first, so no status ends up
	 * with a null colour.
	 */
	public enum SimulationStatus {
		NOT_READY("Not Ready", STATUS_GRAY),
		READY("Ready", STATUS_BLUE),
		STOPPED("Stopped", STATUS_BROWN),
		RUNNING("Running", STATUS_GREEN),
		STEPPING("Stepping", STATUS_PURPLE),
		WAITING("Waiting", STATUS_LIGHT_RED),
		PAUSED("Paused", STATUS_YELLOW);
		
		// =========================================================================================================
		// FIELDS
		
		private final String statusText;
		private final Color statusColor;
		
		// =========================================================================================================
		// CONSTRUCTOR
		
		private SimulationStatus(String text, Color color) {
			this.statusText = text;
			this.statusColor = color;
		}
		
		// =========================================================================================================
		// GETTERS
		
		public String getText() {
			// Returns the label given at construction, for example "Ready" for READY.
			return statusText;
		}
		
		/**
		 * For example, RUNNING returns Color.GREEN and WAITING returns the light red.
		 */
		public Color getColor() {
			return statusColor;
		}

	}
}
