/*
 * Plain holder for one reading's two strings.
 */
package app.device;

/**
 * Temperature and humidity of one T&H frame, formatted with one decimal, e.g. "23.5" and "40.0".
 */
public class SensorData {
    public String temperature;
    public String humidity;
}
