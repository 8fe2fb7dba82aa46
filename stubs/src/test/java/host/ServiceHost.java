package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;

import com.galsato.service.ClientService;
import com.galsato.service.MessageMoudle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * What the device does for the app's ClientService under Robolectric:
 * Robolectric's startService/bindService only record the intent, so the host creates and starts
 * the service and hands its binder to every bindService for it; and it gives ActivityManager what a
 * current platform answers: getRunningTasks lists the app's own task only (its last resumed screen
 * on top, kept while another app is in front), and getMyMemoryState gives the app's process the
 * foreground importance from the time one of its screens resumes until the screen that was last in
 * front (last resumed or paused) stops: a move from one screen to another (A pauses, B resumes,
 * A stops) keeps the app in front, while Home or another app (the screen pauses, then stops) takes
 * it elsewhere; and the device's default
 * notification sound, which a MediaPlayer plays, with the ring and notification volumes up.
 *
 * MessageMoudle keeps its queues, its receive semaphore and the native connection in statics, so
 * a service of an earlier test would keep its workers on them: stop() destroys the service (its
 * heartbeat stops with it), parks its workers (initBs, the module's own reset), and empties the
 * queues.
 */
public class ServiceHost {

	private final ServiceController<ClientService> controller;
	private final ClientService service;

	private ServiceHost(ServiceController<ClientService> controller) {
		this.controller = controller;
		this.service = controller.get();
	}

	/**
	 * Creates and starts ClientService and answers bindService with its binder. From here on the
	 * task list follows the app's screens as they resume and stop; none is in front yet.
	 */
	public static ServiceHost start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ClientService.class);
		ServiceController<ClientService> controller = Robolectric.buildService(ClientService.class, intent)
				.create().startCommand(0, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		IBinder binder = controller.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class), binder);
		elsewhere();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			/** The screen that was last in front: the last one resumed or paused. */
			private Activity last;

			public void onActivityResumed(Activity activity) {
				last = activity;
				inFront(activity.getComponentName());
			}

			public void onActivityPaused(Activity activity) {
				last = activity;
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
				if (activity == last)
					elsewhere();
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		return new ServiceHost(controller);
	}

	/** The app is in front with this activity on top of its task. */
	public static void inFront(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		task.baseActivity = top;
		task.numActivities = 1;
		task.numRunning = 1;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	/** No screen of the app is in front: another package's is; the app's task stays as it was. */
	public static void elsewhere() {
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
	}

	private static void importance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = Process.myPid();
		process.processName = app.getPackageName();
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** Destroys the service and leaves MessageMoudle's statics to the next. */
	public void stop() {
		controller.destroy();
		MessageMoudle moudle = ReflectionHelpers.getField(service, "mMessageMoudle");
		moudle.initBs();
		MessageMoudle.mSendQueue.clear();
		MessageMoudle.mReceiveQueue.clear();
		MessageMoudle.isNetStateChanged = false;
	}
}
