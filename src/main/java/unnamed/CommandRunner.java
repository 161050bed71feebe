/*
 * Runs one fixed shell command and collects its standard output as a list of lines.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CommandRunner {

	public ArrayList<String> runCommand(ShellCommand shellCommand){
		
		ArrayList<String> output = new ArrayList<>();
		
		Process process = null;
		try {
			// Returns null when the process can't be started, which separates that case from an
			// empty list for a command that ran but printed nothing.
			process = Runtime.getRuntime().exec(shellCommand.command);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
		String line = "";
		try {
			// Only standard output is read; a read error keeps the lines gathered so far.
			while((line = reader.readLine()) != null){
				output.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the process and closes its streams
		process.destroy();
		
		return output;
	}
	

}
