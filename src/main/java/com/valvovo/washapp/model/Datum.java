/*
 * Gson data holder for one element of PojoNotification's "data" list. Each public field is filled
 * from the JSON key named in its SerializedName, and a key the JSON omits leaves that boxed field
 * null.
 */
package com.valvovo.washapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("notif_msg")
    @Expose
    public String notif_msg;
    @SerializedName("from_id")
    @Expose
    public Integer from_id;
    @SerializedName("notif_type")
    @Expose
    public Integer notif_type;
    @SerializedName("order_id")
    @Expose
    public Integer order_id;
    @SerializedName("subject")
    @Expose
    public String subject;
    /**
     * created_at, updated_at and time_since are kept as the raw strings from the JSON; nothing
     * here parses them as dates.
     */
    @SerializedName("created_at")
    @Expose
    public String created_at;
    @SerializedName("updated_at")
    @Expose
    public String updated_at;
    @SerializedName("time_since")
    @Expose
    public String time_since;

}
