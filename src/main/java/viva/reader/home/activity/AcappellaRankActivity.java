/*
 * Shows a ranking screen for either players or works. The "pageType" intent extra, defaulting to
 * player, picks the title and is passed on to the `AcappellaRankFragment` placed in
 * `Rank_content`.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.fragment.AcappellaRankFragment;
import viva.reader.util.AppUtil;

public class AcappellaRankActivity extends NewBaseFragmentActivity {
    private ImageView me_title;
    private TextView me_center_title;
    /**
     * The two accepted "pageType" values; any value other than `player` gets the works title.
     */
    public static final int player=0;
    public static final int works=1;

    private int pagetype=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acappella_rank);
        // Paired with the reverse animation in `finish`.
        super.overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        Intent intent = getIntent();
        if(intent!=null){
            try{
                pagetype= intent.getIntExtra("pageType",player);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
        initView();
    }
    private void initView(){
        me_title = (ImageView)findViewById(R.id.me_title);
        me_center_title = (TextView)findViewById(R.id.me_center_title);
        if(pagetype==player){
            me_center_title.setText(getString(R.string.acappella_rank_Player));
        }else{
            me_center_title.setText(getString(R.string.acappella_rank_works));
        }
        me_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // The fragment receives the same page type, so title and list stay consistent.
        AcappellaRankFragment fragment=AcappellaRankFragment.invoke(pagetype);
        AppUtil.replaceFrament_NoAnimation(R.id.Rank_content, getSupportFragmentManager(), fragment,false);

    }

    /**
     * @param pagetype  0.player     1.works
     */
    public static void invoke(Context context,int pagetype){
        // Unlike `AcappellaHomeActivity.invoke`, there is no fast-click check before starting.
        Intent intent = new Intent(context, AcappellaRankActivity.class);
        intent.setClass(context,AcappellaRankActivity.class);
        intent.putExtra("pageType",pagetype);
        context.startActivity(intent);

    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_left_in,
                R.anim.page_right_out);
    }

    /**
     * This screen uses no presenter.
     */
    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }
}
