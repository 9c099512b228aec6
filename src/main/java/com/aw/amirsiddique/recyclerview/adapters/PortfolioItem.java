/*
 * Holds the views of one portfolio card: the symbol's picture and name, the current price, the
 * share count shown both as text and as a progress bar, and the card itself. The constructor is
 * package-private, so only code in this package can create the holder.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;

class PortfolioItem extends RecyclerView.ViewHolder{

    ImageView symbolImage;
    TextView symbolName,priceNow,sharesText;
    ProgressBar sharesBar;
    CardView container;

    PortfolioItem(@NonNull View itemView) {
        super(itemView);

        symbolImage = itemView.findViewById(R.id.symbolImage);
        symbolName = itemView.findViewById(R.id.symbolName);
        priceNow = itemView.findViewById(R.id.priceNow);
        sharesText = itemView.findViewById(R.id.numOfSharesText);
        sharesBar = itemView.findViewById(R.id.numOfSharesBar);
        container = itemView.findViewById(R.id.cardContainer);

    }
}
