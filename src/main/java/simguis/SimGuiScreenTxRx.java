/*
 * Shows the characters a screen module receives in a read-only text area and sends each typed key
 * to the module. Each received character is wrapped in an updateMsg event whose execute queues it
 * on the Swing event thread with SwingUtilities.invokeLater, and perform then writes the character
 * at a running write offset. resetGui clears the text and resets that offset, so the next
 * character goes to the start again.
 */
package simguis;

import events.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import modules.ModuleMUARTScreen;

public class SimGuiScreenTxRx extends SimGuiModule {

	final int NCOL=80;
	final int NLINE=22;
	/**
	 * Character index where the next received character goes; it grows by one per successful
	 * write, even when the text had to be padded to reach it.
	 */
	private int writeOffset=0;
	/**
	 * Added to the end offset of the last line; it is either 0 or -1.
	 */
	private int correction=0;

	public SimGuiScreenTxRx(ModuleMUARTScreen module) {
		super(module);
		Package pack=JTextArea.class.getPackage();
		// Older Swing versions report line end offsets one position further
		if ("1.3".equals(pack.getSpecificationVersion())) {
			correction=-1;
		}
	}

	@Override
	public ModuleMUARTScreen getBaseModule() {
		return (ModuleMUARTScreen) super.getBaseModule();
	}

	@Override
	public void updateGui() {
		super.updateGui();
	}

	@Override
	public void resetGui() {
		super.resetGui();
		writeOffset=0;
		texto.setText("");
	}

	class updateMsg extends RunningEvent {
		int data=-1;

		@Override
		public void execute() {
			SwingUtilities.invokeLater(this);
		}

		@Override
		protected void perform() {
			// A value of -1 means there is no character, so nothing is written and the offset
			// stays where it is.
			if (data==-1) {
				return;
			}
			try {
				int end;
				int lines=texto.getLineCount();
				if (lines==0) {
					end=0;
				}
				else {
					end=texto.getLineEndOffset(lines-1)+correction;
				}
				// If the text is "ab" (end 2) and writeOffset is 5, pad is 3 and "   c" is
				// inserted at 2, so c lands at index 5; pad 0 appends, and a negative pad
				// overwrites the character already at writeOffset.
				int pad=writeOffset-end;
				if (pad==0) {
					texto.insert(String.valueOf((char)data),writeOffset);
				}
				else if (pad>0) {
					char buf[]=new char[pad+1];
					Arrays.fill(buf,' ');
					buf[pad]=(char)data;
					texto.insert(new String(buf),end);
				}
				else {
					texto.replaceRange(String.valueOf((char)data),writeOffset,writeOffset+1);
				}
			} catch (Exception e) {
				showErrorMessage(e.toString(),"Exception");
				return;
			}
			writeOffset++;
		}

		public updateMsg(int data) {
			this.data=data;
		}
	};

	public RunningEvent getUpdateMsg(int data) {
		return new updateMsg(data);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		jScrollPane1 = new JScrollPane();
		texto = new JTextArea();

		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		jScrollPane1.setPreferredSize(new Dimension(560, 370));
		texto.setLineWrap(true);
		// The area is not editable, so typed keys are not inserted here; they only reach the
		// module through sendChar, and the area shows only what the module sends back.
		texto.setEditable(false);
		texto.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				textoKeyTyped(evt);
			}
		});

		jScrollPane1.setViewportView(texto);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

	}

	private void textoKeyTyped(KeyEvent evt) {
		getBaseModule().sendChar(evt.getKeyChar());
	}

	/** Hides the window */
	private void exitForm(WindowEvent evt) {
		setVisible(false);
	}

// Variables declaration - do not modify
	private JScrollPane jScrollPane1;
	private JTextArea texto;
// End of variables declaration

}
