/*
 * Gson data holder for a single ordered product line. Prices, quantity and ids are boxed integers
 * that stay null when the JSON omits them.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order_item {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("order_id")
    @Expose
    public Integer order_id;
    @SerializedName("category_name")
    @Expose
    public String category_name;
    @SerializedName("product_name")
    @Expose
    public String product_name;
    @SerializedName("product_image")
    @Expose
    public String product_image;
    @SerializedName("quantity")
    @Expose
    public Integer quantity;
    @SerializedName("product_id")
    @Expose
    public Integer product_id;
    @SerializedName("category_id")
    @Expose
    public Integer category_id;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    /**
     * deleted_at is typed Object, so Gson stores whatever shape arrives: null, a String, a Double
     * for any number, or a map or list for nested JSON.
     */
    @SerializedName("deleted_at")
    @Expose
    public Object deleted_at;
    @SerializedName("regular_price")
    @Expose
    public Integer regular_price;
    @SerializedName("urgent_price")
    @Expose
    public Integer urgent_price;

}
