// Stand-in for the old Tencent IM SDK (com.tencent.TIMElem): one part of an IM message.
package com.tencent;

public class TIMElem {
}
