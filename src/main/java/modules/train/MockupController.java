/*
 * Drives a train mock-up over a serial line by sending named text commands and parsing the text
 * replies. A constructor either scans every serial port or opens a named one. Each candidate port
 * is configured, gets a MockupMessageBroker on its streams, and is pinged; the port is kept only
 * if the reply is "Pong". After that, init sends the opening command. Every public operation goes
 * through send, which builds the command with CommandFactory, writes it through the broker and
 * waits for a reply, retrying on timeout. The train number from setTrain and the
 * readFirstByteOfEvent toggle are state that later calls depend on.
 */
package modules.train;

import exceptions.MockupIOException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

public class MockupController {
	/**
	 * Ids are sent as the first argument of the pin-group command. Only TRAFFIC_LIGHTS,
	 * CROSS_ROAD_LIGHTS and TRACK_ELEMENTS are used in this class.
	 */
	enum Group {
		TRAFFIC_LIGHTS(0), CROSS_ROAD_LIGHTS(1), TRACK_ELEMENTS(2), LEDS(3), PUSH_BUTTONS(4), TOGGLE_BUTTONS(5), SPEED_SWITCH_1(
				6), SPEED_SWITCH_2(7), BREADBOARD_INTERFACE(8);

		private int id;

		Group(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public enum LcdDisplay {
		TOP(0), BOTTOM(1);

		private int id;

		LcdDisplay(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * The value is the slider number sent with the read command. MAXIMUM_VALUE is the largest raw
	 * reading that getSpeedSliderValue accepts.
	 */
	public enum SpeedSlider {
		TOP(0), BOTTOM(1);

		private int value;

		static int MINIMUM_VALUE = 1, MAXIMUM_VALUE = 64;

		SpeedSlider(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Speeds range from -3 to 3. Non-zero speeds are scaled by 28/3 with truncating integer
	 * division, so 2 becomes 18 and -1 becomes -9.
	 */
	public static int _MAXIMUM_TRAIN_SPEED_ = 3;
	private static int _MINIMUM_TRAIN_SPEED_ = -3;
	private static int _SPEED_MULTIPLIER_ = 28;
	/**
	 * Send attempts before giving up. Each attempt waits up to the broker's 1000 ms reply timeout.
	 */
	private static int _NUMBER_OF_TRIES_ = 3;

	private CommPortIdentifier portId;
	private SerialPort serialPort;

	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	/**
	 * One-based train number put in every train command. It is 0 until setTrain is called.
	 */
	private int train;

	private MockupMessageBroker mockupMsgBroker = null;

	private String pingStr = "Ping", pongStr = "Pong", initStr = "Aplicacoes_InterfaceRemota_Abre",
			writeToLcdStr = "Aplicacoes_InterfaceRemota_InsereChar", configureTrainSpeedStr = "AVRs_Comboios_ConfiguraVelocidade",
			configureTrainFunctionsStr = "AVRs_Comboios_ConfiguraFuncoes", stopTrainStr = "AVRs_Comboios_ParagemEmergencia",
			stopAllTrainsStr = "AVRs_Comboios_ParagemEmergenciaGlobal", readKeyPadStr = "Aplicacoes_InterfaceRemota_LeTeclado",
			readPushButtonsStr = "AVRs_Pinos_LeBotoes", readToggleButtonsStr = "AVRs_Pinos_LeAlavancas",
			readSpeedSlidersStr = "AVRs_Pinos_LeRotativo", writeLedsStr = "AVRs_Pinos_EscreveLEDs",
			writeGroupStr = "AVRs_Pinos_Grupos_ConfiguraPino", eventStr = "AVRs_Avisos_ComboioDetectado";

	/**
	 * Flips on each getTopEventInfo call, so every event is reported as two values across two
	 * calls. reset clears it.
	 */
	private boolean readFirstByteOfEvent = false;

	/**
	 * A port that fails the ping is closed, which stops its broker and nulls the streams, so the
	 * scan can move on. portId keeps the last port examined.
	 */
	public MockupController() throws MockupIOException {
		try {
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();

			System.err.println("Searching for ports..");

			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				System.err.println("Found Pin: " + portId.getName());
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					if (isTrainInterface(portId)) {
						System.err.println("Found Train Mock-Up!");
						break;
					} else if (mockupMsgBroker != null)
						close();
				}
			}
		} catch (LinkageError t) {
			throw new MockupIOException("Can't find RXTXcomm's dlls. You need to install them in order to use the Mock-Up.");
		}

		// The streams are still set only if the loop broke on a port that answered the ping,
		// because every rejected port that got a broker was closed.
		if (outputStream == null || inputStream == null)
			throw new MockupIOException("Couldn't find Train Mock-Up connected to any of the Serial Ports. "
					+ "Check if the cables are connected and if no other application is using the Serial Pin.");

		init();
	}

	public MockupController(String portName) throws MockupIOException {
		try {
			CommPortIdentifier commPort = CommPortIdentifier.getPortIdentifier(portName);
			if (commPort.getPortType() != CommPortIdentifier.PORT_SERIAL)
				throw new MockupIOException("The Pin '" + portName + "' isn't a Serial Pin. "
						+ "The Train Mock-Up must be connected to a Serial Pin.");
			else if (!isTrainInterface(commPort)) {
				// Releases the port that was opened for the ping before the exception leaves the
				// constructor.
				if (mockupMsgBroker != null)
					close();
				throw new MockupIOException("The Serial Pin '" + portName
						+ "' doesn't seem to be connected to the Train Mock-Up. " + "Check if the cables are connected.");
			}
			System.err.println("Found Train Mock-Up!");
		} catch (NoSuchPortException e) {
			throw new MockupIOException("Couldn't find Serial Pin '" + portName + "'.");
		} catch (LinkageError t) {
			throw new MockupIOException("Can't find RXTXcomm's dlls. You need to install them in order to use the Mock-Up.");
		}

		init();
	}

	/**
	 * Lists serial port names without opening any port.
	 */
	public static String[] getSerialPortNames() throws MockupIOException {
		ArrayList<String> serialPortNames = new ArrayList<String>();
		try {
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			CommPortIdentifier portId = null;

			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
					serialPortNames.add(portId.getName());
			}
		} catch (LinkageError t) {
			throw new MockupIOException("Can't find RXTXcomm's dlls. You need to install them in order to use the Mock-Up.");
		}

		return serialPortNames.toArray(new String[0]);
	}

	/**
	 * outputStream stays null when the port could not be opened because it was in use. In that
	 * case no broker exists and no ping is sent.
	 */
	private boolean isTrainInterface(CommPortIdentifier portId) throws MockupIOException {
		configureInterface(portId);

		if (outputStream == null)
			return false;

		// The result of this first ping is discarded; only the second ping decides.
		isAlive();
		if (!isAlive())
			return false;

		return true;
	}

	/**
	 * Opens the port with a 2000 ms wait and sets 38400 baud, 8 data bits, 1 stop bit, no parity.
	 * If the port is in use, the method returns with the fields unchanged. The broker's reader
	 * thread starts at the last step.
	 */
	private void configureInterface(CommPortIdentifier portId) throws MockupIOException {
		try {
			serialPort = (SerialPort) portId.open(this.getClass().getName(), 2000);
		} catch (PortInUseException e) {
			System.err.println("Serial Pin '" + portId.getName() + "' is already in use.");
			return;
		}

		try {
			serialPort.setSerialPortParams(38400, 8, 1, SerialPort.PARITY_NONE);
			// reads return now and then, so that the message broker can stop and the port can be closed
			serialPort.enableReceiveTimeout(100);
		} catch (UnsupportedCommOperationException e) {
			throw new MockupIOException("Couldn't configure Serial Pin '" + serialPort.getName() + "'.");
		}

		try {
			inputStream = serialPort.getInputStream();
		} catch (IOException e) {
			throw new MockupIOException("Couldn't get Serial Pin '" + portId.getName() + "'s Input Stream.");
		}

		try {
			outputStream = serialPort.getOutputStream();
		} catch (IOException e) {
			throw new MockupIOException("Couldn't get Serial Pin '" + portId.getName() + "'s Output Stream.");
		}

		mockupMsgBroker = new MockupMessageBroker(inputStream, outputStream, eventStr);
	}

	private void init() throws MockupIOException {
		System.err.println("Initializing Mock-Up Application...");

		send(initStr);
	}

	/**
	 * Needs a live broker; the constructors check mockupMsgBroker != null before calling this. The
	 * streams are cleared first, and the serial port is closed last.
	 */
	public void close() {
		inputStream = null;
		outputStream = null;
		mockupMsgBroker.stop();
		mockupMsgBroker = null;
		serialPort.close();
	}

	/**
	 * Arguments are the display id and the character, so BOTTOM and 'A' give "1 A".
	 */
	public void writeToLcd(LcdDisplay lcd, char c) throws MockupIOException {
		send(writeToLcdStr, lcd.getId() + " " + String.valueOf(c));
	}

	/**
	 * Converts a zero-based index to the one-based number the commands use, so 0 becomes 1.
	 */
	public void setTrain(int train) {
		this.train = train + 1;
	}

	/**
	 * Speed 0 sends an emergency stop for this train instead of a speed command. Speed 2 on train
	 * 1 sends "1 18".
	 */
	public void setTrainSpeed(int speed) throws MockupIOException {
		if (speed == 0)
			send(stopTrainStr, String.valueOf(train));
		else if (speed > _MAXIMUM_TRAIN_SPEED_ || speed < _MINIMUM_TRAIN_SPEED_)
			throw new MockupIOException("Received an invalid train speed (" + speed + "). "
					+ "Train speed must be between " + _MINIMUM_TRAIN_SPEED_ + " and " + _MAXIMUM_TRAIN_SPEED_
					+ ".");
		else
			send(configureTrainSpeedStr, train + " " + (speed * _SPEED_MULTIPLIER_) / _MAXIMUM_TRAIN_SPEED_);
	}

	/**
	 * The function argument is 16 when the light is on and 0 when it is off.
	 */
	public void setTrainLight(boolean on) throws MockupIOException {
		if (on)
			send(configureTrainFunctionsStr, train + " 16");
		else
			send(configureTrainFunctionsStr, train + " 0");
	}

	private void stopAllTrains() throws MockupIOException {
		send(stopAllTrainsStr);
	}

	/**
	 * Returns true only if the reply is exactly "Pong". A failed send leaves result null, which
	 * fails the comparison.
	 */
	private boolean isAlive() {
		String result = null;
		try {
			result = send(pingStr);
		} catch (MockupIOException e) {
			System.err.println("Couldn't ping Serial Pin '" + serialPort.getName() + "'.");
		}

		try {
			if (!pongStr.equals(result))
				throw new MockupIOException();
		} catch (MockupIOException e) {
			System.err.println("Couldn't read pong from Serial Pin '" + serialPort.getName() + "' - Read '" + result
					+ "'.");
			return false;
		}

		return true;
	}

	/**
	 * Clears the event toggle and both broker queues, then stops every train.
	 */
	public void reset() throws MockupIOException {
		readFirstByteOfEvent = false;
		mockupMsgBroker.reset();
		stopAllTrains();
	}

	/**
	 * The reply is parsed as a decimal int, so a non-numeric reply throws NumberFormatException.
	 */
	public int getKeyPadValue() throws MockupIOException {
		return Integer.parseInt(send(readKeyPadStr));
	}

	public int getPushButtonsValue() throws MockupIOException {
		return Integer.parseInt(send(readPushButtonsStr));
	}

	public int getToggleButtonsValue() throws MockupIOException {
		return Integer.parseInt(send(readToggleButtonsStr));
	}

	/**
	 * A valid reading has exactly one bit set and is at most 64. The (x & x-1) test rejects
	 * readings with several bits set.
	 */
	public int getSpeedSliderValue(SpeedSlider speedSlider) throws MockupIOException {
		int slidersValue = Integer.parseInt(send(readSpeedSlidersStr, String.valueOf(speedSlider.getValue())));

		if (slidersValue == 0)
			throw new MockupIOException("Couldn't get Speed Slider '" + speedSlider.getValue() + "' value."
					+ "Make sure that the Speed Slider exists and that it's physical connection.");
		else if (slidersValue > SpeedSlider.MAXIMUM_VALUE || (slidersValue & slidersValue - 1) != 0)
			throw new MockupIOException(
					"Speed Slider sent an invalid value. Please check if it is correctly connected.");

		// TODO Add a Constant or move this to Train Plugin/Mock-up common class
		// The slider sets a single bit; its position maps to a speed starting at -3
		int result = -4;
		// Counts the bit position upward from -4, so 1 gives -3, 8 gives 0 and 64 gives 3.
		while (slidersValue != 0) {
			result++;
			slidersValue >>>= 1;
		}
		return result;
	}

	public void setLedsValue(int value) throws MockupIOException {
		send(writeLedsStr, String.valueOf(value));
	}

	/**
	 * Each traffic light uses pins 2n and 2n+1. Bit 0 of color sets the first pin's value to 3
	 * (bit set) or 1 (bit clear), and bit 1 does the same for the second pin. For n=1 and color 2,
	 * the arguments are "0 2 1 0" and "0 3 3 0".
	 */
	public void setTrafficLight(int trafficLightNumber, int color) throws MockupIOException {
		send(writeGroupStr, Group.TRAFFIC_LIGHTS.getId() + " " + (2 * trafficLightNumber) + " "
				+ ((color & 1) << 1 | 1) + " 0");
		send(writeGroupStr, Group.TRAFFIC_LIGHTS.getId() + " " + (2 * trafficLightNumber + 1) + " " + (color & 2 | 1)
				+ " 0");
	}

	/**
	 * The value is shifted left and its low bit is set, so 1 sends 3 and 0 sends 1.
	 */
	public void setCrossRoadLight(int crossRoadLightNumber, int value) throws MockupIOException {
		send(writeGroupStr, Group.CROSS_ROAD_LIGHTS.getId() + " " + crossRoadLightNumber + " " + (value << 1 | 1)
				+ " 0");
	}

	/**
	 * Value 1 drives pin 2n and value 2 drives pin 2n+1, both with "35 500". Any other value sends
	 * nothing.
	 */
	public void setTrackElement(int trackElementNumber, int value) throws MockupIOException {
		if (value == 1)
			send(writeGroupStr, Group.TRACK_ELEMENTS.getId() + " " + (2 * trackElementNumber) + " 35 500");
		else if (value == 2)
			send(writeGroupStr, Group.TRACK_ELEMENTS.getId() + " " + (2 * trackElementNumber + 1) + " 35 500");
	}

	public int getNumberOfEvents() {
		return mockupMsgBroker.getNumberOfEvents();
	}

	/**
	 * The first call peeks at the top event and returns train<<1|part. The second call removes the
	 * event and returns field0*6+field1. For the fields "1 2 3 0", the calls return 4, then 8. The
	 * event must have at least four space-separated fields.
	 */
	public int getTopEventInfo() throws MockupIOException {
		String result = null;

		try {
			if (readFirstByteOfEvent)
				result = CommandFactory.getResult(eventStr, mockupMsgBroker.removeTopEvent());
			else
				result = CommandFactory.getResult(eventStr, mockupMsgBroker.getTopEvent());
		} catch (CommandException e) {
			throw new MockupIOException(e.toString());
		}

		String[] eventInfo = result.split(" ");

		int train = Integer.parseInt(eventInfo[2]) - 1;
		int trainPart = Integer.parseInt(eventInfo[3]);
		int sensor = Integer.parseInt(eventInfo[0]) * 6 + Integer.parseInt(eventInfo[1]);

		// The flag is flipped before the return, so the branch below tells which half this call
		// returns.
		readFirstByteOfEvent = !readFirstByteOfEvent;

		/* first byte - train, lowest bit - train part */
		if (readFirstByteOfEvent)
			return train << 1 | trainPart;
		/* second byte - sensor */
		else
			return sensor;
	}

	/**
	 * A broker timeout (NotActiveException) is retried until three attempts are used. An
	 * IOException, from the write or a stored read error, aborts at once. The error for a wrong
	 * reply drops the reply's last character, the newline the broker keeps.
	 */
	private String send(String command, String arguments) throws MockupIOException {
		String response = null;
		String result = null;
		int numberOfTries = _NUMBER_OF_TRIES_;

		while (numberOfTries != 0) {
			try {
				--numberOfTries;
				mockupMsgBroker.send(CommandFactory.create(command, arguments));
				response = mockupMsgBroker.receive();
				break;
			} catch (NotActiveException e) {
				if (numberOfTries == 0)
					throw new MockupIOException("Mock-Up didn't reply after " + _NUMBER_OF_TRIES_ + " tries. "
							+ "Please check your connection to it.");
			} catch (IOException e) {
				throw new MockupIOException("Couldn't write on Serial Pin '" + serialPort.getName() + "'.");
			}
		}

		try {
			result = CommandFactory.getResult(command, response);
		} catch (CommandException e) {
			throw new MockupIOException("Received wrong response. Command was '"
					+ CommandFactory.create(command, arguments) + "' - Response was '"
					+ response.substring(0, response.length() - 1) + "'.");
		}

		return result;
	}

	/**
	 * Commands without arguments pass null as arguments.
	 */
	private String send(String command) throws MockupIOException {
		return send(command, null);
	}
}
