// Stand-in for Google Cast (the receiver app runs on a Cast TV, which is not here): the launched
// receiver app's description; nothing reads it here.
package com.google.android.gms.cast;

public final class ApplicationMetadata {

    ApplicationMetadata() {
    }
}
