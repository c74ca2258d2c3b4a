/*
 * Wraps a list of PaymentItem so that the whole list can travel as one Parcelable. Each item in
 * the list is written and read through PaymentItem's own writeToParcel and CREATOR.
 */
package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.api.response.PaymentItem;

import java.util.List;

/**
 * Carries the payment ways to PaymentListActivity in an Intent.
 */
public class PaymentParcelable implements Parcelable {
    private List<PaymentItem> paymentItemList;

    public PaymentParcelable() {
    }

    protected PaymentParcelable(Parcel in) {
        // createTypedArrayList rebuilds each element with PaymentItem.CREATOR, so it only reads
        // data written by writeTypedList below, and a list written as null comes back as null.
        this.paymentItemList = in.createTypedArrayList(PaymentItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the size and then each item, and the constructor above relies on
        // exactly this layout.
        dest.writeTypedList(this.paymentItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentParcelable> CREATOR = new Creator<PaymentParcelable>() {
        @Override
        public PaymentParcelable createFromParcel(Parcel source) {
            return new PaymentParcelable(source);
        }

        @Override
        public PaymentParcelable[] newArray(int size) {
            return new PaymentParcelable[size];
        }
    };

    public List<PaymentItem> getPaymentItemList() {
        return paymentItemList;
    }

    public void setPaymentItemList(List<PaymentItem> paymentItemList) {
        this.paymentItemList = paymentItemList;
    }
}
