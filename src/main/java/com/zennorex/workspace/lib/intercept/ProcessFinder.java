package com.zennorex.workspace.lib.intercept;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Scans /proc for the process that looks like the foreground app. Returns its command line, or
 * null when /proc cannot be listed or nothing qualifies.
 */
public class ProcessFinder {
    public static String findForegroundPackage() {
        String foregroundProcess = null;
        int min_oom_score = Integer.MAX_VALUE;

        File[] procDirs = new File("/proc").listFiles();
        if (procDirs == null) {
            return null;
        }
        for (File procDir : procDirs) {
            // Must be a valid process directory
            if (!procDir.isDirectory()) {
                continue;
            }

            int pid;
            try {
                pid = Integer.parseInt(procDir.getName());
            } catch (NumberFormatException ignored) {
                continue;
            }

            try {
                String cgroupString = readFileText(String.format("/proc/%d/cgroup", pid));
                String[] cgroups = cgroupString.split("\n");
                // Only processes with exactly two cgroup lines are considered, cpu first and
                // cpuacct second.
                if (cgroups.length != 2) {
                    continue;
                }
                String cpuSubsystemGroup = cgroups[0];
                String cpuacctSubsystemGroup = cgroups[1];

                // Must be in its own cpuacct group and not in the background cpu group
                if (cpuacctSubsystemGroup.endsWith(Integer.toString(pid)) && !cpuSubsystemGroup.endsWith("bg_non_interactive")) {
                    String processName = readFileText(String.format("/proc/%d/cmdline", pid)).replaceAll("\\P{Print}", "");
                    // Skip systemui
                    if (processName.contains("com.android.systemui")) {
                        continue;
                    }
                    String[] cgroupFields = cpuacctSubsystemGroup.split(":");
                    // The path is expected as "/uid_10123/pid_456". Splitting on "/" gives an
                    // empty first element, so index 1 holds the uid.
                    String[] uidAndPid = cgroupFields[2].split("/");
                    int uid = Integer.parseInt(uidAndPid[1].replace("uid_", ""));
                    // Skip system uids
                    if (uid >= Process.SYSTEM_UID && uid <= 1038) {
                        continue;
                    }

                    // Example: uid 1010123 gives 1000123, then ten subtractions leave appId 123
                    // and userId 10.
                    int appId = uid - Process.FIRST_APPLICATION_UID;
                    int userId = 0;
                    // Strip the user id
                    while (appId > 100000) {
                        appId -= 100000;
                        userId++;
                    }
                    // A negative appId means a uid below 10000, which is not an app uid.
                    if (appId < 0) {
                        continue;
                    }

                    // Foreground apps have an oom_score_adj of 0
                    File oomScoreAdjFile = new File(String.format("/proc/%d/oom_score_adj", pid));
                    // An unreadable oom_score_adj does not exclude the process.
                    if (oomScoreAdjFile.canRead()) {
                        int oomScoreAdj = Integer.parseInt(readFileText(oomScoreAdjFile.getAbsolutePath()).replace("\n", "").trim());
                        if (oomScoreAdj != 0) {
                            continue;
                        }
                    }
                    int oomscore = Integer.parseInt(readFileText(String.format("/proc/%d/oom_score", pid)).replace("\n", "").trim());
                    // Among the processes left, the lowest oom_score wins.
                    if (oomscore < min_oom_score) {
                        min_oom_score = oomscore;
                        foregroundProcess = processName;
                    }
                }
            } catch (IOException e) {
                // An IOException only skips this process. Number parse and index errors are not
                // caught and end the whole scan.
                e.printStackTrace();
            }
        }
        return foregroundProcess;
    }

    /**
     * Lines are joined with '\n', and no trailing newline is kept.
     */
    private static String readFileText(String path) throws IOException {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line = reader.readLine();
            fileData.append(line);
            while ((line = reader.readLine()) != null) {
                fileData.append('\n').append(line);
            }
        } finally {
            reader.close();
        }

        return fileData.toString();
    }
}
