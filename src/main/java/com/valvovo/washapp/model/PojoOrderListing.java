/*
 * Gson holder for a summary order row with its id, the "OrderId" text, laundry details, status and
 * creation time.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoOrderListing {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("OrderId")
    @Expose
    public String OrderId;
    @SerializedName("laundry_id")
    @Expose
    public Integer laundry_id;
    @SerializedName("laundry_name")
    @Expose
    public String laundry_name;
    @SerializedName("laundry_logo")
    @Expose
    public String laundry_logo;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    /**
     * payment_type is Object, so its runtime type follows the JSON: a Double for a number, a
     * String, or null.
     */
    @SerializedName("payment_type")
    @Expose
    public Object payment_type;
}
