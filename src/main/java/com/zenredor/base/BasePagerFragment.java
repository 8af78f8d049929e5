package com.zenredor.base;

import com.zenredor.fragments.BaseFragmentNew;

/** A page of the main menu's pager; told when the user turns to it. */
public abstract class BasePagerFragment extends BaseFragmentNew {

    public abstract void onPageSelected();
}
