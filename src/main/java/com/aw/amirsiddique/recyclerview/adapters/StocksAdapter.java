/*
 * Lists stock symbols in a RecyclerView, with one bullish_item row per symbol and a picture looked
 * up by the symbol's name. When the adapter is built with from set to "edit", rows show a remove
 * icon. Tapping that icon removes the symbol from the list, animates the removal, deletes the
 * matching entry in the current user's type-named list in Firebase Realtime Database, and shows a
 * toast.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class StocksAdapter extends RecyclerView.Adapter<StockViewHolder> {

    private ArrayList<String> stocks;
    private Context context;
    /**
     * type chooses the database list, whose name is type followed by "_list"; from turns on edit
     * mode when it equals "edit".
     */
    private String type,from;
    public StocksAdapter(String type, ArrayList<String> stocksList, Context context,String from) {
        this.type = type;
        this.stocks = stocksList;
        this.context = context;
        this.from = from;
    }

    @NonNull
    @Override
    public StockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bullish_item,parent,false);
        return new StockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StockViewHolder holder, final int position) {


        // Only the "edit" mode makes the remove icon visible here.
        if (from.equals("edit")){
            holder.closeImage.setVisibility(View.VISIBLE);
        }

        // A symbol such as "ABC" looks up the drawable abc; getIdentifier returns 0 when no
        // drawable has that name.
        int imageId = context.getResources().getIdentifier(
                stocks.get(position).toLowerCase(), "drawable", context.getPackageName());
        holder.stockImage.setImageResource(imageId);
        holder.stockTitle.setText(stocks.get(position));

        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the bound position goes stale once earlier items are removed
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    removeStockFromList(currentPosition);
                }
            }
        });

    }

    /**
     * The local list is changed and notified first, so the row disappears at once; the database
     * write comes after. Setting the child keyed by the symbol to null deletes it in Firebase. For
     * type "bullish" and symbol "ABC", the path is users/<user id>/bullish_list/ABC.
     */
    private void removeStockFromList(int position) {
        String stockToRemove = stocks.get(position);
        stocks.remove(position);
        notifyItemRemoved(position);
        FirebaseDatabase.getInstance().getReference().child("users").child(MainActivityKt.getUserID())
                .child(type + "_list").child(stockToRemove).setValue(null);
        Toast.makeText(context, "Item Removed", Toast.LENGTH_SHORT).show();

    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }


}
