package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import modules.ModuleTrainTrack;

public class Track {
	/**
	 * An array that stores all the trainTrack elements
	 */
	public TrainTrackElement[] wholeTrack;
	/**
	 * the file names of the build track and traffic lights
	 */

	public String trackFile = "buildTrack.txt";
	public String trafficLightsFilePath = "trafficLights.txt";
	
	private TrafficLight[] trafficLightList;
	
	public ApplicationController simulator;
	public ModuleTrainTrack moduleTrack;
	
	/**
	 * The maximum X and Y values from the build track file
	 */
	private int maxX;
	private int maxY;
	private static final int DOUBLE_ROUTER = 2;
	private static final int ELEMENT = 0;
	private static final int ELEMENT_TOP = 5;
	
	
	public SensorEventQueue sensorEventQueue;
	
	
	/**
	 * Exception generated when an error is encountered while parsing the build track file
	 *
	 */
	public static class TrackParseException extends Exception
	{
		public TrackParseException(String reason)
		{
			super(reason);
		}
	}

	/**
	 * This is the function used in order to read a line from the building file 
	 * of the track
	 */
	public TrainTrackElement parseLine(String line) throws TrackParseException
	{
		// First get the first two tokens as integers
		StringTokenizer st = new StringTokenizer(line);
		int id = Integer.parseInt(st.nextToken());
		int type = Integer.parseInt(st.nextToken());
		
		ArrayList<Integer> intList = new ArrayList<Integer>();
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			// Check for the sensor keyword and get the sensor id immediatly after
			if(token.compareToIgnoreCase("sensor") == 0)
				token = st.nextToken();
			intList.add(Integer.valueOf(token));	
		}
		
		int ints[] = new int[intList.size()];
		for(int i = 0; i < intList.size(); i++)
			ints[i] = intList.get(i);
		
		// Create the correct track element object
		TrainTrackElement element = null;
		switch(type)
		{
		case ELEMENT:
			// A plain element has 4 values, or 5 when a sensor id is given
			if(ints.length == 4 || ints.length == 5)
				element = new TrainTrackElement(simulator, id, ints);
			else
				throw new TrackParseException("Error while parsing element line :" + line + "\nShould " +
						"have 4 points and an optional sensor keyword and sensor id");
			break;
		case ELEMENT_TOP:
			if(ints.length == 2)
				element = new TopElement(simulator, id, ints);
			else
				throw new TrackParseException("Error while parsing top element line :" + line +
						"\nShould have 2 points");
			break;
		case DOUBLE_ROUTER:
			if(ints.length == 6)
				element = new DoubleRouter(simulator, id, ints);
			else
				throw new TrackParseException("Error while parsing double router line :" + line +
					"\nShould have 4 points");
			break;
		default:
			throw new TrackParseException("Error while parsing element line. TrainTrackElement type id " +
					type + " unknown");
		}
		return element;
	}


	static protected BufferedReader getStreamFile(String filename)
	{
		File f = new File(filename);
		String ap = f.getAbsolutePath();
		System.err.println("Openning file: " + ap);
		try {
			return new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			return new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream("data/" + filename)));
		}
	}
	/**
	 * This reads the build track file in the same manner as the level file.
	 * @param fileName : Name of the build track file
	 * @throws TrackParseException
	 */
	public void parseFile(String fileName) throws TrackParseException
	{
		HashMap<Integer, TrainTrackElement> elementMap = new HashMap<Integer, TrainTrackElement>();
		int maxElementId = -1;
		
		// Parse and store all trackElement in a map
		BufferedReader stream = getStreamFile(fileName);
		try {
			String line = eatUnwantedLines(stream);
			
			StringTokenizer st = new StringTokenizer(line);
			maxX = Integer.parseInt(st.nextToken());
			maxY = Integer.parseInt(st.nextToken());
			sensorEventQueue = new SensorEventQueue(Integer.parseInt(st.nextToken()));
			while((line = eatUnwantedLines(stream)) != null)
			{
				TrainTrackElement element = parseLine(line);
				if(element.getElementId() > maxElementId)
					maxElementId = element.getElementId();
				elementMap.put(element.getElementId(), element);
			}
			stream.close();
		} catch (FileNotFoundException e) {
			throw new TrackParseException("File " + fileName + " not found");
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// Put the objects in the wholeTrack table, indexed by their element id
		wholeTrack = new TrainTrackElement[maxElementId + 1];
		Iterator<Integer> i = elementMap.keySet().iterator();
		while(i.hasNext())
		{
			Integer index = i.next();
			wholeTrack[index] = elementMap.get(index);
		}
	}		
	
	/**
	 * Eats up comments and empty lines
	 */
	private String eatUnwantedLines(BufferedReader stream) throws IOException
	{
		String line;
		while((line = stream.readLine()) != null )
		{
			if(line.startsWith("#") || (!new StringTokenizer(line).hasMoreTokens()))
				continue;
			else
				return line;
		}
		return line;
	}
	
	/**
	 * Builds the track 
	 * @param modTrack
	 */
	public Track(ModuleTrainTrack modTrack)
	{
		System.err.println("File: " + this.trackFile);
		
		moduleTrack = modTrack;
		this.simulator = ModuleTrainTrack.getApplicationController();
		try
		{
			// Parse files
			this.trafficLightList = TrafficLight.parseFile(this.trafficLightsFilePath);
			this.parseFile(this.trackFile);
			
			
			this.checkAdjacencies();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			simulator.getApplicationGui().printSimulationMessage("File not found in classe Track: " + e);
		}
		catch(TrafficLight.TrafficLightLineParseException e)
		{
			e.printStackTrace();
			simulator.getApplicationGui().printSimulationMessage("Error parsing traffic lights in classe Track: " + e);
		}
		catch(TrackParseException e)
		{
			e.printStackTrace();
			simulator.getApplicationGui().printSimulationMessage("Error parsing track in classe Track: " + e);
		}
	}
	
	private void checkAdjacencies()
	{
		/*
		 * This loop maps an array (4 int long) to each point of the track
		 * given by its two coordinates
		 */
		
		// this map provides the coordinate of a point: the first key is the x coordinate
		// and the second key is the y coordinate
		HashMap<Integer, HashMap<Integer, int[]>> adjacencyXMap =
			new HashMap<Integer, HashMap<Integer, int[]>>();
		HashMap<Integer, int[]> adjacencyYMap = new HashMap<Integer, int[]>();
		
		// array of elements linked to the point
		int[] adjacencyArray = {-1, -1, -1, -1};
		
		// keys for the map
		Integer keyAx, keyAy, keyBx, keyBy, keyCx, keyCy, keyDx, keyDy = -1;
		
		for(int i = 0; i < wholeTrack.length; i++)
		{
			Class<? extends TrainTrackElement> tempClass = wholeTrack[i].getClass();
			
			int [] keyA = wholeTrack[i].getPointA();
			keyAx = keyA[0];
			keyAy = keyA[1];
			if(adjacencyXMap.containsKey(keyAx))
			{
				adjacencyYMap = (HashMap<Integer, int[]>) adjacencyXMap.get(keyAx);
				if(adjacencyYMap.containsKey(keyAy))
				{
					adjacencyArray = (int[]) adjacencyYMap.get(keyAy);
					if(adjacencyArray[2] != -1)
						simulator.getApplicationGui().printSimulationMessage("ERROR - Point connects " +
								"to more than 2 track elements, keyAx: " + keyAx + " keyAy: " + keyAy);
					else
					{
						wholeTrack[i].setAdjacentElements(adjacencyArray[0], 0);
						wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);
						adjacencyArray[2] = i;
						adjacencyArray[3] = 0;
						
						adjacencyYMap.put(keyAy, adjacencyArray);
						adjacencyXMap.put(keyAx, adjacencyYMap);				
					}
				} else {
					// if new point create a new element
					adjacencyArray = new int[4];
					adjacencyArray[0] = i;
					adjacencyArray[1] = 0;
					adjacencyArray[2] = -1;
					adjacencyArray[3] = -1;
					// add new point to map
					adjacencyYMap.put(keyAy, adjacencyArray);
					adjacencyXMap.put(keyAx, adjacencyYMap);
				}
			} else {
				// if the coordinates of the point dont yet exist in maps add to map
				adjacencyYMap = new HashMap<Integer, int[]>();
				adjacencyArray = new int[4];
				adjacencyArray[0] = i;
				adjacencyArray[1] = 0;
				adjacencyArray[2] = -1;
				adjacencyArray[3] = -1;
				adjacencyYMap.put(keyAy, adjacencyArray);
				adjacencyXMap.put(keyAx, adjacencyYMap);
			}
			
			if(!tempClass.equals(TopElement.class))
			{
				// if the element is not a top element, we need to handle point B
				int [] keyB = wholeTrack[i].getPointB();
				keyBx = keyB[0];
				keyBy = keyB[1];
				if(adjacencyXMap.containsKey(keyBx))
				{
					adjacencyYMap = (HashMap<Integer, int[]>) adjacencyXMap.get(keyBx);
					if(adjacencyYMap.containsKey(keyBy))
					{
						adjacencyArray = (int[]) adjacencyYMap.get(keyBy);
						if(adjacencyArray[2] != -1)
							simulator.getApplicationGui().printSimulationMessage("ERROR - Point connects to " +
									"more than 2 track elements, keyBx: " + keyBx + " keyBy: " + keyBy);
						else
						{
							wholeTrack[i].setAdjacentElements(adjacencyArray[0], 1);
							wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);
							adjacencyArray[2] = i;
							adjacencyArray[3] = 1;
							
							adjacencyYMap.put(keyBy, adjacencyArray);
							adjacencyXMap.put(keyBx, adjacencyYMap);				
						}
					} else {
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 1;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;
						
						adjacencyYMap.put(keyBy, adjacencyArray);
						adjacencyXMap.put(keyBx, adjacencyYMap);				
					}
				} else {
					adjacencyYMap = new HashMap<Integer, int[]>();
					adjacencyArray = new int[4];
					adjacencyArray[0] = i;
					adjacencyArray[1] = 1;
					adjacencyArray[2] = -1;
					adjacencyArray[3] = -1;
					adjacencyYMap.put(keyBy, adjacencyArray);
					adjacencyXMap.put(keyBx, adjacencyYMap);
				}
				/*
				 * If the element is a simple or multiple intersection, or a double or triple router,
				 * we need to handle the third point as well
				 */
				if(tempClass.equals(SimpleIntersection.class) ||
						tempClass.equals(DoubleRouter.class) ||
						tempClass.equals(MultipleIntersection.class) ||
						tempClass.equals(TripleRouter.class))
				{
					int [] keyC;
					if(tempClass.equals(SimpleIntersection.class))
						keyC = ((SimpleIntersection)wholeTrack[i]).getPointC();
					else if (tempClass.equals(DoubleRouter.class))
						keyC = ((DoubleRouter)wholeTrack[i]).getPointC();
					else if (tempClass.equals(MultipleIntersection.class))
						keyC = ((MultipleIntersection)wholeTrack[i]).getPointC();
					else
						keyC = ((TripleRouter)wholeTrack[i]).getPointC();
					keyCx = keyC[0];
					keyCy = keyC[1];
					if(adjacencyXMap.containsKey(keyCx))
					{
						adjacencyYMap = (HashMap<Integer, int[]>) adjacencyXMap.get(keyCx);
						if(adjacencyYMap.containsKey(keyCy))
						{
							adjacencyArray= (int[]) adjacencyYMap.get(keyCy);
							if(adjacencyArray[2] != -1)
								simulator.getApplicationGui().printSimulationMessage("ERROR - Point connects to " +
										"more than 2 track elements, keyCx: " + keyCx + " keyCy: " + keyCy);
							else
							{
								wholeTrack[i].setAdjacentElements((int)adjacencyArray[0], 2);
								wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);
								adjacencyArray[2] = i;
								adjacencyArray[3] = 2;
								
								adjacencyYMap.put(keyCy, adjacencyArray);
								adjacencyXMap.put(keyCx, adjacencyYMap);				
							}
						} else {
							adjacencyArray = new int[4];
							adjacencyArray[0] = i;
							adjacencyArray[1] = 2;
							adjacencyArray[2] = -1;
							adjacencyArray[3] = -1;
							adjacencyYMap.put(keyCy, adjacencyArray);
							adjacencyXMap.put(keyCx, adjacencyYMap);	
						}
					} else 
					{
						adjacencyYMap = new HashMap<Integer, int[]>();
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 2;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;
						adjacencyYMap.put(keyCy, adjacencyArray);
						adjacencyXMap.put(keyCx, adjacencyYMap);
					}
				}
				// if the element is a simple or multiple intersection, or a triple router, we must also bind the fourth point
				if(tempClass.equals(SimpleIntersection.class) ||
						tempClass.equals(TripleRouter.class) || 
						tempClass.equals(MultipleIntersection.class))
				{
					int [] keyD;
					if(tempClass.equals(SimpleIntersection.class))
						keyD = ((SimpleIntersection) wholeTrack[i]).getPointD();
					else if (tempClass.equals(MultipleIntersection.class))
						keyD = ((MultipleIntersection) wholeTrack[i]).getPointD();
					else
						keyD = ((TripleRouter) wholeTrack[i]).getPointD();
					keyDx = keyD[0];
					keyDy = keyD[1];
					if(adjacencyXMap.containsKey(keyDx))
					{
						adjacencyYMap = (HashMap<Integer, int[]>) adjacencyXMap.get(keyDx);
						if(adjacencyYMap.containsKey(keyDy))
						{
							adjacencyArray= (int[]) adjacencyYMap.get(keyDy);
							if(adjacencyArray[2] != -1)
								simulator.getApplicationGui().printSimulationMessage("ERROR - Point connects to " +
										"more than 2 track elements, keyDx: " + keyDx + " keyDy: " + keyDy);
							else
							{
								wholeTrack[i].setAdjacentElements((int)adjacencyArray[0], 3);
								wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);
								adjacencyArray[2] = i;
								adjacencyArray[3] = 3;
								
								adjacencyYMap.put(keyDy, adjacencyArray);
								adjacencyXMap.put(keyDx, adjacencyYMap);				
							}
						} else {
							adjacencyArray = new int[4];
							adjacencyArray[0] = i;
							adjacencyArray[1] = 3;
							adjacencyArray[2] = -1;
							adjacencyArray[3] = -1;
							adjacencyYMap.put(keyDy, adjacencyArray);
							adjacencyXMap.put(keyDx, adjacencyYMap);	
						}
					} else 
					{
						adjacencyYMap = new HashMap<Integer, int[]>();
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 3;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;
						adjacencyYMap.put(keyDy, adjacencyArray);
						adjacencyXMap.put(keyDx, adjacencyYMap);
					}
				}
			}
		}
	}
	
	public void drawTrack(Graphics gr){
		for(int i= 0; i != this.wholeTrack.length; i++)
			this.wholeTrack[i].draw(gr, -1, Color.black);
	}
	
	public void drawTrafficLights(Graphics gr){
		for(int i = 0; i < this.trafficLightList.length; i ++)
			this.trafficLightList[i].draw(gr);
	}
	
	/**
	 *  The function is called by the element that holds the pawn in order to draw the pawn
	 */
	
	public void drawWagon(Graphics gr, int wagon, Color colour, int entryElem){
			this.wholeTrack[wagon].draw(gr, entryElem, colour);	
	}
	
	public void changeRouterStateAtoB(int routerElement, boolean dirAB)
	{
		((DoubleRouter)this.wholeTrack[routerElement]).setStateAtoB(dirAB);
	}
	
	public void changeRouterStateBtoC(int routerElement, boolean dirBC)
	{
		((TripleRouter)this.wholeTrack[routerElement]).setStateBtoC(dirBC);
	}
	
	
	public int nextElement(int presentElement, int entryElement,
			boolean reversing, boolean ABDirection)
	{
		return wholeTrack[presentElement].getNextElement(entryElement, reversing, ABDirection);
	}
	
	public int reserveElement(int element, int entryElement, int trainId)
	{
		return wholeTrack[element].reserveElement(entryElement, trainId);
	}
	
	public int freeElement(int element, int idTrain)
	{
		return wholeTrack[element].freeElement(idTrain);
	}
	
	public void pullElementTowardFirst(int element)
	{
		wholeTrack[element].pullTowardFirst();
	}
	
	public void pullElementTowardLast(int element)
	{
		wholeTrack[element].pullTowardLast();
	}
	
	/**
	 * Function used to change the colour of a traffic light
	 * @param lightId : the index of the traffic light which has to change colour index in the
	 * list given from the file
	 * @param color : the colour to which the traffic light should change
	 */
	public void changeTrafficLightToColor(int lightId,Color color)
	{
		if (lightId >= 0 && lightId < trafficLightList.length)
			trafficLightList[lightId].changeLightColor(color);
		else return;
	}
	
	public int getMaxX() {
		return maxX;
	}


	public int getMaxY() {
		return maxY;
	}
	
	public int elementGetSensorId(int element)
	{
		return wholeTrack[element].getSensorId();
	}
	
	public void newEvent(int trainId, int sensorId, boolean forwardSensor)
	{
		sensorEventQueue.queueEvent(new SensorEvent(trainId, forwardSensor, sensorId));
		moduleTrack.updateInterrupt();
	}
}
