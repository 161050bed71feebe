/*
 * Fixed argument arrays for the shell commands that CommandRunner executes.
 */
package unnamed;

public enum ShellCommand {
	
	check_su_binary(new String[]{"/system/xbin/which", "su"});
	
	
	ShellCommand(String[] command){
		this.command = command;
	}

	String[] command;
}
