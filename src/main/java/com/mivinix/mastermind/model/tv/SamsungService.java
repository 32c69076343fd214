/*
 * Wraps a multiscreen Service as a TvService with its id and name. SamsungAdapter keys it by name
 * and uses getMsfService to create the Application when connecting.
 */
package com.mivinix.mastermind.model.tv;

import com.samsung.multiscreen.Service;

public class SamsungService extends TvService {

  private final Service msfService;

  public SamsungService(Service msfService) {
    super(TvAdapterType.SAMSUNG, msfService.getId(), msfService.getName());
    this.msfService = msfService;
  }

  public Service getMsfService() {
    return msfService;
  }

  @Override
  public String toString() {
    return "SamsungService{"
        + "adapterType='"
        + adapterType
        + '\''
        + ", id="
        + id
        + ", name="
        + name
        + ", msfService="
        + msfService
        + '}';
  }
}
