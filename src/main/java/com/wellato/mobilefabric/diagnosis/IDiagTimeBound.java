package com.wellato.mobilefabric.diagnosis;

/**
 * An object whose start and end times are captured.
 */
public interface IDiagTimeBound {

	public void startCapture();

	public void endCapture();

	/**
	 * @return the time between the start and end captures in milliseconds.
	 */
	public long getTotalTime();
}
