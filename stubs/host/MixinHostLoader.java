// Stand-in host: the system class loader that applies the mod's mixins with the served Mixin library (NeoForge's mod loader does this in the game).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

public class MixinHostLoader extends ClassLoader {
    public static final String CONFIG = "valdedex.mixins.json";
    public static final List<String> ADD_ON_CONFIGS = List.of("ae2utility.mixins.json");
    /** Target class name to the mixins applied to it, in the order classes were defined. */
    private static final Map<String, Set<String>> APPLIED = new TreeMap<>();
    private static MixinHostLoader instance;
    private static IMixinTransformer transformer;
    private static boolean booting, booted;

    static {
        registerAsParallelCapable();
    }

    public MixinHostLoader(ClassLoader parent) {
        super(parent);
        instance = this;
        // The event bus logs through log4j-api; without log4j-core it would complain on first use.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static synchronized Map<String, Set<String>> appliedMixins() {
        return new TreeMap<>(APPLIED);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                // Only classes read from class-path directories pass through Mixin; classes from
                // jars, and this loader's own nested classes, go to the parent untransformed,
                // whereas NeoForge's loader also transforms classes that come from mod jars.
                byte[] bytes = name.startsWith("host.MixinHostLoader") ? null : directoryBytes(name);
                if (bytes == null)
                    return super.loadClass(name, resolve);
                c = define(name, bytes);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Bytes of a class found in a directory of the parent's class path (mod, stand-ins, tests); null for jar classes. */
    private byte[] directoryBytes(String name) {
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null || !"file".equals(url.getProtocol())) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private Class<?> define(String name, byte[] bytes) {
        boot();
        IMixinTransformer t;
        synchronized (MixinHostLoader.class) {
            t = booting ? null : transformer;
        }
        if (t != null) {
            byte[] transformed = t.transformClassBytes(name, name, bytes);
            // Only a class Mixin changed can carry merged members.
            Set<String> names = transformed == bytes ? Set.of() : mergedMixins(transformed);
            bytes = transformed;
            if (!names.isEmpty())
                synchronized (MixinHostLoader.class) {
                    APPLIED.computeIfAbsent(name, k -> new TreeSet<>()).addAll(names);
                }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The mixins named by the @MixinMerged marks that Mixin leaves on the members it merged. */
    private static Set<String> mergedMixins(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Set<String> names = new TreeSet<>();
        List<List<AnnotationNode>> marks = new ArrayList<>();
        node.methods.forEach(m -> marks.add(m.visibleAnnotations));
        node.fields.forEach(f -> marks.add(f.visibleAnnotations));
        for (List<AnnotationNode> list : marks)
            if (list != null)
                for (AnnotationNode a : list)
                    if (a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;"))
                        names.add((String) a.values.get(a.values.indexOf("mixin") + 1));
        return names;
    }

    /** Boots Mixin once, before the first mod or stand-in class is defined; classes loaded while booting stay untransformed. */
    private static void boot() {
        synchronized (MixinHostLoader.class) {
            if (booted || booting) return;
            booting = true;
        }
        try {
            MixinBootstrap.init();
            // The host is client and server at once (as in single player), so the config's client mixins apply too.
            for (var phase : new MixinEnvironment.Phase[] {MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT})
                MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
            Mixins.addConfiguration(CONFIG);
            // The mixin configs of stand-in add-ons that are on the class path, as NeoForge loads every mod's own.
            for (String addOn : ADD_ON_CONFIGS) if (instance.getParent().getResource(addOn) != null) Mixins.addConfiguration(addOn);
            // The phases are forced in one step, here at the first class this loader defines,
            // instead of at the points a launcher moves through as the game starts.
            var gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            MixinExtrasBootstrap.init();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin start-up failed", e);
        } finally {
            synchronized (MixinHostLoader.class) {
                booting = false;
                booted = true;
            }
        }
    }

    /** The Mixin service: finds classes through the host loader and reads their bytes from the class path. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        @Override public String getName() { return "ValdeDexHost"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_21; }

        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory factory)
                synchronized (MixinHostLoader.class) {
                    transformer = factory.createTransformer();
                }
            super.offer(internal);
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return loader().getResourceAsStream(name);
        }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader());
        }
        @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return findClass(name, initialize);
        }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }
        /**
         * The runTransformers argument and its chosen default are ignored: the node is always read
         * from the raw class-path bytes, though the interface asks for transformed bytes when it
         * is true.
         */
        @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
            try (InputStream in = loader().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }

        private static ClassLoader loader() {
            return instance != null ? instance : MixinHostLoader.class.getClassLoader();
        }
    }

    /** Mixin's global properties, kept in a map (the game keeps them in the launcher's blackboard). */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<String, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        @Override public synchronized <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name); }
        @Override public synchronized void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name, value); }
        @SuppressWarnings("unchecked")
        @Override public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name, defaultValue);
        }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object v = getProperty(key);
            return v != null ? v.toString() : defaultValue;
        }
    }
}
