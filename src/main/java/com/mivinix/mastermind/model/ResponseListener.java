/*
 * Callback interface with one method that receives a ResponseData result.
 */
package com.mivinix.mastermind.model;

import com.mivinix.mastermind.model.datatype.ResponseData;

public interface ResponseListener {
    public void onResponse(ResponseData responseData);
}
