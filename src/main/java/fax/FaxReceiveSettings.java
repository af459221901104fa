/*
 * Plain mutable holder: modes stays null until assigned, defaultMode starts at Print and capacity
 * at 0.
 */
package fax;

import java.util.List;

/**
 * Receive side of a fax device: offered modes, the default one and the memory capacity in pages.
 */
public class FaxReceiveSettings {
    public List<FaxReceiveMode> modes;
    public FaxReceiveMode defaultMode = FaxReceiveMode.Print;
    public int capacity = 0;
}
