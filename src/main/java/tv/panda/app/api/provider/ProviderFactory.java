/*
 * Declares building a ProviderSelector from an Android Context.
 */
package tv.panda.app.api.provider;

import android.content.Context;

import tv.panda.app.api.provider.cdn.ProviderSelector;

public interface ProviderFactory {
    ProviderSelector createProvider(Context context);
}
