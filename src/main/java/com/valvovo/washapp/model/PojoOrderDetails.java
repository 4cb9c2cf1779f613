/*
 * Gson holder for a full order record: scalar order fields, the nested Payment, a list of Product
 * entries under "order_items" and a list of category name strings. Boxed fields stay null when the
 * JSON omits them.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoOrderDetails {

    @SerializedName("id")
    @Expose
    public Integer id;
    /**
     * "OrderId" is read as a String here, whereas Order_id maps the same key to an Integer. A
     * numeric JSON value still fits because Gson turns numbers into their text.
     */
    @SerializedName("OrderId")
    @Expose
    public String orderId;
    @SerializedName("user_id")
    @Expose
    public Integer user_id;
    @SerializedName("laundry_id")
    @Expose
    public Integer laundry_id;
    @SerializedName("pickup_address_id")
    @Expose
    public Integer pickup_address_id;
    @SerializedName("pickup_address")
    @Expose
    public String pickup_address;
    @SerializedName("dropoff_address")
    @Expose
    public String dropoff_address;
    @SerializedName("drop_off_address_id")
    @Expose
    public Integer drop_off_address_id;
    @SerializedName("preferrence_id")
    @Expose
    public Integer preferrence_id;
    @SerializedName("special_note")
    @Expose
    public String special_note;
    /**
     * order_type is Integer here but String in Order_id, so this class needs a whole number or a
     * numeric string under that key.
     */
    @SerializedName("order_type")
    @Expose
    public Integer order_type;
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
    /**
     * completed_at, cancelled_at and deleted_at are Object, so each holds null, a String, a Double
     * or a nested map or list, depending on the JSON value.
     */
    @SerializedName("completed_at")
    @Expose
    public Object completed_at;
    @SerializedName("cancelled_at")
    @Expose
    public Object cancelled_at;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("deleted_at")
    @Expose
    public Object deleted_at;
    @SerializedName("amount")
    @Expose
    public Float amount;
    @SerializedName("laundry_name")
    @Expose
    public String laundry_name;
    @SerializedName("preference")
    @Expose
    public String preference;
    @SerializedName("is_rated")
    @Expose
    public Integer is_rated;
    @SerializedName("emirate_id")
    @Expose
    public Object emirate_id;
    @SerializedName("area_id")
    @Expose
    public Object area_id;
    /**
     * order_items reuses Product, so each item carries Product's quantity, a primitive that
     * defaults to 0 when the key is missing.
     */
    @SerializedName("order_items")
    @Expose
    public List<Product> order_items = null;
    @SerializedName("categories")
    @Expose
    public List<String> categories = null;
    @SerializedName("service_type")
    @Expose
    public Integer service_type;
    @SerializedName("payment")
    @Expose
    public Payment payment;

}
