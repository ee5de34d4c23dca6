package jt.jtstudio.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's SMS radio service "isms", which Robolectric does not have: without it
 * SmsManager.divideMessage throws "Sms is not supported". It answers every call with Java's
 * default value; Robolectric's ShadowSmsManager records what is sent.
 */
public class SmsRadio {

	public static void install() {
		final IBinder binder = new Binder();
		ISms radio = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> {
					// Unlike the real isms service, each call does nothing and returns false, 0,
					// null or the one binder.
					Class<?> type = method.getReturnType();
					if (type == IBinder.class) {
						return binder;
					}
					if (type == boolean.class) {
						return false;
					}
					if (type == long.class) {
						return 0L;
					}
					return type == int.class ? 0 : null;
				});
		ShadowServiceManager.addBinderService("isms", ISms.class, radio);
	}

	// TelephonyManager keeps the service it found in a static field that outlives the test.
	public static void uninstall() {
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
	}
}
