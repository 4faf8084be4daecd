// Stand-in for OpenTok's video renderer: keeps the style it is given; there is no picture.
package com.opentok.android;

public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    String scale;

    public void setStyle(String key, String value) {
        if (STYLE_VIDEO_SCALE.equals(key))
            scale = value;
    }
}
