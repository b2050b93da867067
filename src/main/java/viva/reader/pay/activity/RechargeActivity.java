/*
 * Opens the recharge screen and places a VoucherCenterFragment in R.id.account_content, choosing
 * its mode with the "isDiamond" extra. Callers can start it plainly with invoke, or with
 * invokeForResult using request code 66. finish always reports RESULT_OK, so the caller's
 * onActivityResult sees that result no matter how the screen was closed.
 */
package viva.reader.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.mine.fragment.VoucherCenterFragment;
import viva.reader.util.AppUtil;

public class RechargeActivity extends BaseFragmentActivity{

    private boolean isDiamond;

    public static void invoke(Context context,boolean isDiamond){
        Intent intent = new Intent(context,RechargeActivity.class);
        intent.putExtra("isDiamond",isDiamond);
        context.startActivity(intent);
    }

    public static void invokeForResult(Activity activity,boolean isDiamond){
        Intent intent = new Intent(activity,RechargeActivity.class);
        intent.putExtra("isDiamond",isDiamond);
        activity.startActivityForResult(intent,66);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        Intent extra = getIntent();
        if(extra != null){
            // Defaults to false when the extra is missing.
            isDiamond = extra.getBooleanExtra("isDiamond",false);
        }
        VoucherCenterFragment fragment = VoucherCenterFragment.invokeVoucherCenterFragment(isDiamond);
        AppUtil.addFrament(R.id.account_content,getSupportFragmentManager(),fragment,false);
    }


    @Override
    public void finish() {
        // Set before super.finish so the result reaches the caller that started this screen for a
        // result.
        setResult(RESULT_OK);
        super.finish();
    }
}
