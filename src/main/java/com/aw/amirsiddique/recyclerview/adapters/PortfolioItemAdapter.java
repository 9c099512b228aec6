/*
 * Shows one row per PortfolioItemModel in a RecyclerView. onCreateViewHolder inflates the
 * portfolio_item layout into a PortfolioItem holder. onBindViewHolder then copies the model at
 * that position into the holder: the shares bar, share count, current price, name and symbol
 * picture. The list is held by reference, so it must be changed together with the matching notify
 * calls for the rows to stay in step.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.PortfolioItemModel;

import java.util.ArrayList;

/**
 * Portfolio list whose rows are filled from the model on every bind.
 */
public class PortfolioItemAdapter extends RecyclerView.Adapter<PortfolioItem> {

    private Context context;
    /**
     * This is the caller's list itself, not a copy; getItemCount and onBindViewHolder read it
     * again on every call.
     */
    private ArrayList<PortfolioItemModel> items;

    public PortfolioItemAdapter(Context context, ArrayList<PortfolioItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PortfolioItem onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.portfolio_item, parent,false);
        return new PortfolioItem(view);


    }

    @Override
    public void onBindViewHolder(PortfolioItem holder, int position) {

        PortfolioItemModel item = items.get(position);
        holder.sharesBar.setProgress(item.getProgressNumber());
        holder.sharesText.setText(item.getNumOfShares());
        // Appending "" turns the price into its string form whatever its type, so 12.5 becomes
        // "12.5" before formatting.
        holder.priceNow.setText(String.format("%s",item.getPriceNow()+""));
        holder.symbolName.setText(item.getSymbolName());

        // The picture is looked up by the lowercased symbol, not the display name. The symbol must
        // be non-null, and getIdentifier yields 0 when no drawable matches.
        int imageId = context.getResources().getIdentifier(
                item.getSymbol().toLowerCase(), "drawable", context.getPackageName());
        holder.symbolImage.setImageResource(imageId);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
