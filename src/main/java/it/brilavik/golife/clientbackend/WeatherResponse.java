package it.brilavik.golife.clientbackend;

/**
 * One day of the weather forecast sent by the back end
 */
public class WeatherResponse {

    public String date;
    public float temp;
    public float temp_min;
    public float temp_max;
    public float humidity;
    public int weather_id;
}
