package com.valdedex.client.plan;

/**
 * Cursor-anchored pan and zoom camera for the plan graph.
 */
public final class AelisGraphViewport {

    private double zoom = 0.85;

    /** Lowest allowed zoom; {@link #allowFit} can lower it so a large graph fits into view. */
    private double minimumZoom = 0.25;
    private double x = 22;
    private double y = 12;

    public double zoom() {
        return zoom;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    /**
     * Inverse of screen = offset + world * zoom.
     */
    public double worldX(double pixel) {
        return (pixel - x) / zoom;
    }

    public double worldY(double pixel) {
        return (pixel - y) / zoom;
    }

    public void pan(double dx, double dy) {
        // Offsets are bounded so long pans cannot grow without limit.
        x = Math.clamp(x + dx, -8_000_000, 8_000_000);
        y = Math.clamp(y + dy, -8_000_000, 8_000_000);
    }

    public void zoom(double factor, double pivotX, double pivotY) {
        double worldX = worldX(pivotX);
        double worldY = worldY(pivotY);
        // The world point under the pivot stays under it. From zoom 0.85 and x 22, doubling at
        // pixel 100 gives zoom 1.7 and x -56.
        place(zoom * factor, pivotX, pivotY, worldX, worldY);
    }

    /** Lowers the minimum zoom so that a large graph can be fitted into view. */
    void allowFit(double zoom) {
        // The floor keeps zoom above zero for the divisions in worldX and worldY; the ceiling
        // means this can only lower the limit.
        minimumZoom = Math.clamp(zoom, 1.0e-6, 0.25);
    }

    /** Sets the zoom and anchors a world point to the given screen pixel. */
    void place(double zoom, double screenX, double screenY, double worldX, double worldY) {
        // Zoom is clamped before the offset is derived, so the anchor holds at the clamped zoom.
        this.zoom = Math.clamp(zoom, minimumZoom, 2.0);
        x = screenX - worldX * this.zoom;
        y = screenY - worldY * this.zoom;
    }

    public void reset() {
        zoom = 0.85;
        minimumZoom = 0.25;
        x = 22;
        y = 12;
    }
}
