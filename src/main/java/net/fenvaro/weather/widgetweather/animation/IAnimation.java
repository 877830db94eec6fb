/*
 * Common type for the views the factory returns, so a caller can start and stop each one alike.
 */
package net.fenvaro.weather.widgetweather.animation;

public interface IAnimation {
	/**
	 * 启动动画
	 * */
	void start();
	
	/**
	 * 关闭动画
	 * */
	void close();
}
