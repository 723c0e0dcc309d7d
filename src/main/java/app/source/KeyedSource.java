package app.source;

/** A source of values of type T under keys of type K, as {@link app.schedule.KeyedOperator} takes it. */
public interface KeyedSource<T, K> {
}
