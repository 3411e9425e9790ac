package az.unimark.dayaz;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A limit of the host: SDK 35's PackageMonitor, which ShareActionProvider registers, is unsupported in Robolectric. */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
    }

    @Implementation
    protected void unregister() {
    }
}
