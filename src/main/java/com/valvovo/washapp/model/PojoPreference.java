/*
 * Gson holder for one preference option. Its text comes from the JSON key spelled "preferrence";
 * changing that SerializedName value to any other spelling would leave the field null.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoPreference {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("preferrence")
    @Expose
    public String preferrence;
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
