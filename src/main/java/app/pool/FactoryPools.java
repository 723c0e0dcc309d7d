package app.pool;

import android.util.Log;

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

  public static <T extends Poolable> a.f.g.b_2<T> create(int size, Factory<T> factory) {
    return new FactoryPool<T>(new a.f.g.d_2<T>(size), factory, (Resetter<T>) NO_OP_RESETTER);
  }

  public static <T> a.f.g.b_2<List<T>> createArrayListPool() {
    Factory<List<T>> factory = new ListFactory<T>();
    Resetter<List<T>> resetter = new ListResetter<T>();
    return create(new a.f.g.d_2<List<T>>(20), factory, resetter);
  }

  public static <T> a.f.g.b_2<T> create(a.f.g.b_2<T> pool, Factory<T> factory,
                                        Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  public static final class FactoryPool<T> implements a.f.g.b_2<T> {
    public final a.f.g.b_2<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public FactoryPool(a.f.g.b_2<T> pool, Factory<T> factory,
                Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T a() {
      T result = pool.a();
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
    public boolean a(T instance) {
      if (instance instanceof Poolable) {
        ((PoolState.DefaultPoolState) ((Poolable) instance).getState()).released = true;
      }
      resetter.reset(instance);
      return pool.a(instance);
    }
  }

}
