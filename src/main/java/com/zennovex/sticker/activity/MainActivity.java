/*
 * Hosts the main screen: three icon tabs over a ViewPager fed by MainPagerAdapter, plus a banner
 * ad. When started with a chart_idx extra, it fetches that chart and opens StickerListActivity for
 * it. If that screen returns OK, it sets preference flags asking for the chart list and history to
 * reload. On every resume it sends the user to StarterActivity if YTAppConfig holds no member, and
 * the ad view follows the activity's resume, pause and destroy.
 */
package com.zennovex.sticker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.adapter.MainPagerAdapter;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private BannerAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager viewPager = findViewById(R.id.pager);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With a limit of 3 and three tabs, all pages stay created while swiping, so none rebuilds
        // its view when revisited.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs 0 to 2 are used directly, so the adapter must supply at least three pages;
        // otherwise getTabAt returns null here.
        tabLayout.getTabAt(0).setIcon(R.drawable.selector_ic_thumb_up_48dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.selector_ic_list_48dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.selector_ic_face_white_48dp);


        initAD();

        String idx = getIntent().getStringExtra("chart_idx");
        // Runs only when the extra is present, for example when LoginActivity forwards a chart
        // index.
        if (idx != null) {
            RequestNetwork.getInstance().chartSelectByIdx(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                        AndLog.v("AndLog", "requestIntro result : " + result.toString());

                        if (result.getCode() == 0) {
                            ArrayList<ChartInfo> list = JsonParser.parserChartInfoList(jsonObject.getJSONArray("item_list"));

                            // A success code is taken to mean at least one chart came back, and
                            // only the first is used.
                            ChartInfo chartInfo = list.get(0);

                            Intent intent = new Intent(MainActivity.this, StickerListActivity.class);
                            intent.putExtra(ChartInfo.class.getName(), chartInfo);
                            // The result comes back to onActivityResult under
                            // REQUEST_CODE_CHART_DETAIL.
                            startActivityForResult(intent, YTAppConfig.REQUEST_CODE_CHART_DETAIL);
                        } else {
                            Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkingError(String response) {
                    Toast.makeText(MainActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }, idx);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, not just at creation. CLEAR_TOP with SINGLE_TOP reuses a
        // StarterActivity already in the task and finishes the activities above it.
        if (YTAppConfig.getInstance().getMemberInfo() == null) {
            Intent startActivity = new Intent(this, StarterActivity.class);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startActivity);
        }

        // The null check covers the case where the ad view was not set up.
        if (mAdView == null) {
            return;
        }

        mAdView.resume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdView == null) {
            return;
        }
        mAdView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdView == null) {
            return;
        }
        mAdView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == YTAppConfig.REQUEST_CODE_CHART_DETAIL && resultCode == Activity.RESULT_OK) {
            // These only record that a reload is needed. Nothing is refreshed here; the flags stay
            // in preferences for whichever code reads them.
            SharedPreferenceUtil.put(MainActivity.this, SharedPreferenceUtil.Key.ReloadChartList, true);
            SharedPreferenceUtil.put(MainActivity.this, SharedPreferenceUtil.Key.ReloadChartHistory, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initAD() {
        mAdView = findViewById(R.id.adView);
        mAdView.setClientId("YOUR_ADFIT_CLIENT_ID");
        // The ad stays hidden until onAdLoaded fires. It also stays hidden when ads are off or the
        // locale check fails, because loadAd is then never called.
        mAdView.setVisibility(View.GONE);

        // IsShowAd defaults to false, so no ad loads unless that flag was saved as true.
        boolean isShowAd = SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.IsShowAd, false);

        if (isShowAd) {
            String lang = Locale.getDefault().getLanguage().toUpperCase();
            String country = Locale.getDefault().getCountry().toUpperCase();

            // Either test is enough. Language "ko" with country "US" loads an ad, "en" with "KR"
            // loads an ad, and "en" with "US" does not.
            if (lang.equals("KO") || country.equals("KR")) {
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(int i) {
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked() {
                        // No op.
                    }
                });

                mAdView.loadAd();
            }
        }
    }


    public interface OnPaperDataChangedListener {
        void onPaperDataChanged(boolean isBack);
    }
}
