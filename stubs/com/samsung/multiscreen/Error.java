// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): the
// error a failed call reports; the stand-in never fails, so none is made.
package com.samsung.multiscreen;

public final class Error {

    private Error() {
    }
}
