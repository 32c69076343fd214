// Stand-in for the Samsung MultiScreen SDK (it talks to a Samsung TV, which is not here): the
// app on a stand-in TV, reached through its Channel.
package com.samsung.multiscreen;

public class Application extends Channel {

    Application(Service service) {
        super(service);
    }
}
