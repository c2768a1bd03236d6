/*
 * Feeds a RecyclerView from one of two promotion-redeem lists: the available ones or the used
 * ones, chosen by the showing mode (1 or 2). load() fetches both lists from PromotionRedeem, and
 * setShowing() switches between them; each call refreshes the whole list. Every row gets its
 * adapter position as a tag, and a click maps that tag back into the current list and passes the
 * promotion to the listener.
 */
package br.com.pelralia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.customViews.PromotionViewHolder;
import br.com.pelralia.utils.RedeemListAdapterListener;

import java.util.ArrayList;

public class RedeemAdapter extends RecyclerView.Adapter<PromotionViewHolder> implements View.OnClickListener
{
    private ArrayList<PromotionRedeem> available, used;
    /**
     * 1 shows available and 2 shows used, starting at 1; any other value gives an empty list
     * because getItemCount() returns 0.
     */
    private int showing;
    private Context mContext;

    /**
     * Must be set before rows can be clicked, because onClick() calls it without a null check.
     */
    public RedeemListAdapterListener listener;

    public RedeemAdapter(Context c)
    {
        super();
        mContext = c;
        this.showing = 1;
    }

    public void load()
    {
        available = PromotionRedeem.availableList();
        used = PromotionRedeem.usedList();
        notifyDataSetChanged();
    }

    public void setShowing(int showing)
    {
        this.showing = showing;
        notifyDataSetChanged();
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same view type, so viewType is ignored.
        PromotionViewHolder holder = new PromotionViewHolder(mContext, 0);

        holder.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position)
    {
        holder.setTag(position);
        if(showing == 1)
        {
            holder.showPromotion(available.get(position));
        }
        else if(showing == 2)
        {
            holder.showPromotion(used.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // Until load() has run, both lists are null and the count stays 0, so onBindViewHolder()
        // never reads them.
        if(showing == 1 && available != null)
        {
           return available.size();
        }
        if(showing == 2 && used != null)
        {
            return used.size();
        }
        return 0;
    }

    @Override
    public void onClick(View v)
    {
        int position = (int) v.getTag();
        if(showing == 1)
        {
            listener.didSelectPromotion(available.get(position));
        }
        else if(showing == 2)
        {
            listener.didSelectPromotion(used.get(position));
        }
    }

    public int getShowing() { return showing; }
}
