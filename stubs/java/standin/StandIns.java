package standin;

import java.io.IOException;

/**
 * Starts the stand-ins for the servers that can't be had, once per JVM, on this machine: the
 * account server (whose address the SDK's settings asset names) and the statistics server (whose
 * address PLSDKConfig reads from the setting dorrelor.server); and puts in the device's keystore.
 */
public class StandIns {
	public static final int ACCOUNT_PORT = 18191;
	public static final int STATS_PORT = 19001;

	public static AccountServer account;
	public static StatsServer stats;

	public static synchronized void start() {
		AndroidKeyStore.install();
		if (account != null) {
			return;
		}
		try {
			account = AccountServer.start(ACCOUNT_PORT);
			stats = StatsServer.start(STATS_PORT);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
		System.setProperty("dorrelor.server", "http://127.0.0.1:" + STATS_PORT);
	}
}
