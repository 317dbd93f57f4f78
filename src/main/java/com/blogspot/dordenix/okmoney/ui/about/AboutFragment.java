/*
 * Builds an about screen: onCreateView inflates the layout, gets an AboutService once, then wires
 * the version label, the support, rate and more-apps buttons and a clickable logo. Each button
 * handler reads its URL or text from aboutService at click time. initAppVersion reads from
 * aboutService at once, so the service must be set before initAboutViews runs, and the call order
 * in onCreateView does that. onDestroyView drops the view and animation references set during view
 * creation. prepareLoadTestData is separate from this flow and writes many generated transactions
 * through TransactionService.
 */
package com.blogspot.dordenix.okmoney.ui.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.AboutServiceFactory;
import com.blogspot.dordenix.okmoney.model.factory.TransactionServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.AboutService;
import com.blogspot.dordenix.okmoney.model.service.api.TransactionService;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.util.BuildUtil;
import com.blogspot.dordenix.utilslib.util.apps.AppUtils;
import com.blogspot.dordenix.utilslib.util.locale.TimeUtils;

import java.util.Calendar;
import java.util.Random;

public class AboutFragment extends Fragment {

    /**
     * Kept across view recreation; initAboutService builds it only while it is still null, so
     * later views reuse the same instance.
     */
    AboutService aboutService = null;
    View rootView = null;
    MainMenuController mainMenuController = null;
    Animation rotateAnimation = null;
    Animation rotateAnimationLong = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainMenuController = new MainMenuController(this);

        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // The service has to exist before initAboutViews, because initAppVersion reads the version
        // from it straight away and every button handler calls it on click.
        initAboutService();
        initAboutViews();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.prepareDefaultMenu(menu);
    }

    @Override
    public void onDestroyView() {
        destroyAboutViews();
        mainMenuController = null;
        super.onDestroyView();
    }

    void initAboutViews(){
        initAppVersion();
        initSupportBtn();
        initRateBtn();
        initMoreAppsBtn();
        initLogo();
    }

    /**
     * Releases only view-bound references; aboutService is left in place so the next onCreateView
     * reuses it.
     */
    void destroyAboutViews(){
        rotateAnimation = null;
        rotateAnimationLong = null;
        rootView = null;
    }

    private void initAboutService(){
        if (aboutService == null) {
            aboutService = AboutServiceFactory.build(getContext());
        }
    }

    private void initMoreAppsBtn() {
        Button others = (Button)rootView.findViewById(R.id.others);
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMarketUrl(getContext(), aboutService.getMoreAppsURL());
            }
        });
    }

    /**
     * Pro builds get rotation animations and other builds get zoom animations; rotateAnimationLong
     * is the rarer variant that a click on the logo sometimes plays.
     */
    private void initLogo(){
        rotateAnimation = AnimationUtils.loadAnimation(
                getContext(),
                BuildUtil.isPro() ? R.anim.utilslib_rotate_0_to_360 : R.anim.zoom_in_out);

        rotateAnimationLong = AnimationUtils.loadAnimation(
                getContext(),
                BuildUtil.isPro() ? R.anim.utilslib_rotate_0_to_360_long : R.anim.utilslib_zoom_in_out);
        final ImageView logo = (ImageView)rootView.findViewById(R.id.logo);
        // Seeded from the clock; on average one click in ten, when nextInt(10) returns 7, plays
        // the long animation instead of the short one.
        final Random rnd = new Random(System.currentTimeMillis());
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rnd.nextInt(10) == 7) {
                    logo.startAnimation(rotateAnimationLong);
                } else {
                    logo.startAnimation(rotateAnimation);
                }
            }
        });
    }

    private void initRateBtn() {
        Button rate = (Button) rootView.findViewById(R.id.rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMarketUrl(getContext(), aboutService.getRateAppURL());
            }
        });
    }

    private void initSupportBtn(){
        Button support = (Button)rootView.findViewById(R.id.support);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailToSupport();
            }
        });
    }

    private void initAppVersion(){
        TextView appVer = (TextView)rootView.findViewById(R.id.version);
        appVer.setText(aboutService.getAppVersion());
    }

    /**
     * Opens a chooser for a plain-text send intent addressed to the support_to string, with the
     * body supplied by aboutService; FLAG_INCLUDE_STOPPED_PACKAGES lets apps in the stopped state
     * match the intent.
     */
    void emailToSupport(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_to)});
        emailIntent.putExtra(Intent.EXTRA_TEXT, aboutService.getSupportEmailText());
        emailIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.support_send_chooser_ttl)));
    }

    /**
     * Inserts 36600 transactions on account 1, category 3 and project 1, each with an amount equal
     * to its loop index, and leaves about one in a thousand unconfirmed.
     */
    void prepareLoadTestData(){
        TransactionService ts = TransactionServiceFactory.build(getContext());
        Calendar now = Calendar.getInstance();
        int max = 36600;
        Random rnd = new Random();
        for (int i = 0; i < max; ++i){
            Transaction t = new Transaction();
            t.setAccountId(1L);
            t.setCategoryId(3L);
            t.setProjectId(1L);
            t.setConfirmed(rnd.nextInt(1000) != 777);
            t.setAmount(i);
            // The day offset is (-36600 + i) / 50 - 1, with integer division truncating toward
            // zero: i = 0 gives -733 and i = 36599 gives 0 - 1 = -1, so about 50 transactions
            // share each offset.
            t.setTime(TimeUtils.diffDays(now, (-max + i)/50 - 1).getTimeInMillis());
            t.setNotes("Notes " + i + " text.");
            ts.addTransaction(t);
        }
    }
}
