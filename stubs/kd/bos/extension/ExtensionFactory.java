// Stand-in for the host platform's extension factory: the extension named "name" is the
// implementation of the type whose class name is that name, made once and then reused.
package kd.bos.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionFactory<T> {

    private final Class<T> type;
    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    public T getExtension(String name) {
        return extensions.computeIfAbsent(name, this::newExtension);
    }

    private T newExtension(String name) {
        try {
            return type.cast(Class.forName(name).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("No " + type.getName() + " extension named " + name, e);
        }
    }
}
