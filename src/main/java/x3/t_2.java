package x3;

import java.util.Objects;

public class t_2 {
    public static final c4.c_2[] b;
    public static final u_2 a;

    static {
        u_2 factory = null;
        try {
            // Loaded by name, so any load, access or cast failure just leaves factory null.
            factory = (u_2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
        }
        // Fall back to the built-in factory when full reflection is not on the classpath
        if (factory == null) {
            factory = new u_2();
        }
        a = factory;
        // A shared empty array, so a is never null after this block.
        b = new c4.c_2[0];
    }

    /**
     * Each call builds a new d_2, and nothing is cached.
     */
    public static c4.c_2 a(Class cls) {
        Objects.requireNonNull(a);
        return new d_2(cls);
    }
}
