/*
 * Fills reply_item rows of an ArrayAdapter-backed list from FirebaseComment entries, showing the
 * author, symbol, comment text, time and a picture chosen by the symbol.
 */
package com.aw.amirsiddique.recyclerview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.models.FirebaseComment;

import java.util.ArrayList;

public class ReplyAdapter extends ArrayAdapter<FirebaseComment> {
    private ArrayList<FirebaseComment> replies;
    Context context;

    public ReplyAdapter(Context context, ArrayList<FirebaseComment> replies) {
        super(context, R.layout.reply_item, replies);
        this.replies = replies;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // convertView is reused when the list offers one; otherwise the row is inflated without
        // attaching, because the list adds it.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.reply_item, parent, false);
        }

        TextView symbolText, time, text, name;
        ImageView symbolImage;

        // These views are looked up again on every call, because no holder is kept with the row.
        symbolText = view.findViewById(R.id.stockSymbol);
        time = view.findViewById(R.id.date);
        text = view.findViewById(R.id.commentText);
        name = view.findViewById(R.id.userName);
        symbolImage = view.findViewById(R.id.stockPicture);

        name.setText(replies.get(position).getUsername());
        symbolText.setText(replies.get(position).getSymbol());
        text.setText(replies.get(position).getComment());
        time.setText(replies.get(position).getTime());
        // The picture is found by name: the symbol is lowercased and looked up as a drawable in
        // this app's package, so the symbol "ABC" needs a drawable named abc. getIdentifier
        // returns 0 when no resource has that name.
        int imageId = context.getResources().getIdentifier(
                replies.get(position).getSymbol().toLowerCase(), "drawable", context.getPackageName());
        symbolImage.setImageResource(imageId);

        return view;
    }


}
