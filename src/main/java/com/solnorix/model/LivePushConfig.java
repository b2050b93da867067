/*
 * Live push settings: on/off status, id and stream URLs.
 */
package com.solnorix.model;

public class LivePushConfig {

    public int status;//0表示关闭直播，1表示开启直播
    public long id;
    public String pushUrl;
    public String hlsUrl;
    public String rtmpUrl;
}
