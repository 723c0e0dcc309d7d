/*
 * Checks FactoryPools through the plain Pools.Pool interface. A counting factory shows when the
 * pool builds a new object and when it hands a released one back. The list pool shows that release
 * empties a list before keeping it.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Robolectric only for android.util.Log, which FactoryPool.acquire asks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FactoryPoolsTest {

    /**
     * Poolable test item whose default state carries the released flag that the assertions read
     * directly.
     */
    static class Item implements FactoryPools.Poolable {
        final PoolState.DefaultPoolState state = new PoolState.DefaultPoolState();

        @Override
        public PoolState getState() {
            return state;
        }
    }

    @Test
    public void poolMakesOnDemandAndHandsBackReleasedObjects() {
        int[] made = {0};
        // Capacity 2; made[0] goes up each time the pool has nothing stored and calls the factory.
        Pools.Pool<Item> pool = FactoryPools.create(2, () -> {
            made[0]++;
            return new Item();
        });

        Item a = pool.acquire();
        assertEquals(1, made[0]);
        assertTrue(pool.release(a));
        assertTrue(a.state.released);

        assertSame(a, pool.acquire());
        assertFalse(a.state.released);
        assertEquals(1, made[0]);

        // A full pool refuses the object (it is still marked released).
        Item b = pool.acquire(), c = pool.acquire(), d = pool.acquire();
        // a was taken back, so the pool is empty and b, c and d are all built: made goes from 1 to
        // 4.
        assertEquals(4, made[0]);
        assertTrue(pool.release(b));
        assertTrue(pool.release(c));
        // b and c fill both slots, so the third release returns false.
        assertFalse(pool.release(d));
        assertTrue(d.state.released);
    }

    @Test
    public void listPoolEmptiesListsOnRelease() {
        Pools.Pool<List<String>> pool = FactoryPools.createArrayListPool();
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        assertTrue(list.isEmpty());
        assertSame(list, pool.acquire());
    }
}
