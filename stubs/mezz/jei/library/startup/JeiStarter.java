// Stand-in for JEI's start-up: finds the @JeiPlugin classes on the class path and hands them the runtime.
package mezz.jei.library.startup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.runtime.JeiRuntime;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class JeiStarter {
    private static final List<IModPlugin> plugins = new ArrayList<>();

    public static JeiRuntime start() {
        // Plugins are found by walking class files under file-protocol roots and are cached after
        // the first start; JEI on NeoForge finds them through the loader's scan data.
        if (plugins.isEmpty()) plugins.addAll(findPlugins());
        var runtime = new JeiRuntime();
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
        return runtime;
    }

    public static void stop() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    private static List<IModPlugin> findPlugins() {
        var found = new ArrayList<IModPlugin>();
        try {
            for (var root : Collections.list(JeiStarter.class.getClassLoader().getResources(""))) {
                if (!root.getProtocol().equals("file")) continue;
                try (var files = Files.walk(Path.of(root.toURI()))) {
                    for (var file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        var node = new ClassNode();
                        new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                        if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                                .anyMatch(a -> a.desc.equals("Lmezz/jei/api/JeiPlugin;")))
                            found.add((IModPlugin) Class.forName(node.name.replace('/', '.'))
                                    .getConstructor().newInstance());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
