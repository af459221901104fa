// Stand-in for the Brother scanner SDK (network search): finds the supplied devices whose address
// is one of the targets; the broadcast address finds every networked one.
package network;

import device.DeviceInfo;

import search.DeviceSearcher;

import java.util.ArrayList;
import java.util.List;

public class NetworkDeviceSearcher extends DeviceSearcher {

    private static final String BROADCAST = "255.255.255.255";

    private final List<String> targets;

    public NetworkDeviceSearcher(List<String> targets) {
        this.targets = new ArrayList<>(targets);
    }

    @Override
    protected boolean accepts(DeviceInfo device) {
        String address = device.getAddress();
        if (address == null) {
            return false;
        }
        return targets.contains(BROADCAST) || targets.contains(address);
    }
}
