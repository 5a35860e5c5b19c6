package com.jalralin.mannschaftskasse.adapters.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;

/**
 * A list which shows all users in a seperate fragment.
 * 
 */
public class UsersListFragment extends Fragment {

    /**
     * Contains Id of the group which the users should be shown. -1 for all
     * users.
     */
    private int mGroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the id falls back to -1 for all users; arguments lacking "groupId"
        // give 0, the Bundle default.
        mGroupId = super.getArguments() != null ? super.getArguments().getInt("groupId") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        View view = _inflater.inflate(R.layout.list_with_emptyview, _container, false);

        ListView lv = (ListView) view.findViewById(R.id.list);
        lv.setEmptyView(view.findViewById(R.id.empty));
        // A new adapter is created with each view, and each one registers itself as an observer of
        // the users manager until onDestroyView drops it.
        lv.setAdapter(new UsersListAdapter(super.getActivity(), mGroupId));

        return view;
    }

    @Override
    public void onDestroyView() {
        DefaultApplication.GetUsersManager().deleteObserver((UsersListAdapter) ((ListView) super.getView().findViewById(R.id.list)).getAdapter());
        super.onDestroyView();
    }
}
