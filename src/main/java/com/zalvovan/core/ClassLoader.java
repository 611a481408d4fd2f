/*
 * Registers plugin objects with the SDK's managers. loadPlugin registers three built-in singletons
 * first, then reads res/xml/nmplugin.xml. For each recognized start tag, it resolves the named
 * class by reflection through its static getInstance method and checks that the object implements
 * the interface matching the tag. It then hands the object to the managers that tag needs. A
 * missing or mistyped class skips only its own entry, but any exception thrown while parsing ends
 * the walk through the rest of the file; entries registered earlier stay registered.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.Log;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.uiview.Promotion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * A single shared instance, reached through getInstance.
 */
public class ClassLoader {
	private static final String TAG = ClassLoader.class.getName();

	/**
	 * The built-in Promotion view claims locations 1 through 1000.
	 */
	private static final int PROMOTION_VIEW_RANGE_LOWER = 1;
	private static final int PROMOTION_VIEW_RANGE_UPPER = 1000;
	/**
	 * Deep-link host under which AppEventManager is registered.
	 */
	private static final String HOST_APP_EVENT_MANAGER = "app.event.manager";

	private static final String TAG_NAME_REQUEST = "Request";
	private static final String TAG_NAME_UIVIEW = "UIView";
	private static final String TAG_NAME_LOGEVENT = "LogEvent";
	private static final String TAG_NAME_DEEPLINK = "DeepLink";
	private static final String TAG_NAME_CHANNEL = "Channel";

	private static final String ATTRIBUTE_NAME_HOST = "host";
	private static final String ATTRIBUTE_NAME_CLASSNAME = "className";
	private static final String ATTRIBUTE_NAME_LOCATION = "location";

	/**
	 * Package-private so that other code uses getInstance rather than building new instances.
	 */
	ClassLoader() {
	}

	/**
	 * Built-ins are registered before XML entries, so they come first in each manager they are
	 * added to.
	 */
	public void loadPlugin(Context context) {
		loadCoreClass();
		loadPluginClass(context);
	}

	private void loadCoreClass() {
		addRequest(PushImpl.getInstance());
		addUIView(PROMOTION_VIEW_RANGE_LOWER, PROMOTION_VIEW_RANGE_UPPER, Promotion.getInstance());
		addDeepLink(HOST_APP_EVENT_MANAGER, AppEventManager.getInstance());
	}

	private void loadPluginClass(Context context) {
		// getIdentifier returns 0 when no such resource exists, so a missing file only logs and
		// returns.
		int id = context.getResources().getIdentifier("nmplugin", "xml", context.getPackageName());
		if (id == 0) {
			Log.e(TAG, "res/xml/nmplugin.xml file is not found.");
			return;
		}
		XmlResourceParser xmlResourceParser = context.getResources().getXml(id);
		try {
			loadXml(xmlResourceParser);
		} finally {
			// Runs even if loadXml throws, so the parser is always released.
			xmlResourceParser.close();
		}
	}

	/**
	 * Tag names are matched exactly and case-sensitively, and unknown tags are ignored; attribute
	 * names are matched case-insensitively in the add methods.
	 */
	private void loadXml(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						switch (tagName) {
							case TAG_NAME_REQUEST:
								addRequest(parser);
								break;
							case TAG_NAME_UIVIEW:
								addUIView(parser);
								break;
							case TAG_NAME_LOGEVENT:
								addLogEvent(parser);
								break;
							case TAG_NAME_DEEPLINK:
								addDeepLink(parser);
								break;
							case TAG_NAME_CHANNEL:
								addChannel(parser);
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				// Advancing here covers every branch of the switch, including the ignored event
				// types.
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "nmplugin.xml file parsing fail.");
			e.printStackTrace();
		}
	}

	/**
	 * If className appears more than once, the last value wins; if it is absent, getInstance gets
	 * null and this logs "object is null".
	 */
	private void addRequest(XmlPullParser parser) {
		String className = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String attr = parser.getAttributeName(i);
			if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
				className = parser.getAttributeValue(i);
			}
		}

		Object obj = getInstance(className);
		if (obj == null) {
			Log.e(TAG, "Create Request Object failure: " + "object is null");
			return;
		}

		if (!(obj instanceof IRequest)) {
			Log.e(TAG, "Create Request Object failure: " + "object is not IRequest");
			return;
		}

		addRequest((IRequest) obj);
	}

	/**
	 * The same object receives both application and session callbacks.
	 */
	private void addRequest(IRequest request) {
		ActivityManager.getInstance().addApplicationCallback(request);
		SessionImpl.getInstance().addSessionCallback(request);
	}

	private void addUIView(XmlPullParser parser) {
		String className = null;
		String location = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String attr = parser.getAttributeName(i);
			if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
				className = parser.getAttributeValue(i);
			} else if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_LOCATION)) {
				location = parser.getAttributeValue(i);
			}
		}

		Object obj = getInstance(className);
		if (obj == null) {
			Log.e(TAG, "Create UIView Object failure: " + "object is null");
			return;
		}

		if (!(obj instanceof IUIView)) {
			Log.e(TAG, "Create UIView Object failure: " + "object is not IUIView");
			return;
		}

		// Checked only after the class has been resolved, so a tag without a location still runs
		// the class's getInstance.
		if (location == null) {
			Log.e(TAG, "Location is null");
			return;
		}

		// location is either a single number or "start.end"; a missing end falls back to start
		int dotIndex = location.indexOf(".");
		int locationStart = 0;
		int locationEnd = 0;
		if (-1 == dotIndex) {
			locationStart = Integer.parseInt(location);
			locationEnd = locationStart;
		} else {
			// locationEnd briefly holds the index of the last dot, so anything between the first
			// and last dot is ignored: "1.2.3" gives start 1 and end 3. A non-numeric part throws
			// NumberFormatException, which loadXml catches, ending the parse.
			locationEnd = location.lastIndexOf(".");
			locationStart = Integer.parseInt(location.substring(0, dotIndex));
			// "10.20" gives end 20, while "5." has nothing after the dot and gives start 5 and end
			// 5.
			if (locationEnd + 1 < location.length()) {
				locationEnd = Integer.parseInt(location.substring(locationEnd + 1));
			} else {
				locationEnd = locationStart;
			}
		}

		addUIView(locationStart, locationEnd, (IUIView)obj);
	}


	/**
	 * The location is set on the view before it is registered, so managers see it already placed.
	 */
	private void addUIView(int locationStart, int locationEnd, IUIView uiView) {
		uiView.setLocation(locationStart, locationEnd);
		ActivityManager.getInstance().addApplicationCallback(uiView);
		SessionImpl.getInstance().addSessionCallback(uiView);
		UIViewManager.getInstance().addUIView(locationStart, locationEnd, uiView);
	}

	private void addLogEvent(XmlPullParser parser) {
		String className = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String attr = parser.getAttributeName(i);
			if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
				className = parser.getAttributeValue(i);
			}
		}

		Object obj = getInstance(className);
		if (obj == null) {
			Log.e(TAG, "Create LogEvent Object failure: " + "object is null");
			return;
		}

		if (!(obj instanceof ILogEvent)) {
			Log.e(TAG, "Create LogEvent Object failure: " + "object is not ILogEvent");
			return;
		}

		addLogEvent((ILogEvent) obj);
	}

	private void addLogEvent(ILogEvent logEvent) {
		LogImpl.getInstance().addLogEvent(logEvent);
	}

	private void addDeepLink(XmlPullParser parser) {
		String className = null;
		String host = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String attr = parser.getAttributeName(i);
			if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
				className = parser.getAttributeValue(i);
			} else if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_HOST)) {
				host = parser.getAttributeValue(i);
			}
		}

		Object obj = getInstance(className);
		if (obj == null) {
			Log.e(TAG, "Create DeepLink Object failure: " + "object is null");
			return;
		}

		if (!(obj instanceof IDeepLink)) {
			Log.e(TAG, "Create DeepLink Object failure: " + "object is not IDeepLink");
			return;
		}

		// A deep link without a host is dropped, because the dispatcher keys handlers by host.
		if (host == null) {
			Log.e(TAG, "Host is null");
			return;
		}

		addDeepLink(host, (IDeepLink)obj);
	}

	private void addDeepLink(String host, IDeepLink deepLink) {
		DeepLinkDispatcher.getInstance().addDeepLink(host, deepLink);
	}

	private void addChannel(XmlPullParser parser) {
		String className = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String attr = parser.getAttributeName(i);
			if (attr.equalsIgnoreCase(ATTRIBUTE_NAME_CLASSNAME)) {
				className = parser.getAttributeValue(i);
			}
		}

		Object obj = getInstance(className);
		if (obj == null) {
			Log.e(TAG, "Create Channel Object failure: " + "object is null");
			return;
		}

		if (!(obj instanceof IChannel)) {
			Log.e(TAG, "Create Channel Object failure: " + "object is not IChannel");
			return;
		}

		addChannel((IChannel) obj);
	}

	/**
	 * Channels get application callbacks but, unlike requests and views, no session callbacks.
	 */
	private void addChannel(IChannel channel) {
		ActivityManager.getInstance().addApplicationCallback(channel);
		ChannelManager.getInstance().addChannel(channel);
	}

	/**
	 * Calls a static no-argument getInstance declared directly on the named class. An inherited
	 * method is not found by getDeclaredMethod, and a non-public one fails with
	 * IllegalAccessException because access is never widened. Those checked reflection failures
	 * print a stack trace and return null, which the caller reports as "object is null". If the
	 * method is not static, invoke throws NullPointerException, which escapes to loadXml's catch.
	 */
	private Object getInstance(String className) {
		Object obj = null;

		if (className == null) {
			Log.w(TAG, "className is null");
			return obj;
		}

		try {
			Class<?> clz = Class.forName(className);
			Method method = clz.getDeclaredMethod("getInstance");
			obj = method.invoke(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * The holder class is initialized on the first call, so the instance is created lazily, and
	 * JVM class initialization makes that creation happen once even across threads.
	 */
	public static ClassLoader getInstance() {
		return ClassLoaderHolder.instance;
	}

	private static class ClassLoaderHolder {
		static final ClassLoader instance = new ClassLoader();

		private ClassLoaderHolder() {
		}
	}
}
