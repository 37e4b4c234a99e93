/*
 * Two error kinds: no network connection, or a general failure.
 */
package com.norrolio.campusapp.utility;

public enum ErrorViewType {
    NoNetwork,
    SomethingWentWrong
}
