/*
 * Binds and unbinds WeatherService for callers: bindToService wraps the given context, binds with
 * BIND_AUTO_CREATE and, on success, packs the wrapper and connection into a ServiceToken, which
 * unbindFromService later uses to unbind that same connection from that same wrapper.
 */
package net.fenvaro.weather.widgetweather.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import net.fenvaro.weather.widgetweather.WeatherService;

public class ServiceUtils {

    /**
     * Binds WeatherService, creating it if needed. Returns null when the bind fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper cw = new ContextWrapper(context);
        if (cw.bindService(new Intent(cw, WeatherService.class), callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(cw, callback);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // The token must come from a successful bind; passing the null that a failed bind returns
        // throws NullPointerException here.
        token.mWrappedContext.unbindService(token.mCallback);
    }

    public static class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceConnection mCallback;

        ServiceToken(ContextWrapper context, ServiceConnection callback) {
            mWrappedContext = context;
            mCallback = callback;
        }
    }
}
