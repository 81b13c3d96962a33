package application;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Constants and helpers shared by the whole simulator: the application mode, the packages where the
 * element classes named in circuit files are searched, common colours, bit helpers and the screen size.
 */
public interface Globals {

	/** The modes of the application, one per tab of the main window. */
	public enum ApplicationMode {
		DESIGN,
		SIMULATION,
		HELP
	}

	/** Packages searched, in this order, for a class given by its simple name in a circuit file or the palette. */
	public static final String[] PACKAGE_NAME_SEARCH_LIST = {"modules", "connections"};

	/** A pale yellow used to highlight status labels, tabs and table cells. */
	public static final Color LIGHT_YELLOW = new Color(255, 255, 204);

	/** Returns the integer part of the base 2 logarithm of n (0 when n <= 1). */
	public static int log2floor(int n) {
		return (n <= 1) ? 0 : 31 - Integer.numberOfLeadingZeros(n);
	}

	/** Returns the largest value that fits in nBits bits: all ones (the largest positive int for 32 bits, as pins refuse negative values). */
	public static int maxValueNBits(int nBits) {
		if (nBits <= 0) return 0;
		return (nBits >= 32) ? Integer.MAX_VALUE : (1 << nBits) - 1;
	}

	/** Returns the bounds of the primary screen, or a 1920x1080 screen when there is none. */
	private static Rectangle getPrimaryScreenBounds() {
		if (GraphicsEnvironment.isHeadless()) return new Rectangle(1920, 1080);
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
	}

	public static int getPrimaryScreenWidth() {
		return getPrimaryScreenBounds().width;
	}

	public static int getPrimaryScreenHeight() {
		return getPrimaryScreenBounds().height;
	}

	/** Returns the factor by which the windows are enlarged on large screens (1 on the others). */
	public static float getResizeFactor() {
		return isScreenLarge() ? getPrimaryScreenWidth() / 1920.0f : 1.0f;
	}

	public static boolean isScreenSmall() {
		return getPrimaryScreenWidth() < 1600;
	}

	public static boolean isScreenLarge() {
		return getPrimaryScreenWidth() >= 2560;
	}
}
