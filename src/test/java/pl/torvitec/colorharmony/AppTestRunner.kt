package pl.torvitec.colorharmony

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Starts the app as Android does: the manifest's content providers (androidx.startup, which
 * initialises WorkManager) are installed before the Application's onCreate, and each test's app
 * gets its own androidx.startup, WorkManager and FileProvider roots, as in a process of its own
 * (these keep the first app in statics of the JVM).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        fun field(type: String, name: String) = sandbox.robolectricClassLoader.loadClass(type)
            .getDeclaredField(name).apply { isAccessible = true }
        field("androidx.startup.AppInitializer", "sInstance").set(null, null)
        field("androidx.work.impl.WorkManagerImpl", "sDefaultInstance").set(null, null)
        field("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance").set(null, null)
        (field("androidx.core.content.FileProvider", "sCache").get(null) as MutableMap<*, *>).clear()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * Writes the app's default preferences before the app starts (with @LazyApplication), since it reads
 * settings such as apiBaseUrl and openIdIssuer while it starts.
 */
fun presetPreferences(vararg settings: Pair<String, String>) {
    RuntimeEnvironment.getTempDirectory().createIfNotExists("pl.torvitec.colorharmony-dataDir")
        .resolve("shared_prefs").toFile().apply { mkdirs() }
        .resolve("pl.torvitec.colorharmony_preferences.xml")
        .writeText("<map>" + settings.joinToString("") { "<string name=\"${it.first}\">${it.second}</string>" } + "</map>")
}
