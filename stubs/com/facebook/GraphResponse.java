// Stand-in for the Facebook SDK: see FacebookSdk.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
