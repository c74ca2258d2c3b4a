/*
 * Holds six string values (sid, product id, extra, public key, standalone, account) and implements
 * Parcelable so an instance can be passed through an Android Parcel and rebuilt on the other side.
 * Values are filled in through the setters, written field by field in writeToParcel, and read back
 * in the same order by the Parcel constructor, which CREATOR calls.
 */
package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IabModel implements Parcelable {
    private String sid;
    private String productId;
    private String extra;
    private String publicKey;
    private String standAlone;
    private String account;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; moving
        // or adding a field on one side only would shift every later value into the wrong field.
        dest.writeString(this.sid);
        dest.writeString(this.productId);
        dest.writeString(this.extra);
        dest.writeString(this.publicKey);
        dest.writeString(this.standAlone);
        dest.writeString(this.account);
    }

    public IabModel() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; a null written there comes
     * back as null.
     */
    protected IabModel(Parcel in) {
        this.sid = in.readString();
        this.productId = in.readString();
        this.extra = in.readString();
        this.publicKey = in.readString();
        this.standAlone = in.readString();
        this.account = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to build instances from a
     * Parcel, so it must keep that name and modifiers.
     */
    public static final Creator<IabModel> CREATOR = new Creator<IabModel>() {
        @Override
        public IabModel createFromParcel(Parcel source) {
            return new IabModel(source);
        }

        @Override
        public IabModel[] newArray(int size) {
            return new IabModel[size];
        }
    };

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setStandAlone(String standAlone) {
        this.standAlone = standAlone;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSid() {
        return sid;
    }

    public String getProductId() {
        return productId;
    }

    public String getExtra() {
        // Unlike the other getters, this never returns null: an unset extra comes back as an empty
        // string.
        return extra == null ? "" : extra;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getStandAlone() {
        return standAlone;
    }

    public String getAccount() {
        return account;
    }
}
