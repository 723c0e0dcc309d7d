/*
 * Builds object pools on top of androidx Pools. A FactoryPool wraps an underlying pool and creates
 * a new object through its Factory when that pool is empty. It runs its Resetter on each object
 * before handing it back to the pool. For Poolable objects, the state's released flag is cleared
 * on acquire and set on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.List;

public final class FactoryPools {

  public interface Factory<T> {
    T create();
  }

  public interface Poolable {
    PoolState getState();
  }

  public interface Resetter<T> {
    void reset(T object);
  }

  public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  /**
   * Uses a synchronized pool holding up to size objects and a resetter that does nothing.
   */
  public static <T extends Poolable> Pools.Pool<T> create(int size, Factory<T> factory) {
    // The double cast lets the one Object-typed no-op resetter serve any element type.
    return new FactoryPool<T>(new Pools.SynchronizedPool<T>(size), factory, (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
  }

  /**
   * A synchronized pool of at most 20 lists; ListResetter runs on each list as it is released.
   */
  public static <T> Pools.Pool<List<T>> createArrayListPool() {
    Factory<List<T>> factory = new ListFactory<T>();
    Resetter<List<T>> resetter = new ListResetter<T>();
    return create(new Pools.SynchronizedPool<List<T>>(20), factory, resetter);
  }

  public static <T> Pools.Pool<T> create(Pools.Pool<T> pool, Factory<T> factory,
                                        Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  public static final class FactoryPool<T> implements Pools.Pool<T> {
    public final Pools.Pool<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public FactoryPool(Pools.Pool<T> pool, Factory<T> factory,
                Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        // handed out: no longer marked as released
        ((PoolState.DefaultPoolState) ((Poolable) result).getState()).released = false;
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((PoolState.DefaultPoolState) ((Poolable) instance).getState()).released = true;
      }
      // The reset runs before pool.release. A synchronized pool that is already full returns
      // false, and the instance is then dropped after being reset.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

}
