/*
 * Gson parses each payment way from its name and link, and the whole item travels between
 * components as a Parcelable. The IabModel is carried inside the parcel along with the two
 * strings, and it is given through setIabModel.
 */
package com.fenranix.auth.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.model.IabModel;
import com.google.gson.annotations.SerializedName;

/**
 * One payment way. An empty link means the in-app purchase; any other link is opened as a page.
 */
public class PaymentItem implements Parcelable {
    @SerializedName("payment_name")
    private String paymentName;
    @SerializedName("payment_link")
    private String paymentLink;
    private IabModel iabModel;

    public PaymentItem() {
    }

    /**
     * The parcel is read back in the same order writeToParcel wrote it: name, link, then the
     * IabModel, which is rebuilt with IabModel's class loader.
     */
    protected PaymentItem(Parcel in) {
        this.paymentName = in.readString();
        this.paymentLink = in.readString();
        this.iabModel = in.readParcelable(IabModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, and changing one without the other makes
        // each field read another field's bytes.
        dest.writeString(this.paymentName);
        dest.writeString(this.paymentLink);
        dest.writeParcelable(this.iabModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
        @Override
        public PaymentItem createFromParcel(Parcel source) {
            return new PaymentItem(source);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public IabModel getIabModel() {
        return iabModel;
    }

    public void setIabModel(IabModel iabModel) {
        this.iabModel = iabModel;
    }
}
