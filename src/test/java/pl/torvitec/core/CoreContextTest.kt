/*
 * Tests the core library's dependency context through a small application whose required extension
 * registers named instances, values, a list and a map. Each factory reads other entries through
 * the lookup it receives. The tests check that entries are resolved by name on first use and then
 * reused, that an unknown name and a two-factory cycle raise the library's exceptions (the cycle
 * possibly wrapped as a cause), and that a factory that threw is called again on the next request.
 * Two further tests cover a cron job whose task returns false and a text decorator that reads a
 * lone "-" or "." in a number field as null.
 */
package pl.torvitec.core

import android.content.Context
import android.text.InputType
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pl.torvitec.core.annotations.Requires
import pl.torvitec.core.app.TorvitecApplication
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.context.builder.ContextBuilder
import pl.torvitec.core.context.exceptions.CircularDependencyException
import pl.torvitec.core.context.exceptions.InstanceNotFoundException
import pl.torvitec.core.extension.Extension
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.ui.views.decorators.android.TextViewDecorator
import pl.torvitec.core.utils.CronJob

class Engine(val fuel: String)
class Car(val engine: Engine, val wheels: List<String>)
/**
 * Chicken and Egg each need the other, so resolving either one forms a cycle.
 */
class Chicken(val egg: Egg)
class Egg(val chicken: Chicken)
class Starter

class GarageExtension : Extension {
    /**
     * Entries are added out of dependency order; "car" needs "engine", "fuel" and "wheels", which
     * are added after it.
     */
    override fun setup(contextBuilder: ContextBuilder, configuration: Configuration) {
        // "car" asks for "engine", which is registered after it
        contextBuilder.addInstance("car", Car::class.java) { f ->
            Car(f.getInstance("engine"), f.getInstance("wheels"))
        }
        contextBuilder.addInstance("engine", Engine::class.java) { f -> Engine(f.getInstance("fuel")) }
        contextBuilder.addValue("fuel", "petrol")
        contextBuilder.addValueList<String>("wheels").add("front").add("rear")
        contextBuilder.addValueMap("prices", String::class.java, Int::class.javaObjectType).put("car", 100)
        contextBuilder.addInstance("chicken", Chicken::class.java) { f -> Chicken(f.getInstance("egg")) }
        contextBuilder.addInstance("egg", Egg::class.java) { f -> Egg(f.getInstance("chicken")) }
        // the first start fails, later ones work
        var starts = 0
        contextBuilder.addInstance("starter", Starter::class.java) { _ ->
            if (starts++ == 0) throw IllegalStateException("flat battery") else Starter()
        }
    }
}

/**
 * Requires makes GarageApplication load GarageExtension; every test here relies on its entries.
 */
@Requires(GarageExtension::class)
class GarageApplication : TorvitecApplication()

/**
 * The car is resolved by the delegate through the given context; the first test asserts it is the
 * same object the application returns.
 */
class Driver(override val context: Context) : AndroidContextAware {
    val car: Car by Delegates.instances()
}

/**
 * Its task always returns false; runOnce creates a status and runs the runnable on the calling
 * thread, so the status is final when it returns.
 */
class FailingJob : CronJob() {
    override fun getCronJobName() = "failingJob"
    override fun shouldCreate(autoStart: Boolean) = true
    override fun shouldStart(task: TaskRunnable, taskStatus: TaskStatusImpl, autoStart: Boolean) = true
    override fun getRunnable(taskStatus: TaskStatusImpl): TaskRunnable = object : TaskRunnable(this@FailingJob, taskStatus) {
        override fun task(taskStatus: TaskStatusImpl) = false
    }

    fun runOnce(): TaskStatus = createTaskStatus().also { getRunnable(it).run() }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = GarageApplication::class)
class CoreContextTest {

    private val app get() = RuntimeEnvironment.getApplication() as GarageApplication

    @Test
    fun requiredExtensionRegistersInstancesResolvedByNameWhenFirstUsed() {
        val car = app.getInstance<Car>("car")
        assertEquals("petrol", car.engine.fuel)
        assertEquals(listOf("front", "rear"), car.wheels)
        // A second request returns the same object, not a new Car.
        assertSame(car, app.getInstance<Car>("car"))
        assertEquals(100, app.getInstance<Map<String, Int>>("prices")["car"])
        assertSame(car, Driver(app).car)
    }

    @Test
    fun unknownNameAndCircularDependencyAreReported() {
        assertTrue(runCatching<Any> { app.getInstance<Any>("boat") }.exceptionOrNull() is InstanceNotFoundException)
        val cycle = runCatching<Chicken> { app.getInstance<Chicken>("chicken") }.exceptionOrNull()
        // Walks the cause chain, because the cycle exception may be wrapped by the one that
        // reaches the caller.
        assertTrue("$cycle", generateSequence(cycle) { it.cause }.any { it is CircularDependencyException })
    }

    @Test
    fun anInstanceWhoseCreationFailedIsCreatedOnTheNextRequest() {
        val first = runCatching<Starter> { app.getInstance<Starter>("starter") }.exceptionOrNull()
        assertTrue("$first", generateSequence(first) { it.cause }.any { it.message == "flat battery" })
        // After the failed first call, later requests get one Starter that is then reused.
        assertSame(app.getInstance<Starter>("starter"), app.getInstance<Starter>("starter"))
    }

    @Test
    fun aFailedCronJobRunKeepsItsErrorReason() {
        val job = FailingJob()
        try {
            assertEquals(CronJob.TaskStatus.UNKNOWN_ERROR, job.runOnce().errorReason)
        } finally {
            // onDestroy runs in finally so the job is torn down even when the assertion fails.
            job.onDestroy()
        }
    }

    @Test
    fun aLoneSignOrPointInANumberFieldReadsLikeEmptyText() {
        val price = EditText(app)
        // A signed decimal number field accepts "-" and "." on their own as typed text.
        price.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        val decorator = TextViewDecorator(price, "price", app)

        for (typed in listOf("-", ".")) {
            price.setText(typed)
            // Each lone character reads as null; the typed text is the assertion message.
            assertNull(typed, decorator.getCompatibleData(Double::class.javaObjectType))
        }
        price.setText("-2.5")
        // "-2.5" parses to exactly −2.5, since the delta is 0.
        assertEquals(-2.5, decorator.getCompatibleData(Double::class.javaObjectType)!!, 0.0)
    }
}
