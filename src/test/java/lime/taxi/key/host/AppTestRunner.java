package lime.taxi.key.host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, as the app's host: Apache HttpClient 4.5 is taken from its own jar (Android's
 * framework carries old copies of a few org.apache.http classes that would shadow it), and each test
 * starts like a new process: the app's static state (singletons, the default EventBus) is cleared
 * before Robolectric creates the application again.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static List<String> appClasses;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        for (String name : appClasses()) {
            Class<?> type = (Class<?>) findLoaded.invoke(loader, name);
            if (type != null) {
                clearStatics(type);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** The app's own classes (and EventBus, whose default instance the app installs at its start). */
    private static synchronized List<String> appClasses() throws IOException {
        if (appClasses == null) {
            Path root = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(root.resolve("lime/taxi/key/lib"))) {
                appClasses = files.filter(p -> p.toString().endsWith(".class"))
                        .map(p -> root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", ""))
                        .collect(Collectors.toList());
            }
            appClasses.add("de.greenrobot.event.EventBus");
        }
        return appClasses;
    }
}
