package main;

// The client that LauncherTest packs into the jar it serves: prints the line the launcher waits for.
public class Main {
	public static void main(String[] args) {
		// The launcher waits for a line ending " - Loading finished.", so keep that ending.
		System.out.println("test client - Loading finished.");
	}
}
