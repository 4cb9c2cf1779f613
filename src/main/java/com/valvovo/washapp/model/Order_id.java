/*
 * Gson data holder for the order record nested in PojoHome under "order_id". Every field is a
 * boxed type or a String, so any key missing from the JSON leaves that field null rather than
 * zero, and readers must null-check before unboxing.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order_id {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("user_id")
    @Expose
    public Integer user_id;
    @SerializedName("laundry_id")
    @Expose
    public Integer laundry_id;
    @SerializedName("pickup_address_id")
    @Expose
    public Integer pickup_address_id;
    @SerializedName("drop_off_address_id")
    @Expose
    public Integer drop_off_address_id;
    @SerializedName("special_note")
    @Expose
    public String special_note;
    @SerializedName("preferrence_id")
    @Expose
    public Integer preferrence_id;
    @SerializedName("order_type")
    @Expose
    public String order_type;
    @SerializedName("pickup_time_slot")
    @Expose
    public String pickup_time_slot;
    @SerializedName("pickup_date")
    @Expose
    public String pickup_date;
    @SerializedName("drop_off_time_slot")
    @Expose
    public String drop_off_time_slot;
    @SerializedName("drop_off_date")
    @Expose
    public String drop_off_date;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("completed_at")
    @Expose
    public String completed_at;
    @SerializedName("cancelled_at")
    @Expose
    public String cancelled_at;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("deleted_at")
    @Expose
    public String deleted_at;
    /**
     * "OrderId" and "order_id" are distinct JSON keys mapped to separate fields. Both are Integer
     * here, so each needs a whole number or a numeric string, whereas PojoOrderDetails reads
     * "OrderId" as a String.
     */
    @SerializedName("OrderId")
    @Expose
    public Integer OrderId;
    @SerializedName("order_id")
    @Expose
    public Integer order_id;
    @SerializedName("area_id")
    @Expose
    public String area_id;
    /**
     * is_basket_complete and is_rated are Strings, which Gson also fills from JSON numbers or
     * booleans by taking their text, so a value of 1 arrives as "1".
     */
    @SerializedName("is_basket_complete")
    @Expose
    public String is_basket_complete;
    @SerializedName("is_rated")
    @Expose
    public String is_rated;
    @SerializedName("pickup_address")
    @Expose
    public String pickup_address;
    /**
     * amount is Integer here, unlike the Float used in Payment and PojoOrderDetails, so a
     * fractional JSON value such as 12.5 cannot be read into it.
     */
    @SerializedName("amount")
    @Expose
    public Integer amount;
    @SerializedName("dropoff_address")
    @Expose
    public String dropoff_address;
    @SerializedName("laundry_name")
    @Expose
    public String laundry_name;
    @SerializedName("service_type")
    @Expose
    public Integer service_type;
}
