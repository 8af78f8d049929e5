package com.zenredor.lists;

import androidx.fragment.app.Fragment;

/**
 * TODO(profiles): stands in for com.zenredor.exhibitors.ExhibitorFragment until that file compiles; then delete
 * this file and restore the import of the real class in ListExpandedFragment (and ListProfileFragment).
 */
public class ExhibitorFragment extends Fragment {
}
