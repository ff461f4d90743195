/*
 * Client-side name for an ExchangeChannel; it declares nothing of its own.
 */
package com.valbevel.reactivex.transport;

public interface ExchangeClient extends ExchangeChannel {
}
