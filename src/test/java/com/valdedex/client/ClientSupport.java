package com.valdedex.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

/** Paints the client's current frame; with -Dvaldedex.snapshots=DIR it is also saved there as NAME.png to be looked at. */
public final class ClientSupport {
    private ClientSupport() {
    }

    public static void snapshot(String name) {
        var frame = Minecraft.getInstance().paint(0, 0);
        String dir = System.getProperty("valdedex.snapshots");
        if (dir == null) return;
        try {
            ImageIO.write(frame.image, "png", new File(dir, name + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
