/*
 * Downloads, selects and starts the game client as a separate Java process from a Swing launcher
 * window. start() shows the window with a disabled launch button and starts ServerConnection
 * polling, enabling the button once server data arrives unless the server names a newer launcher.
 * A click validates the VM args and runs launchClient on its own thread: it scans local jars for
 * the highest version, fetches the server's client jar when its size differs, and launches the
 * newer of the two. The jar manifest's Class-Path decides which libraries are downloaded and put
 * on the classpath.
 */
package org.vallevia.launcher.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;

import javax.swing.JButton;

import org.vallevia.launcher.ui.LauncherWindow;
import org.vallevia.launcher.net.FileUtil;
import org.vallevia.launcher.net.HttpUtil;
import org.vallevia.launcher.net.StreamPumper;
import org.vallevia.launcher.settings.GarbageCollector;
import org.vallevia.launcher.settings.LaunchSettings;
import org.vallevia.launcher.settings.WorldSettings;

public class ClientLauncher {
	private final static boolean verbose = false;

	// Files versions
	public static final String launcherVersion = "v3.1";

	// Server URLs
	public static final String baseUrl = System.getProperty("vallevia.baseUrl", "https://client-portal.example/client/");
	/**
	 * Every server URL below is built from baseUrl, so setting the vallevia.baseUrl system
	 * property redirects all downloads and API calls.
	 */
	public static final String filesUrl = baseUrl + "files/";
	public static final String jarsUrl = filesUrl + "jars/";
	public static final String libUrl = filesUrl + "lib/";
	public static final String apiUrl = baseUrl + "api/data/";
	public static final String launcherDataUrl = apiUrl + "launcher?object=true";
	public static final String librariesUrl = apiUrl + "libs";

	// Local file paths
	public static final String homeDir = System.getProperty("user.home").replace("\\", "/") + "/Vallevia/";
	/**
	 * homeDir uses forward slashes and ends in a slash, so these directories are joined to file
	 * names by plain concatenation.
	 */
	public static final String jarsDir = homeDir + "jars/";
	public static final String libDir = homeDir + "lib/";

	public static final String launcherPropsFile = homeDir + "launcher.properties";
	public static final String settingsFile = homeDir + "settings.properties";
	public static final String interfaceFile = homeDir + "interface.properties";

	// Default settings
	public static final String defaultWorld = "defaultWorld";

	private ServerConnection serverConnection;

	/**
	 * Set by findLatestLocalVersion before chooseVersion reads it; null when no local client jar
	 * exists.
	 */
	private Version localVersion; // Client version

	// Texts
	private static final String connectingMessage = "Connecting to server...";
	private static final String launchLabel = "Launch client";
	private static final String launchingMessage = "Launching client...";
	private static final String launchedMessage = "Client launched";

	public void start() {
		serverConnection = new ServerConnection();

		// Saves launch settings before the JVM exits; given to the window and also run after a
		// launch when autoClose is set.
		Runnable exitApp = () -> {
			LaunchSettings.save();
			System.exit(0);
		};

		Consumer<JButton> onLaunched = button -> {
			button.setText(launchedMessage);

			if (LaunchSettings.autoClose) {
				exitApp.run();
			}
		};

		// Create launcher listener
		Consumer<JButton> onClick = button -> {
			// Check given VM args
			if (!(LaunchSettings.vmArgs.isBlank() || LaunchSettings.vmArgs.startsWith("-"))) {
				// Non-blank VM args must begin with a dash; otherwise the click only logs and the
				// button stays enabled.
				Logger.log("Invalid VM args: " + LaunchSettings.vmArgs);
				return;
			}

			// disable main button
			button.setEnabled(false);
			button.setText(launchingMessage);

			// Launch client in new thread
			new Thread(() -> {
				// Launching downloads files and starts a process, so it runs off the Swing thread.
				try {
					if (!serverConnection.isClientReady()) {
						return;
					}

					launchClient(onLaunched, button);
				} catch (Exception e) {
					// Any failure, including checked exceptions rethrown by sneakyThrow,
					// re-enables the button so the user can retry.
					Logger.logError(e);
					button.setEnabled(true);
					button.setText(launchLabel);
				}
			}).start();
		};

		// Create launcher window and handlers
		LauncherWindow window = new LauncherWindow(onClick, exitApp);
		window.getControls().setLaunchButton(false, connectingMessage);

		Runnable onServerReady = () -> {
			// Check for new launcher version
			Version launcherVersion = serverConnection.getLauncherVersion();
			// A negative result means this launcher is older than the server's, and the button
			// stays disabled. For v3.1 against v3.2 both majors are below 8, so Version uses
			// string order and returns a negative value.
			if (launcherVersion != null && new Version(ClientLauncher.launcherVersion).compareVersions(launcherVersion) < 0) {
				Logger.log("New launcher is available: " + launcherVersion);
				Logger.log("Please redownload it from the official site: https://client-portal.example");
				return;
			}

			window.getControls().setLaunchButton(true, launchLabel);
		};
		Consumer<Exception> onConnectError = e -> Logger.log("Failed to connect to server: " + e.getMessage());
		serverConnection.startPolling(onServerReady, onConnectError);

		if (LaunchSettings.autoStart) {
			new Thread(() -> {
				try {
					// Waits for the polling thread to end, which happens once client data is
					// fetched, before finishing loading.
					serverConnection.getThread().join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				window.getControls().finishLoading();
			}).start();
		}
	}

	/**
	 * Starts the client in a new process.
	 */
	@SuppressWarnings("resource")
	public void launchClient(Consumer<JButton> onLaunched, JButton button) {
		// findLatestLocalVersion must run before chooseVersion, which reads the localVersion it
		// sets.
		WorldSettings.save();
		findLatestLocalVersion();
		downloadClient();
		// The remote jar is fetched even if a newer local one wins: local v8.3 and remote v8.2
		// launch Vallevia_v8.3.jar.
		Version version = chooseVersion();
		String jarFilename = "Vallevia_" + version.toString() + ".jar";
		File jarFile = new File(jarsDir + jarFilename);

		if (!jarFile.exists()) {
			Logger.log(jarFile.getAbsolutePath() + " doesnt exist, cant execute it.");
			return;
		}

		List<String> libs = readClassPath(jarFilename);
		downloadLibraries(libs);

		try {
			List<String> commands = new ArrayList<String>();
			commands.add("java");
			commands.add("-cp");
			commands.add(buildClassPath(jarFilename, libs));

			// maxHeapSize is in megabytes: a setting of 2048 yields -Xmx2048m.
			commands.add("-Xmx" + LaunchSettings.maxHeapSize + "m");
			commands.add("-Xss2m");
			commands.add("-XX:CompileThreshold=1500");

			commands.addAll(GarbageCollector.fromValue(LaunchSettings.garbageCollector).getJvmArguments());
			commands.add("-Dsun.java2d.d3d=" + LaunchSettings.directDraw);
			commands.add("-Djava.net.preferIPv4Stack=true");
			commands.add("-Dsun.java2d.uiScale.enabled=false");

			// Pass custom args from launcher
			commands.addAll(Arrays.asList(LaunchSettings.vmArgs.strip().split("\\s+")));
			// JVM options must come before the main class and program arguments after it.
			commands.add("main.Main");
			commands.addAll(Arrays.asList(LaunchSettings.programArgs.strip().split("\\s+")));

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < commands.size(); i++) {
				String arg = commands.get(i);
				if (arg.isEmpty()) {
					continue;
				}

				sb.append(arg);
				if (i + 1 < commands.size()) {
					sb.append(" ");
				}
			}
			String command = sb.toString();

			Logger.log("Executing: ");
			Logger.log(command);
			Logger.log("");

			Process p = Runtime.getRuntime().exec(commands.stream().filter(s -> !s.isEmpty()).toArray(String[]::new));

			StreamPumper errorPump = new StreamPumper(p.getErrorStream(), (s) -> {
				Logger.log(s);
			});
			StreamPumper inputPump = new StreamPumper(p.getInputStream(), (s) -> {
				Logger.log(s);

				// The launch counts as done only when a stdout line ends with this marker.
				if (s.endsWith(" - Loading finished.")) {
					onLaunched.accept(button);
				}
			});

			inputPump.start();
			errorPump.start();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Lists each library under libDir, then the client jar, with ';' and double quotes on Windows
	 * and ':' elsewhere. On Linux, libs [a.jar, b.jar] give
	 * <home>/Vallevia/lib/a.jar:<home>/Vallevia/lib/b.jar:<home>/Vallevia/jars/<jar>.
	 */
	private String buildClassPath(String jarFilename, List<String> libs) {
		boolean windows = System.getProperty("os.name").startsWith("Windows");
		String sep = windows ? ";" : ":";
		String quote = windows ? "\"" : "";

		StringBuilder sb = new StringBuilder();
		libs.stream()
				.map(l -> libDir + l + sep)
				.forEach(sb::append);
		String jarPath = jarsDir + jarFilename;

		return quote + sb.toString() + jarPath + quote;
	}

	/**
	 * Manifest Class-Path entries are space-separated; dropping lib/ makes them match the server
	 * index and libDir, so "lib/a.jar lib/b.jar" becomes [a.jar, b.jar].
	 */
	private List<String> readClassPath(String jarFilename) {
		try (JarInputStream jarStream = new JarInputStream(new FileInputStream(jarsDir + jarFilename))) {
			String classPath = jarStream.getManifest().getMainAttributes().getValue("Class-Path");

			return Arrays.asList(classPath.split(" ")).stream()
					.map(s -> s.replace("lib/", ""))
					.collect(Collectors.toList());
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * A library is fetched only if the server index lists it and its path stays inside libDir;
	 * others are logged and skipped.
	 */
	private void downloadLibraries(List<String> libs) {
		Map<String, Integer> libraryIndex = fetchLibraryIndex();

		for (String libName : libs) {
			if (!libraryIndex.containsKey(libName)) {
				Logger.log("Library file not found on server: " + libName);
				continue;
			}
			if (!isInsideDir(ClientLauncher.libDir, ClientLauncher.libDir + libName)) {
				Logger.log("Invalid library file name: " + libName);
				continue;
			}
			int libSize = libraryIndex.get(libName);
			downloadFile(ClientLauncher.libUrl + libName, ClientLauncher.libDir + libName, libSize);
		}
	}

	/**
	 * Turns a JSON array of objects with name and size fields into a name-to-size map; a repeated
	 * name keeps its last size.
	 */
	@SuppressWarnings({"unchecked"})
	private Map<String, Integer> fetchLibraryIndex() {
		try {
			String json = HttpUtil.fetchText(ClientLauncher.librariesUrl);
			CollectionType collectionType = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class,
					TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, Object.class));
			List<Map<String, Object>> data = new ObjectMapper().readValue(json, collectionType);

			Map<String, Integer> result = new HashMap<>();
			for (int i = 0; i < data.size(); i++) {
				Map<String, Object> mapping = data.get(i);
				String libFileName = (String) mapping.get("name");
				int libSize = (int) mapping.get("size");

				result.put(libFileName, libSize);
			}

			return result;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The jar path is built from the server's version and rejected if it would leave jarsDir.
	 */
	private void downloadClient() {
		Version clientVersion = serverConnection.getClientVersion();
		String filename = "Vallevia_" + clientVersion + ".jar";
		String localPath = ClientLauncher.jarsDir + "Vallevia_" + clientVersion + ".jar";
		if (!isInsideDir(ClientLauncher.jarsDir, localPath)) {
			throw sneakyThrow(new IOException("Invalid client version: " + clientVersion));
		}
		downloadFile(ClientLauncher.jarsUrl + filename, localPath,
				serverConnection.getClientSize());
	}

	/**
	 * Canonical paths resolve .. segments before the check; the target must lie below baseDir
	 * without equalling it, and a resolution error counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath()) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Parses every Vallevia_v*.jar name into a Version and keeps the highest: Vallevia_v8.1.0.jar
	 * becomes v8.1.0.
	 */
	private void findLatestLocalVersion() {
		localVersion = null;
		File dir = new File(jarsDir);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}

		File[] files = dir.listFiles((f, name) ->
				name.startsWith("Vallevia_v") && name.endsWith(".jar"));
		if (files.length <= 0) {
			return;
		}

		// Cache latest version
		List<File> filesList = new ArrayList<>();
		for (File file : files) {
			filesList.add(file);
		}

		localVersion = filesList.stream()
				.map(File::getName)
				.map(s -> s.replace("Vallevia_", ""))
				.map(s -> s.replace(".jar", ""))
				.map(Version::new)
				.sorted(Comparator.reverseOrder())
				.collect(Collectors.toList())
				.get(0);
	}

	/**
	 * The local version wins only when strictly newer than the server's; otherwise, or with no
	 * local jar, the remote one is used.
	 */
	private Version chooseVersion() {
		Version remoteVersion = serverConnection.getClientVersion();

		return localVersion == null
				? remoteVersion
				: localVersion.compareVersions(remoteVersion) > 0
				? localVersion
				: remoteVersion;
	}

	/**
	 * Downloads a file from the server to local disk.
	 * If file was downloaded earlier, it won't be downloaded again. It detects this comparing file lengths.
	 *
	 * @param url       File url to download
	 * @param localPath Path where file will be stored, absolute or relative.
	 */
	private static void downloadFile(String url, String localPath, long remoteSize) {
		// Length is the only freshness test: a local file of the expected size is never fetched
		// again, and a length of -1 always triggers a download.
		try {
			long localSize = FileUtil.getFileLength(localPath);

			// If sizes don't match, the file will be completely downloaded.
			if (localSize == -1 || remoteSize != localSize) {
				FileUtil.ensureParentDir(localPath);

				Logger.log("Downloading file: " + url);

				HttpUtil.downloadFile(url, localPath);

				// Check file size after downloading
				int size = FileUtil.getFileSize(localPath);
				// A wrong size deletes the file and fails, so the next attempt starts from
				// nothing.
				if (size != remoteSize) {
					FileUtil.deleteFile(localPath);
					throw new IOException(String.format("Failed to complete the download (%d/%d).", size, remoteSize));
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception unchanged, without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked at run time and the original exception propagates
		// as is; the return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
