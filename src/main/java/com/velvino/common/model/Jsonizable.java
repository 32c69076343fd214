package com.velvino.common.model;

import org.json.JSONObject;

public interface Jsonizable {

    JSONObject toJSONObject();

    boolean isValid();
}
