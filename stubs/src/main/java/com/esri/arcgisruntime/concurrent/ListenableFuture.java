// Stand-in for ArcGIS Runtime's ListenableFuture (the ArcGIS SDK is not served): the pending
// result of an asynchronous ArcGIS call, used here as a plain Future.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
}
