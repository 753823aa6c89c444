/*
 * Contract for objects that render themselves as JSON text through toJSONString.
 */
package com.lorririx.punish.common.json;

public interface JSONString {
    String toJSONString();
}
