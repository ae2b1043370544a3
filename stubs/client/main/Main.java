// Stand-in for the game client, so that the launcher can start a client on this machine; it is not the real client.
// Prints its program arguments, its max heap and the default world that the launcher saved, then the line
// ending " - Loading finished." that the launcher waits for.
package main;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Main {
	public static void main(String[] args) throws IOException {
		System.out.println("Program arguments: " + String.join(" ", args));
		System.out.println("Max heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");

		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("user.home") + "/Vallevia/settings.properties")) {
			settings.load(in);
		}
		System.out.println("Default world: " + settings.getProperty("defaultWorld"));
		System.out.println("main - Loading finished.");
	}
}
