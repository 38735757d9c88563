// Stand-in for FML's IConfigSpec: a config layout that the loader fills from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isLoaded();

    /** Host side: reads the file (missing or invalid entries take their defaults) and writes it back complete. */
    void load(Path file);
}
