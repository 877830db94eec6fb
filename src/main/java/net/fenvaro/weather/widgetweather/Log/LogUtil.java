/*
 * Appends one timestamped line per call to log.txt in a WeatherLog folder under the external
 * storage root, creating the folder and file on first use. Any IO failure drops the line silently,
 * so callers never learn that a write was lost.
 */
package net.fenvaro.weather.widgetweather.Log;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    /**
     * Resolved once when the class loads, so each later call reuses this path.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static void saveLog(String s) {
        String folderPath = ROOT_PATH + File.separator + "WeatherLog";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // mkdir creates only this last folder, and its result is not checked. If the folder is
            // still missing, createNewFile below throws and the catch sets logFile to null.
            folder.mkdir();
        }
        String filePath = folderPath + File.separator + "log.txt";
        File logFile = new File(filePath);
        if(!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                // A null file skips the write block below, so a failed create makes the whole call
                // a no-op.
                logFile = null;
            }
        }
        if (logFile != null) {
            // Both streams are closed whether or not the write succeeds.
            try (FileOutputStream fos = new FileOutputStream(logFile, true);
                 OutputStreamWriter writer = new OutputStreamWriter(fos)) {
                // Each entry is the local time in 24-hour form, then ": ", the text and a CRLF.
                // The stream was opened in append mode, so earlier entries stay in the file.
                writer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ": ");
                writer.append(s + "\r\n");
                writer.flush();
            } catch (IOException e) {

            }
        }
    }
}
