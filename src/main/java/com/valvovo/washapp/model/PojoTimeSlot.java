/*
 * Gson holder for one time slot, whose label stays the raw string under "time_slot". deleted_at is
 * Object and takes whatever JSON type arrives.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoTimeSlot {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("time_slot")
    @Expose
    public String time_slot;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("deleted_at")
    @Expose
    public Object deleted_at;


}
