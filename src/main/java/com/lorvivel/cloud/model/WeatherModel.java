/*
 * Plain holder of one day's forecast. Every value is a string, stored exactly as it was set, with
 * no parsing or checks.
 */
package com.lorvivel.cloud.model;

/**
 * One day's forecast as WeathJsonParse reads it: weather codes, temperatures, wind and the
 * "HH:mm|HH:mm" span of daylight.
 */
public class WeatherModel {
	/**
	 * Weather codes are kept as text, as they came from the parser, and not as numbers.
	 */
	private String dayWeather;
	private String nightWeather;
	private String dayDegree;
	private String nightDegree;
	private String dayWindDirection;
	private String nightWindDirection;
	private String dayWindPower;
	private String nightWindPower;
	private String dayNightInterval;

	public String getDayWeather() {
		return dayWeather;
	}
	public void setDayWeather(String dayWeather) {
		this.dayWeather = dayWeather;
	}
	/**
	 * The night weather, both wind directions and both wind powers have setters but no getters
	 * here, so code that only reads this model can't see those values.
	 */
	public void setNightWeather(String nightWeather) {
		this.nightWeather = nightWeather;
	}
	public String getDayDegree() {
		return dayDegree;
	}
	public void setDayDegree(String dayDegree) {
		this.dayDegree = dayDegree;
	}
	public String getNightDegree() {
		return nightDegree;
	}
	public void setNightDegree(String nightDegree) {
		this.nightDegree = nightDegree;
	}
	public void setDayWindDirection(String dayWindDirection) {
		this.dayWindDirection = dayWindDirection;
	}
	public void setNightWindDirection(String nightWindDirection) {
		this.nightWindDirection = nightWindDirection;
	}
	public void setDayWindPower(String dayWindPower) {
		this.dayWindPower = dayWindPower;
	}
	public void setNightWindPower(String nightWindPower) {
		this.nightWindPower = nightWindPower;
	}
	/**
	 * Returned as stored. A caller that needs separate times must split the string on the bar
	 * itself.
	 */
	public String getDayNightInterval() {
		return dayNightInterval;
	}
	public void setDayNightInterval(String dayNightInterval) {
		this.dayNightInterval = dayNightInterval;
	}
}
