package simguis;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import modules.ModuleTextScreen;

/**
 * Simulation window of the {@link ModuleTextScreen}: a console of 80 columns and 22 lines that shows the
 * characters written to the module and passes the keys typed in it to the module.
 */
public class SimGuiScreen extends SimGuiModule {

	private static final int N_COLUMNS = 80;
	private static final int N_LINES = 22;

	// Control characters the screen acts on
	private static final int BACKSPACE = 8;
	private static final int TAB = 9;
	private static final int LINE_FEED = 10;
	private static final int FORM_FEED = 12;
	private static final int CARRIAGE_RETURN = 13;

	private JTextArea screen;

	public SimGuiScreen(ModuleTextScreen module) {
		super(module);
	}

	@Override
	public ModuleTextScreen getBaseModule() {
		return (ModuleTextScreen) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// JTextArea takes rows first and then columns: 22 lines of 80 columns.
		screen = new JTextArea(N_LINES, N_COLUMNS);
		screen.setFont(new Font(Font.MONOSPACED, Font.PLAIN, getRealFontSize(12)));
		screen.setLineWrap(true);
		// Typed keys are not inserted into the text. They only reach the module through the key
		// listener.
		screen.setEditable(false);
		screen.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				getBaseModule().setLastReadChar(evt.getKeyChar());
			}
		});
		getContentPane().add(new JScrollPane(screen), BorderLayout.CENTER);
	}

	@Override
	public void resetGui() {
		super.resetGui();
		screen.setText("");
	}

	/**
	 * Shows the last character written to the module: a character is appended, a control character acts on the
	 * screen (backspace, tab, line feed, form feed clears the screen, carriage return goes to the line start).
	 * Called by the simulation: the module's values are taken now and shown later by the event dispatch thread.
	 */
	public void showLastChar() {
		// Both values are read now, on the calling thread, so a later write to the module cannot
		// change what this call shows.
		int c = getBaseModule().getLastCharToWrite();
		boolean control = getBaseModule().lastCharIsControlo();
		SwingUtilities.invokeLater(() -> {
			String text = screen.getText();
			if (!control)
				screen.append(String.valueOf((char) c));
			else switch (c) {
				case BACKSPACE:
					// Backspace never removes a line break: an empty text or a text ending in a
					// newline is left as it is.
					if (!text.isEmpty() && !text.endsWith("\n"))
						screen.setText(text.substring(0, text.length() - 1));
					break;
				case TAB:
					screen.append("\t");
					break;
				case LINE_FEED:
					screen.append("\n");
					break;
				case FORM_FEED:
					screen.setText("");
					break;
				case CARRIAGE_RETURN:
					// The text is cut back to just after the last newline. With no newline, -1 + 1
					// gives 0, so "abc" becomes "".
					screen.setText(text.substring(0, text.lastIndexOf('\n') + 1));
					break;
				default:
					break;
			}
			// The caret is moved to the end so the scroll pane follows the newest text.
			screen.setCaretPosition(screen.getDocument().getLength());
		});
	}
}
