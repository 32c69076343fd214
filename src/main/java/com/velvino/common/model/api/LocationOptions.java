package com.velvino.common.model.api;

/**
 * Options of a location request; none are defined yet.
 */
public class LocationOptions {
}
