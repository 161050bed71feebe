package unnamed;

import java.util.ArrayList;

/**
 * A device is compromised when the su binary is found on it.
 */
public class DeviceSecurityChecker {

    public boolean isCompromised() {
        ArrayList<String> output = new CommandRunner().runCommand(ShellCommand.check_su_binary);
        return output != null && !output.isEmpty();
    }
}
