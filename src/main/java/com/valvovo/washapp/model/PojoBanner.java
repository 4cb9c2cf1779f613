/*
 * Gson data holder for one element of PojoHome's "banner_imgs" list. image keeps the raw string
 * from the JSON, and deleted_at is Object, so its runtime type follows whatever JSON value
 * arrives.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoBanner {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("image")
    @Expose
    public String image;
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
