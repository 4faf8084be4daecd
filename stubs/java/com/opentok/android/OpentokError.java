// Stand-in for OpenTok's error report.
package com.opentok.android;

public class OpentokError {
    final String message;

    OpentokError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
