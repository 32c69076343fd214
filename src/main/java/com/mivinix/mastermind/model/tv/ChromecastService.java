/*
 * Wraps a MediaRouter route as a TvService, taking the id and name from the route.
 * ChromecastAdapter keys it by name and later reads the route extras to obtain the CastDevice.
 */
package com.mivinix.mastermind.model.tv;

import android.support.v7.media.MediaRouter;

public class ChromecastService extends TvService {

  private final MediaRouter.RouteInfo routeInfo;

  public ChromecastService(MediaRouter.RouteInfo routeInfo) {
    super(TvAdapterType.CHROMECAST, routeInfo.getId(), routeInfo.getName());
    this.routeInfo = routeInfo;
  }

  public MediaRouter.RouteInfo getRouteInfo() {
    return routeInfo;
  }

  @Override
  public String toString() {
    return "TvService{"
        + "adapterType='"
        + adapterType
        + '\''
        + ", id="
        + id
        + ", name="
        + name
        + ", routeInfo="
        + routeInfo + '}';
  }
}
