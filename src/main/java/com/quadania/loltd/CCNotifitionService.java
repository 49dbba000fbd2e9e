/*
 * Queues timed text messages and shows them as status-bar notifications, alongside fixed reminders
 * at set clock times. Messages come in as serializable intent extras through onStartCommand, or
 * through sendMessage, and go into the static list mMessageList. A 50-second timer takes the first
 * due message through checkPushStatus and checks for noon and 18:00. An hourly timer checks the
 * days since the last login stored in the "lastLogin" preferences. Every path writes the shared
 * mMessage field before calling showNotification, which reads it.
 */
package com.quadania.loltd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both timers run as daemon threads from onCreate until onDestroy cancels them.
 */
@SuppressLint("SimpleDateFormat")
public class CCNotifitionService extends Service {

	/**
	 * Static, so the queue is shared by every instance of the service; the synchronized wrapper
	 * locks each add, get and remove on its own.
	 */
	static List<NotificationMessage> mMessageList = Collections.synchronizedList(new ArrayList<NotificationMessage>());
	/**
	 * Text of the next notification, written by the timer tasks and checkPushStatus and read by
	 * showNotification.
	 */
	String mMessage = "";
	boolean isShowLunch = false;
	boolean isShowDinner = false;
	Timer timer;
	Timer timer_day;

	public class MyBinder extends Binder {
		CCNotifitionService getService() {
			return CCNotifitionService.this;
		}
	}

	/**
	 * Bound clients reach this service instance through MyBinder.getService.
	 */
	private final IBinder binder = new MyBinder();

	public CCNotifitionService(Context context) {
	}

	public CCNotifitionService() {
		System.out.println("CCNotifitionService.CCNotifitionService()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Due queued messages are checked before the meal-time ones, and each path writes
				// mMessage before it shows the notification.
				if (checkPushStatus()) {
					CCNotifitionService.this.showNotification();
				}
				Time time = new Time();
				time.setToNow();
				int hour = time.hour;
				int min = time.minute;
				// A 50-second period puts at least one run, and sometimes two, inside the 12:00
				// minute; for example, runs at 12:00:05 and 12:00:55 both match.
				if (hour == 12 && min == 0) {
					mMessage = "\u7ed0\ufffd\u7ed0\ufffd\ufffd\ufffd\u3124\u6c49\ufffd\ufffd\ufffd\ufffd\ufffd\u6751\u30b3\u6fe1\u7470\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3124\ufffd\ufffd\u74a7\u5cf0\ufffd\ufffd\u6957\ufffd\u951b\ufffd\ufffd\ufffd\u30e5\ufffd\ufffd\u951b\ufffd";
					showNotification();
				} else if (hour == 18 && min == 0) {
					mMessage = "\u7ed0\ufffd\u7ed0\ufffd\ufffd\ufffd\u3124\u6c49\ufffd\ufffd\ufffd\ufffd\ufffd\u6751\u30b3\u6fe1\u7470\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u3124\ufffd\ufffd\u74a7\u5cf0\ufffd\ufffd\u6957\ufffd\u951b\ufffd\ufffd\ufffd\u30e5\ufffd\ufffd\u951b\ufffd";
					showNotification();
				}
			}
		}, 0, 50000);
		// With a one-hour period, about one run falls inside each clock hour, which is what the
		// hour checks below test.
		timer_day = new Timer(true);
		timer_day.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isWeekShow()) {
					mMessage = "\ufffd\ufffd\u904d\ufffd\ufffd,\u7ed7\ufffd\ufffd\ufffd\ufffd\u6fb6\u0447\ufffd\ufffd\u6769\ufffd\ufffd\ufffd\ufffd\u7481\u7a3f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u2541\ufffd\ufffd\u7f07\ufffd\u6d5c\u8679\ufffd\ufffd\ufffd\ufffd\ufffd\u6d63\ufffd,\u74a7\u8dfa\u63e9\ufffd\ufffd\ufffd\ufffd\ufffd\u30e5\ufffd\ufffd!";
					showNotification();
				}
				if(isThreeDayShow()){
					mMessage = "\ufffd\ufffd\ufffd\u705e\u618b\ufffd\ufffd\u704f\ufffd\ufffd\ufffd\u5cf0\ufffd\u5938\ufffd\ufffd\u6fc2\u85c9\ufffd\ufffd\u6fb6\u2542\u75c5\ufffd\ufffd\u8702\ufffd\ufffd\ufffd\ufffd\ufffd\u6fb6\u0447\ufffd\ufffd\u951b\ufffd\u6d93\ufffd\u6d7c\ufffd\ufffd\ufffd\ufffd\u741a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d5c\ufffd\ufffd\ufffd\u0443\ufffd\ufffd\ufffd\ufffd\ufffd";
					showNotification();
				}
			}
		}, 0, 3600000);
        }

		public boolean isWeekShow(){
			long time = (getSharedPreferences("lastLogin", Activity.MODE_PRIVATE)).getLong("lastTime", 0);
			long todayTime = System.currentTimeMillis() / 1000;	
			// lastTime is compared with seconds, and integer division floors to whole days. A
			// login 7.4 days ago gives 639360 / 86400 = 7, so the check passes during the 11
			// o'clock hour. A missing key reads as 0, which gives thousands of days, so the check
			// fails.
			int deltaTime = (int)((todayTime - time)/86400);
			Time nowtime = new Time();
			nowtime.setToNow();
			final int hour = nowtime.hour;
			
			if(deltaTime >= 7 && deltaTime < 8 && hour == 11){ 
				return true;
			}
			return false;
		}
		
		public boolean isThreeDayShow(){
			long time = (getSharedPreferences("lastLogin", Activity.MODE_PRIVATE)).getLong("lastTime", 0);
			long todayTime = System.currentTimeMillis() / 1000;	
			int deltaTime = (int)((todayTime - time)/86400);
			Time nowtime = new Time();
			nowtime.setToNow();
			final int hour = nowtime.hour;
			
			// Same day count as isWeekShow, but for the fourth day after login, during the 17
			// o'clock hour.
			if(deltaTime >= 3 && deltaTime < 4 && hour == 17){ 
				return true;
			}
			return false;
		}
		
		

	/**
	 * Picked up by the next 50-second tick once its mark has passed.
	 */
	public void sendMessage(NotificationMessage newMsg) {
		mMessageList.add(newMsg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent adds nothing, such as when the system restarts this sticky service.
		if (intent == null) {
		} else {
			NotificationMessage message = (NotificationMessage) intent
					.getSerializableExtra(MainActivity.SER_KEY);
			mMessageList.add(message);
		}

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timer_day.cancel();
		super.onDestroy();
	}

	/**
	 * Scans in list order, takes the first non-null message whose mark is earlier than the current
	 * epoch millis, and removes only that one. With marks now-10 and now+5000, only the first is
	 * taken, so due messages come out one per call.
	 */
	public boolean checkPushStatus() {
		long currentTime = System.currentTimeMillis();

		if (mMessageList.size() > 0) {
			int listSize = mMessageList.size();
			for (int i = 0; i < listSize; i++) {
				NotificationMessage msg = mMessageList.get(i);
				if (msg != null) {
					if (msg.getMark() < currentTime) {
						mMessage = msg.getMessage();
						mMessageList.remove(i);
						return true;
					}
				}
			}

		}
		return false;
	}

	public void clearPushMessageList() {
		mMessageList.clear();
	}

	/**
	 * Loops without end, polling about once a millisecond and showing each due message.
	 */
	public class PushThread implements Runnable {
		@Override
		public void run() {
			System.out.println("CCNotifitionService.PushThread.run()"
					+ mMessageList.size());
			while (true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (checkPushStatus()) {
					CCNotifitionService.this.showNotification();
				}
			}
		}
	}

	/**
	 * Every notification uses the same id, s_appNameID, so each one replaces the one before it.
	 */
	public void showNotification() {

		Notification notification = new Notification(
				RPackage.s_drawableIconID, mMessage,
				System.currentTimeMillis());

		notification.defaults = Notification.DEFAULT_SOUND;

		Intent it = new Intent(Intent.ACTION_MAIN);
		it.setClassName(this, "com.quadania.loltd.MainActivity");
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping opens MainActivity as the launcher entry, bringing an existing task forward
		// rather than stacking a new one.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pintent = PendingIntent.getActivity(this, 0, it, 0);

		notification.setLatestEventInfo(this, "", mMessage, pintent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(RPackage.s_appNameID, notification);
	}
}
