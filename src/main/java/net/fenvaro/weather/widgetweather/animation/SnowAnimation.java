/*
 * Draws 25 copies of one snow bitmap falling straight down, picking the small, medium or large
 * bitmap by level. start sets the flag and invalidates. Each onDraw moves and paints the flakes
 * and posts a delayed message whose handler invalidates again, so close ends the loop by stopping
 * new posts. It does not override onMeasure, so its size comes from the parent.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import net.fenvaro.weather.widgetweather.R;

public class SnowAnimation extends View implements IAnimation {

    private final int SMALL_ICON = R.mipmap.bg_animation06_2;
    private final int MEDIUM_ICON = R.mipmap.bg_animation02;
    private final int LARGE_ICON = R.mipmap.bg_animation06_3;

    Bitmap bitmap = null;

    private int width;
    private int height = 1280;

    private Random random = new Random();
    private Paint paint = new Paint();

    public static final int MAX = 25;
    public static final int MAX_SPEED = 50;
    public static final int MIN_SPEED = 20;

    private Snow[] snow = new Snow[MAX];
    private boolean isStart = false;

    public static final int SMALL_LEVEL = 1;
    public static final int MEDIUM_LEVEL = 2;
    public static final int LARGE_LEVEL = 3;
    private int level = SMALL_LEVEL;

    public SnowAnimation(Context context) {
        super(context);
        initData();
    }

    /**
     * The level must be stored before initData, which picks the bitmap from it. The two
     * constructors without a level keep SMALL_LEVEL.
     */
    public SnowAnimation(Context context, int _level) {
        super(context);
        level = _level;
        initData();
    }

    public SnowAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        initData();

    }

    private void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Any level other than 1 or 2 falls to the else branch, so LARGE_LEVEL 3 and an
        // out-of-range value such as 7 both get the large bitmap.
        if (level == SMALL_LEVEL) {
            bitmap = BitmapFactory.decodeResource(getResources(), SMALL_ICON,
                    options);
        } else if (level == MEDIUM_LEVEL) {
            bitmap = BitmapFactory.decodeResource(getResources(), MEDIUM_ICON,
                    options);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), LARGE_ICON,
                    options);
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();

    }

    @Override
    public void start() {
        isStart = true;
        invalidate();
    }

    @Override
    public void close() {
        isStart = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        for (int i = 0; i < MAX; i++) {
            // nextInt(width) needs a width above zero. x falls in 0..width-1 and speed in 20..49.
            snow[i] = new Snow(random.nextInt(width), 0,
                    random.nextInt(MAX_SPEED - MIN_SPEED) + MIN_SPEED);
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && isStart) {
            for (int i = 0; i < MAX; i++) {
                // A reset puts the flake back at y 0 in a new random column and keeps its speed.
                if (snow[i].y > height) {
                    snow[i].y = 0;
                    snow[i].x = random.nextInt(width);
                }
                // For example, speed 30 moves a flake 20 px per frame, about 200 px per second at
                // the 100 ms spacing.
                snow[i].y += (snow[i].speed - 10);
                canvas.drawBitmap(bitmap, snow[i].x, snow[i].y, paint);
            }

            // Frames continue only while isStart is true, because no new message is sent once
            // close clears it.
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Snow holds a flake's pixel position and its fixed per-flake speed.
     */
    static class Snow {
        int x = 0;
        int y = 0;
        int speed = 0;

        public Snow(int _x, int _y, int _speed) {
            x = _x;
            y = _y;
            speed = _speed;
        }
    }

}
