package cn.com.minovio.child;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric runner that starts the server stand-in before the app's classes load (OfficialEducation reads its
 * hosts from the system properties the server sets) and shares the one server between the sandbox and the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		StubServer.shared();
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Kept out of Robolectric's instrumented loader so the sandbox and the tests share one
		// copy of the server classes and the one shared instance.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}
}
