/*
 * Gson holder for a category id and name together with its list of Product entries.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PojoOrderCategory {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("products")
    @Expose
    public List<Product> products = null;
    /**
     * page has no SerializedName or Expose. A Gson built with excludeFieldsWithoutExposeAnnotation
     * skips it; any other Gson reads it from a JSON key "page". Being primitive, it starts at 0.
     */
    public int page;
}
