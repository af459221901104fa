// Stand-in for the Brother scanner SDK (sdk context). Holds the devices a run supplies, since no
// real scanner is reachable here.
package sdk;

import android.content.Context;

import device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class SdkContext {

    private static Context context;
    private static final List<DeviceInfo> devices = new ArrayList<>();

    private SdkContext() {
    }

    public static synchronized void initialize(Context appContext) {
        context = appContext;
    }

    public static synchronized Context getContext() {
        return context;
    }

    /** Makes a device reachable for the watchers and searchers (a run supplies it). */
    public static synchronized void addDevice(DeviceInfo device) {
        devices.add(device);
    }

    public static synchronized void clearDevices() {
        devices.clear();
    }

    public static synchronized List<DeviceInfo> getDevices() {
        return new ArrayList<>(devices);
    }
}
