/*
 * Drives the whole launcher end to end, starting it through Launcher.main. A static block points
 * user.home at a temporary folder and the base URL at an in-process HTTP portal. It also builds a
 * client jar around the test Main class. Before each test the portal's files are reset and the
 * Vallevia folder is emptied. Each test writes launcher.properties, starts the launcher, finds
 * controls by their label text and polls the log and the button until the expected state appears.
 * Windows are disposed after each test, so the next lookup finds only the new frame.
 */
package org.vallevia.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.vallevia.launcher.settings.LaunchSettings;
import org.vallevia.launcher.settings.WorldSettings;
import org.vallevia.launcher.ui.LauncherWindow;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs, through Launcher.main and the real window, against a portal on 127.0.0.1.
 * The home folder and the base URL are fixed when ClientLauncher loads, so this class sets them first.
 */
class LauncherTest {
	/**
	 * This temporary folder stands in as user.home, and the launcher works in its Vallevia
	 * subfolder (dir).
	 */
	private static final Path home;
	/**
	 * Maps a request path to its response body. A concurrent map is used because the server's
	 * thread reads it while test threads write it.
	 */
	private static final Map<String, byte[]> portalFiles = new ConcurrentHashMap<>();
	/**
	 * volatile so that a status changed on the test thread is seen by the server's handler thread.
	 * The status applies only to paths present in portalFiles; unknown paths always get 404.
	 */
	private static volatile int portalStatus;
	private static final byte[] clientJar;
	/**
	 * "library" is 7 bytes, which matches the "size": 7 that the libs listing gives for good.jar.
	 */
	private static final byte[] library = "library".getBytes(StandardCharsets.UTF_8);

	static {
		try {
			// user.home must be set before any launcher class reads it, which is why this happens
			// in the static block.
			home = Files.createTempDirectory("vallevia-home");
			System.setProperty("user.home", home.toString());

			// Port 0 lets the system pick a free port, and the port actually bound is read back
			// for the base URL.
			HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			portal.createContext("/client/", exchange -> {
				byte[] body = portalFiles.get(exchange.getRequestURI().getPath());
				// A length of -1 means no response body. A known path with status 500 still sends
				// its body, so only the status tells the launcher that the request failed.
				exchange.sendResponseHeaders(body == null ? 404 : portalStatus, body == null ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body == null ? new byte[0] : body);
				}
			});
			portal.start();
			System.setProperty("vallevia.baseUrl", "http://127.0.0.1:" + portal.getAddress().getPort() + "/client/");

			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			// The three Class-Path entries give the launcher one library the portal serves, one it
			// does not list, and one name containing "..". The auto-start test expects log lines
			// for the last two.
			manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib/good.jar lib/missing.jar lib/../x.jar");
			ByteArrayOutputStream jar = new ByteArrayOutputStream();
			try (JarOutputStream out = new JarOutputStream(jar, manifest);
					InputStream main = LauncherTest.class.getResourceAsStream("/main/Main.class")) {
				out.putNextEntry(new JarEntry("main/Main.class"));
				main.transferTo(out);
			}
			clientJar = jar.toByteArray();
		} catch (IOException e) {
			// A static initializer cannot throw checked exceptions, so the wrapper makes the class
			// fail to load, and every test errors.
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Path dir = home.resolve("Vallevia");

	@BeforeEach
	void resetPortalAndHome() throws IOException {
		// Resets the status because the first test sets it to 500.
		portalStatus = 200;
		portalData("v3.1", clientJar.length);
		// The ".." name checks that the launcher rejects library names that climb out of lib.
		portalFiles.put("/client/api/data/libs",
				"[{\"name\": \"good.jar\", \"size\": 7}, {\"name\": \"../x.jar\", \"size\": 1}]".getBytes(StandardCharsets.UTF_8));
		portalFiles.put("/client/files/jars/Vallevia_v8.0.1.jar", clientJar);
		portalFiles.put("/client/files/lib/good.jar", library);

		if (Files.exists(dir)) {
			try (Stream<Path> paths = Files.walk(dir)) {
				// Reverse order deletes the children before their folders, because File.delete
				// removes only empty folders.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(dir);
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing on the Swing thread and waiting makes the old windows non-displayable before
		// the next test looks for its window.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * clientSize is separate from the served jar, so a test can announce a size that the download
	 * won't match.
	 */
	private static void portalData(String launcherVersion, int clientSize) {
		portalFiles.put("/client/api/data/launcher", String.format(
				"{\"clientVersion\": \"v8.0.1\", \"clientSize\": %d, \"launcherVersion\": \"%s\"}",
				clientSize, launcherVersion).getBytes(StandardCharsets.UTF_8));
	}

	// Starts the launcher as its users do, with these lines in launcher.properties
	private LauncherWindow start(String... launcherProperties) throws Exception {
		// With no arguments the file is empty, so every LaunchSettings field takes its default.
		Files.write(dir.resolve("launcher.properties"), String.join("\n", launcherProperties).getBytes(StandardCharsets.UTF_8));
		// main returns after only queuing the UI work, so start has to poll for the window.
		Launcher.main(new String[0]);
		await(() -> window() != null, "window");
		return window();
	}

	private static LauncherWindow window() {
		// The isDisplayable filter skips frames disposed by earlier tests that Window.getWindows
		// still lists.
		return Stream.of(Window.getWindows()).filter(w -> w instanceof LauncherWindow && w.isDisplayable())
				.map(LauncherWindow.class::cast).findFirst().orElse(null);
	}

	/**
	 * Walks the tree depth-first and lists each parent before its children.
	 */
	private static Stream<Component> all(Component c) {
		Stream<Component> children = c instanceof Container
				? Stream.of(((Container) c).getComponents()).flatMap(LauncherTest::all)
				: Stream.empty();
		return Stream.concat(Stream.of(c), children);
	}

	private static <T> T find(Component root, Class<T> type) {
		return all(root).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	/**
	 * Finds a control by the label SettingsPanel linked to it with setLabelFor.
	 */
	private static Component control(LauncherWindow window, String label) {
		return all(window).filter(c -> c instanceof JLabel && label.equals(((JLabel) c).getText()))
				.map(c -> ((JLabel) c).getLabelFor()).findFirst().orElseThrow();
	}

	private static JButton button(LauncherWindow window) {
		return find(window.getControls(), JButton.class);
	}

	private static JTextArea log(LauncherWindow window) {
		return find(window, JTextArea.class);
	}

	/**
	 * Polls up to 200 times, 100 ms apart, for about 20 seconds in all. The empty invokeAndWait
	 * first runs pending Swing tasks, such as the invokeLater calls from LaunchControls, so each
	 * check sees their effect.
	 */
	private static void await(BooleanSupplier condition, String what) throws Exception {
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("Timed out waiting for " + what);
	}

	private static void awaitLog(LauncherWindow window, String text) throws Exception {
		await(() -> log(window).getText().contains(text), text + " in the log:\n" + log(window).getText());
	}

	/**
	 * Both enabled state and text are checked, because "Connecting to server..." and "Launch
	 * client" are each expected with a given enabled state.
	 */
	private static void awaitButton(LauncherWindow window, boolean enabled, String text) throws Exception {
		await(() -> button(window).isEnabled() == enabled && button(window).getText().equals(text), text);
	}

	@Test
	void startsConnectingAndRetriesAfterPortalError() throws Exception {
		// With 500 the portal still returns its JSON body, but the launcher should report the
		// failure.
		portalStatus = 500;
		// The theme lives in settings.properties, which WorldSettings loads, not in
		// launcher.properties.
		Files.write(dir.resolve("settings.properties"), "theme=Substance Raven".getBytes(StandardCharsets.UTF_8));
		LauncherWindow window = start();

		awaitLog(window, "Failed to connect to server: 500");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Substance Raven", UIManager.getLookAndFeel().getName());
			JTabbedPane tabs = find(window, JTabbedPane.class);
			assertEquals("Log", tabs.getTitleAt(0));
			assertEquals("Settings", tabs.getTitleAt(1));
			assertFalse(button(window).isEnabled());
			assertEquals("Connecting to server...", button(window).getText());
			// autoScrollLog defaults to false, so LogPanel puts the caret back at 0 after each
			// append.
			assertEquals(0, log(window).getCaretPosition(), "autoScrollLog is off by default");
		});
		assertEquals(1024, LaunchSettings.maxHeapSize);

		// Switching to 200 without a restart checks that the launcher keeps retrying and then
		// enables the button.
		portalStatus = 200;
		awaitButton(window, true, "Launch client");
		awaitLog(window, "Required client version: v8.0.1");
	}

	@Test
	void autoStartLaunchesNewestClientWithItsLibraries() throws Exception {
		// A local v8.0.2 jar is newer than the portal's v8.0.1. The log checks show that v8.0.2 is
		// launched even though v8.0.1 is still downloaded.
		Files.createDirectories(dir.resolve("jars"));
		Files.write(dir.resolve("jars/Vallevia_v8.0.2.jar"), clientJar);
		LauncherWindow window = start("autoStart=true", "garbageCollector=G1", "autoScrollLog=true");

		awaitButton(window, false, "Client launched");
		String log = log(window).getText();
		assertTrue(Files.exists(dir.resolve("jars/Vallevia_v8.0.1.jar")));
		assertEquals("library", Files.readString(dir.resolve("lib/good.jar")));
		assertTrue(log.contains("Library file not found on server: missing.jar"), log);
		assertTrue(log.contains("Invalid library file name: ../x.jar"), log);
		assertTrue(log.contains("java -cp " + dir + "/lib/good.jar:"), log);
		assertTrue(log.contains("jars/Vallevia_v8.0.2.jar -Xmx1024m"), log);
		// G1 comes from launcher.properties. d3d=true follows the directDraw default, which
		// SettingsReflectorTest shows is true.
		assertTrue(log.contains("-XX:+UseG1GC -Dsun.java2d.d3d=true"), log);
		assertTrue(log.contains(" main.Main"), log);
		assertTrue(Files.exists(dir.resolve("settings.properties")));
		// autoScrollLog=true moves the caret to the end of the document after each line.
		SwingUtilities.invokeAndWait(() ->
				assertEquals(log(window).getDocument().getLength(), log(window).getCaretPosition()));
	}

	@Test
	void newerLauncherKeepsButtonDisabled() throws Exception {
		// Announces v3.2 where the default portal data says v3.1.
		portalData("v3.2", clientJar.length);
		LauncherWindow window = start("autoStart=true");

		awaitLog(window, "New launcher is available: v3.2");
		// The pause gives auto-start time to act; the button must still read "Connecting to
		// server..." afterwards.
		Thread.sleep(1000);
		awaitButton(window, false, "Connecting to server...");
		// No jars folder means nothing was downloaded.
		assertFalse(Files.exists(dir.resolve("jars")));
	}

	@Test
	void refusesInvalidVmArgsAndReportsFailedStart() throws Exception {
		// "Xmx2g" has no leading dash and is rejected. ZGC is used by the second half of the test.
		LauncherWindow window = start("vmArgs=Xmx2g", "garbageCollector=ZGC");
		awaitButton(window, true, "Launch client");

		SwingUtilities.invokeAndWait(() -> button(window).doClick());
		awaitLog(window, "Invalid VM args: Xmx2g");
		awaitButton(window, true, "Launch client");
		assertFalse(Files.exists(dir.resolve("jars")));

		// An unknown collector fails building the command: logged, and the button is given back
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) control(window, "VM arguments")).setText("");
			button(window).doClick();
		});
		awaitLog(window, "IllegalArgumentException: ZGC");
		awaitButton(window, true, "Launch client");
	}

	@Test
	void deletesDownloadOfWrongSizeAndReportsErrorStatus() throws Exception {
		// Announces one byte more than is served. For a jar of n bytes the log shows "(n/n+1)" and
		// the file is deleted.
		portalData("v3.1", clientJar.length + 1);
		LauncherWindow window = start();
		awaitButton(window, true, "Launch client");

		SwingUtilities.invokeAndWait(() -> button(window).doClick());
		awaitLog(window, "Failed to complete the download (" + clientJar.length + "/" + (clientJar.length + 1) + ")");
		assertFalse(Files.exists(dir.resolve("jars/Vallevia_v8.0.1.jar")));
		awaitButton(window, true, "Launch client");

		// Removing the jar makes the portal answer 404 for the next download.
		portalFiles.remove("/client/files/jars/Vallevia_v8.0.1.jar");
		SwingUtilities.invokeAndWait(() -> button(window).doClick());
		awaitLog(window, "404 - Not Found");
	}

	@Test
	@SuppressWarnings("unchecked")
	void settingsTabChangesNextLaunch() throws Exception {
		// Starting from CMS makes the change to G1 visible in the command line.
		LauncherWindow window = start("garbageCollector=CMS");
		awaitButton(window, true, "Launch client");

		// The default world gets "7" and then "x7". The second value fails to parse and falls back
		// to the default of 302.
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<Integer>) control(window, "Max heap size (MB)")).setSelectedItem(512);
			((JComboBox<String>) control(window, "Garbage collector")).setSelectedItem("G1");
			((JTextField) control(window, "VM arguments")).setText("-Dtest=1");
			((JTextField) control(window, "Default world")).setText("7");
			((JTextField) control(window, "Default world")).setText("x7");
			((JComboBox<String>) control(window, "Theme")).setSelectedItem("Raven");
		});
		assertEquals(302, WorldSettings.defaultWorldId);
		assertEquals("Substance Raven", UIManager.getLookAndFeel().getName());

		SwingUtilities.invokeAndWait(() -> button(window).doClick());
		awaitLog(window, "-Xmx512m");
		awaitLog(window, "-XX:+UseG1GC");
		awaitLog(window, "-Dtest=1 main.Main");
		// The launch writes settings.properties, so the new default world and theme reach disk.
		String settings = Files.readString(dir.resolve("settings.properties"));
		assertTrue(settings.contains("defaultWorld=302") && settings.contains("theme=Substance Raven"), settings);
	}

	@Test
	@SuppressWarnings("removal")
	void closingWindowSavesSettingsAndExits() throws Exception {
		LauncherWindow window = start();
		// Allows every permission except exit, so the System.exit with status 0 that the close
		// triggers becomes a SecurityException the test can catch.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		// The manager is installed only after the launcher has started, so startup runs without
		// it.
		System.setSecurityManager(noExit);
		try {
			SwingUtilities.invokeAndWait(() -> {
				((JComboBox<?>) control(window, "Max heap size (MB)")).setSelectedItem(768);
				// dispatchEvent on the Swing thread runs windowClosing synchronously, so the exit
				// exception comes straight back to this call.
				SecurityException exit = assertThrows(SecurityException.class,
						() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
				assertEquals("exit 0", exit.getMessage());
			});
		} finally {
			// The manager is removed even on failure, so later tests and the test runner are not
			// blocked from exiting.
			System.setSecurityManager(null);
		}
		// The 768 picked in the combo shows that closing saves LaunchSettings to
		// launcher.properties.
		assertTrue(Files.readString(dir.resolve("launcher.properties")).contains("maxHeapSize=768"));
	}
}
