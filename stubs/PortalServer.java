// Stand-in for the game's portal, so that the launcher runs on this machine; it is not the real portal.
// A small HTTP server on 127.0.0.1 that serves the paths the launcher calls, each computed from DIR:
//   java stubs/PortalServer.java DIR PORT LAUNCHER_VERSION
// (stubs/make-portal.sh DIR fills DIR with a client jar and its library)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PortalServer {
	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		String launcherVersion = args[2];

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/client/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/client/api/data/launcher")) {
				File jar = newestClientJar(new File(dir, "jars"));
				String version = jar.getName().replace("Vallevia_", "").replace(".jar", "");
				send(exchange, 200, String.format("{\"clientVersion\": \"%s\", \"clientSize\": %d, \"launcherVersion\": \"%s\"}",
						version, jar.length(), launcherVersion).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/client/api/data/libs")) {
				List<String> libs = new ArrayList<>();
				for (File lib : files(new File(dir, "lib"))) {
					libs.add(String.format("{\"name\": \"%s\", \"size\": %d}", lib.getName(), lib.length()));
				}
				send(exchange, 200, ("[" + String.join(", ", libs) + "]").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/client/files/jars/") || path.startsWith("/client/files/lib/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				File folder = new File(dir, path.startsWith("/client/files/jars/") ? "jars" : "lib");
				File file = new File(folder, name);
				if (Arrays.asList(files(folder)).contains(file)) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.start();
		System.out.println("Portal stand-in on http://127.0.0.1:" + args[1] + "/client/ serving " + dir);
	}

	private static File[] files(File folder) {
		File[] files = folder.listFiles(File::isFile);
		return files == null ? new File[0] : files;
	}

	// The client jar with the highest version, comparing the numbers of Vallevia_v<a>.<b>.<c>.jar
	private static File newestClientJar(File jars) {
		return Arrays.stream(files(jars))
				.filter(f -> f.getName().matches("Vallevia_v[0-9.]+\\.jar"))
				.max(Comparator.comparing(f -> versionKey(f.getName()), Arrays::compare))
				.orElseThrow(() -> new IllegalStateException("No client jar in " + jars));
	}

	private static int[] versionKey(String name) {
		return Arrays.stream(name.replaceAll("[^0-9.]", "").split("\\."))
				.filter(s -> !s.isEmpty())
				.mapToInt(Integer::parseInt)
				.toArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
