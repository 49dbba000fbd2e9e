/*
 * Hosts a cocos2d-x game and connects it to the QuadaNia SDK, an overlay web view, local video and
 * a notification service. On the first creation in a process, onCreate starts the notification
 * service, initialises the SDK, takes a wake lock and shows the welcome layout for six seconds
 * before initLOLTD builds the game. Later creations build the game at once. The static entry
 * points reach the activity through thisActivity and post their work to the UI thread. SDK results
 * come back through PlatformListener, which writes the static flags declared here; those flags
 * gate lifecycle forwarding, the back key, logout and login reporting.
 */
package com.quadania.loltd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Cocos2dxActivity {
	static {
		// The native methods declared in Platform are served by this library, so it must load
		// before any of them is called.
		System.loadLibrary("cocos2dcpp");

	}

	 /**
	  * This is the Bundle key under which SerializeMethod stores a NotificationMessage for
	  * CCNotifitionService.
	  */
	 public static final String SER_KEY = "com.quadania.loltd.main.message";
	 /**
	  * pushMessage multiplies the mark by this before storing it, so a mark of 30 becomes 30000.
	  */
	 public static final int convert=1000;
	 
	 /**
	  * This is set in initLOLTD. Every static entry point dereferences it, so they all need
	  * initLOLTD to have run first.
	  */
	 public static MainActivity thisActivity = null;
	 private LinearLayout m_layout = null;
	 private WebView m_webView = null;
	 private String m_webURL=null;
	 /**
	  * This becomes true at the end of initLOLTD. Together with m_isInitSDKOK it decides whether
	  * the back key does anything.
	  */
	 private Boolean m_isInitOK = false;
	 /**
	  * This is true from openPlatformLoginView until the SDK login result (what 1) clears it.
	  * While it is true, logoutGame does nothing.
	  */
	 public static Boolean m_isLogining=false;
	 public static Boolean m_isInitSDKOK =false;
	 /**
	  * When true, openPlatformLoginView switches accounts instead of logging in again, and
	  * PlatformListener ignores SDK logout (what 7).
	  */
	 public static Boolean m_haveNotSDKLogout=false;
	 /**
	  * This is a one-shot permit. openPlatformLoginView sets it, and the first later loginGameOK
	  * uses it up.
	  */
	 public static Boolean m_canSendLoginOKToSDK=false;
	 /**
	  * This is static, so it outlives the activity. A new MainActivity in the same process skips
	  * the welcome screen and SDK setup.
	  */
	 public static Boolean m_isFirstEnterGame = true;

	 private PowerManager.WakeLock m_wakeLock = null;
	 private Handler m_handler = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Only the first creation in a process runs SDK setup and the six-second welcome. Later
		// creations go straight to initLOLTD.
		if(m_isFirstEnterGame)
		{
			m_isFirstEnterGame = false;

			startNotifitionService();
			
			//先初始化SDK
			IZTListener mListener = new PlatformListener(this);
			// The SDK instance must exist before getPlatform is called in initLOLTD. Init
			// completion arrives later in PlatformListener (what 8), which sets m_isInitSDKOK.
			IZTLibBase.newInstance(this);
			IZTLibBase.getInstance().initQuadaNia("5001", "\u5bb8\u3124\u6c49\u6d94\ufffd\u7039\ufffd\ufffd\ufffd\ufffd", false, mListener);
			createWakeLock();
			// The welcome layout stays on screen until the delayed runnable builds the game view.
			setContentView(RPackage.s_welcomeID);
			m_handler=new Handler();
			Runnable runnable = new Runnable(){  
			    @Override  
			    public void run() {  
					initLOLTD();
			    }
	
			};
			// The runnable is kept on m_handler so that onDestroy can cancel it.
			m_handler.postDelayed(runnable, 6000);
		}
		else
			initLOLTD();
	}
		
	private void initLOLTD()
	{

		// The base activity's init runs before Cocos2dxHelper.init and before the overlay layout
		// is added on top of it.
		init();
		Cocos2dxHelper.init(this, this);
		
		thisActivity =this;
		
		setSystemInfo();
		setPlatformParam();

		// The result only sets m_haveNotSDKLogout. That flag is read by openPlatformLoginView and
		// by PlatformListener's logout case.
		int platformID = IZTLibBase.getInstance().getPlatform();
		//vivo平台重新登录使用外挂注销的方法，不用切换帐号
		if (platformID == 42) {
			m_haveNotSDKLogout = true;
		} else {
			m_haveNotSDKLogout = false;
		}

		m_layout = new LinearLayout(this);


		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    
	    // The overlay is sized to the full display in pixels. Web views and videos are later added
	    // to it, so m_layout is null until this has run.
	    LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(width, height);

		lytp.gravity = Gravity.CENTER;
		
		this.addContentView(m_layout,lytp);

		// Setting this last means the back key stays inert until the whole initialisation has
		// finished.
		m_isInitOK = true;
	}
	
	private void setPlatformParam()
	{
		int platformID = IZTLibBase.getInstance().getPlatform();
		Boolean hasSwitchAccountQuadaNia = IZTLibBase.getInstance().isHasSwitchAccountQuadaNia();
		Boolean hasCenterGame = IZTLibBase.getInstance().isHasCenterQuadaNia();
		Boolean isHasQuitDialog = IZTLibBase.getInstance().isHasQuitDialog();
		
		Platform.setPlatformParam(platformID, hasSwitchAccountQuadaNia, hasCenterGame, isHasQuitDialog);
	}
	
	private void setSystemInfo()
	{
		String kernelVersion = Installation.kernelVersion();
		String firmwareVersion = Installation.firmwareVersion();
		String model = Installation.model();
		String systemVersion = Installation.systemVersion();

		Platform.setSystemInfo(kernelVersion, firmwareVersion, model, systemVersion);
	}
	
	private void createWakeLock() {

		// The null check keeps a second acquire from happening. onCreate and every onResume call
		// this, and onPause releases the lock.
		if (m_wakeLock == null) {
			PowerManager pwmg = (PowerManager) getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pwmg.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
			m_wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock() {

		if (m_wakeLock != null) {
			m_wakeLock.release();
			m_wakeLock = null;
		}
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {

		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// The arguments are red, green and blue bits, alpha, depth and stencil: RGB565 with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		Installation.init(getApplicationContext());
		return glSurfaceView;
	}

	//把通知消息发送给通知服务
	public void SerializeMethod(NotificationMessage message) {
	    // An explicit intent to the service, carrying the message as a Serializable extra under
	    // SER_KEY.
	    Intent intent = new Intent();
	    intent.setClass(this, CCNotifitionService.class);
	    Bundle mBundle = new Bundle();
	    mBundle.putSerializable(SER_KEY, message);
	    intent.putExtras(mBundle);
	    startService(intent);
	    System.out.println("Push notify message.");
	}
	
	public void startNotifitionService(){
	    // The same service is started with no extras, so the service receives no message.
	    Intent intent = new Intent();
	    intent.setClass(this, CCNotifitionService.class);
	    startService(intent);
	    System.out.println("start notifition service.");
	}
	
	public static void pushMessage(String message, long mark, int repeats) {
	    // repeats is stored as the message id, and mark is scaled by convert.
	    NotificationMessage nmObj = new NotificationMessage();
	    nmObj.setMessage(message);
	    nmObj.setMark(mark*convert);
	    nmObj.setId(repeats);
	    thisActivity.SerializeMethod(nmObj);
	}

	
	public boolean onKeyUp(int keyCode, final KeyEvent event) {
		// If either init flag is false, the back key is swallowed by returning false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_isInitSDKOK == true && m_isInitOK == true) {
				//Androidf非平台退游戏界面，使用游戏的退出界面
				if (IZTLibBase.getInstance().isHasQuitDialog() == false) {
					// When the SDK has no quit dialog, the game's own exit UI opens and the event
					// still goes to the base class.
					Platform.openExitGameUI();
					return super.onKeyUp(keyCode, event);
				}
				else{
					// When the SDK has its own quit dialog, the SDK shows it and the exit
					// completes when PlatformListener receives what 4.
					IZTLibBase.getInstance().quitQuadaNia();
					return false;
				}
			}
			else {
				return false;
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
	}
	
	protected void onResume() {
		super.onResume();
		
		// Each resume records the time in whole seconds under lastLogin/lastTime, so 12,345 ms is
		// stored as 12. commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("lastLogin", 0);
		SharedPreferences.Editor editor = sp.edit();
		Long time = System.currentTimeMillis();
		editor.putLong("lastTime",time/1000);
		editor.commit();

		IZTLibBase.getInstance().onResumeQuadaNia();
		createWakeLock();
	}
	
	protected void onPause() {
		super.onPause();
		// SDK lifecycle calls are skipped until PlatformListener reports that init has finished
		// (what 8).
		if (m_isInitSDKOK == true) {
			IZTLibBase.getInstance().onPauseQuadaNia();
		}

		releaseWakeLock();
	}
	
	protected void onStart() {
		super.onStart();
		if (m_isInitSDKOK == true) {
			IZTLibBase.getInstance().onStartQuadaNia();
		}
	}
	
	protected void onRestart() {
		super.onRestart();
		if (m_isInitSDKOK == true) {
			IZTLibBase.getInstance().onRestartQuadaNia();
		}
	}
	
	protected void onStop() {
		super.onStop();
		if (m_isInitSDKOK == true) {
			IZTLibBase.getInstance().onStopQuadaNia();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (m_isInitSDKOK == true) {
			IZTLibBase.getInstance().destroyQuadaNia();
		}

		releaseWakeLock();
		// A welcome still waiting builds no game view on this destroyed instance.
		if (m_handler != null) {
			m_handler.removeCallbacksAndMessages(null);
		}
	}
	   
	 /**
	  * The asset path is opened from the APK's assets. If it cannot be opened, the IOException is
	  * printed and nothing is added to the overlay.
	  */
	 private void playVideoView(String videoURL, int videoID) {
		   AssetFileDescriptor fileDesc;
		   try {
		    fileDesc = getAssets().openFd(videoURL);
		    VideoView videoView = new VideoView(thisActivity, videoID);
		    videoView.setVideo(fileDesc);
		    m_layout.addView(videoView);
			videoView.setZOrderMediaOverlay(true);

		   } catch (IOException e) {
		    e.printStackTrace();
		   }
	  }
	  
	  /**
	   * With the SDK ready, quitting goes through the SDK, whose what 4 result calls doExitGame.
	   * Without it, the process ends at once.
	   */
	  public static void exitGame() {
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 Log.i("info", "exitGame");
		    	 if (m_isInitSDKOK == true) {
		    		 IZTLibBase.getInstance().quitQuadaNia();
		    	 }
		    	 else{
		    		 thisActivity.doExitGame();
		    	 }
		     } 
		  });  
	  }
	  
	  /**
	   * The dialog's only button calls exitGame, so dismissing any system alert starts the exit
	   * flow.
	   */
	  public static void showSystemAlert(final String cc) {
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 Log.i("info", "showSystemAlert=" + cc);
		    	   new AlertDialog.Builder(thisActivity).setTitle("\u7eef\u8364\ufffd\ufffd\ufffd\ufffd\ufffd\u7ec0\ufffd").setMessage(cc).setPositiveButton("\u7ead\ufffd\u7039\ufffd", new DialogInterface.OnClickListener() {
		    		   @Override
		    		   public void onClick
		    		   (DialogInterface dialog, int which) {
		    			   exitGame();
		               }  
		           }).show();
		     } 
		  });  
	  }
	  
	  /**
	   * finish is followed by System.exit(0), which ends the whole process right away.
	   */
	  public void doExitGame() { 
		  Log.i("info", "doexitGame");
		  thisActivity.finish(); 
	      System.exit(0);
	  }
	  
	  public static void logoutGame(){
	  	// A logout request that arrives while a login is pending is dropped.
	  	if (m_isLogining == false) {
	  		// The native auto-login flag is cleared synchronously before the native logout is
	  		// posted to the UI thread.
	  		Platform.nativeSendCanAutoLoginParam(0);
			  thisActivity.runOnUiThread(new Runnable() { 
			     @Override 
			     public void run() {  
			    	 Platform.logoutGame();
			     } 
			  });  
	  	}
	  }
	  
	  public static void openURL(final String url) { 
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 Intent intent = new Intent(Intent.ACTION_VIEW); 
		    	 intent.setData(Uri.parse(url));  
		    	 thisActivity.startActivity(intent);  
		     } 
		  });  
	  }
	  
	  public static void playVideo(final String videoURL, final int videoID) {  
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 thisActivity.playVideoView(videoURL, videoID);
		     } 
		  });  
	  }

	  /**
	   * m_webView must already exist, because this method does not check for null.
	   */
	  public void setWebViewUrl(final String urlStr){
		  runOnUiThread(new Runnable(){
			   @Override
			   public void run(){
			    m_webView.loadUrl(urlStr);
			   }
			  });
		  
	  }
	  
	  public void createWebView()
	  {
		  // Repeated calls keep the first WebView. Its alpha-zero background lets the game show
		  // through.
		  if (m_webView == null)
		  {
			m_webView = new WebView(thisActivity);
			m_webView.setBackgroundColor(0x00ffffff); //布局白色透明
			m_webView.getSettings().setJavaScriptEnabled(true); //启用javaScript
			m_layout.addView(m_webView);
			m_webView.setWebViewClient(new LOLTDWebViewClient());
			m_webView.requestFocus();
		  }
	  }

	public void destoryWebView()
	{
		if (m_webView != null)
        {
            // The WebView is removed from the layout before destroy, and the field is set to null
            // so that createWebView can build a new one.
            m_layout.removeView(m_webView);
            m_webView.destroy();
            m_webView = null;
        }
	}

	public void showWebView(int webViewX, int webViewY, int webViewWidth, int webViewHeight,
							String url)
	{
		// Showing a view that has not been created yet does nothing.
		if (m_webView == null)
			return;

		// The margins place the view inside the full-screen overlay. For example, x=100, y=50,
		// w=400, h=300 gives a 400×300 pixel box whose top-left corner is at (100, 50).
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(webViewWidth, webViewHeight);
		layoutParams.topMargin = webViewY;
		layoutParams.leftMargin = webViewX;
		m_webView.setLayoutParams(layoutParams);
		// A null or empty url keeps the current page. A non-empty one is loaded and remembered for
		// goBackWebView.
		if (url != null && url.length() != 0) {
			setWebURL(url);
			m_webView.loadUrl(url);
		}
		m_webView.requestFocus();

		m_webView.setVisibility(View.VISIBLE);
	}

	public void hideWebView(){
		if (m_webView != null)
			m_webView.setVisibility(View.GONE);
	}

	public void goBackWebView(){
		// Going back does not step through history. It reloads the last url passed to showWebView.
		if (m_webView != null && m_webURL != null)
			m_webView.loadUrl(m_webURL);
	}

	  /**
	   * These static wrappers post to the UI thread, because the WebView and the layout are
	   * touched only there.
	   */
	  public static void createAndroidWebView(){
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 thisActivity.createWebView();
		     } 
		  });  
	  }
	  public static void destoryAndroidWebView(){
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 thisActivity.destoryWebView();
		     } 
		  });  
	  }

	  public static void showAndroidWebView(final int webViewX, final int webViewY, final int webViewWidth, final int webViewHeight, final String url){
		  thisActivity.runOnUiThread(new Runnable() { 
          @Override 
          public void run() {  
        	  thisActivity.showWebView(webViewX, webViewY, webViewWidth, webViewHeight, url);
          } 
		  });  
	  }
	  public static void hideAndroidWebView(){
		  thisActivity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() {  
		    	 thisActivity.hideWebView();
		     } 
		  });  
	  }

	public static void goBackAndroidWebView(){
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.goBackWebView();
			}
		});
	}

	public static void openPlatformLoginView(final String zoneID, final String zoneName)
	{
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This permits exactly one following loginGameOK to be reported to the SDK.
				MainActivity.m_canSendLoginOKToSDK = true;
				//vivo需要判断当前登录状态，未登录状态直接弹出登录，如果已登录就切换帐号
				Boolean isLoginOK = IZTLibBase.getInstance().isLogined();
				Log.i("info", "openPlatformLoginView, isLoginOK=" + isLoginOK);

				// The method logs in when the SDK reports no session and switches accounts when
				// one exists.
				if (m_haveNotSDKLogout) {
					if (!isLoginOK) {
						IZTLibBase.getInstance().loginQuadaNia(zoneID, zoneName, true);
					} else {
						IZTLibBase.getInstance().switchAccountQuadaNia();
					}
				} else {
					IZTLibBase.getInstance().loginQuadaNia(zoneID, zoneName, true);
				}

				// This stays true until PlatformListener handles the login result (what 1).
				MainActivity.m_isLogining = true;
			}
		});
	}

	public static void setSDKZoneID(final String zoneID)
	{
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IZTLibBase.getInstance().setZoneId(zoneID);
			}
		});
	}

	/**
	 * The currency name and an exchange ratio of 10 are fixed. Only the amount, product name and
	 * extra string vary per call.
	 */
	public void doOpenPlatformPayView(int amount, String productName, String payExtraStr)
	{
		ZTPayInfo payInfo = new ZTPayInfo();
		payInfo.setAmount(amount);
		payInfo.setProductName(productName);
		payInfo.setMoneyName("\ufffd\ufffd\u8364\ufffd\ufffd");
		payInfo.setExchangeRatio(10);
		payInfo.setExtra(payExtraStr);
		IZTLibBase.getInstance().payQuadaNia(payInfo);
		Log.i("info", "doOpenPlatformPayView: amount=" + amount + ",productName=" + productName + ",payExtraStr=" + payExtraStr);
	}

	public static void openPlatformPayView(final int amount, final String productName, final String payExtraStr)
	{
		thisActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thisActivity.doOpenPlatformPayView(amount, productName, payExtraStr);
			}
		});
	}

	public static void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
		IZTLibBase.getInstance().createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName);
		Log.i("info", "createRoleQuadaNia: roleId=" + roleId + ",roleName=" + roleName + ",roleLevel=" + roleLevel + ",zoneId=" + zoneId + ",zoneName=" + zoneName);
    }

	public static void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int roleLevel){
		IZTLibBase.getInstance().roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, roleLevel);
		Log.i("info", "roleLevelUpQuadaNia: roleId=" + roleId + ",roleName=" + roleName + ",roleLevel=" + roleLevel + ",zoneId=" + zoneId + ",zoneName=" + zoneName);
	}

	public static void loginGameOK(String roleId, String roleName, String roleLevel, String zoneId, String zoneName)
	{
		// The report is sent once per openPlatformLoginView. For example, two calls after one
		// login report only the first.
		if (m_canSendLoginOKToSDK) {
			m_canSendLoginOKToSDK = false;
			IZTLibBase.getInstance().loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName);
			Log.i("info", "loginGameOK: roleId=" + roleId + ",roleName=" + roleName + ",roleLevel=" + roleLevel + ",zoneId=" + zoneId + ",zoneName=" + zoneName);
		}
	}

	/**
	 * An account switch is handled as a logout, so it is also dropped while a login is pending.
	 */
	public static void switchAccountQuadaNia() {
		Log.i("info", "switchAccountQuadaNia");
		logoutGame();
	}
	
	public String getWebURL() {
		return m_webURL;
	}

	public void setWebURL(String mWebURL) {
		this.m_webURL = mWebURL;
	}
}
