/*
 * Receives the response text of an HTTP call, which GooglePlayUtil.httpPost compares with "ok" and
 * "use".
 */
package com.dorviza.pay;

public interface HttpUtilCallback {

    public void call(String result);
}
