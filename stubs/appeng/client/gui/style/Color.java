// Stand-in for AE2's style Color: an ARGB colour.
package appeng.client.gui.style;

public record Color(int argb) {
    public int toARGB() {
        return argb;
    }
}
