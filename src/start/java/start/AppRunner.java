package start;

import backend.Backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in beside it: the stand-in starts once per JVM, before any
 * app class loads, and points the app's setting at itself. Its classes stay outside the sandbox,
 * so every test and the start program see the same running server.
 */
public class AppRunner extends RobolectricTestRunner {

    public static Backend backend;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppRunner.class) {
            try {
                if (backend == null) backend = Backend.start(0, 0);
            } catch (java.io.IOException e) {
                throw new InitializationError(e);
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquireClass(AppRunner.class.getName())
                .build();
    }
}
