/*
 * Plays back a stored series of integer samples as a line over a tiled grid image, moved along by
 * messages. SetData appends whole arrays to inBuf. Each message with what 0 shows the sample at
 * dataoffset and moves the trace and grid one pixel left, while setDataOffset jumps to any index.
 * surfaceCreated starts a thread that redraws every 100 ms from a copy of inBuf. A sample of 9999
 * draws the marker bitmap instead of a line point.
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
import android.widget.TextView;

import com.example.brivatia.MainActivity;
import com.example.brivatia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    Thread thread;
    SurfaceHolder holder;
    Paint mPaint;
    Resources res;
    Context context;

    public Bitmap background;
    public Bitmap graph,moveBitmap;
    public MyHandler handler,hand;
    String TAG = "PlaySurfaceView";
    /**
     * Locked by SetData and by the copy step of the drawing thread.
     */
    public ArrayList<Integer> inBuf = new ArrayList<Integer>();
    ArrayList<Integer> Buf = new ArrayList<Integer>();
    int BackgroundOffset = 0;

    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; volatile because the drawing
     * thread polls it.
     */
    volatile boolean flag;
    int height,valueOffset,value = 0,textFlag = 0;

    /**
     * dataoffset is the index into inBuf of the sample shown in the text view; it need not be a
     * valid index.
     */
    int middle,backOffset = 0,dataoffset = 0;

    short[] music;

    public int graphWidth;
    public int ThisHeight,ThisWidth;
    public float backScale;
    int[] HRValue;
    TextView textview,textinfo;
    int width;
    Rect rect;

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        this.context = context;
        InitView();
        handler = new MyHandler(this);
        // Ignores the message contents and puts background on the screen. Only the constructor's
        // handler drives playback.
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

    public void handleMessage(Message msg) {
        // Only what 0 advances playback; other codes are ignored.
        if(msg.what==0) {
            // When dataoffset is past either end of the data, the text shows "---" but the offsets
            // still move, so the trace keeps scrolling off screen.
            if(dataoffset<inBuf.size()&&dataoffset>=0) {
                if(inBuf.get(dataoffset)>60 && inBuf.get(dataoffset)< 210) {
                    if(textFlag==1){
                        if(dataoffset<inBuf.size()&&dataoffset>=0)
                            textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+inBuf.get(dataoffset));
                    }
                }
                else {
                    value = -10;
                    if(textFlag==1) {
                        textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+"---");
                    }
                }
            }
            else
            {
                if(textFlag==1) {
                    textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+"---");
                }
            }

            BackgroundOffset = -backOffset;
            // One pixel left per step, keeping the current sample at the same x as the trace
            // moves.
            valueOffset--;
            backOffset++;
            dataoffset++;
            if(backOffset>=graph.getWidth())
                backOffset = 0;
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
        backScale = MainActivity.Density;

        flag = true;
        rect = new Rect(0, 0, ThisWidth, ThisHeight);
        thread.start();
    }

    class MyThread implements Runnable {

        @Override
        public void run() {
            while(flag) {

                Canvas canvas = holder.lockCanvas(rect);
                if (canvas != null) {

                    canvas.drawColor(Color.WHITE);

                    // An empty inBuf leaves the previous copy in Buf, so the last trace stays
                    // drawn.
                    synchronized(inBuf) {
                        if(inBuf.size()!=0)
                            Buf = (ArrayList<Integer>)inBuf.clone();
                    }

                    int i,j;
                    float tmpvalue;
                    float preValue;

                    i = 0;
                    j = BackgroundOffset; //Background offset
                    // Tiles to cover the width when shifted left by up to one tile, e.g. 1080 /
                    // 180 + 2 = 8.
                    for(i=0;i<(ThisWidth/graphWidth)+2;i++) {
                        canvas.drawBitmap(graph, j, 0, mPaint);
                        j=j+graphWidth;
                    }

                    synchronized(Buf) {
                        if(Buf.size()>0) {
                            //draw the line
                            boolean flagwrite = false;

                            preValue = 500;

                            // Without markers, sample j lies at x = valueOffset + j.
                            i = valueOffset;
                            for(j=0;j<Buf.size();j++) {
                                tmpvalue = Buf.get(j);
                                if(j>=2) {
                                    if (tmpvalue > 60 && tmpvalue< 210) {
                                        // E.g. 120 with backScale 2 lies (120 - 60) * 2 = 120 px
                                        // above the bottom edge.
                                        tmpvalue = tmpvalue - 60;
                                        tmpvalue = tmpvalue*backScale;
                                        tmpvalue = ThisHeight - tmpvalue;
                                        // A sample after an out-of-range one starts a new segment
                                        // at its own point instead of joining across the gap.
                                        if (flagwrite == false) {
                                            flagwrite = true;
                                            preValue = tmpvalue;
                                        }
                                        canvas.drawLine(i-1, preValue, i,tmpvalue, mPaint);
                                        preValue = tmpvalue;
                                    } else if (tmpvalue == 9999) {
                                        canvas.drawBitmap(moveBitmap, i, 10, mPaint);
                                        // i never falls below valueOffset, so this always holds.
                                        // With the i++ below, a marker sample takes no horizontal
                                        // pixel.
                                        if (i >= valueOffset) {
                                            i--;
                                        }
                                    } else
                                        flagwrite = false;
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
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    System.out.println("线程被中断休眠");
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The wait below lasts until the thread reaches its next flag check, up to a frame plus
        // the 100 ms sleep.
        flag = false;
        while(true) {
            if(!thread.isAlive())break;
        }   //waiting for the thread exit safely
    }

    /**
     * Appends, so repeated calls join the arrays end to end. The lock keeps the drawing thread
     * from copying half-added data.
     */
    public void SetData(int[] data)
    {
        HRValue = data;
        synchronized(inBuf) {
            for(int i=0;i<HRValue.length;i++)
                inBuf.add(HRValue[i]);
        }
    }

    /**
     * Sets textFlag, which handleMessage checks before writing text.
     */
    public void recView(TextView hrView,TextView infoView){
        textFlag = 1;
        textview = hrView;
        textinfo = infoView;
    }

    public void InitView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        valueOffset = width/2;
        middle = width/2; //middle point to display
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(2);
        // background bitmap
        res = context.getResources();
        graph = BitmapFactory.decodeResource(res, R.drawable.graph);
        moveBitmap = BitmapFactory.decodeResource(res, R.drawable.moveflag);

        // Stroke scaled by tile width, e.g. a 360 px tile gives 2 and a 4 px line.
        float dpScale = graph.getWidth() / (float)180;

        mPaint.setStrokeWidth(2 * dpScale);
    }

    /**
     * Returns to the start state: the next step shows sample 0, with the trace starting at the
     * middle.
     */
    public void clearView(){
        valueOffset = width/2;
        BackgroundOffset = 0;
        value = 0;
        backOffset = 0;
        dataoffset = 0;

        synchronized(Buf) {
            Buf.clear();
        }
    }

    public void setDataOffset(int offset){
        // Unlike handleMessage, this updates the text without checking textFlag, so recView must
        // have been called first. The trace moves so the sample at offset is drawn at the middle.
        dataoffset = offset;
        // E.g. middle 540 and offset 100 give valueOffset 440, so sample 100 lies at 440 + 100 =
        // 540 when no markers come before it.
        valueOffset = middle - offset;

        if(dataoffset<inBuf.size()&&dataoffset>=0) {
            if(inBuf.get(dataoffset)>60 && inBuf.get(dataoffset)< 210) {
                textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+inBuf.get(dataoffset));
            }
            else {
                textview.setText(context.getResources().getString(R.string.AVERAGE_HR)+"---");
            }
        }
    }

    public static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the view alive; if the view has been
         * collected, the message is dropped.
         */
        private WeakReference<PlaySurfaceView> mView;

        MyHandler(PlaySurfaceView view) {
            mView = new WeakReference<PlaySurfaceView>(view);
        }

        @SuppressLint("Instantiatable")
        @Override
        public void handleMessage(Message msg) {
            PlaySurfaceView view=mView.get();
            if(view!=null)
                view.handleMessage(msg);
        }
    }
}
