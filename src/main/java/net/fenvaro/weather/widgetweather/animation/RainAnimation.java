/*
 * Draws 25 copies of one rain bitmap falling at random speeds with a leftward slant, redrawing
 * about every 100 ms while running. onSizeChanged seeds each drop's column and speed. onDraw then
 * moves and paints every drop and posts a delayed message whose handler invalidates, which brings
 * the next onDraw. close only clears the flag, and the loop ends at the next draw because no
 * further message is posted.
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
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class RainAnimation extends View implements IAnimation {

    private static final int icon = R.mipmap.bg_animation02;

    Bitmap bitmap = null;

    private int width;
    /**
     * The 1280 default is replaced by the bitmap height in initData, then by the view height in
     * onSizeChanged.
     */
    private int height = 1280;

    private Random random = new Random();
    private Paint paint = new Paint();

    public static final int MAX = 25;
    public static final int MAX_SPEED = 50;
    public static final int MIN_SPEED = 20;

    private Rain[] rain = new Rain[MAX];
    private int[] startX = new int[MAX];
    private boolean isStart = false;

    public RainAnimation(Context context) {
        super(context);
        initData();
    }

    public RainAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        initData();
    }

    private void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 stores each pixel in two bytes and has no alpha channel.
        bitmap = BitmapFactory.decodeResource(getResources(), icon, options);

        width = bitmap.getWidth();
        height = bitmap.getHeight();

    }

    @Override
    public void start() {
        // Sets the flag and asks for a draw. Frames begin at that onDraw, which then schedules the
        // following ones.
        isStart = true;
        invalidate();
    }

    @Override
    public void close() {
        isStart = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(SystemUtil.WIDTH, SystemUtil.HEIGHT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        for (int i = 0; i < MAX; i++) {
            // nextInt needs a positive bound, so the view must be wider than 100 px. For a width
            // of 1080, x falls in 100..1079.
            int x = random.nextInt(width - 100) + 100;
            // Speed falls in 20..49, and onDraw moves a drop by speed minus 10, i.e. 10 to 39 px
            // per frame.
            rain[i] = new Rain(x, 0, random.nextInt(MAX_SPEED - MIN_SPEED)
                    + MIN_SPEED);
            // startX keeps each drop's start column. Every frame, x is derived from it and the
            // current y.
            startX[i] = x;
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view. Its
     * messages, and so the invalidate calls, run on that thread.
     */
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
                // A drop returns to the top once it passes the bottom edge. The x test catches
                // drops the slant has carried past the left edge.
                if (rain[i].y > height || rain[i].x <= -20) {
                    rain[i].y = 0;
                    rain[i].x = random.nextInt(width - 100) + 100;
                }
                rain[i].y += (rain[i].speed - 10);
                // Math.tan takes radians; tan(-25) is about 0.1335. For y = 300, x = startX - 40,
                // so drops drift left as they fall.
                rain[i].x = startX[i] - (int) (rain[i].y * Math.tan(-25));
                canvas.drawBitmap(bitmap, rain[i].x, rain[i].y, paint);
            }

            // Posting only after a draw keeps about 100 ms between frames. When isStart is false,
            // nothing is posted and the frames stop.
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Rain holds a drop's pixel position, which changes each frame, and its speed, which stays
     * fixed.
     */
    static class Rain {
        int x = 0;
        int y = 0;
        int speed = 0;

        public Rain(int _x, int _y, int _speed) {
            x = _x;
            y = _y;
            speed = _speed;
        }
    }

}
