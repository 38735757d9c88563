// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, loaded from and saved to a TOML file (night-config).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(v -> v.spec = this);
    }

    @Override public boolean isLoaded() { return loaded; }
    public List<ConfigValue<?>> getValues() { return values; }

    @Override
    public void load(Path file) {
        this.file = file;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            if (Files.exists(file)) config.load();
            for (ConfigValue<?> value : values) value.read(config.get(value.path));
        }
        loaded = true;
        save();
    }

    public void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.value instanceof Enum<?> e ? e.name() : value.value);
                if (value.comment != null) config.setComment(value.path, value.comment);
            }
            config.save();
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * This stub ignores these three calls, while in NeoForge they set the next value's
         * translation key and its restart requirement for the config screen.
         */
        public Builder translation(String key) { return this; }
        public Builder worldRestart() { return this; }
        public Builder gameRestart() { return this; }

        /**
         * In this stub a pending comment is not attached to the section; it carries over to the
         * next value. NeoForge gives it to the section instead.
         */
        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String range) {
            value.comment = comment == null ? range : range == null ? comment : comment + "\n" + range;
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            var path = new ArrayList<>(current);
            path.addAll(Arrays.asList(name.split("\\.")));
            return path;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue,
                    raw -> raw instanceof Integer || raw instanceof Long ? inRange(((Number) raw).longValue(), min, max) ? ((Number) raw).intValue() : null : null),
                    "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), defaultValue,
                    raw -> raw instanceof Integer || raw instanceof Long ? inRange(((Number) raw).longValue(), min, max) ? ((Number) raw).longValue() : null : null),
                    "Range: " + min + " ~ " + max);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            return add(new EnumValue<>(path(name), defaultValue, raw -> {
                for (E e : type.getEnumConstants())
                    if (e.name().equals(raw) || e == raw) return e;
                return null;
            }), "Allowed Values: " + String.join(", ", Arrays.stream(type.getEnumConstants()).map(Enum::name).toList()));
        }

        private static boolean inRange(long v, long min, long max) { return v >= min && v <= max; }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> convert;
        String comment;
        ModConfigSpec spec;
        T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.convert = convert;
        }

        void read(Object raw) {
            T v = raw == null ? null : convert.apply(raw);
            value = v != null ? v : defaultValue;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }

        @Override
        public T get() {
            if (spec == null || !spec.loaded)
                throw new IllegalStateException("Cannot get config value before config is loaded (the host loads it in host.Launcher.start()).");
            return value;
        }

        public void set(T value) { this.value = value; }
        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }

        @Override public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, Function<Object, Integer> convert) { super(path, defaultValue, convert); }

        @Override public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, long defaultValue, Function<Object, Long> convert) { super(path, defaultValue, convert); }

        @Override public long getAsLong() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, Function<Object, T> convert) { super(path, defaultValue, convert); }
    }
}
