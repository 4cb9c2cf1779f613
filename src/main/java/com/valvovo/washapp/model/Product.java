/*
 * Gson holder shared by PojoOrderCategory and PojoOrderDetails. It maps both product_* keys and
 * plain image and name keys, so only the keys present in a given response are filled and the rest
 * stay null.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("product_id")
    @Expose
    public String product_id;
    @SerializedName("product_image")
    @Expose
    public String product_image;
    @SerializedName("product_name")
    @Expose
    public String product_name;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("category_name")
    @Expose
    public String category_name;
    @SerializedName("category_id")
    @Expose
    public Integer category_id;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("deleted_at")
    @Expose
    public Object deleted_at;
    @SerializedName("regular_price")
    @Expose
    public Integer regular_price;
    @SerializedName("urgent_price")
    @Expose
    public Integer urgent_price;
    /**
     * quantity is a primitive int initialised to 0. Gson builds the object through the default
     * constructor, so that 0 remains when the key is missing. The other numeric fields are boxed
     * and become null instead.
     */
    @SerializedName("quantity")
    @Expose
    public int quantity = 0;
}
