package com.lormevio.nets;

import com.lormevio.data.RequestMsg;

/**
 * Receives the outcome of an OkhttpUtils request on the main thread.
 */
public interface CyHttpInterface {
    void postResult(RequestMsg msg);
}
