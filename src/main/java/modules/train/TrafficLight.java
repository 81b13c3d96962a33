/*
 * Builds traffic lights from a text file whose lines each hold five integers (id, pole x and y,
 * light x and y) and draws them with AWT. parseFile opens the file through getStreamFile, skips
 * comment and empty lines, turns every other line into a light with parseLine, and returns them as
 * an array in file order.
 */
package modules.train;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TrafficLight {
	private int trafficId;
	// the zone where the pole of the traffic light is located
	private int[] polePosition;
	// the zone where the coloured part is drawn
	private int[] lightPosition;
	private Color lightColor;
	private Color poleColor;
	private int lightRadius;
	private int poleWidth;
	
	public static class TrafficLightLineParseException extends Exception
	{
		public TrafficLightLineParseException(String reason)
		{
			super(reason);
		}
	}
	
	/**
	 * New lights start green on a black pole, with a lamp of radius 4 centred on the light
	 * position.
	 */
	public TrafficLight(int trafficId, int polePositionX, int polePositionY, 
			int lightPositionX, int lightPositionY)
	{
		this.trafficId = trafficId;
		this.polePosition = new int[] {polePositionX, polePositionY};
		this.lightPosition = new int[] {lightPositionX, lightPositionY};
		this.lightColor = Color.green;
		this.poleColor = Color.black;
		this.lightRadius = 4;
		this.poleWidth = 2;
	}
	
	public static TrafficLight parseLine(String line) throws TrafficLightLineParseException
	{
		StringTokenizer st = new StringTokenizer(line);
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		// A token that is not an integer makes Integer.valueOf throw NumberFormatException.
		while(st.hasMoreTokens())
			numbers.add(Integer.valueOf(st.nextToken()));
		// For example, "3 10 40 10 20" gives id 3, pole (10,40) and light (10,20); any other token
		// count is rejected.
		if(numbers.size() != 5) 
			throw new TrafficLightLineParseException("Problem with line " + line);
		TrafficLight outputTrafficLight = new TrafficLight(			
		    numbers.get(0).intValue(),
			numbers.get(1).intValue(),numbers.get(2).intValue(),
			numbers.get(3).intValue(),numbers.get(4).intValue()
		);
		return outputTrafficLight;
	}
	
	
	
	// Opens the file, falling back to the "data/" resource on the class path
	
	static protected BufferedReader getStreamFile(String filename)
	{
		try {
			return new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {

			return new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream("data/" +  filename)));
		}
	
	}

	
	public static TrafficLight[] parseFile(String filename) 
		throws FileNotFoundException, TrafficLightLineParseException
	{
		ArrayList<TrafficLight> lightsList = new ArrayList<TrafficLight>();
		BufferedReader stream = getStreamFile(filename);

		int lineNumber = 0;
		try
		{
			String line;
			while ((line = stream.readLine()) != null)
			{
				// A line with only spaces is not skipped here and fails in parseLine, since it has
				// zero tokens.
				if(line.startsWith("#"))
					continue;
				if(line.equals(""))
					continue;	
				try 
				{
					lightsList.add(parseLine(line));
					// Only parsed lines are counted, so the number in the error is how many lights
					// were read before the failing line.
					lineNumber++;
				}
				catch(TrafficLightLineParseException e)
				{
					e.printStackTrace();
					throw new TrafficLightLineParseException("Error parsing file at line " + lineNumber);
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw new TrafficLightLineParseException("Error parsing file at line " + lineNumber);
		}
		TrafficLight[] result = new TrafficLight[lightsList.size()];
		for(int i = 0; i < lightsList.size(); i++)
			result[i] = lightsList.get(i);
		return result;
	}
	
	public void changeLightColor(Color color){
		lightColor = color;
	}
	
	public void draw(Graphics gr)
	{
		Color previousColor = gr.getColor();
		
		gr.setColor(poleColor);
		gr.drawLine(polePosition[0], polePosition[1], lightPosition[0], lightPosition[1]);
		gr.setColor(lightColor);
		// fillOval takes the top-left corner, so the centre is moved back by the radius: a light
		// at (10,20) fills an 8 by 8 box from (6,16).
		gr.fillOval(lightPosition[0] - lightRadius, lightPosition[1] - lightRadius,
				lightRadius * 2, lightRadius * 2);
		
		// Restores the caller's colour so later drawing on the same Graphics is unaffected.
		gr.setColor(previousColor);
	}
}
