// Stand-in for Mojang's Window: its pixel size and GUI-scaled size (GUI scale 2).
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;

    public Window(int width, int height) {
        setGuiScaledSize(width, height);
    }

    public void setGuiScaledSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private final java.util.Set<Integer> keysDown = new java.util.HashSet<>();

    /** Host side: a key is held down or let go. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width * 2;
    }

    public int getScreenHeight() {
        return height * 2;
    }
}
