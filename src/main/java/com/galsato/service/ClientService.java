/*
 * Runs in the background and relays packets between bound app screens and a server connection held
 * by MessageMoudle. Screens call the AIDL binder to queue outgoing ProcessHolder packets and to
 * register IListener callbacks. Each incoming packet comes back through OnRecieveFromServerMsg,
 * which forwards it to a listener, stores it as Base64 of its Java serialization, or posts a
 * system notification, depending on lock state and the foreground activity. The session id, chat
 * status and ring/vibrate switches live in the multi-process preferences file "qinglv". A Timer
 * sends a Ping every two minutes from onStart until interrupt or onDestroy.
 */
package com.galsato.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.galsato.receiver.NetChangedReceiver;
import com.galsato.sweetheart.IndexActivity;
import com.galsato.sweetheart.R;
import com.galsato.tools.MemorizeParcelable;
import com.galsato.tools.MessageHolder;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.tools.StoredMessageService;
import com.galsato.util.LoginInfoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClientService extends Service implements MessageMoudle.OnSocketRecieveCallBack,
		MessageMoudle.onSendFailedCallBack {
	
	/**
	 * Heartbeat period in milliseconds: 2 * 60 * 1000 = 120000, so two minutes between pings after
	 * the first one at 3000 ms.
	 */
	private static final int HRART_TIME = 2 * 60 * 1000;
	/**
	 * A null timer means no heartbeat is scheduled; startCheckLink schedules only in that state,
	 * and stopCheckLink returns to it.
	 */
	private  Timer timer;
	private TimerTask task;
	
	private int currentPage = 1;
	
	/**
	 * Set by updateStatus to the same value it writes to the IsInChat preference.
	 */
	private boolean isInHomepage = true;
	
	/**
	 * Opened with MODE_MULTI_PROCESS in onCreate, so values written by another process, such as
	 * SESSIONID, are re-read here.
	 */
	private  SharedPreferences sp;
	
	private String sessionid;
	private int opuserid;
	
	private LoginInfoManager mLim;
	NetTransWork ntw;
	private StoredMessageService mStoredMessage;
	
	private SharedPreferences pref;
	
	/**
	 * Registered for connectivity changes in onCreate and unregistered in onDestroy; the two calls
	 * must stay paired.
	 */
	private NetChangedReceiver mNetChangedReceiver  = new NetChangedReceiver();
	
	/**
	 * AIDL calls arrive on the binder thread pool, while the heartbeat runs on the Timer thread;
	 * both reach mMessageMoudle and the shared fields.
	 */
	private final IClientService.Stub binder = new IClientService.Stub() {
		@Override
		public void Memorize(MemorizeParcelable mp) throws RemoteException {
		}
		@Override
		public void invoke(ProcessParcelable mp) throws RemoteException {
			// The session id is re-read from preferences before each queued packet, so a value
			// stored by setSessionid reaches MessageMoudle on the next invoke.
			if (mp != null) {
				String sessionid = sp.getString("SESSIONID","");
				mMessageMoudle.setSessionid(sessionid);
				Log.e("mp", mp.toString());
				ProcessHolder holder = mp.holder;
				if (holder != null) {
					Log.e("holder", holder.toString());
					mMessageMoudle.addSendMsgToQueue(holder);
				}
			}
		}
		@Override
		public void onCallBackListener(IListener iListener) throws RemoteException {
			// A null listener is ignored, so the earlier registration stays in place.
			if(iListener != null)
				myListener = iListener;
		}
		@Override
		public void onChatCallBackListener(IListener iListener) throws RemoteException {
			if(iListener != null)
				chatListener = iListener;
		}

		@Override
		public void updateStatus(int status) throws RemoteException {
			Log.e("socket:ClientService", "updateStatus method begin");
			boolean pStatus = false;
			// Only 1 gives true; 0 and every other value, for example 2, leave pStatus false.
			switch (status) {
			case 0:
				pStatus = false;
				break;
				
			case 1:

				pStatus = true;
				break;
			default:
				break;
			}
			// commit writes synchronously, so the IsInChat value read later by
			// OnRecieveFromServerMsg is already stored.
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("IsInChat", pStatus);
			edit.commit();
			isInHomepage = pStatus;
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// While the screen is locked, stored packets stay in the store; they are replayed only
			// when it is unlocked.
			if (mKeyguardManager.isKeyguardLocked()) {
				Log.e("", "updateStatus is lock");
			} else {
				Log.e("socket:ClientService", "true");
				Cursor cursor = mStoredMessage.getCursorAllData();
				if(cursor == null)
				{
					
				}
				else{
				// Each row holds the Base64 text of a serialized ProcessHolder, the format
				// OnRecieveFromServerMsg writes; replaying with isFromStore true sends it down the
				// listener branch.
				while (cursor.moveToNext()) {
					String message = cursor.getString(cursor.getColumnIndex("message"));
					Log.e("socket:ClientService", "message = " + message);
					byte[] base64 = Base64.decode(message, Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(base64);
					try {
						ObjectInputStream bis = new ObjectInputStream(bais);
						ProcessHolder msg = (ProcessHolder) bis.readObject();
						OnRecieveFromServerMsg(msg, true);
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				
					// The store is cleared only after the last row has been replayed, so rows
					// added during this replay are removed too; an empty cursor clears nothing.
					if (cursor.isLast()) {
						mStoredMessage.clear();
					}
				}
				}
			}
			
		}

		@Override
		public void updateCurrentPage(int page) throws RemoteException {
			currentPage = page;
			// Unlike updateStatus, this replay passes isFromStore false, so each packet goes
			// through the lock and foreground checks again.
			Cursor cursor = mStoredMessage.getCursorAllData();
			if(cursor == null)
				return ;
			while (cursor.moveToNext()) {
				String message = cursor.getString(cursor.getColumnIndex("message"));
				byte[] base64 = Base64.decode(message, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(base64);
				try {
					ObjectInputStream bis = new ObjectInputStream(bais);
					ProcessHolder msg = (ProcessHolder) bis.readObject();
					OnRecieveFromServerMsg(msg,false);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			
				if (cursor.isLast()) {
					mStoredMessage.clear();
				}
			}
		}
		@Override
		public void interrupt() throws RemoteException {
			Log.d("interrupt","cancel service");
			// The heartbeat is stopped before the Logout packet is queued, so no Ping follows it.
			stopCheckLink();
			ProcessHolder holder = new ProcessHolder();
			holder.setMethod("Logout");
			mMessageMoudle.addSendMsgToQueue(holder);
		}
		@Override
		public void setSessionid(String session) throws RemoteException {
			// Updates the field and the SESSIONID key that invoke reads; MessageMoudle itself gets
			// the new value on the next invoke.
			ClientService.this.sessionid = session;
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SESSIONID", session);
			editor.commit();
		}
		@Override
		public void setOpuserid(int id) throws RemoteException {
			ClientService.this.opuserid = id;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("OPUSERID", id);
			editor.commit();
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {

		// Both preference files must be ready before any binder call or incoming packet, since
		// those paths read sp.
		sp = this.getSharedPreferences("qinglv", Context.MODE_MULTI_PROCESS);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sessionid = sp.getString("SESSIONID","");
		opuserid = sp.getInt("OPUSERID", 0);
		Log.d("ClientService", "before init messagemoudle");
		// MessageMoudle is wired so that received packets return to OnRecieveFromServerMsg and
		// failed sends to onSendFailed.
		mMessageMoudle = new MessageMoudle();
		mMessageMoudle.getIp();
		mMessageMoudle.setSessionid(sessionid);
		mMessageMoudle.setOnSendFailedCallBack(this);
		mMessageMoudle.setOnSocketRecieveCallBack(this);
		mMessageMoudle.setService(this);
		mStoredMessage = new StoredMessageService(this);
		
		IntentFilter intent = new IntentFilter();
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetChangedReceiver, intent);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("clientservice", "startcommand");
		// The default onStartCommand calls onStart, so each start request also reaches
		// startCheckLink.
		super.onStartCommand(intent, flags, startId);
		// The callbacks are wired again on every start request; START_STICKY asks the system to
		// recreate the service after it is killed.
		if(mMessageMoudle != null)
		{
			this.mMessageMoudle.setOnSendFailedCallBack(this);
			this.mMessageMoudle.setOnSocketRecieveCallBack(this);
			this.mMessageMoudle.setService(this);
		}
		return Service.START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("clientservice", "bind");
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("clientservice", "start");
		super.onStart(intent, startId);
		startCheckLink();

	}

	@Override
	public void onDestroy() {
		// The heartbeat is cancelled before the receiver is removed and the service is torn down.
		stopCheckLink();
		unregisterReceiver(mNetChangedReceiver);
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void OnRecieveFromServerMsg(ProcessHolder msg, boolean isFromStore) {
		
		 ActivityManager am = (ActivityManager) getSystemService(
				 Context.ACTIVITY_SERVICE);
		 // Current platforms list only the app's own tasks: the top of its task is the activity in
		 // the foreground only while the app's process has the foreground importance.
		 List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		 ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
		 ActivityManager.getMyMemoryState(state);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The name is empty when no task is listed or the process is not in the foreground, so the
		// startsWith check below fails for background states.
		String currentActivityName = tasks.isEmpty() || state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				? "" : tasks.get(0).topActivity.getClassName();
		Log.e("socket:ClientService", "OnRecieveFromServerMsg");
		boolean isInChat = sp.getBoolean("IsInChat", false);
		
		// Live packets go to the store-or-notify branch when the screen is locked or the
		// foreground activity is outside the app package; replayed packets and packets arriving
		// while an app screen is shown go to the listener branch.
		if (!isFromStore && (mKeyguardManager.isKeyguardLocked()
				|| !currentActivityName.startsWith("com.galsato"))) {
			if (currentActivityName.equals("com.galsato.sweetheart.ChatActivity")
					&& !mKeyguardManager.isKeyguardLocked()) {
				if (msg != null) {
						String cmd = msg.getCmd();
						
						if(cmd.equals("Message") || cmd.equals("UpdMsgStat") || cmd.equals("GetMsgList"))
						{
							ProcessParcelable pp = new ProcessParcelable(msg);
							
							try {
									chatListener.onIListener(pp);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						else{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							try {
								ObjectOutputStream oos = new ObjectOutputStream(baos);
								oos.writeObject(msg);
								String object_base64 = new String(Base64.encodeToString(
										baos.toByteArray(), Base64.DEFAULT));
								mStoredMessage.add(object_base64);
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
			
								chatListener.onSendMessageNum(1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						
						}
				}
			} else if (msg != null) {
				Log.e("socket:ClientService", "-----notification-----");
				// Ping and UpdUserOnlineStat packets are not stored; every other packet in this
				// branch is kept for later replay.
				if (!msg.getCmd().equals("Ping") && !msg.getCmd().equals("UpdUserOnlineStat")) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(msg);
						String object_base64 = new String(Base64.encodeToString(
								baos.toByteArray(), Base64.DEFAULT));
						mStoredMessage.add(object_base64);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// bit 0 of the flag marks a message pushed by the server, not a response
				if ((msg.getFlag() & 1) == 1) {
					// Among pushed packets, only Message and AddLoveRec raise a notification; the
					// rest are stored silently.
					String cmd = msg.getCmd();
					if (cmd.equals("Message")) {
						String jsondata = msg.getJsonData();
						try {
							JSONObject json = new JSONObject(jsondata);
							// The value is unused, but a missing or non-numeric type throws
							// JSONException and skips the notification.
							json.getInt("type");
							String title = json.getString("title");
							String text = json.getString("prompt");
							boolean isRingOn = sp.getBoolean("isRingOn", true);
							boolean isVibrateOn = sp.getBoolean("isVibrateOn", true);
							NotificationManager mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.ic_launcher, "通知",
									System.currentTimeMillis());
							Intent notifiIntent = new Intent(this, IndexActivity.class);
							// Message opens IndexActivity with page 1; AddLoveRec uses page 0.
							notifiIntent.putExtra("page", 1);
							PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
									notifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(this, title, text,
									pendingIntent);
							if (isRingOn) {
								// defaults is assigned and then OR-ed, so with both switches on it
								// ends as DEFAULT_SOUND | DEFAULT_VIBRATE.
								notification.defaults = Notification.DEFAULT_SOUND;
							} else {
								notification.sound = null;
							}
							if (isVibrateOn) {
								notification.defaults |= Notification.DEFAULT_VIBRATE;
							} else {
								notification.vibrate = null;
							}
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// Every notification uses id 0, so a new one replaces the one already
							// shown, across both commands.
							mNm.notify(0, notification);
							Log.e("Notification", "branch 5");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (cmd.equals("AddLoveRec")) {
						// Unlike Message, a JSON failure still shows the notification with these
						// fallbacks; if only prompt is missing, the parsed title is kept with the
						// default text.
						String title = "";
						String text = "您收到了一条爱情记录";
						boolean isRingOn = sp.getBoolean("isRingOn", true);
						boolean isVibrateOn = sp.getBoolean("isVibrateOn", true);
						String jsondata = msg.getJsonData();
						try {
							JSONObject json = new JSONObject(jsondata);
							title = json.getString("title");
							text = json.getString("prompt");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NotificationManager mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification(
								R.drawable.ic_launcher, "通知",
								System.currentTimeMillis());
						Intent notifiIntent = new Intent(this, IndexActivity.class);
						notifiIntent.putExtra("page", 0);
						PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
								notifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(this, title, text,
								pendingIntent);
						if (isRingOn) {
							notification.defaults = Notification.DEFAULT_SOUND;
						} else {
							notification.sound = null;
						}
						if (isVibrateOn) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						} else {
							notification.vibrate = null;
						}
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						mNm.notify(0, notification);
						Log.e("Notification", "branch 6");
					}
				}
			}
		} else {
			Log.e("socket:ClientService", currentActivityName);
			String cmd = msg.getCmd();
			Log.e("socket:ClientService","cmd="+cmd);

			// These commands are forwarded to myListener at once as a ProcessParcelable and are
			// not stored.
			if(cmd.equals("AddLoveRec") || 
					cmd.equals("GetLoveRecList") || 
					cmd.equals("GetMsgList") ||
					cmd.equals("DelLoveRec") ||
					cmd.equals("AdminNotify") ||
					cmd.equals("Message") ||
					cmd.equals("UpdMsgStat"))
			{
				Log.e("socket:ClientService","jsonData="+msg.getJsonData());
				ProcessParcelable pp = new ProcessParcelable(msg);
				try {
					myListener.onIListener(pp);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.e("socket:ClientService","send data to activity");
				
			}
			else
			{
				// Any other pushed packet is stored first; the listener then gets the count 2 only
				// if the JSON data parses.
				if((msg.getFlag() & 1) == 1)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(msg);
						String object_base64 = new String(Base64.encodeToString(
								baos.toByteArray(), Base64.DEFAULT));
						mStoredMessage.add(object_base64);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String jsondata = msg.getJsonData();
					try {
						JSONObject json = new JSONObject(jsondata);
			
							myListener.onSendMessageNum(2);
							Log.e("socket:ClientService", "");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}	
	}

	private void setUserInfo(){
		// 设置用户会话ID
		mLim = new LoginInfoManager(ClientService.this);
		Cursor cursor = mLim.get();
		try {
			if(cursor.getColumnCount() == 0)
			{
				cursor.moveToFirst();
				String sid = cursor.getString(cursor.getColumnIndex("sessionid"));
				cursor.close();
				mMessageMoudle.setSessionid(sid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			
			if(!cursor.isClosed())
			cursor.close();
		}
	}

	private MessageMoudle mMessageMoudle;

	public void addSendMessage(MessageHolder holder) {

	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setOpuserid(int opuserid) {
		this.opuserid = opuserid;
	}
	

	/**
	 * Registered through onChatCallBackListener; the binder keeps the last non-null value.
	 */
	private IListener chatListener;

	/**
	 * Registered through onCallBackListener; receives forwarded packets, counts and send failures.
	 */
	private IListener myListener;

	@Override
	public void onSendFailed(ProcessHolder packet) {
		Log.e("socket:ClientService", "fail message myListener onFailListener");
		ProcessParcelable pp = new ProcessParcelable(packet);
		try {
			if(myListener != null)
				myListener.onFailListener(pp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void sendHeartBeat() {
		Log.e("socket:ClientService", "sendHeartBeat begin");
		// The callbacks are restored before each ping if MessageMoudle has lost them, so replies
		// still reach this service.
		if (mMessageMoudle.getOnSocketReceiveCallback() == null) {
			mMessageMoudle.setOnSendFailedCallBack(this);
			mMessageMoudle.setOnSocketRecieveCallBack(this);
			mMessageMoudle.setService(this);
		}
		ProcessHolder holder = new ProcessHolder();
		holder.setMethod("heart");
		holder.setCmd("Ping");
		// Flag 0 leaves bit 0 clear, so the packet is not marked as server-pushed.
		holder.setFlag(0);
		holder.setSerial(1);
		holder.setVer((short) 0);
		HashMap<String, ProcessHolder> map = new HashMap<String, ProcessHolder>();
		map.put("body", holder);
		mMessageMoudle.addSendMsgToQueue(holder);

	}
	
	public void startCheckLink() {
		// The first ping runs 3000 ms after scheduling and then every HRART_TIME; while a timer
		// exists, nothing new is scheduled.
		task = new TimerTask() {
			@Override
			public void run() {
				sendHeartBeat();
			}
		};
		if (timer == null) {
			timer = new Timer();
			timer.schedule(task, 3000, HRART_TIME);
		}
	}

	public void stopCheckLink() {
		// Cancelling the task and timer and clearing both references lets a later startCheckLink
		// schedule a fresh timer.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
