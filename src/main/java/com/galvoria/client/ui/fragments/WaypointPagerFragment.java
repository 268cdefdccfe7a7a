/*
 * Builds the waypoint pager screen from its layout and wires its views: the map-type toggle, the
 * show-map button and the pager's touches each go to a listener constructed with this fragment,
 * and a gesture detector is kept in the public gestureDetector field. A child MapFragment is
 * placed in the way_point_map container by createMapFragment and relabelled later by setMapType,
 * which does nothing until that child exists. At checkout, showChooseActivityTypeView reveals the
 * driving or walking panel; a tap on either button hides the panel again and then reports the
 * matching ACTIVITY_TYPE constant to the caller's listener.
 */
package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import com.galvoria.client.R;

import app.ui.click.ActionClickListener;
import app.ui.click.PrimaryClickHandler;
import app.ui.listeners.PagerGestureTouchListener;

/**
 * Pages through the waypoints of a task and, at checkout, asks how the driver travels on.
 */
public class WaypointPagerFragment extends Fragment {
    public static final String TAG = "WaypointPagerFragment";
    /**
     * These are the values onActivityTypeSelected receives: 0 for the driving button, 1 for the
     * walking button.
     */
    public static final int ACTIVITY_TYPE_DRIVING = 0;
    public static final int ACTIVITY_TYPE_WALKING = 1;

    public interface ActivityTypeSelectedListener {
        void onActivityTypeSelected(int activityType);
    }

    @Nullable
    public GestureDetectorCompat gestureDetector;
    @Nullable
    public View chooseActivityTypeView;
    /** "marker" or "street_view". */
    public String currentMapType = "marker";
    public TextView mapTypeToggle;
    /** Made the first time the driver asks for the map. */
    @Nullable
    public MapFragment mapFragment;

    /** The waypoint's map: no map renderer here, so a plain view that names the map's type. */
    public static class MapFragment extends Fragment {
        public String mapType;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view is a bare TextView, which is what lets updateMap cast getView() to
            // TextView.
            return new TextView(inflater.getContext());
        }

        public void updateMap() {
            // Before onCreateView, or after the view is destroyed, there is no view to label. The
            // new type stays in mapType but is not shown, because onCreateView does not read
            // mapType.
            if (getView() != null) {
                ((TextView) getView()).setText(mapType);
            }
        }
    }

    public void createMapFragment(@NonNull String mapType) {
        mapFragment = new MapFragment();
        mapFragment.mapType = mapType;
        // commitNow attaches the child at once rather than later, so a setMapType call made right
        // after this one finds mapFragment in place. Each call replaces whatever map fragment the
        // container held before. The container comes from the layout inflated in onCreateView, so
        // this must run after that.
        getChildFragmentManager().beginTransaction().replace(R.id.way_point_map, mapFragment).commitNow();
    }

    public void setMapType(@NonNull String mapType) {
        // Before createMapFragment has run, the type is dropped rather than stored, and
        // currentMapType is not touched here.
        if (mapFragment != null) {
            mapFragment.mapType = mapType;
            mapFragment.updateMap();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waypoint_pager, container, false);
        mapTypeToggle = view.findViewById(R.id.map_type_toggle);
        mapTypeToggle.setOnClickListener(new PrimaryClickHandler(this));
        chooseActivityTypeView = view.findViewById(R.id.choose_activity_type_view);
        view.findViewById(R.id.show_map).setOnClickListener(new ActionClickListener(this));
        // Returning true from onDown marks the first touch of each gesture as handled; a touch
        // listener that returns that result goes on receiving the gesture's later events.
        gestureDetector = new GestureDetectorCompat(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                return true;
            }
        });
        view.findViewById(R.id.way_point_pager).setOnTouchListener(new PagerGestureTouchListener(this));
        return view;
    }

    public void showChooseActivityTypeView(long taskId, long wayPointId, @NonNull final ActivityTypeSelectedListener listener) {
        // Before onCreateView has set the panel, the request is ignored and the listener is never
        // called.
        if (chooseActivityTypeView == null) {
            return;
        }
        chooseActivityTypeView.setVisibility(View.VISIBLE);
        // The click listeners are set anew on each call, so only the listener passed last is told
        // of a tap.
        chooseActivityTypeView.findViewById(R.id.button_activity_driving).setOnClickListener(v -> onActivityTypeChosen(ACTIVITY_TYPE_DRIVING, listener));
        chooseActivityTypeView.findViewById(R.id.button_activity_walking).setOnClickListener(v -> onActivityTypeChosen(ACTIVITY_TYPE_WALKING, listener));
    }

    private void onActivityTypeChosen(int activityType, @NonNull ActivityTypeSelectedListener listener) {
        if (chooseActivityTypeView != null) {
            // The panel is hidden before the listener runs, so the listener can show it again if
            // it needs to.
            chooseActivityTypeView.setVisibility(View.GONE);
        }
        listener.onActivityTypeSelected(activityType);
    }
}
