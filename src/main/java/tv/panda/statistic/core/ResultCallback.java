/*
 * Listener for String results; subclasses must supply onResult.
 */
package tv.panda.statistic.core;

import tv.panda.statistic.rbistatistics.net.ResultListener;

public abstract class ResultCallback implements ResultListener<String> {
    @Override
    public abstract void onResult(String result);
}
