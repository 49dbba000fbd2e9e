/*
 * A horizontal row holding the tab tiles, shown inside the ZTGiantFab window. addButtons keeps the
 * list in a static field and adds each tile as a child; a null list adds nothing. show sets the
 * shared window params to wrap content, adds the row beside the bubble and pushes the new size to
 * the window manager, while hide only removes the row.
 */
package com.valrovo.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.util.ArrayList;

public class ZTFabTabView extends LinearLayout {
    private static ArrayList<ZTFabTabItem> mTabList;
    private Context mContext = null;
    
    
    public void addButtons(ArrayList<ZTFabTabItem> list) {
        mTabList = list;
        if(null != mTabList){
            for(ZTFabTabItem t : mTabList){
                this.addView(t);
            }
        }
    }
    /**
     * show and hide must alternate, because adding this view while it is still inside the fab
     * throws; ZTGiantFab.onClick keeps them alternating by toggling a flag.
     */
    public void show(ZTGiantFab mFab , WindowManager.LayoutParams mParams) {
            mParams.width=LayoutParams.WRAP_CONTENT;
            mFab.addView(this);
            
            ZTGiantFab.queryWindowManager().updateViewLayout(mFab, mParams);
 
        
}
    public void hide(ZTGiantFab mFab, WindowManager.LayoutParams mParams) {
            mFab.removeView(this);
    }
    
    
    public ZTFabTabView(Context context) {
        super(context);
        mContext = context;
        
        this.setOrientation(HORIZONTAL);
        
        InputStream in;
        // If the asset cannot be opened, the exception is printed and the layout params below are
        // not set either.
        try {
            in = mContext.getAssets().open("giantfloatbg.png");
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(DeviceUtil.getDensity(mContext)*ZTGiantFab.FAB_WIDTH), (int)(DeviceUtil.getDensity(mContext)*ZTGiantFab.FAB_HEIGHT));
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            this.setLayoutParams(rlp);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            BitmapDrawable background = new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    

}
