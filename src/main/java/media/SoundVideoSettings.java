/*
 * Holds the settings for playing one media file: its path, a relative volume, relative start and
 * stop positions, and a clip flag. The JSON constructor reads each field with a default and turns
 * the stored path into a full one through Module. save writes the same keys and turns the path
 * back into a portable form, so a saved object reads back with equal fields. getDeepCopy and
 * equals both cover all five fields.
 */
package media;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Objects;

public class SoundVideoSettings
{
	private static final String FIELD_FILE_PATH_NAME = "filePathName";
	private static final String FIELD_SOUND_VOLUME = "relative sound volume"; // 0->1
	private static final String FIELD_START_TIME = "relative start time"; // 0->1
	private static final String FIELD_STOP_TIME = "relative stop time"; // 0->1
	private static final String FIELD_PLAY_AS_CLIP = "playAsClip";

	protected String filePathName;
	protected float soundVolume;
	protected float startTime;
	protected float stopTime;
	protected boolean playAsClip;


	public SoundVideoSettings(String fName)
	{
		// Defaults give full volume, the whole range from 0 to 1, and no clip mode.
		this(fName, 1.0f, 0, 1.0f, false);
	}


	
	private SoundVideoSettings(
		String fName, 
		float soundVol,
		float startT,
		float stopT,
		boolean clip)
	{
		filePathName = fName;
		soundVolume = soundVol;
		startTime = startT;
		stopTime = stopT;
		playAsClip = clip;
	}


	
	public SoundVideoSettings(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		// A missing path stays null and is not resolved; save then omits the key, so the null
		// survives a round trip.
		filePathName = jsonObjectValue.getStringFieldValue(FIELD_FILE_PATH_NAME, null);
		if (filePathName != null)
			filePathName = Module.getFullFilePathName(filePathName);
		// Missing numeric and boolean keys fall back to the same defaults as the one-argument
		// constructor.
		soundVolume = jsonObjectValue.getFloatFieldValue(FIELD_SOUND_VOLUME, 1.0f);
		startTime = jsonObjectValue.getFloatFieldValue(FIELD_START_TIME, 0);
		stopTime = jsonObjectValue.getFloatFieldValue(FIELD_STOP_TIME, 1);
		playAsClip = jsonObjectValue.getBooleanFieldValue(FIELD_PLAY_AS_CLIP, false);
	}

	public final void save(JsonGenerator jGen) throws IOException 
	{
		jGen.writeStartObject();

		if (filePathName != null)
			jGen.writeStringField(FIELD_FILE_PATH_NAME, Module.getPortableFilePathName(filePathName));

		jGen.writeNumberField(FIELD_SOUND_VOLUME, soundVolume);

		jGen.writeNumberField(FIELD_START_TIME, startTime);

		jGen.writeNumberField(FIELD_STOP_TIME, stopTime);

		jGen.writeBooleanField(FIELD_PLAY_AS_CLIP, playAsClip);

		jGen.writeEndObject();
	}

	public SoundVideoSettings getDeepCopy()
	{
		// Fields are copied one by one through the private constructor, so the path is not passed
		// through Module again.
		return new SoundVideoSettings(filePathName, soundVolume, startTime, stopTime, playAsClip);
	}

	/**
	 * The argument order has clip before the two times, unlike the constructor, and the path is
	 * left unchanged.
	 */
	public void updatePlayerSettings(float soundVol, boolean clip, float startT, float stopT)
	{
		soundVolume = soundVol;
		playAsClip = clip;
		startTime = startT;
		stopTime = stopT;
	}

	public String getFilePathName()
	{
		return filePathName;
	}

	public float getSoundVolume()
	{
		return soundVolume;
	}

	public void setSoundVolume(float soundVol)
	{
		soundVolume = soundVol;
	}

	public boolean isPlayAsClip()
	{
		return playAsClip;
	}

	public void setPlayAsClip(boolean clip)
	{
		playAsClip = clip;
	}

	public float getStartTime()
	{
		return startTime;
	}

	public void setStartTime(float startT)
	{
		startTime = startT;
	}

	public float getStopTime()
	{
		return stopTime;
	}

	public void setStopTime(float stopT)
	{
		stopTime = stopT;
	}

	@Override
	public String toString()
	{
		return filePathName;
	}

	@Override
	public boolean equals(Object object)
	{
		if (this == object) return true;

		// Comparing exact classes means a subclass instance never equals a base instance, even
		// when every field matches.
		if ((object == null) || (getClass() != object.getClass()))
			return false;
			
		SoundVideoSettings settings = (SoundVideoSettings)object;
		if (
			Objects.equals(filePathName, settings.filePathName)
			&& (soundVolume == settings.soundVolume)
			&& (startTime == settings.startTime)
			&& (stopTime == settings.stopTime)
			&& (playAsClip == settings.playAsClip)
		) 
			return true;
		else
			return false;
	}
}
