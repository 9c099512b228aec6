// Stand-in for the Google Mobile Ads (pre-20) AdSize: a banner size in dp. FULL_WIDTH means the
// width of the parent.
package com.google.android.gms.ads;

public final class AdSize {

    public static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    /**
     * The height is fixed at 50 dp in this stub, while the SDK gives SMART_BANNER an automatic
     * height (AUTO_HEIGHT) chosen from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50, "SMART_BANNER");

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Reads a size named in a layout: "BANNER", "MEDIUM_RECTANGLE", "SMART_BANNER" or "320x50". */
    static AdSize fromName(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (v.equalsIgnoreCase(BANNER.name)) return BANNER;
        if (v.equalsIgnoreCase(MEDIUM_RECTANGLE.name)) return MEDIUM_RECTANGLE;
        if (v.equalsIgnoreCase(SMART_BANNER.name)) return SMART_BANNER;
        String[] parts = v.toLowerCase().split("x");
        if (parts.length == 2) {
            try {
                return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
