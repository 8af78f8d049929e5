package com.zenredor.fragments;

import androidx.fragment.app.Fragment;

/**
 * Temporary stand-in for the first-commit src/main/java/com/zenredor/fragments/SessionDetailsFragment.java,
 * which comes into the build with the [program] issue; javac otherwise compiles that excluded file
 * through the source path when a card names it. Args ARGS_SESSION_ID, ARGS_SESSION.
 * It sits in stubs/pending/ because the compiler excludes name that path in every source root.
 * TODO(program): delete this file when [program] is merged.
 */
public class SessionDetailsFragment extends Fragment {
}
