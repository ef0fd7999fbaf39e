/*
 * Feeds a PublishSubject through ObserveOnOperator with a buffer of two on a TestScheduler, and
 * checks which items survive when the scheduler lags behind the source.
 */
package com.pridatra.videolivetv.rx;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;
import rx.schedulers.TestScheduler;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;

public class ObserveOnOperatorTest {

    @Test
    public void dropsOnlyDroppableItemsOnceTheBufferIsFull() {
        TestScheduler scheduler = new TestScheduler();
        PublishSubject<String> source = PublishSubject.create();
        final List<String> received = new ArrayList<>();
        source.lift(new ObserveOnOperator<>(scheduler, new Func1<String, Boolean>() {
            @Override
            public Boolean call(String item) {
                return item.startsWith("gift");
            }
        }, false, 2)).subscribe(received::add);

        // All five items arrive before the scheduler runs: chat1 and chat2 fill the buffer, chat3
        // and chat4 are lost, and gift1, which the predicate accepts, still gets through.
        for (String item : new String[]{"chat1", "chat2", "chat3", "gift1", "chat4"}) {
            source.onNext(item);
        }
        scheduler.triggerActions();
        source.onNext("chat5");
        scheduler.triggerActions();

        assertEquals(Arrays.asList("chat1", "chat2", "gift1", "chat5"), received);
    }
}
