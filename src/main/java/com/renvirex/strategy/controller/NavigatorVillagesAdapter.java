/*
 * Turns the navigator's villages and fortresses into one grid. Positions run through all villages
 * first and then all fortresses. getItemViewType uses that split to pick one of two row layouts,
 * so a recycled view is reused only for a row of the same kind. getView inflates a layout when no
 * recycled view is given, then fills it from the matching list entry. NavigatorActivity handles
 * row clicks by position, so getItem and getItemId carry no data.
 */
package com.renvirex.strategy.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.R;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Village;

import java.util.ArrayList;

class NavigatorVillagesAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<Village> villages;
    private final ArrayList<Fortress> fortresses;
    private final boolean hasAttackProtection;

    public NavigatorVillagesAdapter (Context context, ArrayList<Village> villages, ArrayList<Fortress> fortresses, boolean hasAttackProtection)
    {
        super();

        this.context = context;
        this.villages = villages;
        this.fortresses = fortresses;
        this.hasAttackProtection = hasAttackProtection;
    }

    @Override
    public int getCount ()
    {
        // Either list may be null and counts as empty; for example, 3 villages and 2 fortresses
        // give 5.
        int count = 0;

        if (villages != null)
        {
            count += villages.size();
        }

        if (fortresses != null)
        {
            count += fortresses.size();
        }

        return count;
    }

    @Override
    public Object getItem (int position)
    {
        return null;
    }

    @Override
    public long getItemId (int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType (int position)
    {
        // With null villages, every position counts as a fortress.
        boolean isVillage = (villages != null) && (position < villages.size());

        if (isVillage)
        {
            return 0;
        }

        else
        {
            return 1;
        }
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        // A recycled view already has the layout for this position's type, because the list only
        // hands back views of the same type.
        View view = convertView;

        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

            if (getItemViewType (position) == 0)
            {
                view = inflater.inflate (R.layout.navigator_village, null);
            }

            else if (getItemViewType (position) == 1)
            {
                view = inflater.inflate (R.layout.navigator_fortress, null);
            }
        }

        if (view != null)
        {
            if (getItemViewType (position) == 0)
            {
                if (villages != null)
                {
                    Village village = villages.get (position);
                    updateContentViewWithVillage (view, village);
                }
            }

            else if (getItemViewType (position) == 1 && villages != null && fortresses != null)
            {
                // Fortress rows start after the villages: with 3 villages, position 4 reads
                // fortresses.get(1).
                Fortress fortress = fortresses.get (position - villages.size());
                updateContentViewWithFortress (view, fortress);
            }
        }

        return view;
    }

    private void updateContentViewWithVillage (View view, Village village)
    {
        if (view == null)
        {
            return;
        }

        TextView nameView = view.findViewById (R.id.navigatorVillageName);

        if (nameView != null)
        {
            nameView.setText (village.getName ());
        }

        TextView moraleView = view.findViewById (R.id.navigatorVillageMorale);

        if (moraleView != null)
        {
            String moraleString = String.valueOf (village.getMorale ());
            moraleView.setText (moraleString);
        }

        ImageView iconView = view.findViewById (R.id.villageIcon);

        if (iconView != null)
        {
            // Icon order: in-progress first, then the attack-protection flag shared by all rows,
            // then the plain icon.
            if (village.isInProgress ())
            {
                iconView.setImageResource (R.drawable.icon_village_inprogress);
            }

            else
            {
                if (hasAttackProtection)
                {
                    iconView.setImageResource (R.drawable.navigator_premium_protection);
                }

                else
                {
                    iconView.setImageResource (R.drawable.icon_village);
                }
            }
        }

        ImageView constructionView = view.findViewById (R.id.navigatorVillageConstructionImageView);

        // Both branches set visibility, since a recycled row may still carry the previous
        // village's state.
        if (constructionView != null)
        {
            if (village.isIdle())
            {
                constructionView.setVisibility (View.INVISIBLE);
            }

            else
            {
                constructionView.setVisibility (View.VISIBLE);
            }
        }

        ImageView enemyAttackView = view.findViewById (R.id.navigatorVillageEnemyAttackImageView);

        if (enemyAttackView != null)
        {
            // Shown for any non-null arrival time; no comparison with the current time is made
            // here.
            if (village.getEnemyAttackArrival () != null)
            {
                enemyAttackView.setVisibility (View.VISIBLE);
            }

            else
            {
                enemyAttackView.setVisibility (View.INVISIBLE);
            }
        }
    }

    private void updateContentViewWithFortress (View view, Fortress fortress)
    {
        if (view == null)
        {
            return;
        }

        TextView nameView = view.findViewById (R.id.navigatorFortressNameTextView);

        if (nameView != null)
        {
            nameView.setText (fortress.getName ());
        }

        ImageView imageView = view.findViewById (R.id.navigatorFortressImageView);

        if (imageView != null)
        {
            int resourceId = resourceIdForFortressImage (fortress);
            imageView.setImageResource (resourceId);
        }
    }

    private int resourceIdForFortressImage (Fortress fortress)
    {
        // Types 1 and 2 share one icon, 3 and 4 another, and every other value falls back to the
        // third.
        switch (fortress.getType())
        {
            case 1:
            case 2:
                return R.drawable.alliance_fortress_3_icon;

            case 3:
            case 4:
                return R.drawable.alliance_fortress_2_icon;

            default:
                return R.drawable.alliance_fortress_1_icon;
        }
    }
}
