// Stand-in for LiteAV (com.tencent.rtmp.TXPlayerAuthBuilder): a video given by app id and file id.
package com.tencent.rtmp;

public class TXPlayerAuthBuilder {
}
