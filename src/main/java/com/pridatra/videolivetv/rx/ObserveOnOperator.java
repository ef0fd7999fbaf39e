/*
 * Moves a stream onto a scheduler worker through an unbounded concurrent queue, with a size
 * counter used to shed load. onNext drops an item only when the counter has reached bufferSize and
 * keep rejects it, so kept items always enter the queue. A wip counter lets only one drain run at
 * a time; signals that arrive during a drain raise wip and make it loop again.
 */
package com.pridatra.videolivetv.rx;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * observeOn，缓冲满 bufferSize 条后丢弃 keep 返回 false 的消息（如聊天弹幕），其余消息不丢
 */
public class ObserveOnOperator<T> implements Observable.Operator<T, T> {
    private final Scheduler scheduler;
    private final Func1<T, Boolean> keep;
    private final boolean delayError;
    private final int bufferSize;

    public ObserveOnOperator(Scheduler scheduler, Func1<T, Boolean> keep, boolean delayError, int bufferSize) {
        this.scheduler = scheduler;
        this.keep = keep;
        this.delayError = delayError;
        this.bufferSize = bufferSize;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        final Scheduler.Worker worker = scheduler.createWorker();
        final Queue<T> queue = new ConcurrentLinkedQueue<>();
        final AtomicInteger size = new AtomicInteger();
        final AtomicInteger wip = new AtomicInteger();
        Subscriber<T> parent = new Subscriber<T>() {
            private volatile boolean done;
            // error is written before the volatile done and read after it, so a drain that sees
            // done also sees error.
            private Throwable error;

            private final Action0 drain = new Action0() {
                @Override
                public void call() {
                    // missed counts the signals this pass has handled. For example, wip is 1 at
                    // the start, two onNext calls during the pass raise it to 3, addAndGet(-1)
                    // leaves 2, so the loop runs again and then subtracts 2 to reach 0.
                    int missed = 1;
                    do {
                        while (!child.isUnsubscribed()) {
                            boolean terminated = done;
                            // Without delayError a failure discards queued items and is delivered
                            // at once.
                            if (terminated && error != null && !delayError) {
                                queue.clear();
                                child.onError(error);
                                return;
                            }
                            T item = queue.poll();
                            if (item == null) {
                                // With delayError, or on completion, the terminal event waits
                                // until the queue is empty.
                                if (terminated) {
                                    if (error != null) {
                                        child.onError(error);
                                    } else {
                                        child.onCompleted();
                                    }
                                    return;
                                }
                                break;
                            }
                            size.decrementAndGet();
                            child.onNext(item);
                        }
                        missed = wip.addAndGet(-missed);
                    } while (missed != 0);
                }
            };

            private void schedule() {
                if (wip.getAndIncrement() == 0) {
                    worker.schedule(drain);
                }
            }

            @Override
            public void onNext(T item) {
                // keep is consulted only when the buffer is full; with bufferSize 100 and size
                // 100, a rejected item is dropped, while a kept one enters and size becomes 101.
                if (size.get() >= bufferSize && !keep.call(item)) {
                    return;
                }
                size.incrementAndGet();
                queue.offer(item);
                schedule();
            }

            @Override
            public void onError(Throwable e) {
                error = e;
                done = true;
                schedule();
            }

            @Override
            public void onCompleted() {
                done = true;
                schedule();
            }
        };
        // Unsubscribing the child also unsubscribes the worker and this parent.
        child.add(worker);
        child.add(parent);
        return parent;
    }
}
