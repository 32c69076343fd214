/*
 * Each constant pairs a display name with the name used in the adapter URL query. getByName
 * matches the display name ignoring case, so "samsung" returns SAMSUNG, and it returns null when
 * nothing matches.
 */
package com.mivinix.mastermind.model.tv;

public enum TvAdapterType {

  /**
   * Google Chromecast
   * */
  CHROMECAST("Chromecast", "chromecast"),

  /**
   * Samsung TV Development Platform
   * */
  SAMSUNG("Samsung", "samsung");

  private final String name;
  private final String urlAdapterName;

  TvAdapterType(String name, String urlAdapterName) {
    this.name = name;
    this.urlAdapterName = urlAdapterName;
  }

  public String getName() {
    return name;
  }

  public String getUrlAdapterName() {
    return urlAdapterName;
  }

  public static TvAdapterType getByName(String name) {
    for (TvAdapterType e : TvAdapterType.values()) {
      if (e.name.equalsIgnoreCase(name)) {
        return e;
      }
    }

    return null;
  }
}
