package com.zennorex.workspace.lib.network.monitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.FileUtil;
import unnamed.Logger;

/**
 * Builds ConnectionInfo entries from /proc/net/tcp and /proc/net/tcp6. The identifier holds the
 * uid column, not a package name.
 */
public class ProcNetConnectionReader {
    private static final String TAG = ProcNetConnectionReader.class.getSimpleName();

    /**
     * A file whose text comes back null is skipped. If both are, the list is empty.
     */
    public ArrayList<ConnectionInfo> readConnections() {
        ArrayList<ConnectionInfo> list = new ArrayList<>();

        File tcpFile = new File("/proc/net/tcp");
        String tcpContent = FileUtil.readText(tcpFile);
        if (tcpContent != null) {
            final String[] parts = tcpContent.split("\n");
            if (parts.length > 1) {
                for (int i = 1; i < parts.length; i++) {
                    try {
                        ConnectionInfo c = parseTcpLine(parts[i]);
                        if (c != null && c.getIdentifier() != null) {
                            list.add(c);
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, "", e);
                    }
                }
            }
        }

        File tcp6File = new File("/proc/net/tcp6");
        String tcp6Content = FileUtil.readText(tcp6File);
        if (tcp6Content != null) {
            final String[] parts = tcp6Content.split("\n");
            if (parts.length > 1) {
                for (int i = 1; i < parts.length; i++) {
                    try {
                        ConnectionInfo c = parseTcp6Line(parts[i]);
                        if (c != null && c.getIdentifier() != null) {
                            list.add(c);
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, "", e);
                    }
                }
            }
        }
        return list;
    }

    /*  The socket table in the Linux kernel maps local endpoint to remote endpoints and contains
         a bunch of other information (such as the state of the socket and the UID of the creator).
    */
    private static ConnectionInfo parseTcpLine(String line) {
        Date connectionTime = Calendar.getInstance(Locale.US).getTime();

        // Lines begin with spaces, so fields[0] is empty and fields[8] is the uid column.
        String[] fields = line.split("\\s+");
        String uid = fields[8];

        String[] sourceInfo = fields[2].split(":"); // local ip address and port
        String sourceIp = sourceInfo[0];
        String sourcePort = sourceInfo[1];
        String[] destInfo = fields[3].split(":"); // destination ip address and port
        String destIp = destInfo[0];
        String destPort = destInfo[1];

        // The kernel prints the address as host-order hex, so bytes are read in reverse:
        // "0100007F" becomes 127.0.0.1. Ports are plain hex, e.g. "0050" is 80.
        sourceIp = "" + Integer.parseInt(sourceIp.substring(6, 8), 16) + "." + Integer.parseInt(sourceIp.substring(4, 6), 16)
                + "." + Integer.parseInt(sourceIp.substring(2, 4), 16) + "." + Integer.parseInt(sourceIp.substring(0, 2), 16);
        destIp = "" + Integer.parseInt(destIp.substring(6, 8), 16) + "." + Integer.parseInt(destIp.substring(4, 6), 16)
                + "." + Integer.parseInt(destIp.substring(2, 4), 16) + "." + Integer.parseInt(destIp.substring(0, 2), 16);

        ConnectionInfo result = new ConnectionInfo(uid);
        result.setLocalAddress(sourceIp);
        result.setLocalPort(Integer.parseInt(sourcePort, 16));
        result.setRemoteAddress(destIp);
        result.setRemotePort(Integer.parseInt(destPort, 16));
        result.timestamp = connectionTime;

        return result;
    }

    /**
     * Only the remote address is converted. The local address stays as 32 hex digits, and no
     * timestamp is set.
     */
    private static ConnectionInfo parseTcp6Line(String line) {
        String[] fields = line.split("\\s+");
        String uid = fields[8];

        String[] sourceInfo = fields[2].split(":"); // local ip address and port
        String sourceIp = sourceInfo[0];
        String sourcePort = sourceInfo[1];
        String[] destInfo = fields[3].split(":"); // destination ip address and port
        String destIp = destInfo[0];
        String destPort = destInfo[1];

        // Last 32 bits of the address, read as an IPv4 address
        destIp = destIp.substring(24,32);
        // This is exact for IPv4-mapped peers like ::ffff:a.b.c.d. For other IPv6 peers only the
        // last four bytes are shown.
        destIp = "" + Integer.parseInt(destIp.substring(6, 8), 16) + "." + Integer.parseInt(destIp.substring(4, 6), 16)
                + "." + Integer.parseInt(destIp.substring(2, 4), 16) + "." + Integer.parseInt(destIp.substring(0, 2), 16);

        ConnectionInfo result = new ConnectionInfo(uid);
        result.setLocalAddress(sourceIp);
        result.setLocalPort(Integer.parseInt(sourcePort, 16));
        result.setRemoteAddress(destIp);
        result.setRemotePort(Integer.parseInt(destPort, 16));
        return result;
    }
}
