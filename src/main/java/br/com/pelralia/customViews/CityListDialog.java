/*
 * Overlay that lists cities and reports the one the user picks. loadCities() fetches the list
 * behind a progress indicator, then either selects the only city directly or shows the overlay;
 * tapping a row passes that city to the listener. Tapping the overlay or its title closes it, but
 * only once PreferenceData holds a city, so without a saved city the overlay cannot be dismissed
 * without choosing one. CityAdapter and CityViewHolder are inner classes that read the shared
 * cities list and listener.
 */
package br.com.pelralia.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.City;
import br.com.pelralia.API.services.CitiesServices;
import br.com.pelralia.API.services.callbacks.CitiesCallback;
import br.com.pelralia.R;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

import carbon.widget.RelativeLayout;

import java.util.ArrayList;

public class CityListDialog extends RelativeLayout
{
    public CityListDialogListener listener;
    private RecyclerView recycler;
    private CityAdapter adapter;
    private TitleView titleView;

    /**
     * Null until the first successful load; citySize() reports this as -1, which is distinct from
     * a loaded but empty list.
     */
    private ArrayList<City> cities;

    public CityListDialog(Context context)
    {
        super(context);
        configure();
    }

    public CityListDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure();
    }

    public CityListDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public CityListDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        configure();
    }

    private void configure()
    {
        inflate(getContext(), R.layout.dialog_city_list, this);

        setClickable(true);
        // Taps that reach the overlay itself, rather than a row, try to close it.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });

        titleView = findViewById(R.id.title_view);
        titleView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CityAdapter();
        recycler.setAdapter(adapter);
    }

    public void show()
    {
        // The title's icon is hidden while no city is saved, which matches close() refusing to
        // close in that state.
        if(PreferenceData.getCity() == null)
        {
            titleView.setIconVisibility(INVISIBLE);
        }
        else
        {
            titleView.setIconVisibility(VISIBLE);
        }

        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }

    public void close()
    {
        // Keeps the overlay up until a city exists in preferences.
        if(PreferenceData.getCity() == null)
        {
            return;
        }

        setVisibility(GONE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
    }

    public int citySize()
    {
        if(cities == null)
        {
            return -1;
        }
        return cities.size();
    }

    public void loadCities()
    {
        Utils.showIndicator(getContext());
        CitiesServices.getCities(getContext(), new CitiesCallback()
        {
            @Override
            public void onSuccess(ArrayList<City> c)
            {
                // Both callbacks dismiss the indicator first, so it is removed whether the request
                // succeeds or fails.
                Utils.dismissIndicator();
                cities = c;
                adapter.notifyDataSetChanged();

                // A single city is selected without showing the list; zero cities or several
                // cities open the overlay.
                if(c.size() == 1)
                {
                    if(listener != null)
                    {
                        listener.didSelectCity(c.get(0));
                    }
                }
                else
                {
                    show();
                }
            }

            @Override
            public void onFailure(ApiError error)
            {
                Utils.dismissIndicator();
                // The context must be an Activity here, otherwise the cast throws.
                DialogBuilder.dialogWithMessage((Activity)getContext(), error.getMessage());
            }
        });
    }

    /**
     * Reads cities and listener from the enclosing dialog; each row's position is stored as its
     * tag so onClick() can find the matching city.
     */
    class CityAdapter extends RecyclerView.Adapter<CityViewHolder> implements View.OnClickListener
    {
        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            CityViewHolder holder = new CityViewHolder();
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(this);

            return holder;
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position)
        {
            holder.itemView.setTag(position);
            holder.cityname.setText(cities.get(position).cityName());
        }

        @Override
        public int getItemCount()
        {
            if (cities != null)
            {
                return cities.size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void onClick(View v)
        {
            if(listener != null)
            {
                // The tag holds the position from the row's latest bind, used as an index into the
                // current cities list.
                listener.didSelectCity(cities.get((Integer)v.getTag()));
            }
        }
    }

    class CityViewHolder extends RecyclerView.ViewHolder
    {
        TextView cityname;

        public CityViewHolder()
        {
            // Each row is inflated without a parent, using the dialog's context.
            super(inflate(getContext(), R.layout.row_city, null));
            cityname = itemView.findViewById(R.id.cityname);
        }
    }

    public  interface CityListDialogListener
    {
        void didSelectCity(City city);
    }
}
