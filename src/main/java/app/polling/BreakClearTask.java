/*
 * Runnable that clears the breaks held by the fetcher's break provider when it runs.
 */
package app.polling;

import evlaria.content.polling.SdkTaskFetcher;

public final class BreakClearTask implements Runnable {

  public final SdkTaskFetcher fetcher;

  public BreakClearTask(SdkTaskFetcher fetcher) {
    this.fetcher = fetcher;
  }

  @Override public final void run() {
    fetcher.breakProvider.clearBreaks();
  }
}
