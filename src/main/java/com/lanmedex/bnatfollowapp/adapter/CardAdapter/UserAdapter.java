/*
 * Lists users as cards that show each user's full name and count of new notifications, with
 * signed-in users styled differently. A tap on a card is reported through the ISelectUser
 * callback. The list and the callback come from the caller, and each bind reads the item at its
 * position and sets a new click listener for that item.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.model.User;
import com.lanmedex.bnatfollowapp.model.UserNotifyCount;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<CardViewHolder> {

    private List<UserNotifyCount> userList;
    private ISelectUser iSelectUser;

    public UserAdapter(List<UserNotifyCount> userList, ISelectUser iSelectUser) {
        this.userList = userList;
        this.iSelectUser = iSelectUser;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        final UserNotifyCount userNotifyCount = userList.get(position);
        holder.textViewFeed.setText(userNotifyCount.getFullName());
        // Only signed-in users get the highlighted border and white text; other users get plain
        // dark text, so a recycled holder does not keep that styling.
        if (userNotifyCount.isSignIn()) {
            holder.textViewFeed.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.border_user));
            holder.textViewFeed.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
        } else {
            holder.textViewFeed.setBackground(null);
            holder.textViewFeed.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.black));
        }
        // A positive count is placed into the new-notification string; for example, 3 fills that
        // string with "3". A count of zero or below shows the no-new-notification text instead.
        holder.textViewDate.setText(userNotifyCount.getNotifyCount() > 0 ?
                holder.itemView.getContext().getString(R.string.new_notification_count, String.valueOf(userNotifyCount.getNotifyCount()))
                : holder.itemView.getContext().getString(R.string.no_new_notification));

        // The listener is set again on every bind, so a recycled card reports the user it shows
        // now and not the user it held before.
        holder.cv.setOnClickListener(view -> {
            iSelectUser.onSelectUser(userNotifyCount);
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * The callback takes a User, and the adapter passes its UserNotifyCount items, which compiles
     * only because that class is a kind of User.
     */
    public interface ISelectUser {
        void onSelectUser(User user);
    }
}
