/*
 * Turns horizontal swipes on comment rows into actions: a right swipe opens EditCommentActivity,
 * and a left swipe asks for confirmation and then deletes the comment from Firebase. getSwipeDirs
 * allows swiping only on the current user's own comments. While a row moves, onChildDraw paints a
 * blue edit or red delete background with an icon behind it and records the direction in the
 * left/right flags. onSwiped reads those flags to pick the action and tells the listener when a
 * delete finishes or is cancelled.
 */
package com.aw.amirsiddique.recyclerview.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aw.amirsiddique.recyclerview.R;
import com.aw.amirsiddique.recyclerview.activities.Comment;
import com.aw.amirsiddique.recyclerview.activities.EditCommentActivity;
import com.aw.amirsiddique.recyclerview.activities.MainActivityKt;
import com.aw.amirsiddique.recyclerview.interfaces.CommentListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class MySwipeHelper extends ItemTouchHelper.SimpleCallback {

    private Context context;
    private ArrayList<Comment> comments;
    private final ColorDrawable backgroundDelete, backgroundEdit;
    private Drawable iconEdit, iconDelete;
    /**
     * Set to the comment swiped right just before EditCommentActivity starts; being static, it
     * outlives this helper.
     */
    public  static Comment selected;
    /**
     * Direction of the latest drawn swipe: onChildDraw sets one and clears the other, and onSwiped
     * branches on these flags rather than on its direction argument.
     */
    private boolean right = false , left = false;
    private CommentListener commentListener;
    private RecyclerView.Adapter adapter;

    public MySwipeHelper(RecyclerView.Adapter adapter,Context context, ArrayList<Comment> comments, CommentListener commentListener) {
        // Drag directions are 0, so rows can't be dragged; both horizontal swipes are allowed,
        // then narrowed per row by getSwipeDirs.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.context = context;
        this.comments = comments;
        backgroundDelete = new ColorDrawable(Color.RED);
        backgroundEdit = new ColorDrawable(Color.BLUE);
        iconEdit = ContextCompat.getDrawable(context, R.drawable.ic_edit_black_24dp);
        iconDelete = ContextCompat.getDrawable(context, R.drawable.ic_delete_sweep_black_24dp);
        // White tint makes the icons stand out on the red and blue backgrounds.
        iconDelete.setTint(Color.WHITE);
        iconEdit.setTint(Color.WHITE);

        this.commentListener = commentListener;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only the author of a comment may swipe it. A row whose position is not known yet (a
        // data change before the next layout) cannot be swiped.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return 0;
        Comment comment = comments.get(viewHolder.getAdapterPosition());
        // A comment whose getId matches the signed-in user ID gets the LEFT|RIGHT given to the
        // constructor; any other gets 0, so it can't be swiped.
        if(comment.getId().equals(MainActivityKt.getUserID())) return super.getSwipeDirs(recyclerView, viewHolder);
        return 0;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        // The coloured area reaches 20 pixels past the moving row's edge, so it shows beneath the
        // card's trailing side.
        int backgroundCornerOffset = 20;


        // Centres the icon vertically and reuses the same margin from the side edge; e.g. a 120 px
        // row with a 48 px icon gives (120-48)/2 = 36.
        int iconMarginVerticalDelete = (itemView.getHeight() - iconDelete.getIntrinsicHeight()) / 2;
        int iconTopDelete = itemView.getTop() + iconMarginVerticalDelete;
        int iconBottomDelete = iconTopDelete + iconDelete.getIntrinsicHeight();


        int iconMarginVerticalEdit = (itemView.getHeight() - iconEdit.getIntrinsicHeight()) / 2;
        int iconTopEdit = itemView.getTop() + iconMarginVerticalEdit;
        int iconBottomEdit = iconTopEdit + iconEdit.getIntrinsicHeight();

        Log.d("DBG1","DX: "+dX);

        if (dX < 0) { // Swiping to the left

            left = true;
            right = false;
            Log.d("DBG1","Swiping left");
            // With a right edge at 1080, margin 36 and icon width 48, the delete icon spans 996 to
            // 1044.
            int iconLeftDelete = itemView.getRight() - iconMarginVerticalDelete - iconDelete.getIntrinsicWidth();
            int iconRightDelete = itemView.getRight() - iconMarginVerticalDelete;

            iconDelete.setBounds(iconLeftDelete, iconTopDelete, iconRightDelete, iconBottomDelete);


            // dX is negative here, so the red area starts at right + dX - 20; e.g. a right edge of
            // 1080 and dX of -300 give a left bound of 760, and the area grows as the swipe goes
            // on.
            backgroundDelete.setBounds(itemView.getRight() + (int) dX - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());


            backgroundDelete.draw(c);

            iconDelete.draw(c);


        } else if (dX > 0) { // Swiping to the right

            Log.d("DBG1","Swiping Right");

            int iconRightEdit = itemView.getLeft() + iconMarginVerticalEdit + iconEdit.getIntrinsicWidth();
            int iconLeftEdit = itemView.getLeft() + iconMarginVerticalEdit;

            iconEdit.setBounds(iconLeftEdit, iconTopEdit, iconRightEdit, iconBottomEdit);

            // The blue area grows with the swipe, from the left edge to left + dX + 20.
            backgroundEdit.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + (int) dX + backgroundCornerOffset, itemView.getBottom());

            backgroundEdit.draw(c);

            iconEdit.draw(c);

            right = true;
            left = false;
        } else if (dX == 0) { // view is unSwiped
            // At rest both backgrounds shrink to empty, but the left/right flags keep their last
            // values.
            backgroundEdit.setBounds(0, 0, 0, 0);
            backgroundDelete.setBounds(0, 0, 0, 0);
        }


    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        int position = viewHolder.getAdapterPosition();
        if(right) {
            // Rebinding every row draws the swiped-away row back in place, because the comment is
            // not taken out of the list here.
            adapter.notifyDataSetChanged();
            selected = comments.get(position);
            Intent intent = new Intent(context,EditCommentActivity.class);
            context.startActivity(intent);
        } else if (left) {
            adapter.notifyDataSetChanged();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Warning");
            builder.setMessage("Do you really want to delete this comment?");
            builder.setCancelable(false);
            builder.setPositiveButton("Delete", (dialog, which) -> {
                    String commentID = comments.get(position).getCommentId();
                    // Removes comments/<symbol>/<id>, then comments-all/<id>, then
                    // comment_replies/<id>, each only after the previous one succeeds; if any step
                    // fails, the chain stops with no toast and no listener call.
                    FirebaseDatabase.getInstance().getReference().child("comments").child(comments.get(position).getStockSymbol()).
                        child(commentID).removeValue().addOnSuccessListener(aVoid ->
                            FirebaseDatabase.getInstance().getReference().child("comments-all").child(commentID).
                                removeValue().addOnSuccessListener(aVoid1 ->
                                    FirebaseDatabase.getInstance().getReference().child("comment_replies").
                                            child(commentID).removeValue().addOnSuccessListener(aVoid2 -> {
                                            Toast.makeText(context, "Comment Deleted!", Toast.LENGTH_SHORT).show();
                                            // The list reloads once all three are gone.
                                            commentListener.OnCommentRemoved(); })));
                        // The dialog closes at once, and the removals finish afterwards.
                        dialog.dismiss();
                    });
            builder.setNegativeButton("Cancel", (dialog, which) -> {

                // Cancel also calls OnCommentRemoved, so the list refreshes even when nothing was
                // deleted.
                commentListener.OnCommentRemoved();
                dialog.dismiss();
            });
            builder.create().show();
        }
    }
}
