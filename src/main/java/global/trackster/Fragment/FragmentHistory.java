/*
 * Lists records loaded from LinkedAccountDb in a tablet or phone layout. Tapping a row opens
 * FragmentMap for that record, and the back button returns to FragmentHome. The list is rebuilt
 * each time the view is created, and views are unbound in onDestroyView.
 */
package global.trackster.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.config.AppConfig;
import app.model.LocationRecord;
import app.storage.LinkedAccountDb;

import global.trackster.Adapters.TrackerHistoryAdapter;
import global.trackster.R;

import java.util.ArrayList;

public class FragmentHistory extends Fragment {
    View view;
    Unbinder unbinder;
    /**
     * Static, so it is shared by all instances and outlives this fragment. It is set to true on a
     * row tap and is not cleared anywhere in this class.
     */
    public static boolean historyItemSelected = false;
    @BindView(R.id.listOfTrackers)
    ListView listOfTrackers;
    ArrayList<LocationRecord> trackerHistory;
    TrackerHistoryAdapter historyAdapter;
    LinkedAccountDb historyDatabase;

    /**
     * Creates a new list and database helper on each call and copies the stored records into them.
     * The adapter is built over that same list, so a click position indexes trackerHistory
     * directly. Each tap builds a FragmentMap with the record's mac, its assetId and isFromHome
     * set to false, then replaces the current fragment in frameLayout.
     */
    private void loadHistory() {
        trackerHistory = new ArrayList<>();
        historyDatabase = new LinkedAccountDb(getActivity());
        trackerHistory.addAll(historyDatabase.loadLinkedAccounts());
        historyAdapter = new TrackerHistoryAdapter(getActivity(), trackerHistory);
        listOfTrackers.setAdapter(historyAdapter);
        listOfTrackers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                historyItemSelected = true;
                Fragment fragment = new FragmentMap();
                Bundle bundle = new Bundle();
                // The key linkBeanArrayList carries the tapped record's mac value.
                bundle.putSerializable("linkBeanArrayList", trackerHistory.get(position).mac);
                bundle.putSerializable("asset_id_number", trackerHistory.get(position).assetId);
                bundle.putSerializable("isFromHome", false);
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = AppConfig.isTablet(getActivity()) ? R.layout.fragment_history : R.layout.fragment_history_mobile;
        view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding because it sets the adapter on the bound listOfTrackers.
        loadHistory();
        return view;
    }

    @OnClick(R.id.mRelativeBack)
    public void onClick() {
        FragmentHome fragmentHome = new FragmentHome();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragmentHome);
        // Removes this fragment in the same transaction as the replace that brings in
        // FragmentHome.
        fragmentTransaction.remove(FragmentHistory.this);
        fragmentTransaction.commit();
    }
}
