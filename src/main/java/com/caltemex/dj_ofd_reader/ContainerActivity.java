/*
 * Hosts one fragment inside R.id.layout_content, chosen by the integer extra "contentFlag".
 * goAdviceFeedback builds the launching intent with ADVICEFEEDBACK_FLAG. onCreate reads the flag,
 * and initFragment adds the matching fragment unless the fragment manager already holds one.
 * Activity results are then passed on to that hosted fragment.
 */
package com.caltemex.dj_ofd_reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.fragment.AdviceFeedbackFragment;

public class ContainerActivity extends BaseActivity {
    public static final int ADVICEFEEDBACK_FLAG = 101; // 意见反馈
    private int contentFlag;
    private RelativeLayout contentLayout;
    private BaseFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        contentLayout = findViewById(R.id.layout_content);
        // Defaults to 0 when the extra is absent; only ADVICEFEEDBACK_FLAG (101) is mapped to a
        // fragment in initFragment.
        contentFlag = getIntent().getIntExtra("contentFlag", 0);

        initFragment();
    }

    private void initFragment() {
        // after a recreation the system has restored the fragment already
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (fragment != null) return;
        if (contentFlag == ADVICEFEEDBACK_FLAG) {
            fragment = AdviceFeedbackFragment.newInstance(this);
        }

        // Committing while allowing state loss means the commit does not throw if the activity
        // state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
    }

    public static void goAdviceFeedback(Activity activity) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("contentFlag", ADVICEFEEDBACK_FLAG);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment kept in the field receives every result delivered to this activity,
        // whichever component started the request.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
