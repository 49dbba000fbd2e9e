/*
 * A centred RelativeLayout tile sized from ZTGiantFab's static density and FAB constants, with a
 * background image and an icon image stacked inside. The constructor only creates the two
 * ImageViews; setBackground and setIcon each size, fill and add one of them. Children added later
 * draw on top, so calling setBackground before setIcon keeps the icon visible. Each of the two may
 * be called once, since adding a view that already has a parent throws.
 */
package com.valrovo.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ZTFabTabItem extends RelativeLayout {
    private String mTag = "";
    private ImageView background;
    private ImageView mIcon;
    public ImageButton mBtn;
    
    public void setIcon(Drawable icon) {
        // Example: density 2 gives a 316 by 260 pixel child, centred in a 316 by 316 tile.
        LayoutParams rlp = new LayoutParams((int)(ZTGiantFab.FAB_WIDTH*ZTGiantFab.density), (int)(130*ZTGiantFab.density));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mIcon.setLayoutParams(rlp);
        mIcon.setBackgroundDrawable(icon);
        addView(mIcon);
    }
    
    @Override
    public void setBackground(Drawable bg){
        LayoutParams rlp = new LayoutParams((int)(ZTGiantFab.FAB_WIDTH*ZTGiantFab.density), (int)(130*ZTGiantFab.density));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        background.setLayoutParams(rlp);
        background.setBackgroundDrawable(bg);
        addView(background);
    }
    
    public void setGiantBackground(Drawable bg){
        this.setBackgroundDrawable(bg);
    }
    
    public void setButton(ImageButton btn){
        mBtn = btn;
    }
    
    public ZTFabTabItem(Context context, String mTag) {
        super(context);
        LayoutParams rlp = new LayoutParams((int)(ZTGiantFab.density*ZTGiantFab.FAB_WIDTH), (int)(ZTGiantFab.density*ZTGiantFab.FAB_HEIGHT));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        this.setLayoutParams(rlp);
        this.mTag = mTag;
        
        background = new ImageView(context);
        mIcon = new ImageView(context);

    }
}
