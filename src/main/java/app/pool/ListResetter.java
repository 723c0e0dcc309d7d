package app.pool;

import java.util.List;

/** Empties a list as it goes back to the pool of {@link FactoryPools#createArrayListPool()}. */
public class ListResetter<T> implements FactoryPools.Resetter<List<T>> {
    @Override
    public void reset(List<T> object) {
        // Emptied here so a list handed out again starts with no items.
        object.clear();
    }
}
