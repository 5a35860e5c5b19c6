/*
 * Shows the team's cash balance, the open amounts owed and due across all defrayals, and the
 * projected final balance, each coloured by its sign. onCreateView binds the views and registers
 * the fragment as an observer on both the defrayal manager and the team defrayal manager. It also
 * shows the new-entry button only to admins and treasurers. Any notification from either manager
 * recomputes every figure through updateDisplayedSum, and onDestroyView unregisters the fragment
 * from both managers.
 */
package com.jalralin.mannschaftskasse.fragments.main.teamdefrayal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.dialogs.PowerDefrayalEditDialog;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TeamdefrayalOverviewFragment extends Fragment implements View.OnClickListener, Observer {

    private TextView mCurrentCash;
    private View mButtonNewTeamDefrayal;
    private TextView mOpenToPay;
    private TextView mOpenToReceive;
    private TextView mFinalSum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.teamdefrayal_overview, container, false);
        mCurrentCash = (TextView)view.findViewById(R.id.current_cash);
        mOpenToPay = (TextView)view.findViewById(R.id.to_pay);
        mOpenToReceive = (TextView)view.findViewById(R.id.to_receive);
        mFinalSum = (TextView)view.findViewById(R.id.final_cash_sum);
        mButtonNewTeamDefrayal = view.findViewById(R.id.button_new_teamdefrayal);

        DefaultApplication.GetDefrayalManager().addObserver(this);
        DefaultApplication.GetTeamdefrayalManager().addObserver(this);

        ERanks currentUsersRank = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
        // Only ADMIN and TREASURER get a working button. Every other rank, including a null one,
        // fails both comparisons, and the button is removed from the layout with GONE rather than
        // just disabled.
        if(currentUsersRank == ERanks.ADMIN || currentUsersRank == ERanks.TREASURER)
        {
            mButtonNewTeamDefrayal.setOnClickListener(this);
        }
        else
        {
            mButtonNewTeamDefrayal.setVisibility(View.GONE);
        }

        updateDisplayedSum();
        return view;
    }

    private void updateDisplayedSum()
    {
        // Notifications can arrive before onCreateView has bound the views or after the fragment
        // has left its activity. getActivity() is needed for the colour resources below, so both
        // cases skip the whole update.
        if(mCurrentCash == null || super.getActivity() == null)
        {
            return;
        }

        double sum = DefaultApplication.GetTeamdefrayalManager().getSum();
        mCurrentCash.setText(String.format("%.2f", sum));
        if(sum < 0)
        {
            mCurrentCash.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_negative));
        }
        else if(sum > 0)
        {
            mCurrentCash.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_positive));
        }
        else
        {
            mCurrentCash.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_neutral));
        }

        ArrayList<Defrayal> defs = DefaultApplication.GetDefrayalManager().getAll();
        double toPay = 0;
        double toReceive = 0;
        // Each defrayal's unpaid total is split by its sign. A negative value adds its magnitude
        // to toPay, and zero or a positive value adds to toReceive; for example, totals -5, 3 and
        // 0 give toPay 5 and toReceive 3.
        for(Defrayal d : defs)
        {
            double val = d.getUnpaidTotal();
            if(val < 0)
            {
                toPay += Math.abs(val);
            }
            else
            {
                toReceive += val;
            }
        }
        // toPay is kept as a positive magnitude, so it is negated here to show the outgoing amount
        // with a minus sign.
        mOpenToPay.setText(String.format("%.2f", -toPay));
        mOpenToReceive.setText(String.format("%.2f", toReceive));
        // The final figure is the current cash plus what is due minus what is owed. With cash 10,
        // toReceive 3 and toPay 5, it shows 8.00 in the positive colour.
        sum += toReceive - toPay;
        mFinalSum.setText(String.format("%.2f", sum));

        if(sum < 0)
        {
            mFinalSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_negative));
        }
        else if(sum > 0)
        {
            mFinalSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_positive));
        }
        else
        {
            mFinalSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_neutral));
        }
    }

    @Override
    public void onClick(View _src)
    {
        if(_src == mButtonNewTeamDefrayal)
        {
            new PowerDefrayalEditDialog(super.getActivity(), super.getChildFragmentManager()).show();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Both managers are observed only while the view exists.
        DefaultApplication.GetDefrayalManager().deleteObserver(this);
        DefaultApplication.GetTeamdefrayalManager().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Which manager fired and its payload are ignored, because any change redraws every
        // figure.
        updateDisplayedSum();
    }

}
