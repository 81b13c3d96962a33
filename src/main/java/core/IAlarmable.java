package core;

/*
 Implemented by what an alarm executes when its time has passed.
 */
public interface IAlarmable {
	public void execute();
}
