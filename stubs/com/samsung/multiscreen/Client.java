// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): the
// phone's end of a connected channel.
package com.samsung.multiscreen;

public class Client {

    Client() {
    }
}
