// Stand-in for AE2's Setting: a named config-manager key with its allowed values.
package appeng.api.config;

import java.util.List;

public record Setting<T extends Enum<T>>(String name, Class<T> enumClass, List<T> values) {
    @SafeVarargs
    public Setting(String name, T... values) {
        this(name, values[0].getDeclaringClass(), List.of(values));
    }
}
