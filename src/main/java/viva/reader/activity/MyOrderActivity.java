package viva.reader.activity;

import android.os.Bundle;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseFragmentActivity {


    /**
     * No layout is set, so this page shows nothing beyond what the base activity supplies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
