/*
 * Shows a bottom panel over the host activity's content that lets the user pick one of four
 * download-list backgrounds, stored as the numbers 1 to 4. showSettingPanel adds the fragment to
 * android.R.id.content on the back stack. onCreateView slides the panel in and routes every
 * tappable view to onClick, and onResume marks the stored choice. Each pick saves the number,
 * broadcasts it and sets backgroundChanged, which onDestroyView reads to send one pingback.
 * Tapping the empty area or the bottom view calls close, which pops the back stack and sends a
 * second broadcast.
 */
package viva.reader.fragment.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.SharedPreferencesUtil;

/**
 * Serves as both the click listener for every panel view and the listener for the slide-in
 * animation, so onCreateView can pass this to each of them.
 */
public class BackgroundSettingFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener
{

    /**
     * Optional hook for the host activity. onAttach keeps it only when the activity implements it;
     * otherwise the field stays null.
     */
    public interface OnBackGroundChangedListener
    {
        void onBackGroundChange(boolean changed, int background);
    }

    private OnBackGroundChangedListener listener;
    private ViewGroup rootView;
    private View emptyView;
    private ImageView dayImage, blackImage, black1Image, black2Image;
    private View bottomView;
    private static final String TAG = BackgroundSettingFragment.class.getSimpleName();

    /**
     * Holds the current choice, 1 to 4. It is 0 until onResume reads the stored value, and
     * onResume leaves it as read even when that value is outside 1 to 4.
     */
    int backgroundType = 0;
    public static final String KEY_SHOW_ANIM = "anim";

    /**
     * Builds a new panel and adds it over the activity content in one transaction placed on the
     * back stack, so both the back key and close() remove it. anim goes into the arguments under
     * KEY_SHOW_ANIM and name goes under "activity".
     */
    public static void showSettingPanel(boolean anim, FragmentManager manager, Context context, String name)
    {
        BackgroundSettingFragment fragment = new BackgroundSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_ANIM, anim);
        bundle.putString("activity", name);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(android.R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /**
     * Set to true by any of the four background taps and checked in onDestroyView. It stays false
     * if the panel is only opened and closed, so then no pingback is sent.
     */
    Boolean backgroundChanged = false;


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A ClassCastException means the host does not implement the callback. The exception is
        // swallowed and listener becomes null, so the panel can still be attached to any activity.
        try
        {
            listener = (OnBackGroundChangedListener) activity;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    private LinearLayout rl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.changebackground, container, false);
        rl = (LinearLayout) rootView.findViewById(R.id.change_background_panel);
        emptyView = rootView.findViewById(R.id.change_background_empty);
        bottomView = rootView.findViewById(R.id.change_background_bottom);

        // The slide-in animation reports to this fragment, whose onAnimationEnd may then fade in
        // the empty area and the bottom view.
        Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        animIn.setAnimationListener(this);
        rl.startAnimation(animIn);

        // emptyView is made visible with its background at alpha 0, so it catches taps outside the
        // panel without dimming the screen. Because it is already visible, the fade-in branch in
        // onAnimationEnd does not run while it stays that way.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.getBackground().setAlpha(0);
        // The panel also gets the listener, but its id matches no case in onClick. Taps on the
        // panel therefore land in default and do not reach emptyView, so they do not close it.
        rl.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        bottomView.setOnClickListener(this);

        blackImage = (ImageView) rootView.findViewById(R.id.change_background_black);
        dayImage = (ImageView) rootView.findViewById(R.id.change_background_day);
        black1Image = (ImageView) rootView.findViewById(R.id.change_background_black1);
        black2Image = (ImageView) rootView.findViewById(R.id.change_background_black2);
        blackImage.setOnClickListener(this);
        dayImage.setOnClickListener(this);
        black1Image.setOnClickListener(this);
        black2Image.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume()
    {
        // Shows the stored choice: 1 marks dayImage, 2 marks blackImage, 3 marks black1Image and 4
        // marks black2Image, and the other three images are cleared. Any other value leaves the
        // images as the layout set them.
        backgroundType = SharedPreferencesUtil.getChangeBackgound(getActivity());
        switch (backgroundType)
        {
            case 1:
                dayImage.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(null);
                break;
            case 2:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(null);
                break;
            case 3:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                black2Image.setImageDrawable(null);
                break;
            case 4:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                break;
            default:
                break;
        }
        super.onResume();
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The same fadeIn instance is started on both emptyView and bottomView, but only when
        // emptyView was not yet visible.
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE)
        {
            emptyView.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in);
            emptyView.startAnimation(fadeIn);
            bottomView.startAnimation(fadeIn);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onClick(View v)
    {
        // ty copies the number picked in a background case and stays -1 for the close ids and
        // unknown ids, where saveBackground is never called.
        int ty = -1;

        switch (v.getId())
        {
            case R.id.change_background_bottom:
                close();
                break;
            case R.id.change_background_empty:
                close();
                break;
            // Each background case clears the other three images and puts the select drawable on
            // the tapped one, so exactly one stays marked. The number is saved and broadcast at
            // once, not when the panel closes, so the list can change while the panel is still
            // open.
            case R.id.change_background_day:
                dayImage.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(null);
                backgroundType = 1;
                ty = 1;
                saveBackground(ty);
                backgroundChanged = true;
                break;
            case R.id.change_background_black:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(null);

                backgroundType = 2;
                ty = 2;
                saveBackground(ty);
                backgroundChanged = true;
                break;
            case R.id.change_background_black1:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                black2Image.setImageDrawable(null);

                backgroundType = 3;
                ty = 3;
                saveBackground(ty);
                backgroundChanged = true;
                break;
            case R.id.change_background_black2:
                dayImage.setImageDrawable(null);
                blackImage.setImageDrawable(null);
                black1Image.setImageDrawable(null);
                black2Image.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));

                backgroundType = 4;
                ty = 4;
                saveBackground(ty);
                backgroundChanged = true;
                break;
            default:
                break;
        }
    }

    public void close()
    {
        // Removes the entry added by showSettingPanel, then sends a broadcast through the
        // application instance with action "asss" and a true "ass" extra.
        getFragmentManager().popBackStack();
        Intent intent = new Intent();
        intent.setAction("asss");
        intent.putExtra("ass", true);
        VivaApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView()
    {
        // Sends one pingback per panel session, however many taps there were, and takes the value
        // stored when the view is destroyed. For example, picking 2 and then 4 reports only "b4".
        // A stored value outside 1 to 4 sets no extra entry, but the bean is still sent.
        if (backgroundChanged)
        {
            int ty = SharedPreferencesUtil.getChangeBackgound(getActivity());
            PingBackBean bean = new PingBackBean("011170009", "", "01117", "");
            PingBackExtra extra = new PingBackExtra();
            switch (ty)
            {
                case 1:
                    extra.setMap("e76", "b1");
                    break;
                case 2:
                    extra.setMap("e76", "b2");
                    break;
                case 3:
                    extra.setMap("e76", "b3");
                    break;
                case 4:
                    extra.setMap("e76", "b4");
                    break;
            }
            bean.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(bean, getActivity());
        }
        super.onDestroyView();
    }

    /**
     * Stores the field backgroundType rather than the parameter, then broadcasts the parameter
     * under "ba" with action "background". Each caller in onClick sets both to the same number
     * first, so the stored and broadcast values agree.
     */
    private void saveBackground(int ty)
    {
        SharedPreferencesUtil.setChangeBackgound(getActivity(), backgroundType);
        Intent intent = new Intent();
        intent.setAction("background");
        intent.putExtra("ba", ty);
        VivaApplication.getInstance().sendBroadcast(intent);
    }
}
