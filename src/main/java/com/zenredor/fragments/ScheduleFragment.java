/*
 * Hosts two child screens in one container, my schedule and the event program, and shows one at a
 * time. The children are added once when the view is built, with the program hidden. Tab clicks
 * and the program-opening bus event all go through show, which swaps visibility, loads the program
 * only the first time it is shown, reloads my schedule each time it is shown, and recolours the
 * tabs.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.action.ActionOpenEventProgramEvent;
import com.zenredor.menu.meetings.MeetingListFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.Properties;

import org.greenrobot.eventbus.Subscribe;

/**
 * The schedule tab: my schedule (MeetingListFragment) or the event's program (EventProgramFragment),
 * switched by the two tabs on top; ActionOpenEventProgramEvent turns it to the program.
 */
public class ScheduleFragment extends BasePagerFragment {

    /**
     * Tags under which both children are added and later looked up in the child fragment manager.
     */
    private static final String TAG_MY_SCHEDULE = "schedule_my_schedule";
    private static final String TAG_PROGRAM = "schedule_program";
    /**
     * One shared instance, created by the first getInstance call and returned by every later one.
     */
    private static ScheduleFragment instance;

    @Bind(R.id.schedule_tab_my_schedule) TextView myScheduleTab;
    @Bind(R.id.schedule_tab_program) TextView programTab;

    private boolean programShown;
    /**
     * Set the first time the program is shown, so its data is fetched only once per fragment
     * instance.
     */
    private boolean programLoaded;

    public static ScheduleFragment getInstance() {
        if (instance == null) {
            instance = new ScheduleFragment();
        }
        return instance;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        myScheduleTab.setText(view.getContext().getString(R.string.schedule_tab_my_schedule));
        programTab.setText(App.data.getTranslation().scheduleButtonsEventProgram);
        FontContainer.setFont(App.latoBold, myScheduleTab, programTab);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The child manager keeps its children when the view is rebuilt, so they are added only
        // when the tag is not found. commitNow makes both children findable by tag at once for the
        // getters.
        if (fm.findFragmentByTag(TAG_MY_SCHEDULE) == null) {
            EventProgramFragment program = new EventProgramFragment();
            fm.beginTransaction()
                    .add(R.id.schedule_container, new MeetingListFragment(), TAG_MY_SCHEDULE)
                    .add(R.id.schedule_container, program, TAG_PROGRAM)
                    .hide(program)
                    .commitNow();
        }
        refreshTabs();
    }

    public MeetingListFragment getMeetingListFragment() {
        return (MeetingListFragment) getChildFragmentManager().findFragmentByTag(TAG_MY_SCHEDULE);
    }

    public EventProgramFragment getEventProgramFragment() {
        return (EventProgramFragment) getChildFragmentManager().findFragmentByTag(TAG_PROGRAM);
    }

    @OnClick(R.id.schedule_tab_my_schedule)
    public void showMySchedule() {
        show(false);
    }

    @OnClick(R.id.schedule_tab_program)
    public void showProgram() {
        show(true);
    }

    private void show(boolean program) {
        programShown = program;
        // When program is true, the program is shown and my schedule hidden; when false, the other
        // way round.
        Fragment shown = program ? getEventProgramFragment() : getMeetingListFragment();
        Fragment hidden = program ? getMeetingListFragment() : getEventProgramFragment();
        getChildFragmentManager().beginTransaction().show(shown).hide(hidden).commitNow();
        // On the first tap on the program tab, programLoaded becomes true and getData runs; later
        // taps only swap visibility. Each tap on my schedule reloads its list.
        if (program && !programLoaded) {
            programLoaded = true;
            getEventProgramFragment().getData();
        } else if (!program) {
            getMeetingListFragment().getList();
        }
        refreshTabs();
    }

    private void refreshTabs() {
        int color = Properties.getInstance().getGlobalColor();
        int grey = getResources().getColor(R.color.greyish_purple);
        myScheduleTab.setTextColor(programShown ? grey : color);
        programTab.setTextColor(programShown ? color : grey);
    }

    /** More's program tile turns the tab to the program. */
    @Subscribe
    public void onOpenEventProgram(ActionOpenEventProgramEvent event) {
        // show touches the child fragments and the tab views, so the event is ignored while there
        // is no view.
        if (getView() != null) {
            showProgram();
        }
    }

    @Override
    public void onPageSelected() {
        // When the pager turns to this tab, my schedule is reloaded only if it is the visible
        // child and has been added.
        if (!programShown && getMeetingListFragment() != null) {
            getMeetingListFragment().getList();
        }
    }
}
