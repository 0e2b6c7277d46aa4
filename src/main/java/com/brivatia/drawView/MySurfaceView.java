/*
 * A scrolling line chart of integer samples over a tiled grid image, with an optional marker
 * bitmap above chosen samples. Messages reach handleMessage through MyHandler, which holds the
 * view only weakly. Each message appends one value and the current moveFlag to the shared buffers,
 * updates the text views and moves the scroll offsets. surfaceCreated starts a thread that redraws
 * every 90 ms from copies of those buffers, painting both to the screen and to the background
 * bitmap; hand repaints the screen from that bitmap. surfaceDestroyed stops the loop through flag
 * and waits for the thread to end.
 */
package com.brivatia.drawView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.brivatia.MainActivity;
import com.example.brivatia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    Thread thread;
    public SurfaceHolder holder;
    Paint mPaint;
    Resources res;
    Context context;
    TextView textview,textinfo;

    /**
     * These are static, so every instance shares them, and a later InitView or surfaceCreated
     * replaces them for all instances.
     */
    public static Bitmap background;
    public static Bitmap graph,moveBitmap;

    public MyHandler handler,hand;
    String TAG = "MySurfaceView";

    /**
     * inBuf is also the lock for itself and MoveBuf. The two lists grow and shrink together, so
     * index i in both belongs to the same sample.
     */
    ArrayList<Integer> inBuf = new ArrayList<Integer>();
    ArrayList<Integer> Buf = new ArrayList<Integer>();

    ArrayList<Boolean> MoveBuf = new ArrayList<Boolean>();
    ArrayList<Boolean> moveBuf = new ArrayList<Boolean>();

    int BackgroundOffset = 0;
    /**
     * Read by the drawing thread on every pass, so it is volatile; surfaceDestroyed sets it to 0
     * to end the loop.
     */
    volatile int flag = 1;

    /**
     * valueOffset is the x position where the first buffered sample is drawn. It starts at half
     * the display width and moves one pixel left per sample once the trace reaches the middle.
     */
    int width,height,valueOffset,value = 105,textFlag = 0;

    int middle,backOffset = 0;

    public boolean isHeadsetOn = true;
    /**
     * Consumed by the next sample: handleMessage stores it next to the value and then resets it to
     * false.
     */
    public boolean moveFlag = false;
    /**
     * Both this and isHeadsetOn must be true for the trace and markers to be drawn; the grid is
     * drawn either way.
     */
    public boolean ViewEnable = false;

    float LabelSpeed;
    ArrayList<Integer> HRBuf = new ArrayList<Integer>();
    int graphWidth;
    /**
     * Tiles needed to cover the width while shifted left by up to one tile, e.g. width 1080 and
     * tile 180 give 1080/180 + 2 = 8.
     */
    int ThisHeight,ThisWidth,tileCount;
    float backScale;

    Rect rect;

    @SuppressLint("Instantiatable")
    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        this.context = context;
        InitView();
        handler = new MyHandler(this);
        // It ignores the message contents and copies the last frame drawn into background to the
        // screen. It relies on rect and background, which surfaceCreated sets.
        hand = new MyHandler(this){
            @Override
            public void handleMessage(Message msg) {
                Canvas canvas = holder.lockCanvas(rect);
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(background, 0,0, mPaint);
                    holder.unlockCanvasAndPost(canvas);
                }
                else
                    Log.e(TAG, "HR canvas is null ");
            }
        };

    }
    /**
     * Replaces the layout params with LinearLayout params.
     */
    public void setSize(int width,int height)
    {
        this.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Reached from MyHandler, so it runs on the handler's thread while the drawing thread reads
     * the same buffers.
     */
    public void handleMessage(Message msg) {

        if(msg.what!=-1){

            // Bounds are strict, so 61 to 209 are accepted and 60 or 210 are not. This branch
            // writes both text views without checking textFlag, so setTextView must be called
            // first.
            if(msg.what<210 && msg.what>60)
            {
                value = msg.what;

                textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+value);
                textinfo.setText(LabelSpeed+context.getResources().getString(R.string.sec_Grid));
            }
            else {
                value = -10;  //invalid data for the drawing
                if(textFlag==1){
                    textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+"---");
                    textinfo.setText(LabelSpeed+context.getResources().getString(R.string.sec_Grid));
                }
            }

            // Capacity equals the view width, one sample per pixel.
            int offset = getWidth();
            synchronized(inBuf) {
                if(inBuf.size()<offset) {
                    inBuf.add(value);
                    MoveBuf.add(moveFlag);
                    moveFlag = false;
                    // After the first offset - middle samples the trace start moves left, keeping
                    // the newest sample near the middle. valueOffset stops at -6, because the test
                    // lets it fall from -5 once more.
                    if(inBuf.size()>(offset-middle)) {
                        if(valueOffset >= -5)
                            valueOffset--;
                    }
                }
                else {
                    // Full buffer: the oldest sample is dropped so the size stays at the view
                    // width, and the grid starts scrolling.
                    inBuf.remove(0);
                    MoveBuf.remove(0);

                    inBuf.add(value);
                    MoveBuf.add(moveFlag);
                    moveFlag = false;

                    BackgroundOffset = -backOffset;
                    backOffset++;

                    // Wraps after one tile width, e.g. tile 180 gives shifts 0 to 179. Identical
                    // tiles make the jump back to 0 invisible.
                    if(backOffset>=graph.getWidth())
                        backOffset = 0;

                    if(valueOffset >= -5)
                        valueOffset--;
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        thread = new Thread(new MyThread());
        background = Bitmap.createBitmap(this.getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        ThisHeight = getHeight();
        ThisWidth = getWidth();
        graphWidth = graph.getWidth();
        rect = new Rect(0, 0, ThisWidth, ThisHeight);
        backScale = MainActivity.Density;
        // graph must already be loaded, which InitView does in the constructor.
        tileCount = ThisWidth/graphWidth + 2;

        flag = 1;
        thread.start();
    }

    class MyThread implements Runnable {

        @Override
        public void run() {
            while(flag==1) {

                // Drawing uses copies taken under the lock while the handler keeps appending. An
                // empty inBuf, as clearView leaves it, gives an empty Buf.
                synchronized(inBuf) {
                    Buf = (ArrayList<Integer>)inBuf.clone();
                    moveBuf = (ArrayList<Boolean>)(MoveBuf.clone());
                }

                Canvas canvas = holder.lockCanvas(rect);
                if (canvas != null) {
                    // An offscreen canvas on background that receives every draw made to the
                    // screen, so hand can repaint the last frame without redrawing.
                    Canvas can = new Canvas();

                    can.setBitmap(background);

                    canvas.drawColor(Color.WHITE);

                    can.drawColor(Color.WHITE);

                    int Bufsize = Buf.size();
                    int i,j;
                    float tmpvalue;
                    float preValue;
                    boolean move;

                    // Until the buffer passes offset - middle the grid stays still; after that it
                    // shifts by BackgroundOffset so it moves with the trace.
                    if(Bufsize<(ThisWidth-middle)) {
                        i=0;
                        j = 0;        //Background offset
                        for(i=0;i<tileCount;i++) {
                            canvas.drawBitmap(graph, j, 0, mPaint);
                            can.drawBitmap(graph, j, 0, mPaint);
                            j = j+graphWidth;
                        }
                    }
                    else {
                        i=0;
                        j = BackgroundOffset; //Background offset
                        for(i=0;i<tileCount;i++) {
                            canvas.drawBitmap(graph, j, 0, mPaint);
                            can.drawBitmap(graph, j, 0, mPaint);
                            j=j+graphWidth;
                        }
                    }
                    if(ViewEnable && isHeadsetOn && Bufsize>0) {
                        //draw the line
                        boolean flagwrite = false;

                        // Placeholder only: the first valid sample overwrites it before any line
                        // uses it.
                        preValue = 500;

                        if(Bufsize<(ThisWidth-middle)) {
                            i = valueOffset;
                            for(j=0;j<Bufsize;j++) {
                                tmpvalue = Buf.get(j);
                                move = moveBuf.get(j);
                                // The first two samples are never drawn as lines, though their
                                // markers still are.
                                if(j>=2) {
                                    if (tmpvalue > 60 && tmpvalue< 210) {
                                        // Maps a value onto the height, e.g. 120 with backScale 2
                                        // gives (120 - 60) * 2 = 120 px above the bottom edge.
                                        tmpvalue = tmpvalue - 60;
                                        tmpvalue = tmpvalue*backScale;
                                        tmpvalue = ThisHeight - tmpvalue;
                                        // After an out-of-range sample a new segment begins at its
                                        // own point, so gaps are not bridged.
                                        if (flagwrite == false) {
                                            flagwrite = true;
                                            preValue = tmpvalue;
                                        }
                                        canvas.drawLine(i-1, preValue, i,tmpvalue, mPaint);
                                        can.drawLine(i-1, preValue, i,tmpvalue, mPaint);
                                        preValue = tmpvalue;
                                    }
                                    else
                                        flagwrite = false;
                                }
                                // Markers take the sample's x whether or not its value was in
                                // range.
                                if(move) {
                                    canvas.drawBitmap(moveBitmap, i, 10, mPaint);
                                    can.drawBitmap(moveBitmap, i, 10, mPaint);
                                }
                                i++;
                            }
                        }
                        else {
                            i = valueOffset;
                            for(j=0;j<Bufsize;j++) {
                                tmpvalue = Buf.get(j);
                                move = moveBuf.get(j);
                                if(j>=2) {
                                    if (tmpvalue > 60 && tmpvalue< 210) {
                                        tmpvalue = tmpvalue - 60;
                                        tmpvalue = tmpvalue*backScale;
                                        tmpvalue = ThisHeight - tmpvalue;
                                        if (flagwrite == false) {
                                            flagwrite = true;
                                            preValue = tmpvalue;
                                        }
                                        canvas.drawLine(i-1, preValue, i,tmpvalue, mPaint);
                                        can.drawLine(i-1, preValue, i,tmpvalue, mPaint);
                                        preValue = tmpvalue;
                                    }
                                    else
                                        flagwrite = false;
                                }
                                if(move) {
                                    canvas.drawBitmap(moveBitmap, i, 10, mPaint);
                                    can.drawBitmap(moveBitmap, i, 10, mPaint);
                                }
                                i++;
                            }
                        }
                    }
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    Thread.sleep(90);
                }
                catch (InterruptedException e) {
                    System.out.println("线程被中断休眠");
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread checks flag once per pass, so this wait lasts up to one frame plus the 90 ms
        // sleep.
        flag = 0;
        while(true) {
            if(!thread.isAlive())break;
        }   //waiting for the thread exit safely
    }

    /**
     * Sets textFlag, which the out-of-range branch of handleMessage and clearView check before
     * writing text.
     */
    public void setTextView(TextView hrView,TextView infoView){
        this.textview = hrView;
        this.textinfo = infoView;
        textFlag = 1;
    }

    public void InitView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Uses the display width, not the view width, so the trace starts at the screen's middle.
        valueOffset = width/2;
        middle = width/2; //middle point to display
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(2);
        // background bitmap
        res = context.getResources();
        graph = BitmapFactory.decodeResource(res, R.drawable.graph);
        moveBitmap = BitmapFactory.decodeResource(res, R.drawable.moveflag);

        // Scale relative to a 180 px tile, e.g. a 360 px tile gives 2, so a 6.0 label and a 4 px
        // stroke.
        float dpScale = graph.getWidth() / (float)180;

        LabelSpeed = 3 * dpScale;
        mPaint.setStrokeWidth(2 * dpScale);
    }

    public void clearView(){
        valueOffset = width/2;
        BackgroundOffset = 0;
        value = 0;
        backOffset = 0;

        // The drawing thread's own copy empties at its next snapshot.
        synchronized(inBuf) {
            inBuf.clear();
            MoveBuf.clear();
        }

        if(textFlag==1)
            textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+"---");
    }

    /**
     * Holding the view through a WeakReference lets it be collected while messages are queued;
     * those messages are then dropped.
     */
    public static class MyHandler extends Handler {
        public WeakReference<MySurfaceView> mView;

        MyHandler(MySurfaceView view) {
            mView = new WeakReference<MySurfaceView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MySurfaceView view=mView.get();
            if(view!=null)
                view.handleMessage(msg);
        }
    }
}
