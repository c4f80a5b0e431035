package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libsuperuser's root shell (not served by any registry), written from this
 * project's calls. A device root shell is not rebuilt: the command goes to whatever su the
 * system has.
 */
public class Shell {
	public static class SU {
		/** Runs the command as root and returns its output lines, or null when no su can start. */
		public static List<String> run(String command) {
			try {
				Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
				List<String> lines = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					lines.add(line);
				process.waitFor();
				return lines;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
