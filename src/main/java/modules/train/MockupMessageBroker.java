package modules.train;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Responsible for the low lever communication between the Java application an the AVR application. It has public
 * methods to allow other classes to talk to the AVR application, to Reset itself, to see and receive replies from
 * the AVR application and to see and receive events from the AVR application.
 */

public class MockupMessageBroker implements Runnable {

	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	private String eventString = null;

	/**
	 * Cleared by stop() or by end of stream. The reader thread checks it only between reads.
	 */
	private boolean running = true;

	private ArrayList<String> replyMsgs = null;
	private ArrayList<String> eventMsgs = null;

	/**
	 * Holds the last read failure. Every later receive() rethrows it, and nothing clears it.
	 */
	private IOException readException = null;

	private String messageBuffer = null;

	/**
	 * Milliseconds that receive() waits for a reply.
	 */
	private static int _TIMEOUT_ = 1000;

	/**
	 * Constructor to initialize class instance variables and start the communication broadcaster thread.
	 * @param in Input stream attached to the AVR application
	 * @param out Output stream attached to the AVR application
	 * @param eventString String preceding any event messages
	 */
	public MockupMessageBroker(InputStream in, OutputStream out, String eventString) {
		this.inputStream = in;
		this.outputStream = out;

		this.eventString = eventString;

		replyMsgs = new ArrayList<String>();
		eventMsgs = new ArrayList<String>();

		// The reader thread runs from construction until stop() or end of stream.
		new Thread(this).start();
	}

	/**
	 *  Method overridden from the interface Runnable, needed for the communication broadcaster thread.
	 * It causes the thread to redirect the AVR application responses to the correct ArrayList.
	 * 
	 */
	public void run() {
		// Lines starting with eventString are queued as events and all others as replies, both
		// oldest first. After a read error the error is recorded and reading goes on.
		String s = null;
		int eventStringLength = eventString.length();

		while (running) {
			try {
				s = this.read();
				if (s.length() == 0)
					continue;

				if (s.length() >= eventStringLength && s.substring(0, eventStringLength).equals(eventString)) {
					synchronized (eventMsgs) {
						eventMsgs.add(s);
					}
				} else
					synchronized (replyMsgs) {
						replyMsgs.add(s);
					}
			} catch (IOException e) {
				readException = e;
			}
		}
	}

	/**
	 * Simple method used to send messages to the AVR application
	 * 
	 * @param s String with the message to send to the AVR application
	 * @exception IOException Input or output exceptions detected
	 */
	public void send(String s) throws IOException {
		System.err.println(">>> " + s);
		outputStream.write(s.getBytes());
	}

	/**
	 * This method causes the communication broadcaster thread to read a whole message from the AVR application.
	 * 
	 * @return String with the message read from the AVR application
	 * @exception IOException thrown when there are input or output exceptions
	 */
	private String read() throws IOException {
		// Returns one line including its '\n'. Bytes read past the newline are kept in
		// messageBuffer for the next call, so reading "Pong\nAB" returns "Pong\n" and keeps "AB".
		// A line may come back without '\n' if the stream ends or stop() is called.
		byte[] buf = new byte[128];
		String s = new String();
		String[] messageBufferSplit = null;

		if (this.messageBuffer != null) {
			messageBufferSplit = this.messageBuffer.split("\n");
			// A leftover made only of newlines splits to an empty array. It yields a single '\n',
			// and the rest is dropped.
			if (messageBufferSplit.length == 0) {
				s += '\n';
			} else {
				s += messageBufferSplit[0];
				if (messageBuffer.length() > messageBufferSplit[0].length()
						&& messageBuffer.charAt(messageBufferSplit[0].length()) == '\n')
					s += '\n';

			}
			if (messageBufferSplit.length > 1)
				this.messageBuffer = this.messageBuffer.substring(
						messageBufferSplit[0].length() + 1, messageBuffer.length());
			else
				messageBuffer = null;
		}

		// A whole line was still buffered, so the stream is not read.
		if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
			System.err.println("\n=>" + s + "<=\n");
			return s;
		}


		String bufStr = null;
		String[] bufStrSplit = null;
		int length;

		// The stream is reached only once the leftover is used up. A new leftover is stored only
		// when a newline also ends the loop, so buffered bytes are never overwritten. A
		// zero-length read comes from the receive timeout and just loops again.
		while ((length = inputStream.read(buf)) > -1 && running) {

			if (length == 0)
				continue;

			bufStr = new String(buf, 0, length);
			bufStrSplit = bufStr.split("\n");
			if (bufStrSplit.length == 0) {
				s += '\n';
			} else {
				s += bufStrSplit[0];
				if (bufStr.length() > bufStrSplit[0].length()
						&& bufStr.charAt(bufStrSplit[0].length()) == '\n')
					s += '\n';
			}

			if (bufStrSplit.length > 1)
				this.messageBuffer = bufStr.substring(
						bufStrSplit[0].length() + 1, bufStr.length());

			System.out.print(s);
			if (s.length() > 0 && s.charAt(s.length() - 1) == '\n')
				break;
			System.out.print("-|-");
		}
		// End of stream stops the broker for good.
		if (length < 0)
			running = false;

		System.err.println("\n=>" + s + "<=\n");
		return s;
	}

	/**
	 * This is the method used to by the class containing the AVR application methods (Class MockupController) to
	 * obtain the needed responses from the AVR application
	 * 
	 * @return String representation of the AVR application's response
	 * @exception IOException thrown when there are input or output exceptions
	 */
	public String receive() throws IOException, NotActiveException {
		// re-read the Array list under "synchronized"
		if (readException != null)
			throw readException;

		// Busy-waits, yielding, for up to _TIMEOUT_. NotActiveException signals the timeout so
		// that send() can retry.
		long timeout = System.currentTimeMillis() + MockupMessageBroker._TIMEOUT_;


		while (true) {
			synchronized (replyMsgs) {
				if (!replyMsgs.isEmpty()) {
					System.err.println("<<< " + replyMsgs.get(0));
					return replyMsgs.remove(0);
				}
			}

			Thread.yield();

			if (timeout < System.currentTimeMillis())
				throw new NotActiveException("Timeout");
		}

	}

	/**
	 * Method used to obtain the current number of events in the message broker.
	 * 
	 * @return Integer representing the current number of events in message broker.
	 */
	public int getNumberOfEvents() {
		synchronized (eventMsgs) {
			return eventMsgs.size();
		}
	}

	/**
	 * Gives the first event, the one next in line to be read, stored in the events stack.
	 *
	 * @return String representing the first event stored on the events stack
	 */
	public String getTopEvent() {
		// Peeks at the oldest event and returns null when none is queued.
		synchronized (eventMsgs) {
			if (eventMsgs.isEmpty())
				return null;
			return eventMsgs.get(0);
		}
	}

	/**
	 * Method used to remove the first event, the one next in line to be read, stored in the events stack and to
	 * return it.
	 *
	 * @return String representing the first event stored on the events stack
	 */
	public String removeTopEvent() {
		synchronized (eventMsgs) {
			if (eventMsgs.isEmpty())
				return null;
			return eventMsgs.remove(0);
		}
	}

	/**
	 * Used to stop the communication broadcaster thread.
	 * 
	 */
	public void stop() {
		running = false;
	}

	/**
	 * Method used to empty the event stack of events and to empty the reply stack of replies.
	 */
	public void reset() {
		// The two queues are cleared one after the other, not as one step.
		synchronized (eventMsgs) {
			eventMsgs.clear();
		}
		synchronized (replyMsgs) {
			replyMsgs.clear();
		}
	}
}
