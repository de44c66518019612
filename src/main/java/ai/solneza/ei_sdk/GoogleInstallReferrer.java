/*
 * Connects to the Play install referrer service and, once setup reports OK, reads the referrer
 * details and hands them to the caller's callback as one formatted string. Failures come back
 * through the same callback as fixed message strings, so callers cannot tell data from errors by
 * type. The client is stored in a field that the listener and endConnection share, so init must
 * run before endConnection has anything to close.
 */
package ai.solneza.ei_sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class GoogleInstallReferrer {

    public InstallReferrerClient referrerClient;

    public interface ReferrerCallback {
        void onReferrerFetched(String referrerData);
    }

    public void init(Context context, ReferrerCallback callback) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code goes to the else branch and gets the same fixed message.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTimestamp = response.getReferrerClickTimestampSeconds();
                        long appInstallTimestamp = response.getInstallBeginTimestampSeconds();
                        // The fields come out in a fixed order, separated by newlines, with both
                        // timestamps in seconds.
                        String referrerData = "URL: " + referrerUrl + "\nClick Timestamp: " + referrerClickTimestamp + "\nInstall Timestamp: " + appInstallTimestamp;
                        callback.onReferrerFetched(referrerData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        callback.onReferrerFetched("Failed to retrieve referrer data.");
                    }
                } else {
                    callback.onReferrerFetched("Install Referrer service response not OK.");
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d("GoogleInstallReferrer", "Service disconnected, reconnecting...");
                // Reconnects with this same listener, so a later successful setup reads the
                // referrer again and calls the callback again.
                referrerClient.startConnection(this);
            }
        });
    }

    public void endConnection() {
        // The field stays null until init runs, so the close is skipped then.
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
    }
}
