package net.fenvaro.weather.widgetweather;

// The binder WeatherService hands to WeatherActivity (ServiceStub).
interface IWeatherService {
    void createNotify();
    void notifyChange();
    void updateWeather();
}
