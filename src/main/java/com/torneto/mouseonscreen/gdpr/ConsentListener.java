/*
 * Callback that receives the user's consent choice as an int code.
 */
package com.torneto.mouseonscreen.gdpr;

public interface ConsentListener {
    void onConsentAnswer(int answer);
}
