/*
 * Shows the vote whose id arrives in the intent under KEY_VOTE_ID. onCreate reads the id, and
 * initView places a VoteFragment built from it in the vote_fragment container. The back view
 * finishes the activity.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.util.AppUtil;

public class VoteActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String KEY_VOTE_ID = "voteId";
    private String voteId;
    private VoteFragment voteFragment;
    /**
     * Starts the activity with voteId as an extra; a null id reaches VoteFragment.newInstance
     * unchanged.
     */
    public static void invoke(Context context, String voteId) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra(KEY_VOTE_ID, voteId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vote);
        // Read before initView, because the fragment is built from it.
        this.voteId = getIntent().getStringExtra(KEY_VOTE_ID);
        initView();
    }

    public void initView() {
        findViewById(R.id.vote_back).setOnClickListener(this);
        voteFragment = VoteFragment.newInstance(voteId);
        AppUtil.replaceFrament(R.id.vote_fragment, getSupportFragmentManager(), voteFragment, false);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vote_back:
                finish();
                break;

        }
    }
}
