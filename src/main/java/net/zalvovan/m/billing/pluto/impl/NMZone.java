/*
 * Chooses the payment server URLs for a zone read from app meta-data and toggles sandbox or live
 * endpoints. The constructor reads the zone name and picks one of three PayUrl implementations
 * into a static field. getPayUrl stores the sandbox flag in a static field and returns that
 * implementation. Its MAIN, FBAK and SUCC getters read the flag on every call, while getAPI and
 * getEnv ignore it. Because both fields are static, the most recent constructor and the most
 * recent getPayUrl call decide the URLs for every instance.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.content.Context;

import net.zalvovan.m.billing.pluto.helper.Utility;

@SuppressWarnings("UnusedDeclaration") public class NMZone {
    private static final String TAG = "NMZone";

	/**
	 * Static: shared by all NMZone instances, so the last constructor that matched a zone decides
	 * which set of URLs is used.
	 */
	private static PayUrl payUrl = null;
    private static String zone = null;

	/**
	 * Read by the PayUrl getters at call time, not captured when a PayUrl is created.
	 */
	static boolean isSandBox = false;

	public NMZone(Context context, String META_KEY) {
		zone = Utility.getMetaData(context, META_KEY);

		Utility.logIAP(TAG, "MARBLE_STORE ZONE : " + zone);
		// Matching ignores case, so "REAL" or "QaTest" also match; null, empty or "real" selects
		// REAL. Any other value assigns nothing, leaving payUrl as set earlier, or null if no
		// NMZone matched before.
		if (zone == null || zone.length() <= 0 || zone.equalsIgnoreCase("real")) {
			payUrl = new REAL();
		} else if (zone.equalsIgnoreCase("qatest")) {
			payUrl = new QATEST();
		} else if (zone.equalsIgnoreCase("cpdev")) {
			payUrl = new CPDEV();
		}
	}

	/**
	 * The flag also changes objects handed out earlier: after getPayUrl(true), getMAIN() returns
	 * the sandbox Main.aspx URL; a later getPayUrl(false) makes that same object return the live
	 * one.
	 */
	public PayUrl getPayUrl(boolean isSandBox) {
        NMZone.isSandBox = isSandBox;
		return payUrl;
	}

    /**
     * Reports the chosen implementation's name rather than the raw meta-data value; meta-data ""
     * or "REAL" both give "real".
     */
    public String getZone() {
        return payUrl.getEnv();
    }

	/* package */ interface PayUrl {
		/**
		 * getMAIN, getFBAK and getSUCC choose between sandbox and live hosts by NMZone.isSandBox;
		 * getEnv and getAPI return one value each.
		 */
		String getEnv();
		String getMAIN();
		String getFBAK();
		String getSUCC();
		String getAPI();
	}

	/**
	 * Selected when the zone meta-data equals "cpdev", ignoring case.
	 */
	public class CPDEV implements PayUrl {
		private final static String URL_MS  = "https://dev-storeapi.pay-com.example/testers";
		private final static String LIVE_MAIN = "https://dev-storepay.pay-com.example/Service/Payment/Main.aspx";
		private final static String SAND_MAIN = "https://dev-storesandbox.pay-com.example/Service/Payment/Main.aspx";

		private final static String LIVE_FBAK = "https://dev-storepay.pay-com.example/Service/Payment/AutoTransferPayment.aspx";
		private final static String SAND_FBAK = "https://dev-storesandbox.pay-com.example/Service/Payment/AutoTransferPayment.aspx";

		private final static String LIVE_SUCC = "https://dev-storepay.pay-com.example/Service/Payment/Success.aspx";
		private final static String SAND_SUCC = "https://dev-storesandbox.pay-com.example/Service/Payment/Success.aspx";

		public CPDEV() {
			super();
		}

		@Override public String getEnv() {
			return "cpdev";
		}

		@Override public String getMAIN() {
			return NMZone.isSandBox ? SAND_MAIN : LIVE_MAIN;
		}

		@Override public String getFBAK() {
			return NMZone.isSandBox ? SAND_FBAK : LIVE_FBAK;
		}

		@Override public String getSUCC() {
			return NMZone.isSandBox ? SAND_SUCC : LIVE_SUCC;
		}

		/**
		 * The same API URL is returned whether sandbox or live is set.
		 */
		@Override public String getAPI() {
			return URL_MS;
		}
	}

	/**
	 * Selected for the "qatest" zone, ignoring case; same sandbox switching as CPDEV.
	 */
	public class QATEST implements PayUrl {
		private final static String URL_MS  = "https://alpha-storeapi.pay-net.example/testers";
		private final static String LIVE_MAIN = "https://alpha-storepay.pay-net.example/Service/Payment/Main.aspx";
		private final static String SAND_MAIN = "https://alpha-storesandbox.pay-net.example/Service/Payment/Main.aspx";

		private final static String LIVE_FBAK = "https://alpha-storepay.pay-net.example/Service/Payment/AutoTransferPayment.aspx";
		private final static String SAND_FBAK = "https://alpha-storesandbox.pay-net.example/Service/Payment/AutoTransferPayment.aspx";

		private final static String LIVE_SUCC = "https://alpha-storepay.pay-net.example/Service/Payment/Success.aspx";
		private final static String SAND_SUCC = "https://alpha-storesandbox.pay-net.example/Service/Payment/Success.aspx";

		public QATEST() {
			super();
		}

		@Override public String getEnv() {
			return "qatest";
		}

		@Override public String getMAIN() {
			return NMZone.isSandBox ? SAND_MAIN : LIVE_MAIN;
		}

		@Override public String getFBAK() {
			return NMZone.isSandBox ? SAND_FBAK : LIVE_FBAK;
		}

		@Override public String getSUCC() {
			return NMZone.isSandBox ? SAND_SUCC : LIVE_SUCC;
		}

		@Override public String getAPI() {
			return URL_MS;
		}
	}

	/**
	 * Used for null, empty or "real" zone values; live and sandbox URLs differ only by host.
	 */
	public class REAL implements PayUrl {
		private final static String URL_MS  = "https://storeapi.pay-com.example/testers";
		private final static String LIVE_MAIN = "https://storepay.pay-net.example/Service/Payment/Main.aspx";
		private final static String SAND_MAIN = "https://storesandbox.pay-net.example/Service/Payment/Main.aspx";

		private final static String LIVE_FBAK = "https://storepay.pay-net.example/Service/Payment/AutoTransferPayment.aspx";
		private final static String SAND_FBAK = "https://storesandbox.pay-net.example/Service/Payment/AutoTransferPayment.aspx";

		private final static String LIVE_SUCC = "https://storepay.pay-net.example/Service/Payment/Success.aspx";
		private final static String SAND_SUCC = "https://storesandbox.pay-net.example/Service/Payment/Success.aspx";

		public REAL() {
			super();
		}

		@Override public String getEnv() {
			return "real";
		}

		@Override public String getMAIN() {
			return NMZone.isSandBox ? SAND_MAIN : LIVE_MAIN;
		}

		@Override public String getFBAK() {
			return NMZone.isSandBox ? SAND_FBAK : LIVE_FBAK;
		}

		@Override public String getSUCC() {
			return NMZone.isSandBox ? SAND_SUCC : LIVE_SUCC;
		}

		@Override public String getAPI() {
			return URL_MS;
		}
	}
}
