package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

// Stand-in for the ShareSDK social share service: hands out its platforms (by name) and services (by class).
public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static final HashMap<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	static {
		registerPlatform(new SinaWeibo());
		registerPlatform(new QQ());
	}

	// Nothing to set up: there is no service to connect to.
	public static void initSDK(Context context) {
	}

	public static synchronized void registerService(Class<?> service) {
		if (!services.containsKey(service)) {
			try {
				services.put(service, service.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public static synchronized <T> T getService(Class<T> service) {
		return service.cast(services.get(service));
	}

	public static synchronized void registerPlatform(Platform platform) {
		platforms.put(platform.getName(), platform);
	}

	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
