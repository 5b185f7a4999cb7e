/*
 * Each test builds a SafeParcel by hand with SafeParcelWriter, rewinds it and hands it to
 * GoogleSignInAccountCreator, then checks the rebuilt account through its getters. One test writes
 * all twelve field ids in order. The other writes a few fields out of order plus an unknown id,
 * and checks that the reader skips that id and that fields never written keep their defaults.
 */
package com.google.android.gms.auth.api.signin;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** GoogleSignInAccountCreator rebuilds a GoogleSignInAccount from its SafeParcel fields. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreatorTest {

    /**
     * An expiration time in seconds well past now, so the account reads as not expired; the
     * creator's default of 0 gives the opposite result in the second test.
     */
    private static final long FAR_FUTURE_SECONDS = 4_000_000_000L;

    private static GoogleSignInAccount read(Parcel p) {
        // Writing leaves the position at the end of the data, and createFromParcel reads from the
        // current position, so it must start again at 0.
        p.setDataPosition(0);
        GoogleSignInAccount account = (GoogleSignInAccount) new GoogleSignInAccountCreator().createFromParcel(p);
        // The parcel is recycled straight after reading, so each parcel built by a test can be
        // read only once.
        p.recycle();
        return account;
    }

    @Test
    public void rebuildsAccountFromEveryField() {
        Uri photo = Uri.parse("https://example.com/me.png");
        Scope email = new Scope("email"), profile = new Scope("profile");
        Parcel p = Parcel.obtain();
        // The returned position must go to finishObjectHeader, which closes the object so that
        // validateObjectHeader can find where its fields end.
        int header = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 3);
        SafeParcelWriter.writeString(p, 2, "id-1", false);
        SafeParcelWriter.writeString(p, 3, "token", false);
        SafeParcelWriter.writeString(p, 4, "ann@example.com", false);
        SafeParcelWriter.writeString(p, 5, "Ann Lee", false);
        SafeParcelWriter.writeParcelable(p, 6, photo, 0, false);
        SafeParcelWriter.writeString(p, 7, "code", false);
        SafeParcelWriter.writeLong(p, 8, FAR_FUTURE_SECONDS);
        SafeParcelWriter.writeString(p, 9, "obfuscated", false);
        // The scopes go in as a list but getGrantedScopes is compared as a set, so their order
        // does not matter.
        SafeParcelWriter.writeTypedList(p, 10, Arrays.asList(email, profile), false);
        SafeParcelWriter.writeString(p, 11, "Ann", false);
        SafeParcelWriter.writeString(p, 12, "Lee", false);
        SafeParcelWriter.finishObjectHeader(p, header);

        GoogleSignInAccount account = read(p);
        assertEquals(3, account.zab);
        assertEquals("id-1", account.getId());
        assertEquals("token", account.getIdToken());
        assertEquals("ann@example.com", account.getEmail());
        assertEquals("Ann Lee", account.getDisplayName());
        assertEquals(photo, account.getPhotoUrl());
        assertEquals("code", account.getServerAuthCode());
        assertFalse(account.isExpired());
        assertEquals("obfuscated", account.zac());
        assertEquals(new HashSet<>(Arrays.asList(email, profile)), account.getGrantedScopes());
        assertEquals("Ann", account.getGivenName());
        assertEquals("Lee", account.getFamilyName());
    }

    @Test
    public void readsFieldsInAnyOrderSkipsUnknownOnesAndLeavesMissingOnesEmpty() {
        Parcel p = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(p);
        // Field 12 comes first and 4 after 10, which passes only because the reader switches on
        // each header's id, not on position.
        SafeParcelWriter.writeString(p, 12, "Lee", false);
        // Id 40 has no case in the creator, so it goes to the default branch and is skipped by its
        // size; the checks on the fields written after it pass only if that skip lands exactly on
        // the next header.
        SafeParcelWriter.writeString(p, 40, "from a newer version", false);
        // An empty scope list is still written as a field, so the creator's grantedScopes default
        // of null is not what reaches the account here.
        SafeParcelWriter.writeTypedList(p, 10, Collections.<Scope>emptyList(), false);
        SafeParcelWriter.writeString(p, 4, "ann@example.com", false);
        SafeParcelWriter.writeString(p, 9, "obfuscated", false);
        SafeParcelWriter.finishObjectHeader(p, header);

        GoogleSignInAccount account = read(p);
        assertEquals("Lee", account.getFamilyName());
        assertEquals("ann@example.com", account.getEmail());
        assertEquals("obfuscated", account.zac());
        assertNull(account.getId());
        assertNull(account.getDisplayName());
        assertNull(account.getPhotoUrl());
        assertTrue(account.isExpired()); // expiration time stays 0
    }
}
