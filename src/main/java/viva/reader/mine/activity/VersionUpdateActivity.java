/*
 * Starts a transparent activity that shows the version-update dialog over whatever screen is
 * underneath.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.mine.fragment.VersionUpdateDialog;

public class VersionUpdateActivity extends BaseFragmentActivity {

    public static void invoke(Context context) {
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        // NEW_TASK lets invoke start this screen from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, untitled theme makes the dialog appear as the only visible content.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        VersionUpdateDialog.newInstance().showView(getSupportFragmentManager());
    }
}
