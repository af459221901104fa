/*
 * Colour mode lists a capability holder can share: both modes, colour only or mono only.
 */
package app.capabilities;

import device.ColorMode;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Colour mode choices.
 */
final class ColorModes {
    static final List<ColorMode> COLOR_AND_MONO = list(ColorMode.Color, ColorMode.Mono);
    static final List<ColorMode> COLOR = list(ColorMode.Color);
    static final List<ColorMode> MONO = list(ColorMode.Mono);

    private ColorModes() {
    }
}
