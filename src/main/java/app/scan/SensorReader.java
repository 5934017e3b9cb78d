/*
 * Decodes a sensor frame's hex string into formatted temperature and humidity, with one decimal
 * place each.
 */
package app.scan;

import app.ble.gatt.BleUtils;
import app.device.SensorData;

import java.text.DecimalFormat;

public class SensorReader {

    public static SensorData parseSensorData(String data) {
        SensorData sensorData = new SensorData();

        // Fewer than 14 hex chars returns an empty SensorData, since the humidity field ends at
        // char 14.
        if (data == null || data.length() < 14) {
            return sensorData;
        }

        String batteryVoltage = ((byte) Integer.parseInt(data.substring(2, 4), 16)) + "";
        // Temperature is a signed 16-bit value in tenths of a degree
        float temperature = (short) Integer.parseInt(data.substring(6, 10), 16) * (0.1f);
        DecimalFormat format = BleUtils.newDecimalFormat("0.0");
        sensorData.temperature = format.format(temperature);

        // Chars 10–14 are unsigned: "0258" is 600, which gives 60.0.
        float humidity = Integer.parseInt(data.substring(10, 14), 16) * (0.1f);
        format = BleUtils.newDecimalFormat("0.0");
        sensorData.humidity =  format.format(humidity);

        return sensorData;
    }
}
