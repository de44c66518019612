// Stand-in for the Google Play Store app on a device, for tests under Robolectric: it installs
// com.android.vending and serves its install referrer service with the values it was given.
package ai.solneza.ei_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreStandIn extends IGetInstallReferrerService.Stub {

    public static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final Bundle details = new Bundle();

    public static void install(Application app, String referrer, long clickSeconds, long installBeginSeconds) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = SERVICE.getPackageName();
        playStore.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(playStore);

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = SERVICE.getPackageName();
        service.serviceInfo.name = SERVICE.getClassName();
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(SERVICE);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);

        PlayStoreStandIn standIn = new PlayStoreStandIn();
        standIn.details.putString("install_referrer", referrer);
        standIn.details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        standIn.details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, standIn);
    }

    @Override
    public Bundle c(Bundle request) {
        // The request is ignored and every call gets a copy of the same three details, whereas the
        // Play Store reads the caller's package name from it and also sends keys such as
        // install_version.
        return new Bundle(details);
    }
}
