package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * Plain stand-in for the Cocos2d-x engine's activity, which can't be had: init() sets as content
 * the view that onCreateView() returns, where the engine would start rendering the game.
 */
public class Cocos2dxActivity extends Activity {

	public void init() {
		setContentView(onCreateView());
	}

	public GLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
