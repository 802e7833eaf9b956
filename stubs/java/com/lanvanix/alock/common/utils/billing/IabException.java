// Stand-in for the Google Play in-app billing helper (IabException): a failed billing query. The
// stand-in helper's queries do not fail.
package com.lanvanix.alock.common.utils.billing;

public class IabException extends Exception {

    public IabException(String message) {
        super(message);
    }
}
