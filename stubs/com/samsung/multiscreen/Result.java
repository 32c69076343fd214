// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): the
// outcome of a call such as Channel.connect.
package com.samsung.multiscreen;

public interface Result<T> {

    void onSuccess(T result);

    void onError(Error error);
}
