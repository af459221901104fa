// Stand-in for the Brother scanner SDK (watches locally attached devices: those a run supplied
// without a network address).
package watcher;

import device.DeviceDiscovery;
import device.DeviceInfo;

public class DeviceWatcher extends DeviceDiscovery {

    @Override
    protected boolean accepts(DeviceInfo device) {
        return device.getAddress() == null;
    }
}
