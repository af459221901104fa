// Stand-in for the Brother scanner SDK (base of the device searches).
package search;

import device.DeviceDiscovery;

public abstract class DeviceSearcher extends DeviceDiscovery {
}
