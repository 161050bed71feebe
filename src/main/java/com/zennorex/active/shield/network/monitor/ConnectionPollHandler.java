/*
 * Polls the device's open network connections every five seconds and sends them in batches to the
 * malicious-IP check. A message to this handler schedules run on the same looper after 5000 ms;
 * run reads connections into the service's shared set and then messages this handler again, so the
 * cycle repeats. Once the set holds more than ten entries, they are copied to ipCheckHandler and
 * the set is emptied.
 */
package com.zennorex.active.shield.network.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;
import com.zennorex.workspace.lib.network.monitor.ProcNetConnectionReader;

import java.util.ArrayList;

import unnamed.UidAppResolver;

final class ConnectionPollHandler extends Handler implements Runnable {
    final NetworkConnectionService service;
    ProcNetConnectionReader connectionMonitor;
    UidAppResolver appResolver;

    ConnectionPollHandler(NetworkConnectionService service, Looper looper) {
        super(looper);
        this.service = service;
        connectionMonitor = new ProcNetConnectionReader();
        appResolver = new UidAppResolver(service.getApplicationContext());
    }

    @Override
    public void handleMessage(Message msg) {
        postDelayed(this, 5000); // execute every 5s.
    }

    @Override
    public void run() {
        // Read the current connections.
        ArrayList<ConnectionInfo> connections = connectionMonitor.readConnections();
        if (connections != null && !connections.isEmpty()) {
            for (int i = 0; i < connections.size(); i++) {
                // Skip connections whose identifier is "0".
                if (connections.get(i).getIdentifier().equals("0")) {
                    continue;
                }

                // This passes for any address except one made only of colons, since split drops
                // trailing empty parts.
                if (connections.get(i).getRemoteAddress().split(":").length > 0) {
                    service.connections.add(connections.get(i));
                }
            }

            // With 11 or more gathered entries a batch is sent; fewer entries stay in the set for
            // the next poll.
            if (service.connections.size() > 10) {
                Message ipCheckMessage = service.ipCheckHandler.obtainMessage();
                Bundle bundle = new Bundle();
                ArrayList<ConnectionInfo> connectionsParcelable = new
                        ArrayList<ConnectionInfo>();
                // A copy is sent because the set is cleared right after this, while the other
                // handler reads the batch on its own thread.
                connectionsParcelable.addAll(service.connections);
                bundle.putParcelableArrayList("ip_addresses", connectionsParcelable);
                ipCheckMessage.setData(bundle);

                service.ipCheckHandler.sendMessage(ipCheckMessage);

                service.connections.clear();
            }
        }

        // Sent after every read, so polling continues.
        Message msg = service.pollHandler.obtainMessage();
        service.pollHandler.sendMessage(msg);
    }
}
