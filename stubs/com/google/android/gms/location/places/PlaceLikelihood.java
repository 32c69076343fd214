// Stand-in for Google Places (its data comes from Play services on a device, which is not here): a
// place the device is likely at; the stand-in Awareness reports none, and nothing reads its parts.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
}
