/*
 * Top-level Gson holder for one response. The three lists stay null when their keys are absent,
 * whereas order_id starts as an empty Order_id and so stays non-null if its key is missing.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoHome {


    @SerializedName("banner_imgs")
    @Expose
    public List<PojoBanner> banner_imgs = null;
    @SerializedName("services")
    @Expose
    public List<Service> services = null;
    @SerializedName("days")
    @Expose
    public List<Day> days = null;
    @SerializedName("order_id")
    @Expose
    public Order_id order_id = new Order_id();
}
