/*
 * Gson holder for a result carrying amount, final_amount, credits, id and message. amount and
 * final_amount are Strings, which Gson also fills from JSON numbers by taking their text, so 12.5
 * arrives as "12.5".
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoSuccess {

    @SerializedName("amount")
    @Expose
    public String amount;
    @SerializedName("final_amount")
    @Expose
    public String final_amount;
    @SerializedName("credits")
    @Expose
    public Integer credits;
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("message")
    @Expose
    public String message;


}
