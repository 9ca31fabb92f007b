/*
 * Builds the About screen with the AboutPage library: the launcher icon, a description and three
 * clickable rows, for the update check, group join and reward. Each row is an Element with its own
 * click listener. The update row's title includes the installed version name, read from
 * PackageManager. That row passes an UpdateListener to b.a; the listener's a() shows a no-update
 * toast while an activity is attached, and b() only logs.
 */
package com.ixtelor.ruankao.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.autoupdatesdk.b;
import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.util.RewardUtil;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rows appear in the order they are added: update, group, reward.
        return new AboutPage(getContext())
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .setDescription(getString(R.string.about_description))
                .addItem(buildUpdateItem())
                .addItem(buildQqItem())
                .addItem(buildRewardItem())
                .create();
    }

    Element buildUpdateItem() {
        Element checkUpdateElement = new Element();
        // For example, versionName "1.2" gives the check_update text followed by "（版本：1.2）"; if
        // the lookup fails, the version part is empty.
        checkUpdateElement.setTitle(getString(R.string.check_update) + "（版本：" + getVersionName() + "）");
        checkUpdateElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.a(getActivity(), new UpdateListener());
            }
        });

        return checkUpdateElement;
    }

    Element buildRewardItem() {
        Element rewardElement = new Element();
        rewardElement.setTitle(String.format(getString(R.string.reward_authors)));
        rewardElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from showReward is caught and printed, so a failed reward screen
                // leaves this page unchanged.
                try {
                    RewardUtil.showReward(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rewardElement;
    }

    Element buildQqItem() {
        Element qqElement = new Element();
        qqElement.setTitle(String.format(getString(R.string.connect_with_qqgroup)));
        qqElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQqGroup("YOUR_QQ_GROUP_KEY");
            }
        });

        return qqElement;
    }

    // 通过手Q客户端发起加群申请，key 为加群链接中的群 key
    public void joinQqGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as the final query value of the link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no installed app handles this URI scheme; the toast then asks
        // the user to install QQ.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "您还没有安装QQ，请先安装软件", Toast.LENGTH_LONG).show();
        }
    }

    private String getVersionName() {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        String version = "";
        try {
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            version = packageInfo.versionName;
            // The log tag here is the literal text "TAG".
            LogToFile.debug("TAG", "本软件的版本号。。" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Implements the two callbacks a() and b(); only a() gives the user feedback.
     */
    private class UpdateListener implements com.baidu.autoupdatesdk.e {

        @Override
        public void a() {
            LogToFile.debug("AboutFragment", "onNoUpdateFound");
            // The answer may come after the user has left this page, when there is no activity.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), R.string.no_update_found, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void b() {
            LogToFile.debug("AboutFragment", "onNoUpdateFound");
            // do nothing currently
        }
    }
}
