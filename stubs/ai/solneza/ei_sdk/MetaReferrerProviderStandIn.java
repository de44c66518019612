// Stand-in for the install referrer content provider of the Facebook, Instagram and Facebook Lite
// apps, for tests under Robolectric: it answers the values it was installed with for its own app id.
package ai.solneza.ei_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MetaReferrerProviderStandIn extends ContentProvider {

    private String appId;
    private final ContentValues referrer = new ContentValues();

    public static void install(String authority, String appId, String installReferrer, long actualTimestamp, int isCt) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = MetaReferrerProviderStandIn.class.getName();
        MetaReferrerProviderStandIn provider =
                Robolectric.buildContentProvider(MetaReferrerProviderStandIn.class).create(info).get();
        provider.appId = appId;
        provider.referrer.put("install_referrer", installReferrer);
        provider.referrer.put("is_ct", isCt);
        provider.referrer.put("actual_timestamp", actualTimestamp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (appId.equals(uri.getLastPathSegment())) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : referrer.keySet()) row.add(column, referrer.get(column));
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
