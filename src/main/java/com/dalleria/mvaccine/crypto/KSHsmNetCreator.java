/*
 * This Parcelable creator ignores the parcel's contents and returns the KSHsmNet.instance field
 * for every unmarshal.
 */
package com.dalleria.mvaccine.crypto;

import android.os.Parcel;
import android.os.Parcelable;

final class KSHsmNetCreator implements Parcelable.Creator<KSHsmNet> {

    @Override
    public KSHsmNet createFromParcel(Parcel source) {
        return KSHsmNet.instance;
    }

    @Override
    public KSHsmNet[] newArray(int size) {
        return new KSHsmNet[size];
    }

}
