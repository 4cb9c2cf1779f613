/*
 * Gson data holder for the payment record nested in PojoOrderDetails under "payment". amount and
 * payable_amount are Float so fractional values parse, while credits is kept as a String.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("order_id")
    @Expose
    public Integer order_id;
    @SerializedName("amount")
    @Expose
    public Float amount;
    @SerializedName("payable_amount")
    @Expose
    public Float payable_amount;
    @SerializedName("credits")
    @Expose
    public String credits;
    @SerializedName("payment_type")
    @Expose
    public Integer payment_type;
    @SerializedName("coupen_applied")
    @Expose
    public String coupen_applied;
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("deleted_at")
    @Expose
    public Object deleted_at;
    /**
     * The JSON key is the capitalised "TransactionId" while the field is transactionId. The field
     * can be renamed freely as long as the SerializedName value stays, but changing that value
     * leaves the field null.
     */
    @SerializedName("TransactionId")
    @Expose
    public String transactionId;
    @SerializedName("invoice_id")
    @Expose
    public String invoice_id;
    @SerializedName("user_id_1")
    @Expose
    public Integer user_id_1;
    @SerializedName("user_id_2")
    @Expose
    public Integer user_id_2;
    @SerializedName("payment_method")
    @Expose
    public Integer payment_method;
    @SerializedName("description")
    @Expose
    public Object description;

}
