/*
 * Looks up an install referrer exposed as a content provider by another app, queries the row for
 * the given app id, and reports either one formatted string or a fixed message through the
 * callback. Three provider authorities are checked in a fixed order, and the first one that
 * resolves is the only one queried. The cursor is opened inside the try block and closed in
 * finally, whichever path the method takes.
 */
package ai.solneza.ei_sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MetaInstallReferrer {

    private static final String TAG = "MetaInstallReferrer";

    public interface ReferrerCallback {
        void onReferrerFetched(String referrerData);
    }

    /**
     * FB_APP_ID is appended as the last path segment of the provider URI, so a null value becomes
     * the literal text "null".
     */
    public void fetchReferrerData(Context context, ReferrerCallback callback, String FB_APP_ID) {
        Cursor c = null;
        Log.d(TAG, "Testing META FETCH");
        try {
            String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};
            Uri providerUri = null;
            Log.d(TAG, "context: " + context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0));
            // Because of this order, if more than one provider resolves, only the first is used.
            if (context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                Log.d(TAG, "katana");
                providerUri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + FB_APP_ID);

            } else if (context.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                Log.d(TAG, "insta1");

                providerUri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + FB_APP_ID);
            } else if (context.getPackageManager().resolveContentProvider("com.facebook.lite.provider.InstallReferrerProvider", 0) != null) {
                Log.d(TAG, "lite");

                providerUri = Uri.parse("content://com.facebook.lite.provider.InstallReferrerProvider/" + FB_APP_ID);
            } else {
                Log.d(TAG, "none");

                // Returns before any query is made, so c is still null and finally has nothing to
                // close.
                callback.onReferrerFetched("No content provider found.");
                return;
            }

            // Query the content provider
                c = context.getContentResolver().query(providerUri, projection, null, null, null);
                // Only the first row is read. A null cursor and an empty result both get the same
                // message.
                if (c != null && c.moveToFirst()) {

                } else {
                    callback.onReferrerFetched("No referrer data available.");
                    return;
                }

            // Extract the data from the cursor
            int installReferrerIndex = c.getColumnIndex("install_referrer");
            Log.d(TAG, "Installreferrerint: " + installReferrerIndex);
            int timestampIndex = c.getColumnIndex("actual_timestamp");
            Log.d(TAG, "Timestamp: " + timestampIndex);
            int isCTIndex = c.getColumnIndex("is_ct");
            Log.d(TAG, "CTIndex: " + isCTIndex);
            //get install referrer in raw string
            String installReferrer = c.getString(installReferrerIndex);
            Log.d(TAG, "installReferrer: " + installReferrer);
            long actualTimestamp = c.getLong(timestampIndex);
            int isCT = c.getInt(isCTIndex);

            // Prepare the referrer data
            String referrerData = "Install Referrer: " + installReferrer + ", Timestamp: " + actualTimestamp + ", Is CT: " + isCT;
            Log.d(TAG, referrerData);
            callback.onReferrerFetched(referrerData);

        } catch (Exception e) {
            Log.e(TAG, "Error fetching Meta referrer data: " + e.getMessage());
            callback.onReferrerFetched("Error fetching Meta referrer data.");
        } finally {
            // Also runs after the early returns, so a cursor that was opened and then found empty
            // is still closed.
            if (c != null) {
                c.close();
            }
        }
    }
}
