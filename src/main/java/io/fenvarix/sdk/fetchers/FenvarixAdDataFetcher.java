package io.fenvarix.sdk.fetchers;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.FetcherEvents.FenvarixAdFetcherEvents;

/**
 * Acts as its own listener and turns each fetch callback into an FenvarixAdFetcherEvents post.
 * Failure posts come from the worker thread.
 */
public class FenvarixAdDataFetcher extends DataFetcher implements DataFetcher.DataFetchedListener {

    public FenvarixAdDataFetcher() {
        setOnDataFetchedListener(this);
    }

    @Override
    public void onDataFetchSuccess(String data) {
        FenvarixEventBus.getFenvarixDefault(this).post(new FenvarixAdFetcherEvents(data, false));
    }

    @Override
    public void onDataFetchFailure(String message) {
        FenvarixEventBus.getFenvarixDefault(this).post(new FenvarixAdFetcherEvents(message, true));
    }

    @Override
    public void onDataFetchUrlAndStatus(String url, String status) {
        FenvarixEventBus.getFenvarixDefault(this).post(new FenvarixAdFetcherEvents(url, status));
    }
}
