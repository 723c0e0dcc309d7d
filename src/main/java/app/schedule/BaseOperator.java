/*
 * Operator base class; neither constructor stores anything, including the given scheduler.
 */
package app.schedule;

import rx.Scheduler;

public class BaseOperator {

    public BaseOperator() {
    }

    public BaseOperator(Scheduler scheduler) {
    }
}
