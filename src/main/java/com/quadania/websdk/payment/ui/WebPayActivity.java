/*
 * Hosts the payment web page and hands orders from it to native payment apps. onCreate fixes the
 * orientation from GammPayFactory, builds a query string from the factory's map and loads it into
 * Web. Web's InstallAlipay callback passes back a map naming a scheme, and install keeps that map
 * in alipayMap. installFinish, downloadApk and weixinPay later read alipayMap, so install has to
 * run first. The umpay route's outcome is read in onResume through Utils, mapped to an
 * SDKLibPlatform callback code and shown in a dialog that exits through GammPayFactory; the back
 * key and the title back view share a two-press exit.
 */
package com.quadania.websdk.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hxcr.umspay.activity.Initialize;
import com.hxcr.umspay.util.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quadania.websdk.payment.alipay.AlipayUtil;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.entity.UmspayResult;
import com.quadania.websdk.payment.util.ApkUtil;
import com.quadania.websdk.payment.util.BaseDialogUtil;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.Logger;
import com.quadania.websdk.payment.util.ParseOrderUtils;
import com.quadania.websdk.payment.util.ReflectUtils;
import com.quadania.websdk.payment.util.RemoveInstallPackUtil;
import com.quadania.websdk.payment.view.Web;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class WebPayActivity extends Activity{

    private RemoveInstallPackUtil mInstallPackUtil;
    private Web mWeb;
    /**
     * Holds the map from the last install call and stays null until then.
     */
    private Map<String, String> alipayMap;
    /**
     * Created and registered in weixinPay, then kept after the request is sent.
     */
    private IWXAPI api;
    private boolean mIsHorizontalScreen;//是否横屏

    private LinearLayout ll_title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{

		// Read before inflating the layout so the orientation is fixed first; install reuses the
		// flag for the wxpay route.
		mIsHorizontalScreen	=GammPayFactory.getInstance().getmIsHorizontalScreen();
		
		if(mIsHorizontalScreen)
		    {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		    }else{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		
		// Layout and view ids are resolved by name through ReflectUtils, so these names must exist
		// in the host app's resources.
		setContentView(ReflectUtils.getLayoutId(this, "gsdkweb_web"));
		
		ll_title_back	=(LinearLayout)findViewById(ReflectUtils.getId(this, "ll_title_back"));
		
		GammPayFactory.getInstance().addActivity(this);
		
		mInstallPackUtil = new RemoveInstallPackUtil(this);
		// The receiver registered here is unregistered in onDestroy.
		mInstallPackUtil.registerRemovePackReceiver();
		mWeb = new Web(this);
		
		mWeb.setInstallAlipay(new InstallAlipayClass());

		// Each entry is appended as key=value&, with the value passed through Uri.encode. For
		// example, {a:"1 2", b:"x"} gives "?a=1%202&b=x&", and the next step cuts the final "&".
		// The order of the pairs follows the map's key iteration.
		String url="?";
		Map<String,String> map	=GammPayFactory.getInstance().getMap();
		for(String key:map.keySet())
		    {
		    url +=key+"="+Uri.encode(map.get(key))+"&";
		}
		
		// Drops the trailing "&". With an empty map this cuts the lone "?" and leaves "".
		url	=url.substring(0,url.length()-1);

		Logger.getLogger().i(mIsHorizontalScreen+"----------> "+url);

		// Type 10 is set by install before a landscape wxpay request; while it holds, a new
		// onCreate does not load the page.
		if(GammPayFactory.getInstance().getType()!=10)
		mWeb.loadUrl("https://pay-sdk.example:8088/app"+url);
		
		ll_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
		}catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses a route by the schemename value. Each route first checks that its app package is
     * installed and otherwise offers a download through downloadApk. It then Base64-decodes its
     * own order field and starts that payment. A missing or empty order shows a retry toast, and
     * any other schemename does nothing.
     */
    public class InstallAlipayClass implements Web.InstallAlipay{

	@Override
	public void install(Map<String, String> map) {
	    try
		{
		alipayMap	=map;

		if("alipay.dut".equals(alipayMap.get("schemename")))
		    {
		    if(isExistMsp(WebPayActivity.this))
			{
			String order	=alipayMap.get("alipaystr");
			if(order!=null&&order.length()>0)
			    {
			    AlipayUtil alipayUtil	=new AlipayUtil(WebPayActivity.this, new String(Base64.decode(order, Base64.DEFAULT)));
			    alipayUtil.pay();
			}else{
			    Toast.makeText(WebPayActivity.this, "请重新尝试", Toast.LENGTH_LONG).show();
			}
		    }else{
			downloadApk("没有支付宝插件,请先下载安装");
		    }
		}else if("umpay".equals(alipayMap.get("schemename")))
		    {
		    if(isExistPackage("com.umspay.nocard.websdk"))
			{
			String order	=alipayMap.get("umpaystr");
			if(order!=null&&order.length()>0)
			    {
			    Utils.setPackageName(WebPayActivity.this.getPackageName());
			    Intent intent	=new Intent(WebPayActivity.this, Initialize.class);
			    // Initialize is started for a result with request code 0. The outcome is picked up
			    // in onResume through Utils.getPayResult.
			    intent.putExtra("xml", new String(Base64.decode(order, Base64.DEFAULT)));
			    intent.putExtra("istest", "0");
			    startActivityForResult(intent, 0);
			}else{
			    Toast.makeText(WebPayActivity.this, "请重新尝试", Toast.LENGTH_LONG).show();
			}
		    }else{
			downloadApk("没有全民付插件,请先下载安装");
		    }	    
		}else if("wxpay".equals(alipayMap.get("schemename")))
		    {
		    Logger.getLogger().i("------------"+"weixin start");
		    if(isExistPackage("com.tencent.mm"))
			{
			// Type 10 is set before the request so that a landscape onCreate skips reloading the
			// page.
			if(mIsHorizontalScreen)
			    {
			    GammPayFactory.getInstance().setType(10);
			    }
			weixinPay();
		    }else{
			downloadApk("没有微信客户端,请先下载安装");
		    }
		}   
		}catch(Exception e) {
	            e.printStackTrace();
	        }
	}
	
    }
    /**
     * Restarts each payment whose order key is present in the saved map. Keys are checked
     * independently, so a map holding several order fields starts several payments.
     */
    public void installFinish(String pack){
	if(alipayMap.containsKey("alipaystr"))
	    {
    	AlipayUtil alipayUtil	=new AlipayUtil(WebPayActivity.this, new String(Base64.decode(alipayMap.get("alipaystr"), Base64.DEFAULT)));
    	alipayUtil.pay();
	}
	if(alipayMap.containsKey("umpaystr"))
	    {
	    Utils.setPackageName(WebPayActivity.this.getPackageName());
	    Intent intent	=new Intent(WebPayActivity.this, Initialize.class);
	    intent.putExtra("xml", new String(Base64.decode(alipayMap.get("umpaystr"), Base64.DEFAULT)));
	    intent.putExtra("istest", "0");
	    startActivityForResult(intent, 0);
	}
	if(alipayMap.containsKey("wxstr"))
	    {
	    weixinPay();
	}
    }
    
    @Override
    protected void onDestroy() {
        // The null check and the reset stop a second unregister if this runs again.
        if(mInstallPackUtil != null) {
            mInstallPackUtil.unRegisterPackageReceiver();
            mInstallPackUtil = null;
        }
        super.onDestroy();
    }
    
    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException yields false.
     */
    private boolean isExistPackage(String pack){
        boolean exist =false;
        try {
            getPackageManager().getPackageInfo(pack, PackageManager.GET_META_DATA);
            exist =true;
		} catch (PackageManager.NameNotFoundException e) {
		    exist =false;
		}
        return exist;
    }

    private void downloadApk(String message){
	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	dialog.setTitle("提示");
	dialog.setMessage(message);
	dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ApkUtil apkUtil	=new ApkUtil(WebPayActivity.this);
		
		String download	=alipayMap.get("download").replaceAll("%3A", ":").replaceAll("%2F", "/");
		// a plugin is fetched only over https, so no one on the way can swap it
		if(download.startsWith("https://"))
		    {
		    apkUtil.install(download);
		}else{
		    Toast.makeText(WebPayActivity.this, "请重新尝试", Toast.LENGTH_LONG).show();
		}
	    }
	});
	dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Declining the install reports code 50 with the factory's order3rd, then exits through
		// the factory.
		PayCallbackInfo platform	=new PayCallbackInfo();
		platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
		platform.setExceptionMsg("取消安装插件");
		SDKLibPlatform.callback(50, platform);
		
		dialog.dismiss();
		GammPayFactory.getInstance().exit();
	    }
	});
	dialog.show();
    }
    @Override
    protected void onResume() {
	// res stays null unless a umpay result is waiting, and a null res shows no dialog.
	String res	=null;
	if(Utils.getPayResult() != null)
	    {
	    UmspayResult umspayResult	=parseXml(Utils.getPayResult());
	   
	    if(umspayResult!=null&&umspayResult.getMerchantOrderId()!=null)
		{
	        String resultCode	=umspayResult.getRespCode();//"0000"表示成功
    	    PayCallbackInfo platform	=new PayCallbackInfo();
    	    platform.setOrder3rd(umspayResult.getMerchantOrderId());
    
	        // "0000" maps to callback 10, "1111" to 20 and "2222" to 30, which also carries
	        // respDesc. Any other code sends no callback and leaves res null.
	        if("0000".equals(resultCode)){
	            res	="支付成功";
	            SDKLibPlatform.callback(10, platform);
	        }else if("1111".equals(resultCode)){
	            res	 ="支付失败";
	            SDKLibPlatform.callback(20, platform);
	        }else if("2222".equals(resultCode)){
	            platform.setExceptionMsg(umspayResult.getRespDesc());
	            SDKLibPlatform.callback(30, platform);
	            res	=umspayResult.getRespDesc();
	        }
		}else{
		res ="支付插件返回错误";
	    }
	    // Reset after handling so a later resume does not report the same result again.
	    Utils.initPayResult();
	}
	Logger.getLogger().e("payresult===>"+Utils.getPayResult());


	super.onResume();

	// The dialog is shown only after super.onResume has run.
	if(res!=null)
	    {
	    dialog(res);
	}
    }
    
    /**
     * Confirming the dialog exits through GammPayFactory.
     */
    private void dialog(String mes){
	BaseDialogUtil.alertDialog(this, "提示信息", mes, new BaseDialogUtil.OnClickListener() {
	    @Override
	    public void positive(DialogInterface dialoginterface, int id) {
		GammPayFactory.getInstance().exit();
	    }
	});
    }
    
    /**
     * 解析XML
     */
    private UmspayResult parseXml(String strXml) {
	// Walks the pull-parser events and copies the text of the six known tags into the result.
	// Other tags are skipped.
	UmspayResult umspayResult =new UmspayResult();

        try {
            Logger.getLogger().e("xml===>"+strXml);

            ByteArrayInputStream in =new ByteArrayInputStream(strXml.getBytes());
            XmlPullParser pullParser =Xml.newPullParser();
            pullParser.setInput(in, "UTF-8");
            int eventType =pullParser.getEventType();
            while(XmlPullParser.END_DOCUMENT != eventType) {
                switch(eventType) {
                    //标签开始
                	case XmlPullParser.START_TAG:
                		if("transId".equals(pullParser.getName())) {
                			// nextText leaves the parser on the matching END_TAG, so the later
                			// name checks in this case compare against that same tag and fail.
                			umspayResult.setTransId(pullParser.nextText()); //如果当前标签的节点下无子节点或者值,这里返回空字符串("")
                		}
                		if("merchantId".equals(pullParser.getName())) {
                			umspayResult.setMerchantId(pullParser.nextText());
                		}
                		if("merchantOrderId".equals(pullParser.getName())) {
                			umspayResult.setMerchantOrderId(pullParser.nextText());
                		}
                		if("merchantOrderAmt".equals(pullParser.getName())) {
                			umspayResult.setMerchantOrderAmt(pullParser.nextText());
                		}
                		if("respCode".equals(pullParser.getName())) {
                			umspayResult.setRespCode(pullParser.nextText());
                		}
                		if("respDesc".equals(pullParser.getName())) {
                			umspayResult.setRespDesc(pullParser.nextText());
                		}

                    default:
                        break;
                }
                eventType =pullParser.next();
            }
        } catch(Exception e) {
            e.printStackTrace();
            // A null return makes onResume report a plugin error.
            return null;
        }
        return umspayResult;
    }

    
    /**
     * Time of the last first press. Starting at 0 makes the first press always only show the
     * toast.
     */
    private long exitTime = 0;
    
    private void exitApp(){
	try{
	    // A second press within 2000 ms exits. For example, presses at 10000 and 11500 differ by
	    // 1500, so the second reports code 50 and exits, while a press at 12500 only re-arms the
	    // timer.
	    if((System.currentTimeMillis() - exitTime) > 2000){ 
            Toast.makeText(this, "再按一次  退出支付", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
	    }else{
		PayCallbackInfo platform	=new PayCallbackInfo();
		platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
		platform.setExceptionMsg("中途退出");
		SDKLibPlatform.callback(50, platform);
		GammPayFactory.getInstance().exit();
	    }
	}catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is always consumed; only its first non-repeated down event calls exitApp.
    	boolean flag	=false;
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            flag	=true;
        }else{
        	flag	=super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    
    
    /**
     * Decodes wxstr, parses it through ParseOrderUtils and copies seven keys into a PayReq. It
     * registers the appid and stores it in the factory before sending the request.
     */
    private void weixinPay(){
	String order	=alipayMap.get("wxstr");
	Logger.getLogger().i("------------"+"weixin package");
	if(order!=null&&order.length()>0)
	    {
	    Map<String, String> mapOrder	=ParseOrderUtils.parse(new String(Base64.decode(order, Base64.DEFAULT)));
	    api = WXAPIFactory.createWXAPI(this, null);
	    api.registerApp(mapOrder.get("appid"));
	    
	    PayReq req	=new PayReq();
	    req.appId			=mapOrder.get("appid");
	    req.partnerId		=mapOrder.get("partnerid");
	    req.prepayId		=mapOrder.get("prepayid");
	    req.nonceStr		=mapOrder.get("noncestr");
	    req.timeStamp		=mapOrder.get("timestamp");
	    req.packageValue	=mapOrder.get("package");
	    req.sign			=mapOrder.get("sign");
	    GammPayFactory.getInstance().setAppid(mapOrder.get("appid"));
	    api.sendReq(req);
	}else{
	    Toast.makeText(this, "订单失效，请退出重新尝试", Toast.LENGTH_LONG).show();
	}
    }
    
    /**
     * Same lookup as isExistPackage, fixed to the package "com.alipay.android.app" and run through
     * the given context.
     */
    public boolean isExistMsp(Context context){ 
        boolean installed =false; 
        try { 
            PackageInfo packageInfo  =context.getPackageManager().getPackageInfo("com.alipay.android.app", PackageManager.GET_META_DATA); 
            if(packageInfo !=null){ 
                installed =true; 
            }else{ 
                installed =false; 
            } 
        }catch(PackageManager.NameNotFoundException e) { 
            installed =false; 
        } 
        return installed; 
    } 
    

}
