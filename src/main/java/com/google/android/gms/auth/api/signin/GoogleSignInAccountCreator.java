/*
 * Rebuilds a GoogleSignInAccount from a Parcel in the SafeParcel format for Android's Parcelable
 * machinery. validateObjectHeader reads the object header and returns the end position. The loop
 * reads field headers until that position, sends each field id to its local variable and skips
 * unknown ids. Fields that are absent keep their defaults of null or 0. ensureAtEnd checks that
 * reading stopped exactly at the end before the account is constructed.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        ArrayList grantedScopes = null;
        String id = null;
        long expirationTime = 0;
        String familyName = null;
        String givenName = null;
        Uri photoUrl = null;
        String obfuscatedId = null;
        String serverAuthCode = null;
        String displayName = null;
        String email = null;
        String idToken = null;
        int versionInt = 0;
        // Fields may come in any order, and a repeated id overwrites the earlier value; each
        // header carries the id and size used by the read call.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Field 1 holds a version number, which is passed as the first constructor
                    // argument.
                    versionInt = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    id = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    idToken = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    email = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    displayName = SafeParcelReader.createString(in, header);
                    break;
                case 6:
                    photoUrl = SafeParcelReader.createParcelable(in, header, Uri.CREATOR);
                    break;
                case 7:
                    serverAuthCode = SafeParcelReader.createString(in, header);
                    break;
                case 8:
                    expirationTime = SafeParcelReader.readLong(in, header);
                    break;
                case 9:
                    obfuscatedId = SafeParcelReader.createString(in, header);
                    break;
                case 10:
                    grantedScopes = SafeParcelReader.createTypedList(in, header, Scope.CREATOR);
                    break;
                case 11:
                    givenName = SafeParcelReader.createString(in, header);
                    break;
                case 12:
                    familyName = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Skipping uses the size stored in the header, so the position stays aligned
                    // for the next field.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // Argument order is not field-id order; for example, expirationTime (field 8) follows
        // serverAuthCode (7), and idToken (3) comes before email (4).
        return new GoogleSignInAccount(versionInt, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedId, grantedScopes, givenName, familyName);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed as GoogleSignInAccount[] so that arrays built by Parcel can hold the objects this
        // creator returns.
        return new GoogleSignInAccount[i];
    }
}
