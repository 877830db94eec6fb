/*
 * Runs the main screen under Robolectric as a manual start command, then reports what a user would
 * see. It prints every visible non-empty text with its view id, the latest toast and the next
 * activity the screen started. It also writes a PNG of the whole window. Native graphics mode lets
 * the decor view be drawn into a real bitmap.
 */
package net.fenvaro.weather.widgetweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the launcher activity in its host, Robolectric, with the
 * weather stand-in running, then prints the texts on screen and writes a screenshot. Not a test:
 * the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        WeatherActivity activity = Robolectric.setupActivity(WeatherActivity.class);
        settle();
        advance(3000);
        View root = activity.getWindow().getDecorView();
        print(root);
        System.out.println("toast: " + latestToast());
        // peek leaves the started intent in place; null means the screen launched nothing.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("next screen: " + (next == null ? null : next.getComponent().getClassName()));
        // The bitmap is sized from the decor view's laid-out width and height.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first over the view tree: a visible TextView with text is printed with its id's entry
     * name, or an empty name if it has none; view groups are walked child by child.
     */
    private static void print(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            System.out.println("screen text " + id + ": " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
