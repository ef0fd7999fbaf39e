/*
 * Declares choosing the StatLogger for a given CdnVendor value.
 */
package tv.panda.app.api.provider.cdn;

public interface ProviderSelector {
    StatLogger selectProvider(StatLogger.CdnVendor vendor);
}
