/*
 * Fetches the server's launcher data on a background thread, retrying until a client version is
 * known. Each successful fetch stores client version, client size and launcher version and then
 * runs onServerReady; a failure reports the exception and waits before retrying. Other threads
 * read the stored fields through getters, and isClientReady turning true ends the loop and the
 * thread.
 */
package org.vallevia.launcher.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.vallevia.launcher.net.FileUtil;
import org.vallevia.launcher.net.HttpUtil;

public class ServerConnection {
	private Version clientVersion;
	private int clientSize;

	private Version launcherVersion;

	private Thread thread;

	private Exception error;

	public void startPolling(Runnable onServerReady, Consumer<Exception> onConnectError) {
		thread = new Thread(() -> {
			// One successful fetch sets clientVersion, so the loop ends after it.
			while (!isClientReady()) {
				try {

					fetchServerInfo();

					onServerReady.run();
				} catch (Exception e) {
					onConnectError.accept(e);
					FileUtil.pause(5_000);
				}
			}
		});
		thread.start();
	}

	/**
	 * Expects a JSON object with a clientVersion string, an integer clientSize and a
	 * launcherVersion string.
	 */
	@SuppressWarnings("unchecked")
	private void fetchServerInfo() throws IOException {
		String json = HttpUtil.fetchText(ClientLauncher.launcherDataUrl);
		MapType mapType = TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, Object.class);
		Map<String, Object> data = new ObjectMapper().readValue(json, mapType);

		clientVersion = new Version((String) data.get("clientVersion"));
		clientSize = (int) data.get("clientSize");

		launcherVersion = new Version((String) data.get("launcherVersion"));

		Logger.log("Required launcher version: " + launcherVersion);
		Logger.log("Required client version: " + clientVersion);
	}

	public Version getClientVersion() {
		return clientVersion;
	}

	public int getClientSize() {
		return clientSize;
	}

	public Version getLauncherVersion() {
		return launcherVersion;
	}

	public Thread getThread() {
		return thread;
	}

	public Exception getError() {
		return error;
	}

	public boolean isClientReady() {
		return clientVersion != null;
	}
}
