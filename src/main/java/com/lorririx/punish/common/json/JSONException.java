/*
 * Unchecked exception for JSON parse and lookup errors, so callers need not declare it.
 */
package com.lorririx.punish.common.json;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }
}
