package com.welbetec.application.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.welbetec.application.G;
import com.welbetec.application.R;
import com.welbetec.application.fragments.BitCoin;
import com.welbetec.application.fragments.Coin;
import com.welbetec.application.fragments.Dollar;
import com.welbetec.application.fragments.Free;
import com.welbetec.application.fragments.Home;
import com.welbetec.application.fragments.News;
import com.welbetec.application.fragments.Notifications;

/**
 * Hosts the tabs in one container, a new instance replacing the shown one on each switch, and
 * opens the screens that nothing else starts.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The name the shown tab registers in G.cureentFragmentId. A tab's socket watchdog stops once
     * this names another tab.
     */
    public static String currentFragmentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.bottom_nav_start));
        window.setNavigationBarColor(getResources().getColor(R.color.top_status));

        setContentView(R.layout.activity_home);
        // force a right-to-left layout
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Must be assigned before the first tab is made: the tabs build their adapters from it.
        G.thisActivity = this;
        setView();
        showTab("home", Home.class);
    }

    public void setView() {
        setTab(R.id.btnHome, "home", Home.class);
        setTab(R.id.btnDollar, "dollar", Dollar.class);
        setTab(R.id.btnCoin, "coin", Coin.class);
        setTab(R.id.btnBitCoin, "bitcoin", BitCoin.class);
        setTab(R.id.btnNews, "news", News.class);
        setTab(R.id.btnNotifications, "notifications", Notifications.class);
        setTab(R.id.btnFree, "free", Free.class);

        findViewById(R.id.btnArchive).setOnClickListener(v -> G.openActivity(this, ArchiveActivity.class, false));
        findViewById(R.id.btnCalculate).setOnClickListener(v -> G.openActivity(this, CalculateActivity.class, false));
        findViewById(R.id.btnBalance).setOnClickListener(v -> G.openActivity(this, BalanceActivity.class, false));
        findViewById(R.id.btnAbout).setOnClickListener(v -> openPage("about", "درباره ما"));
        findViewById(R.id.btnRules).setOnClickListener(v -> openPage("rules", "قوانین"));
    }

    private void setTab(int buttonId, String name, Class<? extends Fragment> tab) {
        findViewById(buttonId).setOnClickListener(v -> showTab(name, tab));
    }

    /**
     * The name is set before the swap, so the leaving tab's watchdog sees it at its next run. The
     * leaving tab is stopped and destroyed, which closes its socket; the new one connects in
     * onCreateView and starts its watchdog in onResume.
     */
    private void showTab(String name, Class<? extends Fragment> tab) {
        currentFragmentName = name;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, tab, null).commit();
    }

    // PagesActivity reads the page and title in its onCreate, so they are set before it starts.
    private void openPage(String page, String title) {
        PagesActivity.setData(page, title);
        G.openActivity(this, PagesActivity.class, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.thisActivity = this;
    }

    /**
     * Every screen sets G.thisActivity when it is created, and this one again when it comes back to
     * the front, so the app is in the foreground while that screen is started.
     */
    public static boolean isAppInForeground(Context context) {
        return G.thisActivity instanceof LifecycleOwner
                && ((LifecycleOwner) G.thisActivity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
