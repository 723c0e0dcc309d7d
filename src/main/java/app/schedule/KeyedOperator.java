/*
 * Keyed operator whose constructor forwards only the scheduler upward and keeps no source.
 */
package app.schedule;

import app.source.KeyedSource;
import rx.Scheduler;

public class KeyedOperator<T, K> extends BaseOperator {

    public KeyedOperator(KeyedSource<T, K> source, Scheduler scheduler) {
        super(scheduler);
    }
}
