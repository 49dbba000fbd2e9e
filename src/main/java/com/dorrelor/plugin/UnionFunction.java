/*
 * Implements the SDK hooks by keeping platform, channel, user, role and order objects in fields
 * and sending each event to PluginHelper from a new background thread. doInit must run first,
 * since the other hooks read the objects it creates. doLogin and doReportRoleInfo replace the
 * shared user and role objects that later reports send. doOrderId requests an SDK order id through
 * an AsyncTask, writes the parsed id back into the given ChannelPayInfo, and keeps that object for
 * doPayment.
 */
package com.dorrelor.plugin;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.info.ChannelPayInfo;
import com.dalrevex.sdk.info.ChannelPlatformInfo;
import com.dalrevex.sdk.info.ChannelUserInfo;
import com.dalrevex.sdk.info.GameRoleInfo;
import com.dalrevex.sdk.info.PLPlatformInfo;
import com.dalrevex.sdk.plugin.PluginHelper;
import com.dalrevex.sdk.unionInterface.DorreLorInterface;
import com.dalrevex.sdk.utils.Util;

public class UnionFunction extends DorreLorInterface{


	private ChannelPayInfo channelPayInfo;

	private PLPlatformInfo plPlatformInfo;

	private ChannelUserInfo channelUserInfo;

	private GameRoleInfo gameRoleInfo;

	private ChannelPlatformInfo channelPlatformInfo;


	@Override
	public void doInit(final Activity activity) {

		channelPayInfo = new ChannelPayInfo();

		plPlatformInfo = new PLPlatformInfo();

		channelUserInfo = new ChannelUserInfo();

		gameRoleInfo = new GameRoleInfo();

		// getAppid returns "" when the id cannot be read, so the fixed default is used instead.
		if( Util.getAppid(activity).equals("") ) {
			plPlatformInfo.setAppId("9990");//未配置 USAppId 时使用默认值
		} else {
			plPlatformInfo.setAppId(Util.getAppid(activity));
		}
		plPlatformInfo.setAppKey(Util.getAppkey(activity));
		plPlatformInfo.setChannelId(0);

		channelPlatformInfo = new ChannelPlatformInfo();

		// The report runs on its own thread so the caller returns at once; the thread reads the
		// fields when it runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PluginHelper.reportInitInfo(plPlatformInfo, channelPlatformInfo, channelUserInfo, activity);
			}
		}).start();

    }

	@Override
	public void doLogin( final Activity activity, final ChannelUserInfo channelUserInfo ) {

		// Replaces the object created in doInit, so later role, exit and order reports carry this
		// login's user.
		this.channelUserInfo = channelUserInfo;

		new Thread(new Runnable() {
			@Override
			public void run() {
				PluginHelper.reportLoginInfo(plPlatformInfo, channelPlatformInfo, channelUserInfo, activity);
			}
		}).start();

	}

	@Override
	public void doReportRoleInfo( final Activity activity, final GameRoleInfo gameRoleInfo ) {
		this.gameRoleInfo = gameRoleInfo;

		// Attaches the role to the current user, so later reports that send the user include the
		// role.
		channelUserInfo.setGameRoleInfo(this.gameRoleInfo);

		new Thread(new Runnable() {
			@Override
			public void run() {
				PluginHelper.reportRoleInfo(plPlatformInfo, channelPlatformInfo, channelUserInfo, activity);
			}
		}).start();
    }





	@Override
	public void doPayment(final Activity activity, final BackCPPayment backCPPayment ) {

		// getPayType already stores the type on the payment, so setting it again writes the same
		// value.
		backCPPayment.setPayType(SDKHelper.getPayType(backCPPayment));

		new Thread(new Runnable() {
			@Override
			public void run() {
				PluginHelper.reportPayment(channelPayInfo, backCPPayment, plPlatformInfo, channelPlatformInfo, activity);
			}
		}).start();

	}



	@Override
	public void doExit(final Activity activity) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				PluginHelper.reportExitInfo(plPlatformInfo, channelPlatformInfo, channelUserInfo, activity);
			}
		}).start();

	}



	@Override
	public void doOrderId(final Activity activity, final ChannelPayInfo channelPayInfo) {


		// Links the current user to the order before the request is sent.
		channelPayInfo.setChannelUserInfo(channelUserInfo);

		AsyncTask<String, String, String> asy = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return PluginHelper.reportOrderInfo(channelPayInfo, channelPlatformInfo, plPlatformInfo, activity);
			}
			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread; the id is null when the response is empty, unparsable
				// or has a non-zero code.
				channelPayInfo.setSdkOrderId(SDKHelper.getDorreLorOrderId(result));
			}
		};

		asy.execute();


	   // Stored at once, before the request finishes, so a doPayment that runs before
	   // onPostExecute sends this object without an SDK order id.
	   this.channelPayInfo = channelPayInfo;
	}


}
