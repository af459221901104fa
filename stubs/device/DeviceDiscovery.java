// Stand-in for the Brother scanner SDK (device discovery base). Reports the devices held by
// sdk.SdkContext that the concrete discovery accepts.
package device;

import sdk.SdkContext;

public abstract class DeviceDiscovery {

    public interface Listener {
        void onDeviceFound(DeviceInfo device);
    }

    private volatile boolean running = false;

    protected abstract boolean accepts(DeviceInfo device);

    public void start(Listener listener) {
        running = true;
        for (DeviceInfo device : SdkContext.getDevices()) {
            if (!running) {
                break;
            }
            if (accepts(device)) {
                listener.onDeviceFound(device);
            }
        }
    }

    public void stop() {
        running = false;
    }
}
