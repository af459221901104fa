// Stand-in for the Brother scanner SDK (a discovered device). Built by a run that supplies a
// device: its id, model, network address (null for a locally attached one), duplex support and
// the page images a scan delivers.
package device;

import options.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    public enum Capability {
        Scan
    }

    private final String id;
    private final String modelName;
    private final String address;
    private final boolean duplex;
    private final List<File> pages;

    public DeviceInfo(String id, String modelName, String address, boolean duplex, List<File> pages) {
        this.id = id;
        this.modelName = modelName;
        this.address = address;
        this.duplex = duplex;
        this.pages = new ArrayList<>(pages);
    }

    public String getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public String getAddress() {
        return address;
    }

    public boolean supports(Capability capability) {
        return capability == Capability.Scan;
    }

    public Device getDevice(Region region) {
        return new Device(this, duplex, pages);
    }
}
