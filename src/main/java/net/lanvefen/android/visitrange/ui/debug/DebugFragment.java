/*
 * Shows a debug list of visits in a RecyclerView whose layout is one column or a grid, depending
 * on a column count read from the fragment arguments. The host activity must implement the
 * listener interface; onAttach checks this, and the listener is handed to the adapter when the
 * view is built. Rows come from the view model's visits stream, which replaces the adapter's list
 * on each change. A pull-to-refresh shows the refresh spinner and, through loadData, the progress
 * bar, and each is hidden by a timer after one second.
 */
package net.lanvefen.android.visitrange.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanvefen.android.visitrange.R;

import app.visit.Visit;
import app.ui.debug.DebugViewModel;
import app.ui.debug.VisitAdapter;
import app.utils.AppConstants;
import app.utils.AppUtils;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link DebugFragment.OnListFragmentInteractionListener} interface.
 */
public final class DebugFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";

    public final String tag;

    /**
     * Defaults to 1 and is replaced in onCreate when arguments exist; any value of 1 or less gives
     * a linear list.
     */
    public int columnCount;
    public OnListFragmentInteractionListener listener;

    public DebugViewModel viewModel;

    public SwipeRefreshLayout swipeRefreshLayout;
    public SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public final List<Visit> visits;
    public VisitAdapter adapter;

    /**
     * Emptied in onDestroyView through clearCache, which tolerates it being null.
     */
    public HashMap<?, ?> cache;

    public DebugFragment() {
        tag = DebugFragment.class.getSimpleName();
        columnCount = 1;
        visits = new ArrayList<>();
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, and onCreateView treats 0 the same as 1,
            // giving a single linear column.
            columnCount = arguments.getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_debug_list, container, false);

        // Set the swipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh_debug);
        // Turns the spinner on, runs loadData, then schedules the spinner off, so it always stays
        // visible for one second whether or not data arrives.
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.Companion.logDebug(getActivity(), tag + " onCreateView mSwipeRefreshLayout onRefresh");
                getSwipeRefreshLayout().setRefreshing(true);
                loadData();
                // A no-argument Handler binds to the calling thread's looper; the refresh callback
                // runs on the main thread, so the delayed runnable may touch views.
                Handler handler = new Handler();
                Runnable stopRefreshing = new Runnable() {
                    @Override
                    public void run() {
                        getSwipeRefreshLayout().setRefreshing(false);
                    }
                };
                handler.postDelayed(stopRefreshing, AppConstants.Companion.getOneSecondMillis());
            }
        };
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

        // Set the progress bar, the list and its adapter
        progressBar = view.findViewById(R.id.progressbar_debug);
        recyclerView = view.findViewById(R.id.list_debug);

        // For example, a columnCount of 3 gives a GridLayoutManager with three spans, while 0 or 1
        // gives a LinearLayoutManager.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        recyclerView.setLayoutManager(columnCount <= 1
                ? new LinearLayoutManager(recyclerView.getContext())
                : new GridLayoutManager(recyclerView.getContext(), columnCount));
        // onAttach runs before onCreateView, so listener already holds the host activity when the
        // adapter is created.
        adapter = new VisitAdapter(visits, listener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            // Fails fast when the host lacks the interface, rather than leaving the adapter with a
            // null listener.
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProvider(this) scopes the view model to this fragment, so it is shared across
        // its view recreations.
        viewModel = new ViewModelProvider(this).get(DebugViewModel.class);
        viewModel.getVisits().observe(this, new Observer() {
            @Override
            @SuppressWarnings("unchecked")
            public void onChanged(Object value) {
                List<Visit> newVisits = (List<Visit>) value;
                AppUtils.Companion.logDebug(getActivity(), tag + " onActivityCreated visits : " + newVisits.size());
                // Swaps in the emitted list and redraws every row; the fragment's own visits field
                // is left as the initial empty list.
                adapter.mValues = newVisits;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached from it.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnListFragmentInteractionListener {
    }

    public final void loadData() {
        AppUtils.Companion.logDebug(getActivity(), tag + " loadData");

        // The bar's visibility is driven by a fixed one-second timer, not by the observer in
        // onActivityCreated.
        progressBar.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        Runnable hideProgress = new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(hideProgress, AppConstants.Companion.getOneSecondMillis());
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }
}
