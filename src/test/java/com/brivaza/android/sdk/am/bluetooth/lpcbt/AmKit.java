package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.device.DeviceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CloudService;
import standin.am.AmStandIn;

/** What the AM job tests share: the device on its stand-in, a recording observer and waits. */
final class AmKit {
	static final String MAC = "00:11:22:33:44:55";
	final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	final AmStandIn device;

	AmKit(Context context) {
		device = new AmStandIn(context);
	}

	/**
	 * Makes the control as the BLE service does when the device connects (on the stand-in instead of the GATT
	 * link) and runs the key exchange; once it succeeds, the app finds the control with DeviceManager.getAmDevice.
	 */
	BaseLpcbtDevice identify(boolean am3s) throws InterruptedException {
		CountDownLatch connected = new CountDownLatch(1);
		BaseLpcbtDevice[] made = new BaseLpcbtDevice[1];
		ConnectionListener listener = new ConnectionListener() {
			public void onIdentify() {
			}

			public void onConnected(boolean status, BluetoothDevice device) {
				LPCBTService.mapBluetooth40DeviceConnected.put(device.getAddress().replace(":", ""), made[0]);
				connected.countDown();
			}
		};
		LPCBTService.mapBluetooth40DeviceConnected.clear();
		BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		made[0] = am3s ? new AM3SControl(listener, device, bluetoothDevice) : new AM3Control(listener, device, bluetoothDevice);
		made[0].identification();
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		return DeviceManager.getInstance().getAmDevice(MAC.replace(":", ""));
	}

	/** An observer of the given type that records each call as "name=argument", the model suffix left out. */
	<T> T observer(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "observer";
			}
			Object value = args[0] instanceof int[] ? Arrays.toString((int[]) args[0]) : args[0];
			calls.add(method.getName().replaceAll("_AM3s?$", "") + "=" + value);
			return null;
		}));
	}

	/** The argument of the next call of the observer's method of that name. */
	String next(String name) throws InterruptedException {
		for (String call; (call = calls.poll(10, TimeUnit.SECONDS)) != null;) {
			if (call.startsWith(name + "=")) {
				return call.substring(name.length() + 1);
			}
		}
		throw new AssertionError("no " + name);
	}

	/** The arguments of the first command with that opcode that the device got. */
	byte[] command(int opcode) throws InterruptedException {
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			for (byte[] body : device.commands.toArray(new byte[0][])) {
				if ((body[1] & 0xFF) == opcode) {
					return Arrays.copyOfRange(body, 2, body.length);
				}
			}
		}
		throw new AssertionError("no command " + Integer.toHexString(opcode));
	}

	/** The device got the phone's date and weekday (A4), and no command that needs the authorization before it. */
	void assertClockSet() throws InterruptedException {
		Calendar now = Calendar.getInstance();
		byte[] time = command(0xA4);
		assertArrayEquals(bytes(now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)),
				Arrays.copyOf(time, 3));
		assertEquals(now.get(Calendar.DAY_OF_WEEK), time[6]);
		assertTrue(device.commands.stream().noneMatch(c -> c[1] == (byte) 0xB4));
	}

	/** The data of every upload of the api that the cloud stand-in has stored, once one holds the text. */
	static String uploaded(String api, String text) throws InterruptedException {
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			ArrayList<String> data = new ArrayList<>();
			for (Map<String, String> upload : CloudService.uploads()) {
				if (api.equals(upload.get("api"))) {
					data.add(upload.get("data"));
				}
			}
			if (data.toString().contains(text)) {
				return data.toString();
			}
		}
		throw new AssertionError("no upload of " + text);
	}

	/** The user signed in to the cloud (as the app's login leaves it), so that the readings go up. */
	static void signIn(Context context, String account) {
		context.getSharedPreferences("brivaza.sdk.author", 0).edit().putString("email", account)
				.putString("accessToken", "token-of-" + account).commit();
		context.getSharedPreferences(account + "userinfo", 0).edit().putString("email", account)
				.putString("accessToken", "token-of-" + account).commit();
	}

	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}
}
