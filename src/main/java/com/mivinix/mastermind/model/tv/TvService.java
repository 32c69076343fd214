package com.mivinix.mastermind.model.tv;

/**
 * A TV found by an adapter's discovery; adapters key their services by name.
 */
public class TvService {

  protected final TvAdapterType adapterType;
  protected final String id;
  protected final String name;

  protected TvService(TvAdapterType adapterType, String id, String name) {
    this.adapterType = adapterType;
    this.id = id;
    this.name = name;
  }

  public TvAdapterType getAdapterType() {
    return adapterType;
  }

  public String getName() {
    return name;
  }
}
