/*
 * Hosts a PellatroUIView as a fragment and passes each fragment lifecycle step to the map view
 * inside it. newInstance stores the map options and UI settings in the arguments bundle, and
 * onCreateView reads them back to build the view. onAttach picks up the host activity as the
 * listener, which happens before onCreateView, so the view gets it when it is built; the listener
 * is null when the host does not implement the interface.
 */
package io.pellatro.mapwizeui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.pellatro.mapwizesdk.map.MapOptions;

/**
 * A full map screen: a PellatroUIView with the options and UI settings it was made with. Map
 * events go to the host activity when it is a PellatroUIView.OnViewInteractionListener.
 */
public class PellatroFragment extends Fragment {

    /**
     * Both keys are used only inside this class, to write the arguments bundle and read it back.
     */
    private static final String ARG_OPTIONS = "pellatro_map_options", ARG_UI_SETTINGS = "pellatro_ui_settings";

    private PellatroUIView.OnViewInteractionListener listener;
    private PellatroUIView uiView;

    public static PellatroFragment newInstance(MapOptions mapOptions, PellatroFragmentUISettings uiSettings) {
        PellatroFragment fragment = new PellatroFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OPTIONS, mapOptions);
        args.putSerializable(ARG_UI_SETTINGS, uiSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PellatroUIView.OnViewInteractionListener) {
            listener = (PellatroUIView.OnViewInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when the fragment was made without arguments, so the fragment
        // must be created through newInstance.
        uiView = new PellatroUIView(requireContext(), (MapOptions) requireArguments().getSerializable(ARG_OPTIONS),
                (PellatroFragmentUISettings) requireArguments().getSerializable(ARG_UI_SETTINGS), listener);
        uiView.getPellatroView().onCreate(savedInstanceState);
        return uiView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the way up the map view follows super; on the way down (pause, stop, destroy) it is
        // called before super, so the map stops before the fragment does.
        uiView.getPellatroView().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiView.getPellatroView().onResume();
    }

    @Override
    public void onPause() {
        uiView.getPellatroView().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        uiView.getPellatroView().onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state can be saved when no view was created, so the map view is called only if there
        // is one.
        if (uiView != null) {
            uiView.getPellatroView().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        uiView.getPellatroView().onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed together with the fragment's view, not in onDestroy, because a
        // later onCreateView builds a new one.
        uiView.getPellatroView().onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment does not keep a detached activity.
        listener = null;
        super.onDetach();
    }
}
