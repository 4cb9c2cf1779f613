/*
 * Gson wrapper whose "count" and "data" keys fill a count and a list of Datum entries. data stays
 * null when the key is absent.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoNotification {


    @SerializedName("count")
    @Expose
    public Integer count;
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

}
