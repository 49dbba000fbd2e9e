/*
 * Shows a draggable floating bubble in its own overlay window; tapping it toggles a row of tiles
 * beside it, and the one tile opens a web page. The constructor stores itself, the window manager
 * and the window params in static fields, builds the tile row and adds itself to the window.
 * onPause, onResume and destory then act on that stored instance, with isAdd recording whether it
 * is attached. A touch shorter than 100 ms counts as a tap, and a longer one drags the window.
 */
package com.valrovo.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;

public class ZTGiantFab extends LinearLayout{
    private static ZTFabTabView mFabTabView;
    private static ArrayList<ZTFabTabItem> mTabList;
    
    private static ImageButton mBubble;
    private static Context mContext;
    private static WindowManager windowManager = null;
    private static WindowManager.LayoutParams mParams = null;
    private static boolean isTabshowing = false;
    /**
     * Guards every addView and removeView on the window manager, which throw when a view is added
     * twice or removed while not attached.
     */
    private static boolean isAdd = false;
    private static boolean isDrawing = false;
    
    /**
     * Stays 1 until a constructor reads the device density; ZTFabTabItem reads it when sizing
     * tiles.
     */
    public static float density = 1;
    public static final int FAB_WIDTH = 158;
    public static final int FAB_HEIGHT = 158;
    private static ZTGiantFab mInstance = null;
    //用来判断是否onclick
    private boolean mOnclickFlag = false;
    private long mInterval = 0;
    private long mLastDown = 0;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
     * 0.5 = 11.
     */
    public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    } 
    
    public static int px2dip(Context context, float pxValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / scale + 0.5f); 
    } 
    
    /**
     * Detaches the window if it is attached and drops the stored instance; afterwards getInstance
     * returns null, and onPause and onResume do nothing until a new ZTGiantFab is built.
     */
    public static void destory(){
        if(null != mInstance){
            mInstance.removeAllViews();
            if(isAdd){
                windowManager.removeView(mInstance);
                isAdd = false;
            }
            mInstance = null;
        }
    }
    
    /**
     * Keeps the instance and mParams, so onResume re-adds the window at its last dragged position.
     */
    public static void onPause() {
        Log.d("giant", "onPause");
        if(null != mInstance && isAdd){
            windowManager.removeView(mInstance);
            isAdd = false;
        }
    }
    

    
    public static void onResume() {
        Log.d("giant", "onResume");
        if(null != mInstance && !isAdd){
            windowManager.addView(mInstance, mParams);
            isAdd = true;
        }
    }
    
    /**
     * Relies on mContext, so it works only after a constructor has run; it returns null if the
     * asset cannot be read.
     */
    public static Drawable getAssets(String fileName){
        Drawable drawable = null;
        try {
            AssetManager am =mContext.getAssets();
            InputStream in = am.open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            drawable = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
        
    }
 
    @SuppressLint("NewApi")
    public ZTGiantFab(Context context) {
        super(context);
        mFabTabView = new ZTFabTabView(context);
        Log.d("giant", "ZTGiantFab called");
        isDrawing = true;
        mInstance = ZTGiantFab.this;
        this.setOrientation(HORIZONTAL);
        mContext = context;
        // Must come before the tile below, whose constructor sizes itself from density.
        density = DeviceUtil.getDensity(mContext);
        ZTFabTabItem t1 = new ZTFabTabItem(mContext, "luantan");
        t1.setBackground(getAssets("giantfloatbg.png"));
        t1.setIcon(getAssets("giantfloat.png"));
        mTabList = new ArrayList<ZTFabTabItem>();
        mTabList.add(t1);
        
        mTabList.get(0).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://forum.example/"));
                mContext.startActivity(intent);
            }
        });
        
        mFabTabView.addButtons(mTabList);
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // TYPE_PHONE makes an overlay window; FLAG_NOT_FOCUSABLE leaves key input to the window
        // below, and FLAG_NOT_TOUCH_MODAL passes touches outside this window through to others.
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = (int)(DeviceUtil.getDensity(mContext)*FAB_WIDTH);
        mParams.height = (int)(DeviceUtil.getDensity(mContext)*FAB_HEIGHT);
        // With LEFT and TOP gravity, x and y are offsets from the screen's top left, so the drag
        // code can set them straight from raw touch coordinates.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        
        InputStream in;
        try {
            in = mContext.getAssets().open("giantbtn.png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            mBubble = new ImageButton(mContext);
            mBubble.setLayoutParams(new LayoutParams((int)(DeviceUtil.getDensity(mContext)*FAB_WIDTH), (int)(DeviceUtil.getDensity(mContext)*FAB_HEIGHT)));
            Drawable d = new BitmapDrawable(bitmap);
            mBubble.setBackgroundDrawable(d);
            mBubble.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    
                    // Runs before the button's own touch handling, and returning false lets that
                    // handling go on; so the click listener set or cleared on ACTION_UP decides
                    // whether the same release fires a click.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mLastDown = System.currentTimeMillis(); 
                    }else if(event.getAction() == MotionEvent.ACTION_UP){
                        //按下和抬起时间小于0.1秒，则为onclick事件
                        mInterval = System.currentTimeMillis() - mLastDown;
                        // Example: down at 1000 ms and up at 1080 ms gives 80, a tap that toggles
                        // the tabs; up at 1250 ms gives 250, treated as a drag with no click.
                        if(mInterval <100){
                            
                            mBubble.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    ZTGiantFab.this.onClick();
                                }
                            });
                            mOnclickFlag = true;
                        }
                        else{
                            //否则为移动事件
                            mBubble.setOnClickListener(null);
                            mOnclickFlag = false;
                        }
                    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        mInterval = System.currentTimeMillis() - mLastDown;
                        if(mInterval > 100){
                            // Centres the window under the finger: raw x 500 with a measured width
                            // of 316 gives x = 342.
                            mParams.x = (int) event.getRawX() - ZTGiantFab.this.getMeasuredWidth()/2;
                            mParams.y = (int) event.getRawY() - ZTGiantFab.this.getMeasuredHeight()/2;
                            windowManager.updateViewLayout(ZTGiantFab.this, mParams);
                        }
                        
                    }
                    return false;
                }
            });
            this.addView(mBubble);
            //动态的添加到屏幕
            windowManager.addView(this, mParams);
            // Set only after addView succeeds; if any step above throws, the exception is printed
            // and isAdd stays false, so onResume will try to add the window later.
            isAdd = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        

    }
    
    /**
     * Null until the first constructor runs; ZTFabTabView.show uses it to resize this window.
     */
    public static WindowManager queryWindowManager() {
        return windowManager;
    }
    
    public void showTab() {
        if(null != mFabTabView){
            mFabTabView.show(this,mParams);
        }
    }
    public void hideTab() {
        if(null != mFabTabView){
            mFabTabView.hide(this, mParams);
        }
    }
    
    public static ZTGiantFab getInstance() {
        return mInstance;
    }
    
    /**
     * isTabshowing is static and starts false, so the first tap shows the tabs and the next one
     * hides them.
     */
    public void onClick() {
         isTabshowing = !isTabshowing;
         if (isTabshowing) {
             showTab();
         } else {
             this.setBackgroundDrawable(null);
             hideTab();
         }
     }
    
}
