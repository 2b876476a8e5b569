/*
 * Exercises the dependency container's building blocks one at a time: Component descriptors and
 * their factories, the memoising LazyProvider, the one-shot DelayedProvider, ProviderSetHolder,
 * which collects set contributions, and the graph validator. ProviderSetHolder is also checked
 * under two threads, where a caller arriving during a build must still receive the complete set.
 * The validator tests build raw Components through a small helper and check which duplicate and
 * cycle shapes are accepted or rejected.
 */
package di.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import inject.Provider;

public class ContainerTest
{
    @Test
    public void componentsCarryInterfacesKindAndFactory()
    {
        // Component.of gives a set contribution, while ofWithSupertypes below does not; both
        // factories return the given value and ignore the container, which is why null is passed.
        Component<String> value = Component.of("a", String.class);
        assertEquals(Collections.singleton(String.class), value.getInterfaces());
        assertTrue(value.isSet());
        assertEquals("a", value.getFactory().get(null));

        Component<Integer> typed = Component.ofWithSupertypes(7, Integer.class, Number.class, Object.class);
        assertEquals(new HashSet<>(Arrays.asList(Integer.class, Number.class, Object.class)), typed.getInterfaces());
        assertFalse(typed.isSet());
        assertEquals(Integer.valueOf(7), typed.getFactory().get(null));

        Factory<Long> factory = container -> 5L;
        // The builder keeps the factory instance itself, and by default a built component is lazy
        // and not part of a set; intoSetBuilder differs only in the set flag.
        Component<Long> built = Component.builder(Long.class).factory(factory).build();
        assertSame(factory, built.getFactory());
        assertFalse(built.isSet());
        assertTrue(built.isLazy());
        assertTrue(Component.intoSetBuilder(Long.class).factory(factory).build().isSet());
    }

    @Test
    public void lazyProviderComputesOnceAndKeepsNull()
    {
        // A one-element array acts as a counter the lambda can change.
        int[] calls = {0};
        LazyProvider<Object> lazy = new LazyProvider<>(() -> { calls[0]++; return null; });
        // A null result still counts as computed: the second get does not call the supplier again,
        // so the count stays at 1.
        assertNull(lazy.get());
        assertNull(lazy.get());
        assertEquals(1, calls[0]);

        LazyProvider<Object> value = new LazyProvider<>(Object::new);
        assertSame(value.get(), value.get());
    }

    @Test
    public void delayedProviderWaitsForOneDelegate()
    {
        DelayedProvider<String> delayed = DelayedProvider.create();
        // Before a delegate is set, get returns null instead of failing; only the first
        // setDelegate is accepted.
        assertNull(delayed.get());
        delayed.setDelegate(() -> "x");
        assertEquals("x", delayed.get());
        assertThrows(IllegalStateException.class, () -> delayed.setDelegate(() -> "y"));
    }

    @Test
    public void providerSetHolderBuildsOnceAndAddsLaterValues()
    {
        int[] calls = {0};
        // Both providers yield "a", so the set collapses them into one element, and only the first
        // provider increments the counter.
        ProviderSetHolder<String> holder = new ProviderSetHolder<>(Arrays.<Provider<String>>asList(
            () -> { calls[0]++; return "a"; }, () -> "a"));
        // A provider added before the first get is part of the initial build.
        holder.addProvider(() -> "b");
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), holder.get());
        // A repeat get reuses the built set, which keeps calls at 1.
        holder.get();
        assertEquals(1, calls[0]);
        // A provider added after the build is still reflected in the next get.
        holder.addProvider(() -> "c");
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), holder.get());
    }

    @Test
    public void providerSetHolderGivesASecondCallerTheWholeSet() throws Exception
    {
        // building tells the test that the first thread is inside the provider; release keeps it
        // there until the second caller has had time to arrive.
        CountDownLatch building = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ProviderSetHolder<String> holder = new ProviderSetHolder<>(Arrays.<Provider<String>>asList(() -> {
            building.countDown();
            try
            {
                release.await();
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
            return "a";
        }));
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try
        {
            threads.submit(holder::get);
            building.await();
            // The copy is made only once get returns, so an early return with an empty or partial
            // set would show up as a set without "a".
            Future<Set<?>> second = threads.submit(() -> new HashSet<>((Set<?>) holder.get()));
            // Gives the second task time to reach get while the first is still blocked in the
            // provider.
            Thread.sleep(300);
            release.countDown();
            assertEquals(Collections.singleton("a"), second.get(5, TimeUnit.SECONDS));
        }
        finally
        {
            // Interrupts a provider still blocked on release, for example when an assertion
            // failed, so the thread pool cannot hang.
            threads.shutdownNow();
        }
    }

    /**
     * Builds a component providing one type, with an edge to each required type, every one created
     * with true as the second Dependency argument; the third constructor argument is always 0 and
     * the factory returns null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Component<?> component(Class type, int instantiation, Class... requires)
    {
        Set<Dependency> dependencies = new HashSet<>();
        for (Class dependency : requires)
        {
            dependencies.add(new Dependency(dependency, true, false));
        }
        return new Component(new HashSet<>(Collections.singleton(type)), dependencies, 0, instantiation,
            container -> null, new HashSet<>());
    }

    @Test
    public void validatorAcceptsAcyclicGraphsAndDirectDuplicates()
    {
        // The edge from Long back to String is created with false as the second Dependency
        // argument; the validator accepts the loop String to Integer to Long to String, so edges
        // like this one do not form cycles.
        Set<Dependency> optional = Collections.singleton(new Dependency(String.class, false, false));
        Component<?> optionalBack = new Component<Long>(new HashSet<>(Collections.singleton(Long.class)), optional, 0, 0,
            container -> 1L, new HashSet<>());
        ComponentGraphValidator.validateGraph(Arrays.asList(
            component(String.class, 0, Integer.class), component(Integer.class, 0, Long.class), optionalBack));
        // Two components for the same type are accepted when built with instantiation 1, but
        // rejected below with instantiation 0.
        ComponentGraphValidator.validateGraph(Arrays.asList(component(String.class, 1), component(String.class, 1)));
    }

    @Test
    public void validatorRejectsDuplicatesAndCycles()
    {
        assertThrows(IllegalArgumentException.class, () -> ComponentGraphValidator.validateGraph(
            Arrays.asList(component(String.class, 0), component(String.class, 0))));

        Component<?> a = component(String.class, 0, Integer.class);
        Component<?> b = component(Integer.class, 0, String.class);
        Component<?> outside = component(Long.class, 0, String.class);
        // outside depends on the cycle without being in it, so the message must name only a and b.
        DependencyCycleException e = assertThrows(DependencyCycleException.class,
            () -> ComponentGraphValidator.validateGraph(Arrays.asList(a, b, outside)));
        assertTrue(e.getMessage().contains(a.toString()));
        assertTrue(e.getMessage().contains(b.toString()));
        assertFalse(e.getMessage().contains(outside.toString()));
    }
}
