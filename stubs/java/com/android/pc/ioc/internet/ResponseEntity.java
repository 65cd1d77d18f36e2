// Stand-in for the com.android.pc.ioc library (not served by any registry): the result of a request.
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int key;
    int status = 1;
    String content;

    ResponseEntity(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }

    @Override
    public String toString() {
        return "ResponseEntity{key=" + key + ", status=" + status + ", content=" + content + "}";
    }
}
