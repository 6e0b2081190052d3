package com.velderia.interceptor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The part of the Android host that Robolectric leaves out, and no more: a service that the app
 * starts is created and gets onStartCommand; a stopped one (stopService or stopSelf) is destroyed;
 * while it runs, ActivityManager reports it as a started service and every activity bound to it
 * gets its binder (a bind with flags 0 waits for the service, as on a device), and when it goes
 * its clients hear onServiceDisconnected. The main looper keeps turning, its clock following the
 * real one. For the tests it also acts as a client app (a raw request to the proxy) and as a user
 * (a pick from a screen's options menu).
 */
public final class AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
	private final Map<ComponentName, Set<ServiceConnection>> delivered = new HashMap<>();
	private final Map<ComponentName, Integer> lastStartId = new HashMap<>();
	private final Set<ComponentName> declared = new HashSet<>();
	private int startId = 0;

	/** Starts and stops services as the app asked, delivers binders, runs due main-looper work. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			stop(intent.getComponent());
		}
		while ((intent = shadowApp.getNextStartedService()) != null) {
			start(intent);
		}
		for (ComponentName component : new ArrayList<>(running.keySet())) {
			// stopSelf(startId) stops the service only when startId is its latest start
			final org.robolectric.shadows.ShadowService shadow = shadowOf(running.get(component).get());
			if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartId.get(component)) {
				stop(component);
			}
		}
		deliverBinders();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the host for the given real time, the main looper's clock moving along with it. */
	public void run(long millis) {
		final long end = System.currentTimeMillis() + millis;
		do {
			step();
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
		step();
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> type) {
		final ServiceController<? extends Service> controller = running.get(new ComponentName(app, type));
		return controller == null ? null : type.cast(controller.get());
	}

	/** Destroys every running service, as the system does when the app's process ends. */
	public void shutdown() {
		for (ComponentName component : new ArrayList<>(running.keySet())) {
			stop(component);
		}
	}

	private void start(Intent intent) {
		final ComponentName component = intent.getComponent();
		ServiceController<? extends Service> controller = running.get(component);
		if (controller == null) {
			controller = Robolectric.buildService(serviceClass(component), intent).create();
			running.put(component, controller);
			reportRunning();
		}
		lastStartId.put(component, ++startId);
		controller.withIntent(intent).startCommand(0, startId);
	}

	private void stop(ComponentName component) {
		final ServiceController<? extends Service> controller = running.remove(component);
		if (controller == null) {
			return;
		}
		reportRunning();
		final Set<ServiceConnection> clients = delivered.remove(component);
		controller.destroy();
		if (clients != null) {
			for (ServiceConnection client : clients) {
				client.onServiceDisconnected(component);
			}
		}
	}

	/**
	 * The app's own services are unbindable to Robolectric, so a bind neither counts as a start nor
	 * gets a made-up binder; the host hands the real one to each bound client while it runs.
	 */
	private void deliverBinders() {
		for (ComponentName component : running.keySet()) {
			final Set<ServiceConnection> clients = delivered.computeIfAbsent(component, c -> new HashSet<>());
			final Set<ServiceConnection> bound = new HashSet<>(shadowApp.getBoundServiceConnections());
			clients.retainAll(bound);
			for (ServiceConnection client : bound) {
				if (clients.add(client)) {
					final IBinder binder = running.get(component).get().onBind(new Intent().setComponent(component));
					client.onServiceConnected(component, binder);
				}
			}
		}
	}

	/** Declares each of the app's services unbindable to Robolectric; call once at the start. */
	public AppHost declareServices(Class<?>... services) {
		for (Class<?> service : services) {
			final ComponentName component = new ComponentName(app, service.getName());
			if (declared.add(component)) {
				shadowApp.declareComponentUnbindable(component);
			}
		}
		return this;
	}

	private void reportRunning() {
		final List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (ComponentName component : running.keySet()) {
			final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = component;
			info.started = true;
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(infos);
	}

	/** Sends one raw request to the proxy on port 8118, as a client app does; the whole answer as text. */
	public static String sendToProxy(String request) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", 8118)) {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** Picks the item from the screen's own options menu, as a user does; false when it isn't shown. */
	public static boolean selectMenuItem(Activity screen, int id) {
		final MenuItem item = shadowOf(screen).getOptionsMenu().findItem(id);
		return item != null && item.isVisible() && screen.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(ComponentName component) {
		try {
			return (Class<? extends Service>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
