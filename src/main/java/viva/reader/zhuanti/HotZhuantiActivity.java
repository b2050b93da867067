package viva.reader.zhuanti;

import viva.reader.activity.BaseFragmentActivity;

/**
 * Screen type of the hot topic recommendations. The code holds no start of it: Template243View
 * only tests whether it is hosted here, which is never so.
 */
public class HotZhuantiActivity extends BaseFragmentActivity {
}
