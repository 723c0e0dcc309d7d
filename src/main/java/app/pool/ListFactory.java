package app.pool;

import java.util.ArrayList;
import java.util.List;

/** Makes the empty lists of {@link FactoryPools#createArrayListPool()}. */
public class ListFactory<T> implements FactoryPools.Factory<List<T>> {
    @Override
    public List<T> create() {
        // Each call gives a new, empty list, never a shared one.
        return new ArrayList<T>();
    }
}
