/*
 * Hosts a two-tab panel whose lower area holds one child fragment at a time. initView first adds
 * FragmentProfile, then wires the close icon and a second view to close the panel and the two tab
 * layouts to swap the child. currentIndex records the shown tab (0 profile, 1 news) and lets a tap
 * on the tab already shown return without rebuilding it. Each switch recolours both tabs and
 * replaces the child with a newly built fragment, so state inside the old child is not kept.
 */
package vlive.itap.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import vlive.itap.R;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;

public class FragmentDashboard extends BaseFragment {
    /**
     * Starts at 0 to match the profile child that initView adds first.
     */
    private int currentIndex = 0;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    protected void initData() {
        currentIndex = 0;
    }

    @Override
    protected void initView() {
        FragmentProfile fragmentProfile = new FragmentProfile();
        // The profile child is added, not replaced, because the holder is empty when the view is
        // first built.
        addChildFragment(R.id.ui_fragment_dashboard_holder, fragmentProfile, NavConstant.FRAGMENT_TAG_PROFILE, NavConstant.FRAGMENT_TAG_PROFILE);

        contentView.findViewById(R.id.iv_close_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping view_click closes the panel the same way as the close icon.
        contentView.findViewById(R.id.view_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        contentView.findViewById(R.id.layout_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("TAG", "Click user");
                // Tapping the tab already shown is ignored, so no new child is built and the
                // colours stay unchanged.
                if(currentIndex == 0) {
                    return;
                }

                LinearLayoutCompat layoutUser = contentView.findViewById(R.id.layout_user);
                LinearLayoutCompat layoutNews = contentView.findViewById(R.id.layout_news);

                // The shown tab gets the orange focus colour and the other is made transparent, so
                // only one tab looks selected.
                layoutUser.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_tab_focus_orange));
                layoutNews.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_transparent));

                // The index is updated before the replace so that a quick second tap on the same
                // tab is already ignored.
                currentIndex = 0;
                FragmentProfile fragmentProfile = new FragmentProfile();
                replaceChildFragment(R.id.ui_fragment_dashboard_holder, fragmentProfile, NavConstant.FRAGMENT_TAG_PROFILE, NavConstant.FRAGMENT_TAG_PROFILE);
            }
        });

        contentView.findViewById(R.id.layout_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("TAG", "Click news");
                if(currentIndex == 1) {
                    return;
                }

                LinearLayoutCompat layoutUser = contentView.findViewById(R.id.layout_user);
                LinearLayoutCompat layoutNews = contentView.findViewById(R.id.layout_news);

                layoutUser.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_transparent));
                layoutNews.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_tab_focus_orange));

                // A fresh FragmentListNews is built on each switch, so the list is created anew
                // every time the user returns to this tab.
                currentIndex = 1;
                FragmentListNews fragmentListNews = new FragmentListNews();
                replaceChildFragment(R.id.ui_fragment_dashboard_holder, fragmentListNews, NavConstant.FRAGMENT_TAG_PROFILE, NavConstant.FRAGMENT_TAG_PROFILE);
            }
        });
    }
}
