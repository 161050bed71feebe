/*
 * Runs on its own looper between the poll and report stages. It takes a batch of connections, asks
 * MaliciousLinkDatabase which remote addresses are malicious, and forwards the matching
 * connections to reportHandler under mal_list.
 */
package com.zennorex.active.shield.network.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;
import com.zennorex.workspace.lib.network.monitor.MaliciousLinkDatabase;

import java.util.ArrayList;

final class MalIpCheckHandler extends Handler {
    final NetworkConnectionService service;
    MaliciousLinkDatabase maliciousIpClient;

    public MalIpCheckHandler(NetworkConnectionService service,
                             Looper looper) {
        super(looper);
        this.service = service;
        maliciousIpClient = new MaliciousLinkDatabase(
                service.getApplicationContext(), "https://server.example/api/v1/");
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        ArrayList<ConnectionInfo> connections = bundle.getParcelableArrayList("ip_addresses");

        // Every batch sends one message to reportHandler. When the batch is empty or the lookup
        // returns null, the message carries no mal_list, and the report stage treats that as no
        // malicious connections.
        Message reportIpMessage = service.reportHandler.obtainMessage();

        if (connections != null && connections.size() > 0) {
            String[] remoteAddresses = new String[connections.size()];
            for (int i = 0; i < remoteAddresses.length; i++) {
                remoteAddresses[i] = connections.get(i).getRemoteAddress();
            }

            String[] malIps = maliciousIpClient.queryMaliciousIps(remoteAddresses);
            if (malIps != null) {
                ArrayList<ConnectionInfo> maliciousConnections = new
                        ArrayList<ConnectionInfo>();

                for (int i = 0; i < connections.size(); i++) {
                    for (int x = 0; x < malIps.length; x++) {
                        // A connection matches only when its remote address equals a returned IP
                        // exactly, and a connection already in the list is not added again. For
                        // example, connections to A, B and A with the result [A] yield both A
                        // connections, unless the two are equal.
                        if (connections.get(i).getRemoteAddress().equals(malIps[x])
                                && !maliciousConnections.contains(connections.get(i))) {
                            maliciousConnections.add(connections.get(i));
                        }
                    }
                }

                Bundle retBundle = new Bundle();
                retBundle.putParcelableArrayList("mal_list", maliciousConnections);

                reportIpMessage.setData(retBundle);
            }
        }

        service.reportHandler.sendMessage(reportIpMessage);
    }
}
